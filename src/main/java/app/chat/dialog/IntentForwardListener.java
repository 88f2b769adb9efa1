package app.chat.dialog;

import androidx.fragment.app.FragmentActivity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Hands the intent to the host activity, or else to the parent fragment, whichever listens for it.
 */
public final class IntentForwardListener implements DialogInterface.OnClickListener {

	public final PermissionRequestDialog host;
	public final Intent intent;
	
	public IntentForwardListener(PermissionRequestDialog host, Intent intent) {
		this.host = host;
		this.intent = intent;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		final PermissionRequestDialog p = host;
		final Intent i = intent;
		final FragmentActivity pc = p.getActivity();
		final Fragment tfr = p.getParentFragment();
		// The activity is checked before the parent fragment, so when both implement
		// PermissionResultListener only the first gets the intent. When neither does, the click
		// does nothing.
		if( pc instanceof PermissionRequestDialog.PermissionResultListener ) ((PermissionRequestDialog.PermissionResultListener)pc).launchIntent(i);
		else if( tfr instanceof PermissionRequestDialog.PermissionResultListener ) ((PermissionRequestDialog.PermissionResultListener)tfr).launchIntent(i);
	}
}
