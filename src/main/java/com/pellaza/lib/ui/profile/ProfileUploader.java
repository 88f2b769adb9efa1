/*
 * Runs a batch of profile changes for one account in the background. onStartCommand reads the
 * credentials, profile text and avatar and cover URIs from the start intent. It queues up to three
 * Volley requests (avatar delete, cover delete, profile upload) that share one tag, raises a
 * pending flag for each, and shows an ongoing foreground notification. Results arrive through
 * EventBus on the main thread, where the ApiResult handler clears the matching flag. Once no flag
 * is set, it drops the notification and stops the service, and while a batch is pending any new
 * start intent is ignored.
 */
package com.pellaza.lib.ui.profile;

import android.app.Notification;
import androidx.core.app.NotificationCompat;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import app.account.AccountApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.wonderchat1.R;

@SuppressWarnings("unused")
public class ProfileUploader extends Service {
    /**
     * Holds the fully qualified class name, "com.pellaza.lib.ui.profile.ProfileUploader", which
     * becomes the prefix of uploadTag.
     */
    public static final String TAG = ProfileUploader.class.getName();

    /**
     * These hold the current batch's inputs and are overwritten by each start intent that gets
     * past the action and foreground checks in onStartCommand.
     */
    public Uri avatarUri, coverUri;
    public String accountName, accountId, profileText, password, uploadTag;
    public NotificationManager notificationManager;
    /**
     * Each pending flag is set when its request is queued and cleared by the matching result. isForeground stays true until all three flags are clear.
     */
    public boolean coverDeleting = false, avatarDeleting = false, profileUploading = false, isForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the result handler can cancel notification id 100 when the batch finishes.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registration happens only in onStartCommand, so a service destroyed before any start
        // command may never have been registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (isForeground) {
            // Passing true also removes the notification that startForeground posted.
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through
        // startService intents.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseErrorEvent(final AccountApi.ServerErrorResult event) {
        String url = event.endpoint.url;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApiJSONResponseSuccessEvent(final AccountApi.ApiResult event) {
        // Every result, success or failure, ends its request; EventBus hands each subclass here
        // as well as to the handlers above.
        switch (event.endpoint) {
            case DELETE_COVER:
                // Only the flag for the result's endpoint is cleared, and any other endpoint
                // leaves all three flags as they are.
                if (coverDeleting) {
                    coverDeleting = false;
                }
                break;
            case DELETE_AVATAR:
                if (avatarDeleting) {
                    avatarDeleting = false;
                }
                break;
            case PROFILE_UPLOAD:
                if (profileUploading) {
                    profileUploading = false;
                }
                break;
        }

        // Leave the foreground once every pending request has finished.
        if (!avatarDeleting && !coverDeleting && !profileUploading) {
            // This check runs after every result. For example, with both deletes pending, the
            // DELETE_AVATAR result leaves coverDeleting true and the service stays in the
            // foreground; the later DELETE_COVER result then passes this check.
            isForeground = false;
            // The id 100 matches the one given to startForeground, and stopSelf then ends the
            // service, which leads to onDestroy.
            if (null != notificationManager) notificationManager.cancel(100);
            stopForeground(true);
            stopSelf();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusJSONExceptionEvent(final AccountApi.ParseErrorResult event) {
        String url = event.endpoint.url;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusVolleyExceptionEvent(final AccountApi.NetworkErrorResult event) {
        String url = event.endpoint.url;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs for every startService call, so the guard keeps EventBus from
        // registering the same subscriber twice, which it rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // With START_STICKY the system may restart the service after its process is killed and
        // call this with a null intent, in which case nothing is queued.
        if (intent == null) return START_STICKY;

        String action = intent.getAction();
        // isForeground means a batch is still pending, so a second start intent is dropped rather
        // than overwriting the fields the running batch uses.
        if (!action.equals("com.pellaza.upload.profile") || isForeground) {
            return START_STICKY;
        }

        accountName = intent.getStringExtra("upload.work.account");
        accountId = intent.getStringExtra("upload.work.account.id");
        password = intent.getStringExtra("upload.work.password");
        profileText = intent.getStringExtra("upload.work.profile");
        avatarUri = intent.getParcelableExtra("upload.work.avatar.uri");
        coverUri = intent.getParcelableExtra("upload.work.cover.uri");
        boolean isDelAvatar = intent.getBooleanExtra("upload.work.avatar.del", false);
        boolean isDelCover = intent.getBooleanExtra("upload.work.cover.del", false);

        // For accountId "42" the tag is "com.pellaza.lib.ui.profile.ProfileUploader.42", and each
        // request and its ResponseListener carry it.
        uploadTag = TAG + "." + accountId;

        // Without credentials nothing is queued and no notification is shown.
        if (accountName.isEmpty() || password.isEmpty()) {
            return START_STICKY;
        }

        if (isDelAvatar) {
            avatarDeleting = true;
            AccountApi.Endpoint endpoint = AccountApi.Endpoint.DELETE_AVATAR;
            RequestQueue queue = AccountApi.getRequestQueue();
            AccountApi.CredentialsRequest request = new AccountApi.CredentialsRequest(endpoint, accountName, password,
                    new AccountApi.ResponseListener(endpoint, uploadTag));
            // Delete requests send the form parameter delete=yes on top of the credentials.
            request.params.put("delete", "yes");
            queue.add(request);
            request.setTag(uploadTag);
        }

        if (isDelCover) {
            coverDeleting = true;
            AccountApi.Endpoint endpoint = AccountApi.Endpoint.DELETE_COVER;
            RequestQueue queue = AccountApi.getRequestQueue();
            AccountApi.CredentialsRequest request = new AccountApi.CredentialsRequest(endpoint, accountName, password,
                    new AccountApi.ResponseListener(endpoint, uploadTag));
            request.params.put("delete", "yes");
            queue.add(request);
            request.setTag(uploadTag);
        }

        // One upload request carries whichever of text, avatar and cover are non-null, and it is
        // queued when at least one of them is present.
        if (null != profileText || null != avatarUri || null != coverUri) {
            profileUploading = true;
            AccountApi.Endpoint endpoint = AccountApi.Endpoint.PROFILE_UPLOAD;
            RequestQueue queue = AccountApi.getRequestQueue();
            Request request = new AccountApi.ProfileUploadRequest(accountName, password, profileText, avatarUri, coverUri,
                    new AccountApi.ResponseListener(endpoint, uploadTag));
            queue.add(request);
            request.setTag(uploadTag);
        }

        // If nothing was queued, for example with no profile data and both delete extras false,
        // this returns without entering the foreground, so no notification appears.
        if (!profileUploading && !avatarDeleting && !coverDeleting) {
            return START_STICKY;
        }

        // This is set before startForeground so that later start intents are ignored until the
        // result handler clears it.
        isForeground = true;

        // Tapping the notification opens ProfileActivity for the same account, and SINGLE_TOP
        // reuses an instance already at the top of the task.
        Intent cancelIntent = new Intent(this, ProfileActivity.class);
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        cancelIntent.putExtra("profile.account", accountName);
        cancelIntent.putExtra("profile.accountid", accountId);
        cancelIntent.putExtra("profile.source", accountName);
        cancelIntent.putExtra("profile.password", password);
        // With request code 0 and FLAG_UPDATE_CURRENT, each batch replaces the extras of the
        // earlier pending intent; current Android versions require a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing notification while the profile is updating
        NotificationCompat.Builder clm = new NotificationCompat.Builder(this, "com.pellaza.lib.profile");
        clm.setSmallIcon(R.drawable.ic_notification);
        clm.setContentTitle(getString(R.string.notification_channel_title_profile));
        clm.setContentText(getString(R.string.notification_profile_updating));
        clm.setColor(getResources().getColor(R.color.primary));
        clm.setContentIntent(cancelPendingIntent);
        clm.setOngoing(true);
        clm.setWhen(System.currentTimeMillis());
        clm.setShowWhen(true);
        // A max and progress of zero with indeterminate set to true shows a moving bar with no
        // percentage.
        clm.setProgress(0, 0, true);
        Notification notification = clm.build();
        // This is the same id 100 that the result handler cancels.
        startForeground(100, notification);

        return START_STICKY;
    }
}
