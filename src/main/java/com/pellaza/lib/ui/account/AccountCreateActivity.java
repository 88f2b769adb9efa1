/*
 * Registration form whose register button is enabled only while isFormValid passes. The three text
 * fields re-run validation on every edit through this activity's TextWatcher callbacks, while the
 * birth date field and the register button delegate to BirthdayPickerListener and
 * RegisterClickListener. isFormValid also stores the trimmed inputs in the account, password and
 * email fields, and showErrorDialog brings the form back from the progress view.
 */
package com.pellaza.lib.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import app.account.flow.BaseDialogActivity;
import app.account.flow.BirthdayPickerListener;
import app.account.flow.RegisterClickListener;
import app.irc.InputValidator;

import java.time.LocalDate;

import org.wonderchat1.R;

/**
 * The account registration form: account name, password, e-mail and birth date. Opened with the
 * nick to register under "account.name".
 */
public class AccountCreateActivity extends BaseDialogActivity implements TextWatcher {
    public static final String SERVICE_TAG = AccountCreateActivity.class.getName();

    public Binding binding;
    public String account, password, email, birthDateText;
    /**
     * birthDate and age are not set in this class; isFormValid treats a null birthDate as invalid.
     */
    public LocalDate birthDate;
    public int age;

    /** The views of activity_account_create. */
    public static class Binding {
        public View formLayout, progressLayout;
        public EditText accountInput, passwordInput, emailInput;
        public TextView birthDateField, ageError, formError;
        public Button registerButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_create);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding = new Binding();
        binding.formLayout = findViewById(R.id.form_layout);
        binding.progressLayout = findViewById(R.id.progress_layout);
        binding.accountInput = findViewById(R.id.account_input_edit);
        binding.passwordInput = findViewById(R.id.password_input_edit);
        binding.emailInput = findViewById(R.id.email_input_edit);
        binding.birthDateField = findViewById(R.id.birth_date);
        binding.ageError = findViewById(R.id.age_error);
        binding.formError = findViewById(R.id.form_error);
        binding.registerButton = findViewById(R.id.register_button);

        // The preset name is written before the watchers are attached, so it does not trigger
        // validation and the button stays disabled until the next edit.
        binding.accountInput.setText(getIntent().getStringExtra("account.name"));
        binding.accountInput.addTextChangedListener(this);
        binding.passwordInput.addTextChangedListener(this);
        binding.emailInput.addTextChangedListener(this);
        binding.birthDateField.setOnClickListener(new BirthdayPickerListener(this));
        binding.registerButton.setOnClickListener(new RegisterClickListener(this));
        // Disabled at start, since the form has not yet been validated.
        binding.registerButton.setEnabled(false);
    }

    /** Reads the form; it is valid when every field passes and the user is 18 or older. */
    public boolean isFormValid() {
        account = binding.accountInput.getText().toString().trim();
        password = binding.passwordInput.getText().toString().trim();
        email = binding.emailInput.getText().toString().trim();
        StringBuilder error = new StringBuilder();
        // The && chain stops at the first failing validator, so later validators are not called in
        // that pass.
        boolean valid = InputValidator.validateNick(this, error, account)
                && InputValidator.validatePassword(this, error, password)
                && InputValidator.validateEmail(this, error, email);
        binding.formError.setText(error);
        // The age rule comes after the field checks: age 17 fails even when every field passes,
        // and nothing about it is written to formError.
        return valid && birthDate != null && age >= 18;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit of any of the three fields; the other two TextWatcher callbacks
        // stay empty.
        binding.registerButton.setEnabled(isFormValid());
    }

    @Override
    public void showErrorDialog(String message) {
        // Hides the progress view and shows the form again before the dialog, so the user can
        // correct the input and resubmit.
        binding.progressLayout.setVisibility(View.GONE);
        binding.formLayout.setVisibility(View.VISIBLE);
        super.showErrorDialog(message);
    }

    @Override
    public String getServiceTag() {
        return SERVICE_TAG;
    }

    @Override
    public int getSuccessMessage() {
        return R.string.account_create_success_message;
    }

    @Override
    public int getSuccessTitle() {
        return R.string.account_create_title;
    }
}
