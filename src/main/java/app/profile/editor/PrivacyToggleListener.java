/*
 * Copies the switch's checked state into fragment.showAge on each change; nothing is saved here.
 */
package app.profile.editor;

import android.widget.CompoundButton;

public final class PrivacyToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final BirthdateEditorFragment fragment;

    public PrivacyToggleListener(BirthdateEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.showAge = isChecked;
    }
}
