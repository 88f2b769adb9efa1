package app.chat.listeners;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import com.pellaza.lib.ui.chat.LoginActivity;

/**
 * Starts the update flow from LoginActivity when the check result qualifies.
 */
public final class LoginResolutionListener implements OnSuccessListener<AppUpdateInfo> {
    public final LoginActivity activity;
    public final AppUpdateManager client;

    public LoginResolutionListener(LoginActivity loginActivity, AppUpdateManager client) {
        this.activity=loginActivity;
        this.client=client;
    }

    @Override
    public final void onSuccess(AppUpdateInfo obj) {
        LoginActivity loginActivity = this.activity;
        AppUpdateManager client = this.client;
        AppUpdateInfo result = obj;
        // Launch the update flow for the result reported by the update check
        if (result.updateAvailability() == 3 || (result.updateAvailability() == 2 && result.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1)))) {
            try {
                // Request code 1001 keeps this result apart from ConversationResolutionListener's
                // 1005.
                client.startUpdateFlowForResult(result, 1, loginActivity, 1001);
            } catch (IntentSender.SendIntentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
