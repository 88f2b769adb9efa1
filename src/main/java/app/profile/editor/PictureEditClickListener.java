/*
 * Opens PictureEditDialog for the avatar or cover overlay that was tapped. It passes whether
 * removal is allowed, a title resource and the tapped view's id.
 */
package app.profile.editor;

import android.os.Bundle;
import android.view.View;

import org.wonderchat1.R;

public final class PictureEditClickListener implements View.OnClickListener {
    public final ProfileEditorFragment fragment;

    public PictureEditClickListener(ProfileEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        boolean canRemove = false;
        int titleId = 0;

        final int id = v.getId();
        if (id == R.id.avatar_overlay) {
            // Removal is offered when a saved picture exists or a new one has been picked.
            canRemove = fragment.hasAvatar || fragment.avatarUri != null;
            titleId = R.string.picture_edit_avatar;
        } else if (id == R.id.cover_overlay) {
            canRemove = fragment.hasCover || fragment.coverUri != null;
            titleId = R.string.picture_edit_cover;
        }

        // Prepare and then display picture edit dialog
        PictureEditDialog dialog = new PictureEditDialog();

        // These keys must match the ones PictureEditDialog reads. A view id matched by neither
        // branch leaves canRemove false and titleId 0.
        final Bundle args = new Bundle();
        args.putBoolean("dlg.edit.pic.can.remove", canRemove);
        args.putInt("dlg.edit.pic.title.id", titleId);
        // The view id comes back as pictureId and tells the listener which picture to change.
        args.putInt("dlg.edit.pic.id", id);

        dialog.setArguments(args);
        // Showing through the child fragment manager makes this fragment the dialog's parent,
        // which is where PictureEditDialog looks for its listener.
        dialog.show(fragment.getChildFragmentManager(), "pic");
    }
}
