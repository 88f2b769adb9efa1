/*
 * Android service that owns the session's IrcClient and shows its state in one notification under
 * NOTIFICATION_ID. onCreate builds the client and registers ReconnectReceiver for
 * ACTION_RECONNECT; connect, reconnect and disconnect drive the client, and scheduleReconnect
 * sends that broadcast later through AlarmManager. The static running flag is set in onCreate and
 * cleared by disconnect and onDestroy, and updateNotification posts nothing while it is false. The
 * notification becomes a foreground one only when a start intent carries ACTION_FOREGROUND.
 */
package com.pellaza.lib.irc;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pellaza.lib.wonderchatApp;

import app.IrcBootstrap;
import app.ignore.AppSettings;
import app.irc.IrcClient;
import app.irc.ServiceBinder;
import app.irc.receiver.ReconnectReceiver;
import chat.target.ChatTarget;

import org.wonderchat1.R;

/**
 * Keeps the IRC connection of the session. The conversation screen starts it in the foreground and
 * binds to it; the login screen starts it in the background.
 */
public class IRCService extends Service {
    public static final String ACTION_FOREGROUND = "com.pellaza.service.foreground";
    public static final String ACTION_RECONNECT = "com.pellaza.server.reconnect";
    public static final int NOTIFICATION_ID = 100;
    /** Milliseconds between two connection attempts after a failed one. */
    public static final long RECONNECT_DELAY_MS = 10000L;

    /**
     * Static, and also the gate that stops notification updates once the service is stopping.
     */
    public static boolean running = false;

    public IrcClient ircClient;
    public AppSettings settings;
    public ReconnectReceiver reconnectReceiver;
    public String notificationText;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        settings = new AppSettings(this);
        ircClient = new IrcClient(this, wonderchatApp.config);
        reconnectReceiver = new ReconnectReceiver(this);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; scheduleReconnect also addresses its intent to this package.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(reconnectReceiver, new IntentFilter(ACTION_RECONNECT), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reconnectReceiver, new IntentFilter(ACTION_RECONNECT));
        }
        // Starting text until connect replaces it; onStartCommand and onAppPaused reuse the latest
        // value.
        notificationText = getString(R.string.notification_disconnected);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without ACTION_FOREGROUND, or a null intent, leaves the service in the
        // background; START_NOT_STICKY keeps the system from restarting it after a kill.
        if (intent != null && ACTION_FOREGROUND.equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, buildNotification(notificationText, null, false));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        running = false;
        unregisterReceiver(reconnectReceiver);
        disconnect();
        super.onDestroy();
    }

    public IrcClient getClient() {
        return ircClient;
    }

    public void connect() {
        updateNotification(getString(R.string.notification_connecting), null, false);
        ircClient.connect();
    }

    /** Connects again after a drop, while the session still wants to be connected. */
    public void reconnect() {
        if (ircClient.session.state == 1) {
            connect();
        }
    }

    /** Asks for a reconnect through the reconnect broadcast after a failed connection attempt. */
    public void scheduleReconnect() {
        Intent intent = new Intent(ACTION_RECONNECT).setPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // a new schedule replaces a pending alarm instead of adding a second.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake a sleeping device and set is inexact, so the broadcast
        // comes about 10 000 ms from now, or later.
        alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RECONNECT_DELAY_MS, pending);
    }

    /** A disconnect asked by the user: no reconnect follows, and the service ends with its notification. */
    public void disconnect() {
        // The session state is reset before the socket closes, so reconnect finds it no longer 1
        // and does nothing.
        ircClient.session.setState(0);
        ircClient.session.initialized = false;
        ircClient.disconnect();
        running = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        // stopForeground removes only a notification started in the foreground; cancel also clears
        // one posted by updateNotification in the background.
        ContextCompat.getSystemService(this, android.app.NotificationManager.class).cancel(NOTIFICATION_ID);
        stopSelf();
    }

    public void onAppPaused() {
        updateNotification(notificationText, null, false);
    }

    /**
     * Shows text in the service's notification. A query target makes a tap open that query, and
     * alert makes the notification sound and vibrate.
     */
    public void updateNotification(String text, ChatTarget query, boolean alert) {
        notificationText = text;
        // The connection's last word comes after a user's disconnect has ended the service.
        if (!running) {
            return;
        }
        ContextCompat.getSystemService(this, android.app.NotificationManager.class)
                .notify(NOTIFICATION_ID, buildNotification(text, query, alert));
    }

    public Notification buildNotification(String text, ChatTarget query, boolean alert) {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open == null) {
            open = new Intent();
        }
        if (query != null) {
            open.putExtra("com.pellaza.notifi.queryid", query.targetId);
        }
        // The single PendingIntent takes the extras of the latest notification, so one built
        // without a query drops an earlier query id.
        PendingIntent content = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, IrcBootstrap.CHANNEL_IRC)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setColor(ContextCompat.getColor(this, R.color.primary))
                .setContentIntent(content)
                .setOnlyAlertOnce(!alert);
        // With alert false, setOnlyAlertOnce keeps updates of a shown notification silent; with
        // alert true the default sound, vibration and lights play.
        if (alert) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        return builder.build();
    }
}
