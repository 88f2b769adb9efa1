package app.profile.editor;

import android.view.View;

import com.pellaza.lib.ui.profile.PictureCropActivity;

/**
 * Ends the crop as accepted. The fragment's activity must be a PictureCropActivity, or the cast throws.
 */
public final class CropConfirmClickListener implements View.OnClickListener {
    public final PictureCropActivity.CropResultFragment fragment;

    public CropConfirmClickListener(PictureCropActivity.CropResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((PictureCropActivity) fragment.getActivity()).finishWithResult(true);
    }
}
