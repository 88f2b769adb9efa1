/*
 * Collects an account name and password, then reports them or a cancellation to the hosting
 * activity, which must implement CredentialsListener. The fields and OK button are looked up only
 * in the show listener, after the dialog appears. The account field is prefilled from the
 * "account" argument. A shared CredentialsWatcher enables OK only while both trimmed fields are
 * non-empty. Button clicks go to onClick, and cancellation goes to onCancel; both forward to the
 * activity.
 */
package app.chat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import org.wonderchat1.R;

public class CredentialsDialog extends DialogFragment
        implements DialogInterface.OnClickListener {
    /**
     * These are assigned in the show listener, not at creation, so they stay null until the dialog
     * has been shown.
     */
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
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.dlg_request_credentials_title);
        // Custom view inflated from a layout resource
        AlertDialog.Builder params = builder;
        params.setView(R.layout.dlg_request_credentials);
        params.setCancelable(true);
        // Passes this fragment as the cancel listener, so a cancellation reaches onCancel and then
        // the activity's cancel().
        params.setOnCancelListener(this);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);

        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // We can assume the Custom view will be available once this fires
                Dialog d = CredentialsDialog.this.getDialog();
                String accountFixed;
                CredentialsWatcher watcher = new CredentialsWatcher();

                // Prepare to render / collect data
                accountInput = d.findViewById(R.id.account_input_edit);
                passwordInput = d.findViewById(R.id.password_input_edit);
                // Taken from the created dialog inside onShow, because the AlertDialog buttons are
                // set up by the time it is shown.
                okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                // Text is set before the watcher is attached, so prefilling does not run it. OK is
                // still disabled below, even with a non-empty account, until a later edit.
                if (accountInput != null) {
                    // Get the bundle
                    accountFixed = getArguments().getString("account");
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
                    okButton.setEnabled(false);
                }
            }
        });

        return dialog;
    }

    /**
     * Like onClick, this casts the activity to CredentialsListener, so the host must implement it.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ((CredentialsListener)getActivity()).cancel();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button other than positive counts as a cancel. OK submits only if both fields were
        // found.
        if (i==DialogInterface.BUTTON_POSITIVE) {
            // Accept, check who?
            if (accountInput!=null && passwordInput != null) {
                ((CredentialsListener)getActivity()).submit(accountInput.getText().toString(),
                        passwordInput.getText().toString() );
            }
        } else {
            // Cancelled
            ((CredentialsListener)getActivity()).cancel();
        }
    }

    /**
     * Each edit recomputes OK from both fields. For example, account "bob" with password "   "
     * trims to empty, so OK stays off. It reads okButton and both inputs directly, so all three
     * must have been found in onShow.
     */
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
