/*
 * Wraps a call to activity.bindProfileViews so that it can be scheduled wherever a Runnable is
 * accepted.
 */
package app.profile.editor;

import com.pellaza.lib.ui.profile.ProfileEditorActivity;

public final class ProfileEditorRunnable implements Runnable {
    public final ProfileEditorActivity activity;

    public ProfileEditorRunnable(ProfileEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.bindProfileViews();
    }
}
