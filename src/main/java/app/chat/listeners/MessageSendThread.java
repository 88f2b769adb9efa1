/*
 * Background thread that sends up to three raw lines through the IRC client, always in the order
 * text1, text2, text3. A line that is null or empty is skipped. For example, passing null, "JOIN
 * #a" and "" sends only "JOIN #a".
 */
package app.chat.listeners;

import com.pellaza.lib.ui.chat.ConversationActivity;

import app.irc.IrcClient;

public class MessageSendThread extends Thread {
    public final ConversationActivity activity;
    public final String text1;
    public final IrcClient sender;
    public final String text2;
    public final String text3;

    /**
     * The name is handed to Thread as the thread's name. Nothing is sent until start() runs run()
     * on the new thread.
     */
    public MessageSendThread(ConversationActivity conversationActivity, String name, String text1, IrcClient ircClient, String text2, String text3) {
        super(name);
        this.activity = conversationActivity;
        this.text1 = text1;
        this.sender = ircClient;
        this.text2 = text2;
        this.text3 = text3;
    }

    @Override
    public void run() {
        if (this.text1 != null && this.text1.length() > 0) {
            this.sender.sendDirect(this.text1);
        }
        if (this.text2 != null && this.text2.length() > 0) {
            this.sender.sendDirect(this.text2);
        }
        if (this.text3 != null && this.text3.length() > 0) {
            this.sender.sendDirect(this.text3);
        }
    }
}
