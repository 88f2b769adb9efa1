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
        // When the task failed, nothing is cached or saved.
        if (!task.isSuccessful()) {
			return;
        }
        // The result is kept in MessagingService.cachedToken, then saved.
        final String token = (MessagingService.cachedToken = task.getResult());
        MessagingService.saveToken(token);
    }
}
