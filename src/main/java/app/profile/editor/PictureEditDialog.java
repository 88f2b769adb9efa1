/*
 * Bottom sheet that offers to remove a picture, pick one from the gallery or take one with the
 * camera. onCreateView reads the arguments set by PictureEditClickListener. It shows the remove
 * group only when allowed and sets the title when a resource is given. One shared click listener
 * sends each button to the matching PictureEditListener method on the parent fragment, passing
 * pictureId, and then dismisses the sheet.
 */
package app.profile.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.wonderchat1.R;

public class PictureEditDialog extends BottomSheetDialogFragment {

    /**
     * Holds the caller's view id, kept in a field so the click listener can read it later.
     */
    public int pictureId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dlg_picture_edit, container, false);
        final Bundle args = getArguments();

        // A missing key defaults to false and hides the remove option.
        final boolean canRemove = args.getBoolean("dlg.edit.pic.can.remove", false);
        final View removePic = view.findViewById(R.id.picture_edit_remove);
        final View choosePic = view.findViewById(R.id.picture_edit_gallery);
        final View takePic = view.findViewById(R.id.picture_edit_camera);
        view.findViewById(R.id.picture_edit_remove_group).setVisibility(
                canRemove ? View.VISIBLE : View.GONE);

        final int titleId = args.getInt("dlg.edit.pic.title.id");
        pictureId = args.getInt("dlg.edit.pic.id");
        // 0 means no title was given, so the layout's own title text stays.
        if (titleId != 0) {
            ((TextView) view.findViewById(R.id.picture_edit_title)).setText(titleId);
        }

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the parent fragment does not implement PictureEditListener, a tap does nothing.
                final Fragment fragment = getParentFragment();
                if (!(fragment instanceof PictureEditListener)) { return; }
                
                final PictureEditListener listener = (PictureEditListener) fragment;
                final int id = v.getId();
                if (id == R.id.picture_edit_remove) {
                    listener.onPictureRemove(pictureId);
                } else if (id == R.id.picture_edit_gallery) {
                    listener.onGalleryRequested(pictureId);
                } else if (id == R.id.picture_edit_camera) {
                    listener.onCameraRequested(pictureId);
                }

                // Runs after every handled tap, including an id matched by no branch.
                dismiss();
            }
        };

        removePic.setOnClickListener(listener);
        choosePic.setOnClickListener(listener);
        takePic.setOnClickListener(listener);

        return view;
    }

    /**
     * The parent fragment implements this; pictureId is the overlay view id that opened the sheet.
     */
    public interface PictureEditListener {
        void onPictureRemove(int pictureId);
        void onGalleryRequested(int pictureId);
        void onCameraRequested(int pictureId);
    }

}
