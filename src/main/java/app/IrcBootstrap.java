/*
 * Runs the app's start-up setup. On Android 8.0 (API 26) and newer it creates three low-importance
 * notification channels with localized names. It also starts the mobile ads library and hands it a
 * request configuration. The static methods share no state and can be called in any order.
 * Notifications must use the channel ID constants to go to these channels.
 */
package app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.wonderchat1.R;

/**
 * Start-up steps of the Application: the notification channels, the ads library and its options.
 */
public class IrcBootstrap {
    public static final String CHANNEL_IRC = "com.pellaza.lib.irc.service";
    public static final String CHANNEL_RADIO = "com.pellaza.lib.radio.service";
    public static final String CHANNEL_PROFILE = "com.pellaza.lib.profile";

    public static void configure(Context context) {
        // Notification channels exist only from API 26, so on older versions this block is skipped
        // and notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating a channel with an ID that already exists adds no second channel, so
            // configure can run on every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_IRC,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_RADIO,
                    context.getString(R.string.app_name_radio), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_PROFILE,
                    context.getString(R.string.notification_channel_title_profile), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static void startService(Context context) {
        MobileAds.initialize(context);
    }

    public static void applyOptions(RequestConfiguration configuration) {
        MobileAds.setRequestConfiguration(configuration);
    }
}
