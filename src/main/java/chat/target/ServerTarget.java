/*
 * The server-info target, named from a string resource and shown without the capitalization that
 * query targets apply.
 */
package chat.target;

import com.pellaza.lib.wonderchatApp;

import org.wonderchat1.R;

public class ServerTarget extends ChatTarget {

	public ServerTarget() {
		super(wonderchatApp.getContext().getString(R.string.display_name_server_info));
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}
}
