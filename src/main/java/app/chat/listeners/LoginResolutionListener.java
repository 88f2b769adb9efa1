package app.chat.listeners;

import android.content.IntentSender;

import com.pellaza.lib.ui.chat.LoginActivity;

/**
 * Starts the update flow from LoginActivity when the check result qualifies.
 */
public final class LoginResolutionListener implements d.e.b.d.a.h.b_2 {
    public final LoginActivity activity;
    public final d.e.b.d.a.a.b_2 client;

    public LoginResolutionListener(LoginActivity loginActivity, d.e.b.d.a.a.b_2 client) {
        this.activity=loginActivity;
        this.client=client;
    }

    @Override
    public final void a(Object obj) {
        LoginActivity loginActivity = this.activity;
        d.e.b.d.a.a.b_2 client = this.client;
        d.e.b.d.a.a.a result = (d.e.b.d.a.a.a) obj;
        // Launch the update flow for the result reported by the update check
        if (result.o() == 3 || (result.o() == 2 && result.j(d.e.b.d.a.a.c_2.c(1)) != null)) {
            try {
                // Request code 1001 keeps this result apart from ConversationResolutionListener's
                // 1005.
                client.b(result, 1, loginActivity, 1001);
            } catch (IntentSender.SendIntentException e) {
                d.e.d.g.d_2.a().b(e);
            }
        }
    }
}
