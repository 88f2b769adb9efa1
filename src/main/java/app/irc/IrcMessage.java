/*
 * Parses one raw IRC line in the constructor into optional tags, a source prefix split into nick,
 * user and host, the command, a first argument stored as prefix.target, and the remaining
 * parameters, with a trailing ':' parameter taken whole. code holds the command as a number for
 * numeric replies and -1 otherwise. All fields are set once during construction.
 */
package app.irc;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public class IrcMessage {
	public int code;
	public String rawRest;
	public final String source;
	public ArrayList<String> params;
	public String command;
	public Prefix prefix;
	public SimpleArrayMap<String, String> tags;
	
	public IrcMessage(final String source) {
		this.params = new ArrayList<String>();
		this.tags = new SimpleArrayMap<String, String>();
		// An empty line throws; a null line fails earlier, on length().
		if (source.length() < 1) {
			throw new IllegalArgumentException("IRC cannot be empty");
		}
        this.source = source;
        this.code = -1;
        this.command = null;
        this.prefix = new Prefix();
        String s = source;
        if (s.charAt(0) == '@') {
			final int index = s.indexOf(' ');
			// A tag block must be followed by a space and at least one more character.
			if (index == -1 || index + 1 >= s.length()) {
				throw new IllegalArgumentException("Message with TAGs but no content!");
			}

			String tagBlock = s.substring(1, index);
          s = s.substring(index + 1);
			// rawRest is the line with any tag block removed.
			this.rawRest = s;
			final String[] split = tagBlock.split(";");
            String key;
			String value;
            for (int length = split.length, i = 0; i < length; ++i) {
				// A tag without '=' gets a null value, so "a=1;b" gives a→1 and b→null.
				final int equals = split[i].indexOf('=');
				if (equals != -1) {
					key = split[i].substring(0, equals);
					value = split[i].substring(equals + 1);
				} else {
					key = split[i];
					value = null;
				}
				this.tags.put(key, value);
            }
		}
		else {
			this.rawRest = s;
		}
		int commandStart = 0;
		// When the prefix has no following space, prefixEnd is -1, so commandStart stays 0 and
		// full stays "". For ":srv" the command becomes ":srv".
		if (s.charAt(0) == ':') {
          final int prefixEnd = s.indexOf(' ');
          if (prefixEnd != -1) {
				this.prefix.full = s.substring(1, prefixEnd);
          }
          commandStart = prefixEnd + 1;
        }
		
		// "nick!user@host" splits into three parts. Without '!', the whole prefix is the nick and
		// user and host stay "".
		final int bang = this.prefix.full.indexOf('!');
		if (bang != -1) {
			this.prefix.nick = this.prefix.full.substring(0, bang);
			// With '!' but no '@', user and host both stay "".
			final int at = this.prefix.full.indexOf('@');
			if (at != -1) {
				this.prefix.user = this.prefix.full.substring(bang + 1, at);
				this.prefix.host = this.prefix.full.substring(at + 1);
			}
        }
		else {
			this.prefix.nick = this.prefix.full;
		}

		final int commandEnd = s.indexOf(' ', commandStart);
		if (commandEnd != -1) {
			this.command = s.substring(commandStart, commandEnd);
		}
		else {
			this.command = s.substring(commandStart);
		}

		// The first word after the command goes to prefix.target, not params, and params start at
		// the next space. For ":a!b@c PRIVMSG #x :hi there", target is "#x" and params is ["hi
		// there"].
		int paramStart = commandEnd == -1 ? -1 : s.indexOf(' ', commandEnd + 1);
		if (paramStart != -1) {
			this.prefix.target = s.substring(commandEnd + 1, paramStart);
		}
		else if (commandEnd != -1) {
			this.prefix.target = s.substring(commandEnd + 1);
		}

		// A target that starts with ':' is trailing text, so ":n JOIN :#x y" gives target "#x y"
		// and no params.
		if (!this.prefix.target.isEmpty() && this.prefix.target.charAt(0) == ':') {
			this.prefix.target = s.substring(commandEnd + 2);
			paramStart = -1;
		}
		int paramEnd;
		for (; paramStart != -1; paramStart = paramEnd) {
			++paramStart;
			if (s.charAt(paramStart) == ':') {
				this.params.add(s.substring(paramStart + 1));
				break;
			}
			paramEnd = s.indexOf(' ', paramStart);
			if (paramEnd != -1) {
				this.params.add(s.substring(paramStart, paramEnd));
			}
			else {
				this.params.add(s.substring(paramStart));
			}
		}
		try {
			// "001" gives code 1, and "PRIVMSG" falls through to -1.
			this.code = Integer.parseInt(this.command);
		}
		catch (NumberFormatException ex) {
			this.code = -1;
		}
	}

	public class Prefix {
		public String full;
		public String nick;
		public String user;
		public String host;
		public String target;

		public Prefix() {
			this.full = "";
			this.nick = "";
			this.user = "";
			this.host = "";
			this.target = "";
		}
	}
}
