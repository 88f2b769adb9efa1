/*
 * A named thread that, for each nick in the given set, queues a "SILENCE -<nick> d" line on the
 * service's IRC client, so the loop runs off the caller's thread.
 */
package com.pellaza.lib.ui.chat;

import app.irc.IrcClient;

import java.util.Iterator;
import java.util.Set;

public class SilenceThread extends Thread {
    public final Set nicks;
    public final ConversationActivity activity;

    public SilenceThread(ConversationActivity activity, String prefix, Set nicks) {
        super(prefix);
        this.activity = activity;
        this.nicks = nicks;
    }

    @Override public void run() {
        IrcClient client = activity.serviceBinder.service.getClient();
        for (Iterator iter = this.nicks.iterator(); iter.hasNext(); ) {
            String to = (String) iter.next();
            client.queueLine("SILENCE -" + to + " d");
        }
    }
}
