package app.messaging;

import com.pellaza.lib.firebase.MessagingService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TokenListener implements OnCompleteListener<String> {
	public static final TokenListener INSTANCE;
	
    static
    {
        INSTANCE = new TokenListener();
    }
	
    public TokenListener() {
    }
	
    @Override
    public final void onComplete(final Task<String> task) {
        String tag = MessagingService.tag;
        // When the task failed, its exception is read and nothing is cached or saved.
        if (!task.isSuccessful()) {
			task.getException();
			return;
        }
        // The result is cast to String, kept in MessagingService.cachedToken, then saved.
        tag = (MessagingService.cachedToken = (String)task.getResult());
        MessagingService.saveToken(tag);
    }
}
