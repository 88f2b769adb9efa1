/*
 * Listens for the reconnect broadcast and asks the held IRCService to reconnect; any other action
 * is ignored.
 */
package app.irc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellaza.lib.irc.IRCService;

public class ReconnectReceiver extends BroadcastReceiver
{
	public IRCService ircService;

	public ReconnectReceiver(IRCService ircService)
	{
		this.ircService = ircService;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action        = intent.getAction();

		// The intent must carry an action, because equals is called on it directly.
		if (!action.equals("com.pellaza.server.reconnect")) return;

		ircService.reconnect();
	}
}
