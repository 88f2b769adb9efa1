/*
 * Background thread that writes the given JSON string to profiles/<account>.json in the cache
 * directory, the file ProfileLoader reads. Errors are only printed.
 */
package app.profile.editor;

import com.pellaza.lib.ui.profile.ProfileActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ProfileSaver extends Thread {

    public final ProfileActivity activity;
    public final String json;

    public ProfileSaver(ProfileActivity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        // Needs the profiles directory to exist; ProfileLoader creates it. If it is missing, the
        // IOException is caught below.
        final File file = new File(activity.getCacheDir(), "profiles/" + activity.account + ".json");

        try {
            final FileWriter fileWriter = new FileWriter(file.getAbsolutePath());
            final BufferedWriter writer = new BufferedWriter(fileWriter);
            // FileWriter without append replaces any earlier content.
            writer.write(json);
            writer.close();
        } catch (IOException e) { e.printStackTrace(); }
    }

}
