/*
 * Send button handler. When the input field exists and holds text, it passes that text to the
 * activity's static send routine and then empties the field.
 */
package app.chat.listeners;

import android.text.Editable;
import android.text.method.TextKeyListener;
import android.view.View;

import com.pellaza.lib.ui.chat.ConversationActivity;

public class SendButtonClickListener implements View.OnClickListener {
    public final ConversationActivity activity;

    public SendButtonClickListener(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }


    @Override
    public void onClick(View view) {
        if (this.activity.inputField == null) {
            return;
        }
        Editable editableText = this.activity.inputField.getText();
        // Empty input is ignored, so tapping send on a blank field neither sends nor clears.
        if (editableText != null && editableText.length() >= 1) {
            ConversationActivity.sendInput(this.activity, this.activity.inputField.getText());
            // Clearing must follow sending because sendInput receives this same Editable. Clearing
            // first would hand it empty text.
            TextKeyListener.clear(this.activity.inputField.getText());
        }
    }
}
