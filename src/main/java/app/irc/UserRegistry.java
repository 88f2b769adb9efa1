package app.irc;

import com.pellaza.lib.wonderchatApp;

import app.ignore.IrcSession;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import app.irc.message.MessageTagRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds the known users of one session in a synchronized map; lookups lower-case the nick before
 * using it as the key. The own identity is added at construction.
 */
public class UserRegistry {
  public final Map<String, User> users;
  public final User.UserWithInfo ownIdentity;

  public final Pattern linkPattern;

  public ColorGenerator nickGenerator;
  public ColorGenerator messageGenerator;

  public final IrcSession connection;

  public UserRegistry(IrcSession con) {
    users = Collections.synchronizedMap(new HashMap());
    this.connection = con;

    ownIdentity = new User.UserWithInfo(wonderchatApp.prefs.nick);
    users.put(ownIdentity.lowerNick, ownIdentity);

    this.linkPattern = Pattern.compile("@\\b(\\S+)\\b");
  }

  public void addUser(User user) {
    // The check and the insert run under this object's lock. An existing entry for the same
    // lower-cased nick is kept, not replaced.
    synchronized (this) {
      if (!users.containsKey(user.lowerNick)) {
        users.put(user.lowerNick, user);
      }
    }
  }

  /**
   * prefixString must be non-empty. Its first char 'G' sets away, an optional '*' next marks
   * an operator, and the rest is the channel prefix. For example "H*@" gives op with prefix "@",
   * and "G+" gives no op with prefix "+". A one-char string leaves the prefix null.
   */
  public void updateUser(Channel channel, String nick, String ident, String hostmask, String prefixString, String awayMessage, String account, String realName, String host) {
    // Parse prefix mode string and determine if the user is a channel operator
    int prefixLen = prefixString.length();
    boolean away = (prefixString.charAt(0) == 'G');
    boolean isOp = false;
    String prefix = null;
    if (prefixLen > 1) {
      isOp = (prefixString.charAt(1) == '*');
      prefix = prefixString.substring(isOp ? 2 : 1);

      // Drop prefix characters the server does not announce
      if (prefix != null && !prefix.isEmpty() && connection.client != null) {
        int symbolCount = prefix.length();
        StringBuilder sb = new StringBuilder(symbolCount);
        String chars = connection.client.serverFeatures.prefixSymbols;
        for (int i = 0; i < symbolCount; i++) {
          char c = prefix.charAt(i);
          if (chars.indexOf(c) != -1) {
            sb.append(c);
          } else {
            String.format("Unknown PREFIX: %c", c);
          }
        }
        // The prefix is only rebuilt when some character was dropped; otherwise the original
        // string is kept.
        if (sb.length() < symbolCount) {
          prefix = sb.toString();
        }
      }
    }
    // An empty host or "*" becomes ""; any other value is unescaped as a message-tag value.
    if (host == null || host.isEmpty() || host.equals("*")) {
      host = "";
    } else {
      host = MessageTagRegistry.unescapeTagValue(host);
    }

    // Check if this user already exists
    String lowerNick = nick.toLowerCase();
    User user = users.get(lowerNick);
    if (user != null) {
      // A stored awayMessage survives only when the first prefix char was 'G'.
      if (!away && user.awayMessage != null) {
        user.awayMessage = null;
      }
      if (user.op != isOp) {
        user.op = isOp;
      }
      user.account = account;
      user.realName = realName;
      user.host = host;
      user.ident = ident;

      if (user.hostmask == null || !user.hostmask.equals(hostmask)) {
        user.hostmask = hostmask;
      }

    } else {

        // Nick does not exist, add it.
      user = new User(nick, ident, hostmask, account, realName, host);
      if (!away && user.awayMessage != null) {
        user.awayMessage = null;
      }
      if (user.op != isOp) {
        user.op = isOp;
      }
      users.put(user.lowerNick, user);
    }
    // Add user to channel; the member set is ordered by the mode, so it leaves before the change
    channel.members.remove(user);
    user.channelModes.put(channel, prefix);
    channel.members.add(user);

    // Dispatch update member event.
    channel.dispatchEvent(1, user.nick);

  }

  public void clearUsers() {
    users.clear();
  }

  public final User.UserWithInfo getOwnIdentity() {
    return this.ownIdentity;
  }

  public final User getUser(String nick) {
    return users.get(nick.toLowerCase());
  }

  /** The user logged into this account, or null. */
  public final User findUser(String account) {
    synchronized (users) {
      for (User user : users.values()) {
        if (user.hasAccount() && user.account.equalsIgnoreCase(account)) {
          return user;
        }
      }
    }
    return null;
  }

  /**
   * When self is true every user loses this channel's modes. Users left in no channel are
   * forgotten, except the own identity. Their nicks are collected first so the map is not changed
   * while its values are iterated.
   */
  public void partChannel(Channel channel, String nick, boolean self) {
    if (self) {
      ArrayList<String> remove = new ArrayList<>();
      synchronized (this.users) {
      Iterator<User> iterator = this.users.values().iterator();

      while (iterator.hasNext()) {
        User user = iterator.next();
        user.channelModes.remove(channel);
        if (this.ownIdentity != user && user.getChannels().isEmpty()) {
          remove.add(user.lowerNick);
        }
      }
      }

      Iterator<String> iterator = remove.iterator();

      while (iterator.hasNext()) {
        String lnick = iterator.next();
        this.users.remove(lnick);
      }
    } else {
      User user = users.get(nick.toLowerCase());
      if (user != null) {
        channel.members.remove(user);
        channel.dispatchEvent(2, user.nick);
        user.channelModes.remove(channel);
        // A user who shares no channel any more is dropped from the registry.
        if (user.getChannels().isEmpty()) {
          users.remove(user.lowerNick);
        }
      }
    }
  }

  /**
   * An unknown old nick is ignored. Channel membership is updated with the old nick before the
   * change and again with the new one after, so channels never see a half-renamed user.
   */
  public void renameUser(String oldnick, String newnick) {
    User user;

    // Remove user from map.
    user = users.remove(oldnick.toLowerCase());
    if (user == null) {
      return;
    }

    // Update channel user list
    for (Channel channel : user.getChannels()) {
      channel.updateMember(user, true); // remove
    }

    // Change user nick
    user.nick = newnick;
    user.lowerNick = newnick.toLowerCase();
    user.nickColorIndex = -1;

    // Link user to new nick.
    users.put(user.lowerNick, user);

    for (Channel channel : user.getChannels()) {
      channel.updateMember(user, false);
    }


  }

}
