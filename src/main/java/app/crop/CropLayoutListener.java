/*
 * Unregisters itself on the first global layout and then calls setupCrop on the view, so crop
 * setup runs once, after view sizes are known.
 */
package app.crop;

import android.view.ViewTreeObserver;

import com.pellaza.lib.ui.view.crop.CropImageView;

public class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CropImageView cropView;

    public CropLayoutListener(CropImageView cropView) {
        this.cropView = cropView;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver obs = cropView.getViewTreeObserver();
        obs.removeGlobalOnLayoutListener(this);
        cropView.setupCrop();
    }
}
