/*
 * Confirmation screen for an e-mail change: once the base activity reports the account ready, it
 * passes the inherited nick, email and code to AccountApi.confirmEmailChange under this class's
 * tag.
 */
package com.pellaza.lib.ui.account;

import app.account.AccountApi;
import app.account.flow.ConfirmationActivity;

/**
 * Confirms a change of e-mail address from the link with "nick" and "code" that the change sends.
 */
public class EmailConfirmActivity extends ConfirmationActivity {
    public static final String SERVICE_TAG = EmailConfirmActivity.class.getName();

    @Override
    public String getServiceTag() {
        return SERVICE_TAG;
    }

    @Override
    public void onAccountReady() {
        AccountApi.confirmEmailChange(nick, email, code, SERVICE_TAG);
    }
}
