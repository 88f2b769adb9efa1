package app.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertController;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.irc.InputValidator;
import c.b.c.j_2;
import c.o.b.c_2;
import d.e.d.g.d_2;
import org.wonderchat1.R;

public class NickServDialog extends c_2 {
    public interface NickServListener {
        void identify(String nickname, String password);
    }

    @Override
    public @NonNull
    Dialog J0(Bundle savedInstanceState) {
        final Bundle b = f;
        // The nick may be null. Then the description is formatted with null, and the identify
        // action never fires.
        final String nick = b.getString("com.pellaza:NickServID.nick");
        final TextInputEditText textEdit;
        final TextInputLayout textInputLayout;

        View borderlessInput = o().getLayoutInflater().inflate(R.layout.input_dialog,
                null);
        final TextView textView = borderlessInput.findViewById(R.id.inputDialogDescription);
        textInputLayout = borderlessInput.findViewById(R.id.inputDialogInputLayout);
        textEdit = borderlessInput.findViewById(R.id.inputDialogInput);
        final StringBuilder errors = new StringBuilder();

        textInputLayout.setHint(H(R.string.dlg_nsid_hint));
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        // The password variation plus no-suggestions keeps the keyboard from offering or learning
        // the secret. The transformation method masks what is typed.
        textEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        textEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Sets the text
        textView.setText(Html.fromHtml(I(R.string.dlg_nsid_description,
                nick != null ? Html.escapeHtml(nick) : null)));

        // Gonna use this only for the pass
        j_2.a builder = new j_2.a(o());
        builder.e(R.string.dlg_nsid_title);
        AlertController.b_2 params = builder.b;
        params.r = borderlessInput;
        params.q = 0;
        builder.b(android.R.string.cancel, null);
        builder.c(R.string.dlg_nsid_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed here to match the text the watcher validated. An empty password
                        // or a null nick sends nothing, but the steps below still run.
                        final String password = textEdit.getText().toString().trim();
                        // Identify
                        if (nick != null && !password.isEmpty()) {
                            ((NickServListener)o()).identify(nick, password);
                        }
                        // Hide keyboard
                        try {
                            // A failure while hiding the keyboard is handed to d_2 and does not
                            // stop I0 from being called afterwards.
                            InputMethodManager imm = (InputMethodManager) o().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch ( Exception e ) {
                            d_2.a().b(e);
                        }
                        // Dispel it
                        I0(false, false);
                    }
                });
        // Create a new instance
        final j_2 dialog = builder.a();

        // The positive button starts disabled on every show. Only the text watcher below can
        // enable it, after a password passes validation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.d(DialogInterface.BUTTON_POSITIVE);
                b.setEnabled(false);
            }
        });

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NOP
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NOP
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // errors is one builder shared by every keystroke, so it is emptied first.
                // Otherwise messages from earlier input would pile up in the error text.
                if (errors.length()>0) {
                    errors.delete(0, errors.length());
                }
                // The error is enabled together with the error text and cleared with null on
                // success. This keeps the layout's error state and the button state in step.
                boolean valid = InputValidator.validatePassword(o(), errors, textEdit.getText().toString().trim());
                textInputLayout.setErrorEnabled(!valid);
                textInputLayout.setError(valid ? null:errors.toString());
                Button b = dialog.d(DialogInterface.BUTTON_POSITIVE);
                b.setEnabled(valid);
            }
        });

        /* Everything set up; if we are good, return our dialog */
        return dialog;
    }
}
