/*
 * Keyboard action handler for the input field that reacts only to action code 4. For that code it
 * sends any non-empty text through the activity's send routine, clears the field, hides the soft
 * keyboard and returns true to consume the event. Any other code returns false.
 */
package app.chat.listeners;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pellaza.lib.ui.chat.ConversationActivity;

public class SendEditorActionListener implements TextView.OnEditorActionListener {
    public final ConversationActivity activity;

    public SendEditorActionListener(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }


    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyEvent) {
        if (i == 4) {
            CharSequence query = this.activity.inputField.getText();
            if (query != null && query.length() > 0) {
                ConversationActivity.sendInput(this.activity, this.activity.inputField.getText());
                TextKeyListener.clear(this.activity.inputField.getText());
            }
            // The keyboard is hidden even when nothing was sent. If hiding fails, the failure is
            // recorded in Crashlytics and the action still counts as handled.
            try {
                ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.inputField.getWindowToken(), 2);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return true;
        }
        return false;
    }
}
