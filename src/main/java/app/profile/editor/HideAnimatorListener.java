/*
 * When the animation it is attached to ends, sets the activity's progress bar to GONE, so the bar
 * stays in the layout while the animation runs.
 */
package app.profile.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.pellaza.lib.ui.profile.ProfileEditorActivity;

public class HideAnimatorListener extends AnimatorListenerAdapter {

    public final ProfileEditorActivity activity;

    public HideAnimatorListener(ProfileEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        activity.progressBar.setVisibility(View.GONE);
    }

}
