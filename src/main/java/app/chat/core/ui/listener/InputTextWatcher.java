/*
 * Checks the input again after every edit and enables the conversation's send button only while it
 * holds some text that is not whitespace.
 */
package app.chat.core.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.pellaza.lib.ui.chat.ConversationActivity;

/** Enables the send button while the input field holds some text. */
public class InputTextWatcher implements TextWatcher {
    public final ConversationActivity activity;

    public InputTextWatcher(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // When the activity's sendButton is null, the edit changes nothing.
        if (activity.sendButton != null) {
            // Because of the trim, input made only of spaces or newlines keeps the button
            // disabled.
            activity.sendButton.setEnabled(!s.toString().trim().isEmpty());
        }
    }
}
