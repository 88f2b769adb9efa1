/*
 * Reads the email field, trims it and lower-cases it, then checks it against
 * Patterns.EMAIL_ADDRESS. Input that is null or fails the check returns silently. A valid address
 * is stored on the fragment. If it differs from initialEmail, ignoring case, a CHANGE_EMAIL
 * credentials request is queued.
 */
package app.profile.editor;

import android.util.Patterns;
import com.android.volley.RequestQueue;
import android.view.View;

import app.account.AccountApi;

public final class EmailChangeClickListener implements View.OnClickListener {
    public final EmailEditorFragment fragment;

    public EmailChangeClickListener(EmailEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final CharSequence cs = fragment.emailInput.getText();
        if (cs == null) { return; }

        final String newEmail = cs.toString().trim().toLowerCase();

        // Validate email
        if (Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
            fragment.email = newEmail;
        }
        else { return; } // Reject

        // An unchanged address sends no request.
        if (fragment.email != null && !fragment.email.equalsIgnoreCase(fragment.initialEmail)) {
            final AccountApi.Endpoint action = AccountApi.Endpoint.CHANGE_EMAIL;
            final RequestQueue queue = AccountApi.getRequestQueue();
            final AccountApi.CredentialsRequest request = new AccountApi.CredentialsRequest(action, fragment.accountName,
                    fragment.accountPassword, new AccountApi.ResponseListener(action, EmailEditorFragment.TAG));
            request.params.put("email", fragment.email);
            // The tag lets pending requests for this screen be cancelled together through the
            // queue.
            request.setTag(EmailEditorFragment.TAG);
            queue.add(request);
        }
    }
}
