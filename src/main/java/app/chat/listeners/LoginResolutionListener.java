/*
 * Success callback for an app-update check on the login screen, matching the conversation-screen
 * callback except for its request code. It starts an immediate update flow in two cases: an update
 * is available and immediate mode is allowed, or a developer-triggered update is already in
 * progress. An IntentSender.SendIntentException from the launch is recorded in Crashlytics rather
 * than thrown.
 */
package app.chat.listeners;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import com.pellaza.lib.ui.chat.LoginActivity;

public final class LoginResolutionListener implements OnSuccessListener<AppUpdateInfo> {
    public final LoginActivity activity;
    public final AppUpdateManager client;

    public LoginResolutionListener(LoginActivity loginActivity, AppUpdateManager client) {
        this.activity=loginActivity;
        this.client=client;
    }

    @Override
    public final void onSuccess(AppUpdateInfo result) {
        // Launch the update flow for the result reported by the update check
        if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS || (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)))) {
            try {
                // 1001 is the request code handed back to the login activity's result callback. It
                // differs from the 1005 used on the conversation screen.
                this.client.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this.activity, 1001);
            } catch (IntentSender.SendIntentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
