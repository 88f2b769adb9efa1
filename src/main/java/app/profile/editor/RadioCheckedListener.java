/*
 * Passes each newly checked radio button id to fragment.applyVisibilityId, which turns it into a
 * visibility setting.
 */
package app.profile.editor;

import android.widget.RadioGroup;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final BirthdateEditorFragment fragment;

    public RadioCheckedListener(BirthdateEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        fragment.applyVisibilityId(checkedId);
    }
}
