/*
 * Background thread that writes the given bitmap as a quality-100 JPEG to activity.tempFile. It
 * then calls activity.showCropResult with that bitmap from this worker thread. A failure prints
 * the stack trace and skips showing the result.
 */
package app.profile.editor;

import android.graphics.Bitmap;

import com.pellaza.lib.ui.profile.PictureCropActivity;

import java.io.FileOutputStream;

public class CroppedImageSaver extends Thread {

    public final PictureCropActivity activity;
    public final Bitmap bitmap;

    public CroppedImageSaver(PictureCropActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try (final FileOutputStream outputStream = new FileOutputStream(activity.tempFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            // Reached only after the write and flush succeeded.
            activity.showCropResult(bitmap);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
