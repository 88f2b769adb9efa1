/*
 * Success callback for an app-update check on the conversation screen. It starts an immediate
 * update flow against the activity in two cases: an update is available and immediate mode is
 * allowed, or a developer-triggered update is already in progress. The update manager and activity
 * come in through the constructor. An IntentSender.SendIntentException from the launch is recorded
 * in Crashlytics instead of propagating.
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

import com.pellaza.lib.ui.chat.ConversationActivity;

public final class ConversationResolutionListener implements OnSuccessListener<AppUpdateInfo> {
    public final ConversationActivity activity;
    public final AppUpdateManager client;


    @Override
    public final void onSuccess(AppUpdateInfo result) {
        // Launch the update flow for the result reported by the update check
        if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS || (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)))) {
            try {
                // Both cases launch with the immediate type, so an in-progress update is resumed
                // in the same mode. 1005 is the request code the activity's result callback
                // receives for this flow.
                this.client.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this.activity, 1005);
            } catch (IntentSender.SendIntentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public ConversationResolutionListener(ConversationActivity activity, AppUpdateManager client) {
        this.activity = activity;
        this.client = client;
    }
}
