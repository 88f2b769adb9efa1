package app.chat.listeners;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import com.pellaza.lib.ui.chat.ConversationActivity;

/**
 * Starts the update flow from ConversationActivity when the check result qualifies.
 */
public final class ConversationResolutionListener implements OnSuccessListener<AppUpdateInfo> {
    public final ConversationActivity activity;
    public final AppUpdateManager client;


    @Override
    public final void onSuccess(AppUpdateInfo obj) {
        ConversationActivity conversationActivity = this.activity;
        AppUpdateManager client = this.client;
        AppUpdateInfo result = obj;
        // Launch the update flow for the result reported by the update check
        if (result.updateAvailability() == 3 || (result.updateAvailability() == 2 && result.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1)))) {
            try {
                // Request code 1005 lets the activity tell this result from the login one, which
                // uses 1001.
                client.startUpdateFlowForResult(result, 1, conversationActivity, 1005);
            } catch (IntentSender.SendIntentException e) {
                // A send failure is reported, not thrown, so no flow starts.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public ConversationResolutionListener(ConversationActivity activity2, AppUpdateManager client) {
        this.activity = activity2;
        this.client = client;
    }
}
