package app.chat.listeners;

import android.content.IntentSender;

import com.pellaza.lib.ui.chat.ConversationActivity;

/**
 * Starts the update flow from ConversationActivity when the check result qualifies.
 */
public final class ConversationResolutionListener implements d.e.b.d.a.h.b_2 {
    public final ConversationActivity activity;
    public final d.e.b.d.a.a.b_2 client;


    @Override
    public final void a(Object obj) {
        ConversationActivity conversationActivity = this.activity;
        d.e.b.d.a.a.b_2 client = this.client;
        d.e.b.d.a.a.a result = (d.e.b.d.a.a.a) obj;
        // Launch the update flow for the result reported by the update check
        if (result.o() == 3 || (result.o() == 2 && result.j(d.e.b.d.a.a.c_2.c(1)) != null)) {
            try {
                // Request code 1005 lets the activity tell this result from the login one, which
                // uses 1001.
                client.b(result, 1, conversationActivity, 1005);
            } catch (IntentSender.SendIntentException e) {
                // A send failure is reported, not thrown, so no flow starts.
                d.e.d.g.d_2.a().b(e);
            }
        }
    }

    public ConversationResolutionListener(ConversationActivity activity2, d.e.b.d.a.a.b_2 client) {
        this.activity = activity2;
        this.client = client;
    }
}
