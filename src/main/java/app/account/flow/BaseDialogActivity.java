/*
 * Base for account screens that report a server request through dialogs. While started, it is
 * registered on the default EventBus, and AccountApi result events arrive on the main thread. Each
 * event dismisses the progress dialog and shows either a success dialog or an error dialog, and
 * the OK button of either finishes the activity. Server error ids are matched to ErrorCode values
 * and then to string resources through a map that is built once and kept in AccountApi. Subclasses
 * supply the service tag used to cancel pending requests on stop, plus the success title and
 * message.
 */
package app.account.flow;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ListAdapter;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountApi;
import app.chat.dialog.AlertDialogFragment;
import app.chat.dialog.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

import org.wonderchat1.R;

public abstract class BaseDialogActivity extends AppCompatActivity
        implements AlertDialogFragment.AlertDialogListener {
    /**
     * Requests carrying this tag are cancelled in onStop, so it has to be the tag this screen's
     * requests are filed under.
     */
    public abstract String getServiceTag();

    @StringRes
    public abstract int getSuccessMessage();

    /**
     * Title used for every error dialog; subclasses may override this default string.
     */
    @StringRes
    public int getErrorTitle() {
        return R.string.default_dialog_error_title;
    }

    @StringRes
    public abstract int getSuccessTitle();

    /**
     * Looks up the fragment that showProgressDialog shows under "progress.dialog" and dismisses
     * it; if none is showing, or the tag belongs to another kind of fragment, nothing happens.
     */
    public void hideProgressDialog() {
        Fragment progress = getSupportFragmentManager().findFragmentByTag("progress.dialog");
        if (progress instanceof ProgressDialog) {
            ((ProgressDialog) progress).dismiss();
        }
    }

    /**
     * The result is not read; the dialog always shows the subclass's fixed title and message. The
     * message resource is parsed as HTML, so markup in the string is rendered as styled text.
     */
    public void showSuccessDialog(AccountApi.SuccessResult result) {
        hideProgressDialog();
        // Dialog id 0 marks the success dialog; onDialogButtonClick finishes the activity when its
        // button is pressed.
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(0, null);
        dialogFragment.titleId = getSuccessTitle();
        dialogFragment.positiveButtonId = android.R.string.ok;
        dialogFragment.message = Html.fromHtml(getString(getSuccessMessage()));
        dialogFragment.show(getSupportFragmentManager(), "success.dialog");
    }

    /**
     * Unlike showSuccessDialog, this does not hide the progress dialog itself; every caller in
     * this class does that first.
     */
    public void showErrorDialog(String message) {
        // Dialog id 1 marks the error dialog, which also finishes the activity on OK.
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(1, null);
        dialogFragment.titleId = getErrorTitle();
        dialogFragment.positiveButtonId = android.R.string.ok;
        // A null message falls back to the generic error text. It comes from an unmapped error
        // code or from an exception without a message.
        if (message == null) {
            message = getString(R.string.error_generic);
        }
        dialogFragment.message = message;
        dialogFragment.show(getSupportFragmentManager(), "error.dialog");
    }

    /**
     * The title resource id travels in the arguments under "progress.dlg.title", and the
     * "progress.dialog" tag is what hideProgressDialog looks for.
     */
    public void showProgressDialog() {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putInt("progress.dlg.title", R.string.dlg_progress_default_text);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "progress.dialog");
    }

    /**
     * Both the success dialog (0) and the error dialog (1) end the screen on any button; other
     * dialog ids are ignored.
     */
    @Override
    public void onDialogButtonClick(AlertDialogFragment.AlertBuilder dialog, int which) {
        int id = dialog.dialogId;
        switch (id) {
            case 0:
            case 1:
                finish();
                break;
        }
    }

    @Override
    public void onListItemClick(AlertDialogFragment.AlertBuilder dialog, int position) {
    }

    @Override
    public ListAdapter getListAdapter(int dialogId) {
        return null;
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop means result events are only handled while
        // the activity is started.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Requests under this screen's service tag are cancelled as the screen stops listening for
        // their results.
        AccountApi.cancelRequests(getServiceTag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseErrorEvent(AccountApi.ServerErrorResult result) {
        // Hides the progress first, then resolves the server's error id to a message resource,
        // using -1 to mean no specific message.
        hideProgressDialog();
        String errorId = result.errorId;
        AccountApi.ErrorCode ec = null;
        // Linear search for the ErrorCode whose code string equals the server's errorId. A null or
        // unknown id leaves ec null. Example: an id matching no constant gives id -1, a null
        // message, and showErrorDialog substitutes error_generic.
        for (AccountApi.ErrorCode candidate : AccountApi.ErrorCode.values()) {
            if (candidate.code.equals(errorId)) {
                ec = candidate;
                break;
            }
        }
        int id;
        if (ec != null) {
            // error messages are mapped lazily on first use
            if (AccountApi.errorMessages == null) {
                // The map is static in AccountApi, so the first screen to see a server error fills
                // it and every later screen reuses it; its capacity is the number of ErrorCode
                // constants.
                AccountApi.errorMessages = new HashMap<>(AccountApi.ErrorCode.values().length);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_SERVICES_NOT_AVAILABLE,
                        R.string.error_code_services_not_available);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_SERVICES_READ_ONLY,
                        R.string.error_code_services_read_only);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_SERVICES_UNPRIVILEGED_ACCESS,
                        R.string.error_code_services_unprivileged_access);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PROFILE_PENDING_APPROVAL,
                        R.string.error_code_profile_pending_approval);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_MISSING_PARAMS,
                        R.string.error_code_missing_params);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_USER_NOT_FOUND,
                        R.string.error_code_user_not_found);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_USER_UNCONFIRMED_ACCOUNT,
                        R.string.error_code_user_unconfirmed_account);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_USER_LOGIN_FAILED,
                        R.string.error_code_user_login_failed);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_TOKEN_INVALID,
                        R.string.error_code_token_invalid);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_EMAIL_ADDRESS_INVALID,
                        R.string.error_code_email_address_invalid);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_EMAIL_ALREADY_IN_USE,
                        R.string.error_code_email_already_in_use);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_EMAIL_SENDING_LIMIT_RATE,
                        R.string.error_code_email_sending_limit_rate);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_EMAIL_CHANGE_GENERIC,
                        R.string.error_code_email_change_generic);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_EMAIL_NOT_UNCONFIRMED,
                        R.string.error_code_email_not_unconfirmed);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_INVALID_CHARACTER,
                        R.string.error_code_password_invalid_character);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_TOO_LONG,
                        R.string.error_code_password_too_long);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_TOO_SHORT,
                        R.string.error_code_password_too_short);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_TOO_SIMPLE,
                        R.string.error_code_password_too_simple);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_RESET_EMAIL_MISMATCH,
                        R.string.error_code_password_reset_email_mismatch);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_RESET_GENERIC,
                        R.string.error_code_password_reset_generic);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_RESET_INVALID,
                        R.string.error_code_password_reset_invalid);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_RESET_EXPIRED,
                        R.string.error_code_password_reset_expired);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_PASSWORD_RESET_TOKEN_INVALID,
                        R.string.error_code_password_reset_token_invalid);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_REGISTER_DISABLED,
                        R.string.error_code_register_disabled);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_REGISTER_WAIT,
                        R.string.error_code_register_wait);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_INVALID_ACCOUNT_NAME,
                        R.string.error_code_invalid_account_name);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_REGISTER_DELAYED,
                        R.string.error_code_register_delayed);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_ACCOUNT_ALREADY_REGISTERED,
                        R.string.error_code_account_already_registered);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_MALFORMED_BIRTH_DATE,
                        R.string.error_code_malformed_birth_date);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_INVALID_AGE,
                        R.string.error_code_invalid_age);
                AccountApi.errorMessages.put(AccountApi.ErrorCode.ERROR_CODE_ACCOUNT_ALREADY_CONFIRMED,
                        R.string.error_code_account_already_confirmed);
            }
            // A known code with no entry in the map also ends at -1.
            Integer messageId = AccountApi.errorMessages.get(ec);
            if (messageId != null) {
                id = messageId;
            } else {
                id = -1;
            }
        } else {
            id = -1;
        }
        // The -1 marker becomes null, so showErrorDialog shows the generic text.
        String message = id != -1 ? getString(id) : null;
        showErrorDialog(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseSuccessEvent(AccountApi.SuccessResult result) {
        // Goes through showSuccessDialog, which subclasses may override to show the result another
        // way.
        showSuccessDialog(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusVolleyExceptionEvent(AccountApi.NetworkErrorResult result) {
        hideProgressDialog();
        // If the network error carries no message, showErrorDialog uses the generic text.
        showErrorDialog(result.volleyError.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusJSONExceptionEvent(AccountApi.ParseErrorResult result) {
        hideProgressDialog();
        // Parse failures are shown the same way, with the exception's own message or the generic
        // text.
        showErrorDialog(result.exception.getMessage());
    }
}
