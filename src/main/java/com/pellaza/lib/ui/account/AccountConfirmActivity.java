/*
 * Account confirmation screen: once the base activity reports the account ready, it posts an
 * ACCOUNT_CONFIRM credentials request built from the inherited nick and email, with the inherited
 * code sent as the token parameter.
 */
package com.pellaza.lib.ui.account;

import com.android.volley.RequestQueue;

import app.account.AccountApi;
import app.account.flow.ConfirmationActivity;

/**
 * Confirms a new account from the link with "nick" and "code" that registration sends.
 */
public class AccountConfirmActivity extends ConfirmationActivity {
    public static final String SERVICE_TAG = AccountConfirmActivity.class.getName();

    @Override
    public String getServiceTag() {
        return SERVICE_TAG;
    }

    @Override
    public void onAccountReady() {
        AccountApi.Endpoint endpoint = AccountApi.Endpoint.ACCOUNT_CONFIRM;
        RequestQueue queue = AccountApi.getRequestQueue();
        AccountApi.CredentialsRequest request = new AccountApi.CredentialsRequest(endpoint, nick, email,
                new AccountApi.ResponseListener(endpoint, SERVICE_TAG));
        request.params.put("token", code);
        // The tag lets the queue's requests be found by this screen's name.
        request.setTag(SERVICE_TAG);
        queue.add(request);
    }
}
