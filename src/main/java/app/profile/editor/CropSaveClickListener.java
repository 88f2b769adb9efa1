/*
 * Handles the crop screen's save button. It takes the cropped bitmap, stores it on the activity,
 * and starts AvatarSaver to write it. In mode 0 it also draws a circle-masked copy and passes it
 * to CroppedImageSaver, which writes the temp file and then shows the result. Other modes show the
 * unmasked bitmap at once. Both result paths are skipped while the activity's current fragment is
 * already a CropResultFragment.
 */
package app.profile.editor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.pellaza.lib.ui.profile.PictureCropActivity;
import com.pellaza.lib.ui.view.crop.CropImageView;

public final class CropSaveClickListener implements View.OnClickListener {
    public final PictureCropActivity.CropActionFragment fragment;
    public final CropImageView cropView;

    public CropSaveClickListener(PictureCropActivity.CropActionFragment fragment, CropImageView cropView) {
        this.fragment = fragment;
        this.cropView = cropView;
    }

    @Override
    public final void onClick(View v) {
        Bitmap croppedBitmap;
        try {
            croppedBitmap = cropView.getCroppedBitmap();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            croppedBitmap = null;
        }
        // If the crop failed or returned null, nothing is saved or shown.
        if (croppedBitmap == null) { return; }

        final PictureCropActivity activity = (PictureCropActivity) fragment.getActivity();
        // This must come before AvatarSaver starts, since that thread reads activity.bitmap.
        activity.bitmap = croppedBitmap;
        new AvatarSaver(activity).start();

        final int cropType = fragment.mode;
        final int avatarType = PictureCropActivity.DEFAULT_CROP_MODE;
        if (cropType == 0) {
            // Mask the cropped picture with a circle
            final Bitmap bitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
            paint.setAntiAlias(true);
            // Clears the canvas to transparent, then draws a circle centred on the bitmap with a
            // radius of half its width. For a 200x300 crop, the centre is (100,150) and the radius
            // is 100.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-12434878);
            canvas.drawCircle(croppedBitmap.getWidth() / 2, croppedBitmap.getHeight() / 2,
                    croppedBitmap.getWidth() / 2, paint);
            // With SRC_IN, the cropped pixels are kept only where the circle was drawn, and the
            // rest stay transparent. The circle's paint colour serves only as that coverage.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(croppedBitmap, rect, rect, paint);
            if (!(activity.currentFragment instanceof PictureCropActivity.CropResultFragment)) {
                new CroppedImageSaver(activity, bitmap).start();
            }
        } else if (!(activity.currentFragment instanceof PictureCropActivity.CropResultFragment)) {
            // activity.bitmap is the unmasked croppedBitmap set above.
            activity.showCropResult(activity.bitmap);
        }
    }
}
