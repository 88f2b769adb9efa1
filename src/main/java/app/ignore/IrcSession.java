/*
 * Holds the state of one IRC connection: server address, port, user, channel list, fallback nick,
 * decoded key, login pair, joined channels and the two registries. create builds it from
 * ServerSettings loaded for the application id, then calls applyLogin to fill the login from the
 * last-used nick and password. The constructor must run first, because applyLogin writes into the
 * LabelPair that the constructor sets. Methods that touch the channel map synchronize on targets.
 */
package app.ignore;

import android.util.Base64;

import com.pellaza.lib.model.ServerSettings;
import com.pellaza.lib.wonderchatApp;

import chat.target.ChatTargetRegistry;
import app.irc.Channel;
import app.irc.IrcClient;
import app.irc.ServerConnection;
import app.irc.User;
import app.irc.UserRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

import org.wonderchat1.R;

public class IrcSession {
	public final UserRegistry connectionManager;
	public final ChatTargetRegistry targetRegistry;

	public int state = 0;

	public boolean closed = false;
	public boolean initialized = false;

	public byte[] authKey;

	public boolean pendingConnect;

	public ServerConnection connection;

	/**
	 * Matches a server close notice for a G-line or R-line ban, such as "Closing link: (user@host)
	 * [G-Lined: reason]".
	 */
	public final Pattern closingPattern = Pattern.compile("^Closing link: \\(\\S+\\) \\[[GR]-Lined:.*\\]$");

	public final HashMap<String, app.irc.Channel> targets = new HashMap<String, app.irc.Channel>();

	public volatile IrcClient client;

	public LabelPair login;

	public String host;
	public int port;
	public ArrayList<String> channels;
	public String user;
	public String alternativeNick;

	public static IrcSession create() {
		ServerSettings settings = new ServerSettings();

		settings.fillSettings();
		settings.fillSettingsForId(wonderchatApp.getContext().getResources().getInteger(R.integer.application_id));

		IrcSession session = new IrcSession(settings);
		session.applyLogin();

		return session;
	}

	public IrcSession(ServerSettings settings) {
		host = settings.getString(2, "irc.chatclient.example");
		port = settings.getInt(1, 6697);
		user = settings.getString(3, "chatclient");

		String channelsStr = settings.getString(4, "");

		channels = new ArrayList<String>();

		int commaPos = 0;
		int len = channelsStr.length();

		// The string is split only when a comma appears after the first character. "#a,#b" gives
		// two channels, "#a" or ",#a" is kept whole, and an empty string gives none.
		if (len > 1)
			commaPos = channelsStr.indexOf(',');

		if (len > 1 && commaPos > 0)
			channels.addAll(Arrays.asList(channelsStr.split(",")));
		else if (len > 0)
			channels.add(channelsStr);

		alternativeNick = settings.getString(5, "AlternativeNick");


		String keyStr = settings.getString(6, "");

		// Invalid Base64 makes decode throw; the exception is ignored and authKey stays null.
		try {
			authKey = Base64.decode(keyStr, Base64.NO_WRAP);
		} catch (Exception exc) {

		}

		this.setLogin(new LabelPair());

		this.connectionManager = new UserRegistry(this);
		this.targetRegistry = new ChatTargetRegistry();
	}

	public final void applyLogin() {
		LastUsedPrefs lup = wonderchatApp.prefs;

		String username = lup.nick;
		String password = lup.password;

		// A missing or empty stored nick becomes "chatclient-" plus a random number from 0 to 999,
		// such as "chatclient-42". The password is passed on unchanged.
		if (username == null || username.length() < 1) {
			Random r = new Random();

			int num = r.nextInt(1000);
			username = "chatclient-" + String.format("%d", num);
		}

		login.setNick(username);
		login.setPassword(password);
	}

	public Channel getTarget(String name) {
		Channel channel;

		// The lookup lowercases the name first, so it only finds channels stored under lowercase
		// keys.
		synchronized (this.targets) {
			channel = this.targets.get(name.toLowerCase());
			if (channel == null)
				return null;
		}

		return channel;
	}

	public boolean isConnected() {
		return this.state == 2;
	}

	public void disconnectAll() {
		synchronized(this.targets) {
			for(Channel target : this.targets.values()) {
				target.dispose();
			}

			this.targets.clear();

			this.connectionManager.clearUsers();
			// The own identity is reset and added back after the users are cleared, so the
			// registry still holds the local user.
			User self = this.connectionManager.getOwnIdentity();
			self.reset();

			this.connectionManager.addUser(self);
		}
	}

	public void removeTarget(Channel channel) {
		synchronized(this.targets) {
			this.targets.remove(channel.getLowerName());
			channel.dispose();
		}
	}

	public void setLogin(LabelPair login) {
		this.login = login;
	}

	public void setState(int state) {
		this.state = state;

		pendingConnect = false;
	}
}
