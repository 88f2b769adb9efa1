/*
 * Password reset form: the account field is prefilled from the start intent, the submit button
 * hands the work to PasswordResetClickListener, and cancel closes the screen without sending
 * anything. The tag, success title and success message are supplied to the base dialog activity.
 */
package com.pellaza.lib.ui.account;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.appbar.MaterialToolbar;

import app.account.flow.BaseDialogActivity;
import app.account.flow.PasswordResetClickListener;

import org.wonderchat1.R;

/**
 * Asks for a password reset e-mail for an account and its e-mail address. Opened from the login
 * screen with the typed nick under "account".
 */
public class PasswordResetActivity extends BaseDialogActivity {
    public static final String SERVICE_TAG = PasswordResetActivity.class.getName();

    public EditText accountInput, emailInput;
    public Button submitButton, cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        accountInput = findViewById(R.id.account_input_edit);
        emailInput = findViewById(R.id.email_input_edit);
        submitButton = findViewById(R.id.submit_button);
        cancelButton = findViewById(R.id.cancel_button);
        // A missing "account" extra gives setText a null, which leaves the field empty.
        accountInput.setText(getIntent().getStringExtra("account"));
        submitButton.setOnClickListener(new PasswordResetClickListener(this));
        cancelButton.setOnClickListener(v -> finish());
    }

    @Override
    public String getServiceTag() {
        return SERVICE_TAG;
    }

    @Override
    public int getSuccessMessage() {
        return R.string.password_reset_success_message;
    }

    @Override
    public int getSuccessTitle() {
        return R.string.password_reset_title;
    }
}
