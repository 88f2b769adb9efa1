/*
 * Holds the fixed set of capability names this client accepts and turns a server's offered list
 * into a single CAP REQ line, sent through the client's direct send path. The supported set is
 * filled once in the constructor. The enabled set starts empty and is not written anywhere in this
 * class.
 */
package app.irc;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class CapabilityNegotiator {
    public final IrcClient connection;
    public final HashSet<String> enabledCapabilities;
    public final HashSet<String> supportedCapabilities;

    public CapabilityNegotiator(final IrcClient connection) {
      this.connection = connection;
		this.supportedCapabilities = new HashSet<>();
		this.enabledCapabilities = new HashSet<>();
        this.supportedCapabilities.add("account-notify");
        this.supportedCapabilities.add("account-tag");
        this.supportedCapabilities.add("away-notify");
        this.supportedCapabilities.add("cap-notify");
        this.supportedCapabilities.add("chghost");
        this.supportedCapabilities.add("com.pellaza/accountid");
        this.supportedCapabilities.add("com.pellaza/display");
        this.supportedCapabilities.add("com.pellaza/firebase");
        this.supportedCapabilities.add("extended-join");
        this.supportedCapabilities.add("labeled-response");
        this.supportedCapabilities.add("message-tags");
        this.supportedCapabilities.add("multi-prefix");
        this.supportedCapabilities.add("sasl");
        this.supportedCapabilities.add("server-time");
        this.supportedCapabilities.add("userhost-in-names");
    }

    /**
     * Requests only names both offered and listed as supported. Nothing is sent when there
     * is no overlap.
     */
    public void requestCapabilities(final Set<String> offered) {
      // Copying into a TreeSet and intersecting gives a sorted list without duplicates, so an
      // offer of {sasl, foo, away-notify} sends "CAP REQ :away-notify sasl".
      final TreeSet<String> requested = new TreeSet<>(this.supportedCapabilities);
      requested.retainAll(offered);
      if (!requested.isEmpty()) {
			this.connection.sendDirect("CAP REQ :" + TextUtils.join(" ", requested));
      }
    }
}
