/*
 * Keeps fragment.visibilityPublic in step with the toggle group and shows the hint view that
 * matches it. It then calls onDetailHide on every change.
 */
package app.profile.editor;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;

import org.wonderchat1.R;

public final class VisibilityToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final ProfileDetailFragment fragment;
    public final View anyoneView;
    public final View onlyMeView;

    public VisibilityToggleListener(ProfileDetailFragment fragment, View anyoneView, View onlyMeView) {
        this.fragment = fragment;
        this.anyoneView = anyoneView;
        this.onlyMeView = onlyMeView;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // This fires on both check and uncheck. Checking "anyone" or unchecking "only me" makes
        // the flag true. Any other id leaves the flag as it was, but the views still refresh.
        if (checkedId == R.id.visibility_anyone) {
            fragment.visibilityPublic = isChecked;
        } else if (checkedId == R.id.visibility_only_me) {
            fragment.visibilityPublic = !isChecked;
        }

        // Exactly one of the two views is visible afterwards.
        anyoneView.setVisibility(fragment.visibilityPublic ? View.VISIBLE : View.GONE);
        onlyMeView.setVisibility(fragment.visibilityPublic ? View.GONE : View.VISIBLE);

        fragment.onDetailHide();
    }
}
