package app.profile.editor;

import android.os.Build;

import com.pellaza.lib.ui.profile.ProfileActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the cached profile for activity.account off the UI thread and shows it if it parses, then
 * fetches a fresh copy.
 */
public class ProfileLoader extends Thread {

    public final ProfileActivity activity;

    public ProfileLoader(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final File cacheDir = new File(activity.getCacheDir(), "profiles");

        // When the directory is missing, it is created and there is no cached file to read, so
        // only the fetch runs.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
            activity.loadProfile();
            return; // Return here since directory doesn't exist
        }

        // This is the same path ProfileSaver writes to.
        final File profileFile = new File(activity.getCacheDir(), "profiles/" + activity.account + ".json");
        if (!profileFile.exists()) {
            // With no cached file, only the fetch runs.
            activity.loadProfile(); // Attempt fetch if file doesn't exist
            return;
        }

        JSONObject json = null;

        try {
            // Files and toPath need API 26; older devices read the file line by line.
            if (Build.VERSION.SDK_INT >= 26) {
                final byte[] profileBytes = Files.readAllBytes(profileFile.toPath());
                json = new JSONObject(new String(profileBytes, StandardCharsets.UTF_8));
            }
            else { // Compatibility code
                final FileReader fileReader = new FileReader(profileFile);
                final BufferedReader reader = new BufferedReader(fileReader);

                String currentLine;
                final StringBuilder builder = new StringBuilder();

                // readLine drops line breaks, which is harmless: JSON cannot contain raw line
                // breaks inside strings.
                currentLine = reader.readLine();
                while (currentLine != null) {
                    builder.append(currentLine);
                    currentLine = reader.readLine();
                }
                reader.close();

                json = new JSONObject(builder.toString());
            }
        }
        catch (IOException | JSONException e) { }

        // An empty object, or a parse that returns false, leaves the UI untouched.
        if (json != null && json.length() > 0 && activity.parseProfile(json)) {
            activity.runOnUiThread(new ProfileLoadedRunnable(this));
        }

        // Runs whether or not the cache was shown, so the cached copy is only a first view.
        activity.loadProfile();
    }

}
