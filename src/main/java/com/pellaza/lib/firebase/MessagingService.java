/*
 * Keeps the device's push token in a static field and in a file under the app cache directory.
 * fetchToken(false) fills cachedToken from that file once while nothing is cached, and
 * fetchToken(true) asks Firebase Messaging for the token and hands the result to TokenListener on
 * the main thread. saveToken writes the same file that fetchToken reads. When a new token arrives,
 * onNewToken posts it on the EventBus, caches and saves it, then deletes the pending files that
 * JsonFileFilter accepts under profiles/self/pending.
 */
package com.pellaza.lib.firebase;

import com.pellaza.lib.wonderchatApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.event.ServerEvent;
import app.messaging.JsonFileFilter;
import app.messaging.TokenListener;
import com.google.android.gms.tasks.TaskExecutors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MessagingService extends FirebaseMessagingService {
    public static final String tag;

    /**
     * Static, so it is shared by every caller in the process; null until the file is read or
     * onNewToken supplies a token.
     */
    public static String cachedToken;

    public static void fetchToken(boolean force) {
        if (!force) {
            // Use the token stored on disk when none is cached yet.
            if (cachedToken == null) {
                String path = "profiles/self/firebase_token";
                String token = null;

                // A missing file or read failure is printed and leaves token null, so a later
                // non-forced call tries the file again.
                File tokenFile = new File(wonderchatApp.getContext().getCacheDir(), path);
                try (BufferedReader reader = new BufferedReader(new FileReader(tokenFile))) {
                    String line = reader.readLine();
                    // Only the first line is used, trimmed; an empty file makes readLine return
                    // null.
                    token = line == null ? null : line.trim();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                cachedToken = token;
            }
        } else {
            FirebaseMessaging firebaseMessaging;
            // The instance lookup is done while holding the FirebaseMessaging class lock.
            synchronized (FirebaseMessaging.class) {
                firebaseMessaging = FirebaseMessaging.getInstance();
            }
            TokenListener listener = TokenListener.INSTANCE;
            // Returns at once without touching cachedToken; the token arrives later through
            // TokenListener on the main thread.
            firebaseMessaging.getToken().addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);

        }

    }


    /**
     * Writes token as the whole content of profiles/self/firebase_token, replacing what was there;
     * an IOException is printed and not passed on, so callers get no failure signal.
     */
    public static void saveToken(String token) {
        try {
            File folder = new File(wonderchatApp.getContext().getCacheDir(), "profiles/self/");
            if(!folder.exists()) {
                // Creates missing parent folders so FileWriter can open the file; the mkdirs
                // result is not checked.
                folder.mkdirs();
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(wonderchatApp.getContext().getCacheDir(),
                    "profiles/self/firebase_token")))) {
                writer.write(token);
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        // Empty tokens are ignored. Otherwise an event with the old cachedToken and the new token
        // is posted before anything is saved; then cachedToken takes the new token.
        if (token.isEmpty()) {
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ServerEvent.NamedServerEvent(cachedToken, token));
            cachedToken = token;
            File pendingDir = new File(this.getCacheDir(), "profiles/self/pending/");
            boolean exists = pendingDir.exists();
            // True when the folder already existed or mkdirs just created it; if creation fails,
            // the token is still posted and cached but not written to disk.
            if (!exists ? pendingDir.mkdirs() : exists) {
                saveToken(token);
            }

            // Every pending file name, without its extension, names a pending entry.
            File[] pendingFiles = pendingDir.listFiles(JsonFileFilter.INSTANCE);
            int count = pendingFiles.length;

            for(int index = 0; index < count; ++index) {
                File pendingFile = pendingFiles[index];
                String name = pendingFile.getName();
                // "abc.json" gives "abc".
                String pending = name.substring(0, name.lastIndexOf('.'));
                if (pending != null) {
                    this.deletePending(pending);
                }
            }

        }

    }

    /**
     * Deletes profiles/self/pending/<pending>.json under this service's cache directory; the
     * result of delete is dropped, so a missing file raises nothing.
     */
    public final void deletePending(String pending) {
        new File(getCacheDir(), "profiles/self/pending/" + pending + ".json").delete();
    }

    static {
        tag = MessagingService.class.getSimpleName();
        cachedToken = null;
    }
}
