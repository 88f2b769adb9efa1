/*
 * Reads the password field and trims it. If InputValidator.validatePassword accepts it, stores it
 * on the fragment and calls changePassword; rejected or null input does nothing here.
 */
package app.profile.editor;

import android.view.View;

import app.irc.InputValidator;

public final class NameChangeClickListener implements View.OnClickListener {
    public final PasswordEditorFragment fragment;

    public NameChangeClickListener(PasswordEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final CharSequence cs = fragment.passwordInput.getText();
        if (cs == null) { return; }

        final String newPassword = cs.toString().trim();

        // Validate password
        if (InputValidator.validatePassword(fragment.getContext(), null, newPassword)) {
            // newPassword must be set before changePassword runs.
            fragment.newPassword = newPassword;
            fragment.changePassword();
        }
    }
}
