/*
 * Click handler for the password reset form. It sends the account and email to the PASSWORD_RESET
 * endpoint and locks the form while the request runs.
 */
package app.account.flow;

import android.text.Editable;
import android.view.View;

import com.pellaza.lib.ui.account.PasswordResetActivity;

import com.android.volley.RequestQueue;

import app.account.AccountApi;

public final class PasswordResetClickListener
        implements View.OnClickListener {
    public final PasswordResetActivity activity;

    public PasswordResetClickListener(PasswordResetActivity activity) {
        this.activity = activity;
    }

    /**
     * Submit reset request.
     *
     * @param v target view
     */
    @Override
    public final void onClick(View v) {
        PasswordResetActivity activity = this.activity;
        Editable accountEditable = activity.accountInput.getText();
        Editable emailEditable = activity.emailInput.getEditableText();

        // Both values are trimmed, and the request goes out only when neither is empty; otherwise
        // the click does nothing and shows no message.
        String account = accountEditable == null ? null : accountEditable.toString().trim();
        String email = emailEditable == null ? null : emailEditable.toString().trim();

        if (account != null && !account.isEmpty() && email != null && !email.isEmpty()) {
            String tag = PasswordResetActivity.SERVICE_TAG;
            AccountApi.Endpoint endpoint = AccountApi.Endpoint.PASSWORD_RESET;
            RequestQueue queue = AccountApi.getRequestQueue();
            AccountApi.FormRequest request = new AccountApi.FormRequest(endpoint,
                    new AccountApi.ResponseListener(endpoint, tag));
            request.params.put("account", account);
            request.params.put("email", email);
            queue.add(request);
            // The tag lets this screen's requests be cancelled together by tag.
            request.setTag(tag);
            // The inputs and both buttons are disabled so the same request cannot be sent twice;
            // this listener never re-enables them.
            activity.submitButton.setEnabled(false);
            activity.accountInput.setEnabled(false);
            activity.emailInput.setEnabled(false);
            activity.cancelButton.setEnabled(false);
            activity.showProgressDialog();
        }
    }
}
