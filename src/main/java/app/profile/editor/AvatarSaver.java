/*
 * Background thread that writes activity.bitmap as a quality-100 JPEG to the path of
 * activity.targetUri. Any exception is reported to Crashlytics instead of escaping the thread.
 * activity.bitmap must be set before start(), as CropSaveClickListener does.
 */
package app.profile.editor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.graphics.Bitmap;

import com.pellaza.lib.ui.profile.PictureCropActivity;

import java.io.FileOutputStream;

public class AvatarSaver extends Thread {

    public final PictureCropActivity activity;

    public AvatarSaver(PictureCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try (final FileOutputStream outputStream = new FileOutputStream(activity.targetUri.getPath())) {
            activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }
        catch (final Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
