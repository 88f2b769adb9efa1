package app.messaging;

import com.pellaza.lib.firebase.MessagingService;

import d.e.b.b.l.c_2;
import d.e.b.b.l.g_2;

public final class TokenListener implements c_2 {
	public static final TokenListener INSTANCE;
	
    static
    {
        INSTANCE = new TokenListener();
    }
	
    public TokenListener() {
    }
	
    @Override
    public final void a(final g_2 task) {
        String tag = MessagingService.tag;
        // When m() is false, h() is called and nothing is cached or saved.
        if (!task.m()) {
			task.h();
			return;
        }
        // The result is cast to String, kept in MessagingService.cachedToken, then saved.
        tag = (MessagingService.cachedToken = (String)task.i());
        MessagingService.saveToken(tag);
    }
}
