/*
 * Reads a nick and a verification code from the query of the launch link and lets the user enter a
 * new password twice. It then sends the account, token and password as a form request to the
 * account API's password-reset confirmation endpoint. The two text watchers and updateSubmitButton
 * share the view fields and gate the form together. The repeat field is enabled only while the
 * first password passes InputValidator, and the reset button only while both fields are non-empty
 * and equal. onCreate assigns those view fields, so it must run before any listener or
 * updateSubmitButton. The overrides supply BaseDialogActivity with the service tag and the success
 * and error string resources.
 */
package com.pellaza.lib.ui.account;

import androidx.appcompat.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.android.volley.RequestQueue;
import app.irc.InputValidator;
import app.account.AccountApi;
import app.account.flow.BaseDialogActivity;

import java.util.Set;

import org.wonderchat1.R;

/**
 * An activity responsible for prompting the user to enter their new desired password.
 */
public class PasswordResetConfirmationActivity extends BaseDialogActivity {

    //<editor-fold desc="Constants">

    /** Tag identifying this screen and its requests */
    public static final String TAG = PasswordResetConfirmationActivity.class.getCanonicalName();

    //</editor-fold>

    //<editor-fold desc="Public Fields">

    /** {@link TextInputEditText Input view} for new password */
    public TextInputEditText passwordInput;

    /** {@link TextInputEditText Input view} for repeating password */
    public TextInputEditText passwordRepeatInput;

    /** {@link TextInputLayout Input layout} for password */
    public TextInputLayout passwordInputLayout;

    /** {@link TextInputLayout Input layout} for password repeat */
    public TextInputLayout passwordRepeatInputLayout;

    /** {@link Button} to store changes and finalize password reset */
    public Button resetButton;

    //</editor-fold>

    //<editor-fold desc="Public Fields - Data">

    /** Nick of requesting account */
    public String nick;

    /** Verification code taken from the launch link */
    public String code;

    //</editor-fold>

    //<editor-fold desc="Service Tag">

    @Override
    public String getServiceTag() {
        // The same TAG is also passed to the response listener and set on the reset request in the
        // click handler, so the service tag, listener and request share one identifier.
        return TAG;
    }

    //</editor-fold>

    //<editor-fold desc="Public Instance Methods">

    /** Updates the submit button according to the current form state. */
    public void updateSubmitButton() {
        Editable passwordEditable = passwordInput.getText();
        Editable passwordRepeatEditable = passwordRepeatInput.getText();
        // A null Editable becomes null, and trimming makes spaces-only input count as empty; for
        // example "  " trims to "" and keeps the button disabled.
        String password = (passwordEditable == null) ? null : passwordEditable.toString().trim();
        String passwordRepeat = (passwordRepeatEditable == null) ? null :
                passwordRepeatEditable.toString().trim();
        // Both values must be non-empty and equal after trimming, so "abc " and "abc" count as
        // equal here.
        boolean enableButton = (password != null && !password.isEmpty()) &&
                (passwordRepeat != null && !passwordRepeat.isEmpty()) &&
                password.equals(passwordRepeat);
        resetButton.setEnabled(enableButton);
    }

    //</editor-fold>

    //<editor-fold desc="Overridden Methods">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get intent extras
        Intent intent = getIntent();
        // Both fields are set only when the link's query has both a non-empty nick and a non-empty
        // code; "?nick=a&code=" leaves both null.
        if (intent != null) {
            Uri launchUri = intent.getData();
            if (launchUri != null) {
                Set<String> paramsNames = launchUri.getQueryParameterNames();
                if (paramsNames.contains("nick") &&
                        paramsNames.contains("code")) {
                    String nickParam = launchUri.getQueryParameter("nick");
                    String codeParam = launchUri.getQueryParameter("code");
                    // getQueryParameter returns the decoded first value when a name repeats, and
                    // an empty value is treated like an absent one.
                    if (nickParam != null && !nickParam.isEmpty() &&
                            codeParam != null && !codeParam.isEmpty()) {
                        nick = nickParam;
                        code = codeParam;
                    }
                }
            }
        }
        // A null field means the link gave no usable value, so the activity sets RESULT_CANCELED
        // and asks to finish.
        if (nick == null || code == null) {
            // Invalid params, return with CANCEL result code
            setResult(RESULT_CANCELED);
            finish();
        }

        // Setup the view
        View view = getLayoutInflater().inflate(R.layout.activity_password_reset_confirm, null,
                false);
        TextView descriptionTextView = view.findViewById(R.id.description);
        TextInputEditText passwordInputEditText = view.findViewById(R.id.password_input_edit);
        TextInputLayout passwordInputTextLayout = view.findViewById(R.id.password_input_layout);
        TextInputEditText passwordRepeatInputEditText = view.findViewById(R.id.password_repeat_input_edit);
        TextInputLayout passwordRepeatInputTextLayout = view.findViewById(R.id.password_repeat_input_layout);
        Button passwordResetButton = view.findViewById(R.id.passwordReset);
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);

        // Ensure that all required views are present
        int missingViewId = 0;
        if (descriptionTextView == null) {
            missingViewId = R.id.description;
        } else if (passwordInputEditText == null) {
            missingViewId = R.id.password_input_edit;
        } else if (passwordInputTextLayout == null) {
            missingViewId = R.id.password_input_layout;
        } else if (passwordRepeatInputEditText == null) {
            missingViewId = R.id.password_repeat_input_edit;
        } else if (passwordRepeatInputTextLayout == null) {
            missingViewId = R.id.password_repeat_input_layout;
        } else if (passwordResetButton == null) {
            missingViewId = R.id.passwordReset;
        } else if (toolbar == null) {
            missingViewId = R.id.toolbar;
        }
        if (missingViewId != 0) {
            // getResourceName turns the numeric ID into its package:type/name form so the
            // exception message names the layout entry.
            String resourceName = view.getResources().getResourceName(missingViewId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The layout root must be a CoordinatorLayout; any other root type makes this cast throw
        // ClassCastException.
        setContentView((CoordinatorLayout) view);

        // Setup toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Set up UI components
        descriptionTextView.setText(Html.fromHtml(getString(R.string.profile_editor_detail_password_description)));
        // The fields are assigned only after the missing-view check, so the listeners and
        // updateSubmitButton can use them without null checks.
        passwordInput = passwordInputEditText;
        passwordRepeatInput = passwordRepeatInputEditText;
        passwordInputLayout = passwordInputTextLayout;
        passwordRepeatInputLayout = passwordRepeatInputTextLayout;
        resetButton = passwordResetButton;
        // Starting state: the button and the repeat field stay disabled until the first field
        // passes validation.
        resetButton.setEnabled(false);
        passwordRepeatInput.setEnabled(false);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if the passwords match
                Editable passwordEditable = passwordInput.getText();
                Editable passwordRepeatEditable = passwordRepeatInput.getText();
                String password = (passwordEditable == null) ? null :
                        passwordEditable.toString().trim();
                String passwordRepeat = (passwordRepeatEditable == null) ? null :
                        passwordRepeatEditable.toString().trim();
                // This is the same trimmed, non-empty, equal check as updateSubmitButton, repeated
                // at click time against the current field contents.
                boolean valid = (password != null && !password.isEmpty()) &&
                        (passwordRepeat != null && !passwordRepeat.isEmpty()) &&
                        password.equals(passwordRepeat);
                if (valid) {
                    // Both inputs and the button are locked while the request is in flight, so the
                    // form cannot be edited or submitted again meanwhile.
                    resetButton.setEnabled(false);
                    passwordInput.setEnabled(false);
                    passwordRepeatInput.setEnabled(false);
                    showProgressDialog();
                    // Get nick and code strings
                    String nickString = nick;
                    String codeString = code;
                    // Send password reset request
                    String tag = TAG;
                    AccountApi.Endpoint requestType = AccountApi.Endpoint.CONFIRM_PASSWORD_RESET;
                    RequestQueue requestQueue = AccountApi.getRequestQueue();
                    AccountApi.FormRequest request = new AccountApi.FormRequest(requestType,
                            new AccountApi.ResponseListener(requestType, tag));
                    // The server-side form keys are account, token and password, and the password
                    // is sent in its trimmed form.
                    request.params.put("account", nickString);
                    request.params.put("token", codeString);
                    request.params.put("password", password);
                    requestQueue.add(request);
                    request.setTag(tag);
                }
            }
        });

        // Set listener on each input field
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Verify that current password is valid
                StringBuilder errorMessage = new StringBuilder();
                // An empty first field skips validation and locks both the button and the repeat
                // field.
                if (editable != null && editable.length() != 0) {
                    String password = editable.toString();
                    // errorMessage is passed to validatePassword and shown as the layout error
                    // when the untrimmed password is rejected.
                    boolean currentPasswordValid =
                            InputValidator.validatePassword(getApplicationContext(), errorMessage,
                                    password);
                    if (!currentPasswordValid) {
                        resetButton.setEnabled(false);
                        // Disabling the repeat field leaves its text in place, so a later valid
                        // first password can unlock the button right away through
                        // updateSubmitButton.
                        passwordRepeatInput.setEnabled(false);
                        passwordInputLayout.setError(errorMessage);
                    } else {
                        passwordInputLayout.setError(null);
                        // Enable second field
                        passwordRepeatInput.setEnabled(true);
                        // Check if the submit button should be unlocked
                        updateSubmitButton();
                    }
                } else {
                    resetButton.setEnabled(false);
                    passwordRepeatInput.setEnabled(false);
                }
            }
        });
        passwordRepeatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Verify that second password input is not empty and matches the current value of
                // the first input field
                if (editable != null && editable.length() != 0) {
                    String passwordRepeat = editable.toString();
                    // A null first field gives null, and equals then returns false, which counts
                    // as a mismatch.
                    String password = (passwordInput.getText() == null) ? null :
                            passwordInput.getText().toString();
                    // This comparison is untrimmed, while updateSubmitButton trims; for example, a
                    // repeat of "abc" against a first field of "abc " shows the mismatch error and
                    // leaves the button disabled.
                    boolean passwordMatch = passwordRepeat.equals(password);
                    if (!passwordMatch) {
                        resetButton.setEnabled(false);
                        passwordRepeatInputLayout.setError(getString(R.string.password_mismatch));
                    } else {
                        passwordRepeatInputLayout.setError(null);
                        // Check if the submit button should be unlocked
                        updateSubmitButton();
                    }
                } else {
                    // An empty repeat field only disables the button; the repeat layout's error is
                    // left as it was.
                    resetButton.setEnabled(false);
                }
            }
        });
    }

    //</editor-fold>

    //<editor-fold desc="Result Messages">

    @Override
    public int getSuccessMessage() {
        // The overrides return string resource IDs, not text, for BaseDialogActivity to resolve.
        return R.string.activity_password_reset_confirm_success_message;
    }

    @Override
    public int getSuccessTitle() {
        return R.string.activity_password_reset_confirm_success_title;
    }

    @Override
    public int getErrorTitle() {
        return R.string.activity_password_reset_confirm_error_title;
    }

    //</editor-fold>

}
