/*
 * Asks for the password that goes with the nickname from the arguments and passes both to the
 * activity's NickServListener.identify. The inflated field is set up as masked password input with
 * a visibility toggle. The positive button starts disabled in the show listener, and the text
 * watcher enables it only while InputValidator accepts the trimmed text. Validation messages
 * collect in one shared StringBuilder, which the watcher empties before each check. A positive
 * click identifies, hides the keyboard and then dismisses.
 */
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.irc.InputValidator;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import org.wonderchat1.R;

public class NickServDialog extends DialogFragment {
    public interface NickServListener {
        void identify(String nickname, String password);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        // If the key is missing, this is null: the description gets null as its format argument,
        // and the positive click never calls identify.
        final String nick = b.getString("com.pellaza:NickServID.nick");
        final TextInputEditText textEdit;
        final TextInputLayout textInputLayout;

        View borderlessInput = getActivity().getLayoutInflater().inflate(R.layout.input_dialog,
                null);
        final TextView textView = borderlessInput.findViewById(R.id.inputDialogDescription);
        textInputLayout = borderlessInput.findViewById(R.id.inputDialogInputLayout);
        textEdit = borderlessInput.findViewById(R.id.inputDialogInput);
        // The output buffer for InputValidator.validatePassword, reused across edits. It is
        // emptied before each check so messages from earlier keystrokes do not pile up.
        final StringBuilder errors = new StringBuilder();

        textInputLayout.setHint(getString(R.string.dlg_nsid_hint));
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        // The password variation with NO_SUGGESTIONS keeps the keyboard from suggesting words for
        // this entry. The transformation method below masks the shown characters.
        textEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        textEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Sets the text
        textView.setText(Html.fromHtml(getString(R.string.dlg_nsid_description,
                nick != null ? Html.escapeHtml(nick) : null)));

        // Gonna use this only for the pass
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_nsid_title);
        AlertDialog.Builder params = builder;
        params.setView(borderlessInput);
        // Cancel has no listener, so it only closes the dialog and the activity is not told.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.dlg_nsid_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed the same way the watcher does, so a password of only
                        // spaces counts as empty and identify is skipped.
                        final String password = textEdit.getText().toString().trim();
                        // Identify
                        if (nick != null && !password.isEmpty()) {
                            ((NickServListener)getActivity()).identify(nick, password);
                        }
                        // Hide keyboard
                        try {
                            // A failure while hiding the keyboard is handed to FirebaseCrashlytics and does not
                            // stop dismiss() from being called afterwards.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch ( Exception e ) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // Dispel it
                        dismiss();
                    }
                });
        // Create a new instance
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The button stays disabled until an edit passes validation, so an untouched field
                // cannot be submitted.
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
                if (errors.length()>0) {
                    errors.delete(0, errors.length());
                }
                // The same result drives the field's error and the button. Disabling the error
                // when the text is valid removes the error line and its space.
                boolean valid = InputValidator.validatePassword(getActivity(), errors, textEdit.getText().toString().trim());
                textInputLayout.setErrorEnabled(!valid);
                // On failure, the text shown is whatever messages validatePassword appended to
                // errors for this input.
                textInputLayout.setError(valid ? null:errors.toString());
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setEnabled(valid);
            }
        });

        /* Everything set up; if we are good, return our dialog */
        return dialog;
    }
}
