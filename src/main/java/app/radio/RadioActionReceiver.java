/*
 * Receives the radio start and stop broadcasts and, for either one, tells the target to refresh
 * its play icon.
 */
package app.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellaza.lib.ui.radio.RadioPlayerActivity;

public class RadioActionReceiver extends BroadcastReceiver
{
	public static final String TAG = RadioActionReceiver.class.getSimpleName();
	public final RadioStateListener target;

	public RadioActionReceiver(RadioStateListener target)
	{
		this.target = target;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		// Both actions lead to the same call. The target must be a RadioPlayerActivity or the cast
		// throws ClassCastException, and the intent must carry an action.
		if (action.equals("com.pellaza.lib.irc.radio.action.start"))
		{
			((RadioPlayerActivity) target).updatePlayIcon();
		}
		else if (action.equals("com.pellaza.lib.irc.radio.action.stop"))
		{
			((RadioPlayerActivity) target).updatePlayIcon();
		}

	}
}
