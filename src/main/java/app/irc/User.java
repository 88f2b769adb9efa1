/*
 * Represents one IRC user: identity fields, mode prefixes per channel keyed by Channel, away state
 * and cached colors. getRank turns the first character of the user's channel mode into a number
 * using the current client's prefix symbols, and both Channel's comparator and isOperatorIn build
 * on that number. Nick colors are picked once per user from shared ColorGenerators held in the
 * app's UserRegistry, each built lazily from nineteen color resources. reset clears identity and
 * modes but keeps nick, host and cached colors.
 */
package app.irc;

import android.content.res.Resources;

import com.pellaza.lib.wonderchatApp;

import app.ignore.TextPair;

import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wonderchat1.R;

public class User {
	public String account;
	/**
	 * The map is synchronized, but getChannels returns its live key set, so iterating that set
	 * requires holding the map's lock.
	 */
	public Map<Channel, String> channelModes;
    public String ident;
	public String host;
    public String hostmask;

	public String awayMessage = null;
	/**
	 * -1 in either index means the color has not been computed yet.
	 */
	public int msgColorIndex = -1;
	public int nickColorIndex = -1;
	public boolean op = false;
	public String realName;

    public String lowerNick;
    public String nick;

	public User (final String nick) {
		this.channelModes = Collections.synchronizedMap(new HashMap<Channel, String>());
		this.nick = nick;
		// This constructor accepts a null nick; the six-argument one needs a non-null nick because
		// it calls toLowerCase.
		this.lowerNick = ((nick == null) ? null : nick.toLowerCase());
        this.account = null;
        this.realName = null;
        this.ident = null;
        this.hostmask = null;
    }

	/**
	 * Argument order differs from field order: nick, ident, hostmask, account, realName, host.
	 */
	public User(final String nick, final String ident, final String hostmask, final String account, final String realName, final String host) {
		this.channelModes = Collections.synchronizedMap(new HashMap<Channel, String>());
		this.nick = nick;
		this.lowerNick = nick.toLowerCase();
		this.account = account;
		this.realName = realName;
		this.ident = ident;
		this.hostmask = hostmask;
		this.host = host;
	}

	public String getModeFor(final Channel channel) {
        return this.channelModes.get(channel);
    }

    public final Set<Channel> getChannels() {
		return this.channelModes.keySet();
    }

	public int getNickColor() {
		// The shared generator is built once for all users, and the color is chosen from the nick.
		// The value is cached here, so a later nick change keeps the old color.
		if (this.nickColorIndex == -1) {
			final UserRegistry colors = wonderchatApp.config.connectionManager;
			if (colors.nickGenerator == null) {
				final Resources resources = wonderchatApp.getContext().getResources();
				final List list = Arrays.asList(new Integer[] { resources.getColor(R.color.nick_01),
						resources.getColor(R.color.nick_02), resources.getColor(R.color.nick_03),
						resources.getColor(R.color.nick_04), resources.getColor(R.color.nick_05),
						resources.getColor(R.color.nick_06), resources.getColor(R.color.nick_07),
						resources.getColor(R.color.nick_08), resources.getColor(R.color.nick_09),
						resources.getColor(R.color.nick_10), resources.getColor(R.color.nick_11),
						resources.getColor(R.color.nick_12), resources.getColor(R.color.nick_13),
						resources.getColor(R.color.nick_14), resources.getColor(R.color.nick_15),
						resources.getColor(R.color.nick_16), resources.getColor(R.color.nick_17),
						resources.getColor(R.color.nick_18), resources.getColor(R.color.nick_19) });
				colors.nickGenerator = ColorGenerator.create(list);
			}
			this.nickColorIndex = colors.nickGenerator.getColor(this.nick);
		}
		return this.nickColorIndex;
	}

	public int getMsgNickColor() {
      // Same scheme as getNickColor, but with a separate generator and palette for message text.
      if (this.msgColorIndex == -1) {
			final UserRegistry colors = wonderchatApp.config.connectionManager;
			if (colors.messageGenerator == null) {
				final Resources resources = wonderchatApp.getContext().getResources();
				final List list = Arrays.asList(new Integer[] { resources.getColor(R.color.msg_nick_01),
						resources.getColor(R.color.msg_nick_02), resources.getColor(R.color.msg_nick_03),
						resources.getColor(R.color.msg_nick_04), resources.getColor(R.color.msg_nick_05),
						resources.getColor(R.color.msg_nick_06), resources.getColor(R.color.msg_nick_07),
						resources.getColor(R.color.msg_nick_08), resources.getColor(R.color.msg_nick_09),
						resources.getColor(R.color.msg_nick_10), resources.getColor(R.color.msg_nick_11),
						resources.getColor(R.color.msg_nick_12), resources.getColor(R.color.msg_nick_13),
						resources.getColor(R.color.msg_nick_14), resources.getColor(R.color.msg_nick_15),
						resources.getColor(R.color.msg_nick_16), resources.getColor(R.color.msg_nick_17),
						resources.getColor(R.color.msg_nick_18), resources.getColor(R.color.msg_nick_19) });
				colors.messageGenerator = ColorGenerator.create(list);
			}
			this.msgColorIndex = colors.messageGenerator.getColor(this.nick);
      }
		return this.msgColorIndex;
	}

	/**
	 * A null mode or no client gives 0. Otherwise the rank is the symbol count minus the index of
	 * the mode's first character. With "@+", "@" gives 2-0=2, "+" gives 2-1=1 and "" gives 2-2=0.
	 * A character not in the symbols makes indexOf -1, which gives 3.
	 */
	public int getRank(final Channel channel) {
		final String modeFor = this.getModeFor(channel);
		if (modeFor == null) {
			return 0;
		}
		// Ranks use the global client's features, not the channel's own connection.
		final IrcClient conn = wonderchatApp.config.client;
		if (conn == null) {
			return 0;
		}
		final String prefixSymbols = conn.serverFeatures.prefixSymbols;
		final int length = prefixSymbols.length();
		int indexOf;
		if (modeFor.length() > 0) {
			indexOf = prefixSymbols.indexOf(modeFor.charAt(0));
		}
		else {
			indexOf = length;
		}
		return prefixSymbols.length() - indexOf;
	}

	public boolean hasAccount() {
		// Null, empty and "*" all count as no account; hasRealName and hasHost apply the same
		// rule.
		return this.account != null && !this.account.isEmpty() && !this.account.equals("*");
	}

	public boolean hasRealName() {
		return this.realName != null && !this.realName.isEmpty() && !this.realName.equals("*");
	}

	public boolean hasHost() {
      return this.host != null && !this.host.isEmpty() && !this.host.equals("*");
	}

	public boolean isOperatorIn(final Channel channel) {
		// The threshold is taken from prefixModes while getRank indexes prefixSymbols, so the two
		// strings must have the same length and matching order.
		final IrcClient conn = wonderchatApp.config.client;
		// The threshold is halfop's rank. With "qaohv" it is 5-3=2. Without halfops ("ov") it is
		// op's rank: 2-0=2.
		return conn != null && this.getRank(channel) >= conn.serverFeatures.prefixModes.length() - conn.serverFeatures.prefixModes.indexOf(conn.serverFeatures.prefixModes.indexOf('h') != -1 ? 'h' : 'o');
	}

	/**
	 * Returns this for chaining; nick, lowerNick, host and both color caches are kept.
	 */
	public User reset() {
        this.account = null;
        this.realName = null;
        this.awayMessage = null;
        this.channelModes.clear();
        this.hostmask = null;
        this.ident = null;
        this.op = false;
        return this;
    }

	/**
	 * Sets hostmask, not ident; equal values are left as they are.
	 */
	public void setHostmask(final String hostmask) {
		if (this.hostmask == null || !this.hostmask.equals(hostmask)) {
			this.hostmask = hostmask;
		}
	}

	public static class NickCharsets {
		public final String nick;
		public ArrayList<Character> first;
		public ArrayList<Character> second;
		
		public NickCharsets(final String nick) {
			this.first = null;
			this.second = null;
			this.nick = nick;
		}
	}

	public static class UserWithInfo extends User {

		public TextPair info;
		public TextPair pendingInfo;

		public UserWithInfo(final String nick) {
			super(nick);
			this.info = null;
			this.pendingInfo = null;
		}

		/**
		 * Moves pendingInfo into info and sets its first part to the current account, even when
		 * that is null; with no pending info, nothing changes.
		 */
		public void flushInfo() {
			if (this.pendingInfo == null) {
				return;
			}
			this.info = this.pendingInfo;
			// The check only avoids a redundant write; afterwards first always equals account.
			if (this.info.first == null || !this.info.first.equals(this.account)) {
				this.info.first = this.account;
			}
			this.pendingInfo = null;
		}
	}
}
