/*
 * Shows an email input with live format checking and a change button, and reports the outcome of
 * the account request in alert dialogs. The text watcher enables the button only while the trimmed
 * input matches the platform email pattern. While the fragment is started it is registered with
 * the default EventBus, so the four subscriber methods run on the main thread and turn account API
 * success, server, parse and network results into dialogs. saveToIntent passes on the email only
 * when it differs from the initial one ignoring case.
 */
package app.profile.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import app.account.AccountApi;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.wonderchat1.R;

public class EmailEditorFragment extends ProfileDetailFragment {
    public static final String TAG = EmailEditorFragment.class.getCanonicalName();
    public String initialEmail;
    public String email;
    public TextInputLayout emailLayout;
    public Button changeButton;
    public TextInputEditText emailInput;

    public class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed before matching, so surrounding spaces don't fail the check; an empty field
            // fails, shows the error and disables the button.
            final String email = s.toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailLayout.setError(null);
                changeButton.setEnabled(true);
            } else {
                emailLayout.setError(getString(R.string.invalid_email_address));
                changeButton.setEnabled(false);
            }
        }
    }

    @Override
    public void loadFromIntent(Intent data) {
        super.loadFromIntent(data);
        // Only a present extra is copied, so an absent one leaves the bundle's earlier value.
        if (null == data) return;
        if (data.hasExtra("profile.email")) {
            getArgumentBundle().putString("profile.email", data.getStringExtra("profile.email"));
        }

    }

    @Override
    public void saveToIntent(Intent data) {
        if (hasVisibilityGroup) {
            data.putExtra("detail.visibility", visibilityPublic);
        }
        // A null email adds nothing, and an email differing from the initial one only in letter
        // case counts as unchanged, so no extra is written.
        if (null != email && !email.equalsIgnoreCase(initialEmail)) {
            data.putExtra("profile.email", email);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so subscriber methods only receive events while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    /**
     * Reverses the register(this) call made in onStart, and cancels pending AccountApi requests tagged with
     * TAG.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        AccountApi.cancelRequests(TAG);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        this.initialEmail = getArgumentBundle().getString("profile.email", null);

        this.emailLayout = v.findViewById(R.id.email_input_layout);
        this.emailInput = v.findViewById(R.id.email_input_text);
        this.emailInput.addTextChangedListener(new EmailEditorFragment.EmailTextWatcher());
        this.changeButton = v.findViewById(R.id.email_change_btn);
        // Starts disabled; the watcher only runs on edits, so the button stays off until the user
        // types a valid address.
        this.changeButton.setEnabled(false);
        this.changeButton.setOnClickListener(new EmailChangeClickListener(this));
    }

    /**
     * The error handlers share one dialog title and append the server error id or the exception's
     * localized message to a fixed text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseErrorEvent(final AccountApi.ServerErrorResult event) {
        showAlertDialog(R.string.profile_editor_detail_email_changed_dlg_title,
                "Error cambiando la dirección de correo: " + event.errorId, true);
    }

    /**
     * The success message resource is parsed as HTML and flattened to plain text before it is
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseSuccessEvent(final AccountApi.SuccessResult event) {
        showAlertDialog(R.string.profile_editor_detail_email_changed_dlg_title,
                Html.fromHtml(getString(R.string.profile_editor_detail_email_changed_dlg_msg)).toString(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusJSONExceptionEvent(final AccountApi.ParseErrorResult event) {
        showAlertDialog(R.string.profile_editor_detail_email_changed_dlg_title,
                "Error cambiando la dirección de correo: " + event.exception.getLocalizedMessage(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusVolleyExceptionEvent(final AccountApi.NetworkErrorResult event) {
        showAlertDialog(R.string.profile_editor_detail_email_changed_dlg_title,
                "Error cambiando la dirección de correo: " + event.exception.getLocalizedMessage(), true);
    }

    @Override
    public int getDescriptionRes() {
        return R.string.profile_editor_detail_email_description;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_editor_detail_email;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
