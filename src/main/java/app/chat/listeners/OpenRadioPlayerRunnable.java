/*
 * Runnable that, when run, launches the radio player screen with an explicit intent, using the
 * conversation activity as the context. An exception thrown by the launch is caught and not
 * reported.
 */
package app.chat.listeners;

import android.content.Intent;

import com.pellaza.lib.ui.chat.ConversationActivity;
import com.pellaza.lib.ui.radio.RadioPlayerActivity;

public class OpenRadioPlayerRunnable implements Runnable {
    public final ConversationActivity activity;

    public OpenRadioPlayerRunnable(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }

    @Override
    public void run() {
        try {
            this.activity.startActivity(new Intent(this.activity, RadioPlayerActivity.class));
        } catch (Exception exception) {
        }
    }
}
