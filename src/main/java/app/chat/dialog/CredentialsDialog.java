package app.chat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertController;

import c.b.c.j_2;
import c.o.b.c_2;
import org.wonderchat1.R;

public class CredentialsDialog extends c_2
        implements DialogInterface.OnClickListener {
    public Button okButton;
    public EditText passwordInput, accountInput;

    /**
     * Receives the credentials entered in the dialog, or its cancellation.
     */
    public interface CredentialsListener {
        void submit(String account, String password);
        void cancel();
    }

    @Override
    public @NonNull Dialog J0(Bundle savedInstanceState) {
        j_2 dialog;
        j_2.a builder = new j_2.a(r());

        builder.e(R.string.dlg_request_credentials_title);
        // Custom view inflated from a layout resource
        AlertController.b_2 params = builder.b;
        // The view comes from the layout id, so its fields cannot be looked up until the dialog is
        // shown.
        params.r = null;
        params.q = R.layout.dlg_request_credentials;
        params.k = true;
        params.l = this;
        builder.c(android.R.string.ok, this);
        builder.b(android.R.string.cancel, this);

        dialog = builder.a();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // We can assume the Custom view will be available once this fires
                Dialog d = CredentialsDialog.this.d0;
                String accountFixed;
                CredentialsWatcher watcher = new CredentialsWatcher();

                // Prepare to render / collect data
                accountInput = d.findViewById(R.id.account_input_edit);
                passwordInput = d.findViewById(R.id.password_input_edit);
                okButton = dialog.d(DialogInterface.BUTTON_POSITIVE);

                if (accountInput != null) {
                    // Get the bundle
                    accountFixed = f.getString("account");
                    // Set the account
                    accountInput.setText(accountFixed);
                    // Set watcher
                    accountInput.addTextChangedListener(watcher);
                }

                if (passwordInput != null) {
                    passwordInput.addTextChangedListener(watcher);
                }

                // Disable okButton
                if (okButton != null) {
                    // OK starts disabled even with a pre-filled account. The next edit in either
                    // field re-runs the check.
                    okButton.setEnabled(false);
                }
            }
        });

        return dialog;
    }

    /**
     * Like onClick, this casts o() to CredentialsListener, so the host must implement it.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ((CredentialsListener)o()).cancel();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button other than positive counts as cancel. Values are submitted untrimmed, even
        // though the watcher checks trimmed text, so surrounding spaces reach submit.
        if (i==DialogInterface.BUTTON_POSITIVE) {
            // Accept, check who?
            if (accountInput!=null && passwordInput != null) {
                ((CredentialsListener)o()).submit(accountInput.getText().toString(),
                        passwordInput.getText().toString() );
            }
        } else {
            // Cancelled
            ((CredentialsListener)o()).cancel();
        }
    }

    public class CredentialsWatcher implements TextWatcher {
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
            // Check if we have all the material
            okButton.setEnabled(!accountInput.getText().toString().trim().isEmpty() &&
                    !passwordInput.getText().toString().trim().isEmpty());

        }
    }
}
