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
		// Empty input is rejected because every later step reads charAt(0).
		if (source.length() < 1) {
			throw new IllegalArgumentException("IRC cannot be empty");
		}
        this.source = source;
        this.code = -1;
        this.command = null;
        this.prefix = new Prefix();
        String s = source;
        if (s.charAt(0) == '@') {
			// 32 is the space that ends the tag block.
			final int index = s.indexOf(32);
			if (index == -1 || index + 1 >= s.length()) {
				throw new IllegalArgumentException("Message with TAGs but no content!");
			}

			String s2 = s.substring(1, index);
          s = s.substring(index + 1);
			this.rawRest = s;
			final String[] split = s2.split(";");
            String substring;
            for (int length = split.length, i = 0; i < length; ++i) {
				// 61 is '='. A tag without it gets a null value, so "a=1;b" gives a→1 and b→null.
				int index2 = split[i].indexOf(61);
				s2 = split[i];
				if (index2 != -1) {
					substring = s2.substring(0, index2);
					++index2;
					s2 = split[i].substring(index2);
				} else {
					substring = s2;
					s2 = null;
				}
				this.tags.put(substring, s2);
            }
		}
		else {
			this.rawRest = s;
		}
		int index3 = 0;
		if (s.charAt(0) == ':') {
          final int index4 = s.indexOf(32);
          if (index4 != -1) {
				this.prefix.full = s.substring(1, index4);
          }
          index3 = index4 + 1;
        }
		
		// 33 is '!' and 64 is '@', so "nick!user@host" splits into three parts. Without '!', the
		// whole prefix is the nick and user and host stay "".
		final int index5 = this.prefix.full.indexOf(33);
		if (index5 != -1) {
			this.prefix.nick = this.prefix.full.substring(0, index5);
			final int index6 = this.prefix.full.indexOf(64);
			if (index6 != -1) {
				this.prefix.user = this.prefix.full.substring(index5 + 1, index6);
				this.prefix.host = this.prefix.full.substring(index6 + 1);
			}
        }
		else {
			this.prefix.nick = this.prefix.full;
		}

		final int index7 = s.indexOf(32, index3);
		if (index7 != -1) {
			this.command = s.substring(index3, index7);
		}
		else {
			this.command = s.substring(index3);
		}

		// The first word after the command goes to prefix.target, not params.
		int index8 = index7 == -1 ? -1 : s.indexOf(32, index7 + 1);
		if (index8 != -1) {
			this.prefix.target = s.substring(index7 + 1, index8);
		}
		else if (index7 != -1) {
			this.prefix.target = s.substring(index7 + 1);
		}

		// A target starting with ':' is trailing text that runs to the end of the line, so no
		// params follow.
		if (!this.prefix.target.isEmpty() && this.prefix.target.charAt(0) == ':') {
			this.prefix.target = s.substring(index7 + 1 + 1);
			index8 = -1;
		}
		int index10;
		for (; index8 != -1; index8 = index10) {
			++index8;
			// ':' starts the trailing param, which keeps its spaces.
			if (s.charAt(index8) == ':') {
				this.params.add(s.substring(index8 + 1));
				break;
			}
			index10 = s.indexOf(32, index8);
			if (index10 != -1) {
				this.params.add(s.substring(index8, index10));
			}
			else {
				this.params.add(s.substring(index8));
			}
		}
		// A numeric such as "001" gives code 1; any other command leaves -1.
		try {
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
