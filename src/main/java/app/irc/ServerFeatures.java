/*
 * Holds server-advertised features with defaults until they are overridden: prefix modes "ov"
 * paired position by position with symbols "@+", and channel types "#&".
 */
package app.irc;

import java.util.HashMap;

public class ServerFeatures {
	public boolean namesx;
	public boolean uhnames;
	public HashMap<String, String> chanModes;
	public String channelTypes;
	public boolean whox;
	public String prefixModes;
	public String prefixSymbols;
	
	public ServerFeatures() {
      this.namesx = false;
      this.uhnames = false;
      this.prefixModes = "ov";
      this.prefixSymbols = "@+";
      this.channelTypes = "#&";
      this.chanModes = new HashMap<String, String>();
      this.whox = false;
    }
	
    public boolean isChannelName(final String name) {
        // An empty name is never a channel; with the defaults, "#chat" is a channel and "nick" is
        // not.
        return !name.isEmpty() && this.channelTypes.indexOf(name.charAt(0)) >= 0;
    }
}
