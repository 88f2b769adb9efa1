/*
 * Click handler that submits the account-creation form to the ACCOUNT_REGISTER endpoint, swapping
 * the form for a progress layout while the request runs.
 */
package app.account.flow;

import android.view.View;

import com.pellaza.lib.ui.account.AccountCreateActivity;

import com.android.volley.RequestQueue;

import app.account.AccountApi;

public final class RegisterClickListener
        implements View.OnClickListener {
    public final AccountCreateActivity activity;

    public RegisterClickListener(AccountCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AccountCreateActivity activity = this.activity;
        // An invalid form is ignored without any message.
        if (activity.isFormValid()) {
            activity.binding.formLayout.setVisibility(View.GONE);
            activity.binding.progressLayout.setVisibility(View.VISIBLE);
            String account = activity.account;
            String password = activity.password;
            String email = activity.email;
            // Sends the formatted text set by BirthdaySelectedListener, not the LocalDate.
            String birthDate = activity.birthDateText;
            String tag = AccountCreateActivity.SERVICE_TAG;
            AccountApi.Endpoint endpoint = AccountApi.Endpoint.ACCOUNT_REGISTER;
            RequestQueue queue = AccountApi.getRequestQueue();
            AccountApi.FormRequest request = new AccountApi.FormRequest(endpoint,
                    new AccountApi.ResponseListener(endpoint, tag));
            request.params.put("account", account);
            request.params.put("password", password);
            request.params.put("email", email);
            request.params.put("birth_date", birthDate);
            queue.add(request);
            // Tagged with the screen's SERVICE_TAG so the request can be cancelled by that tag;
            // the form stays hidden after this point.
            request.setTag(tag);
        }
    }
}
