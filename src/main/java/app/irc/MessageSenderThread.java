/*
 * Thread that, when run, hands one line to the queue of the service's current IRC client; if the
 * service has no client at that moment, the line is dropped.
 */
package app.irc;

import com.pellaza.lib.irc.IRCService;

public class MessageSenderThread extends Thread {
    public final IRCService service;
    public final String message;
	
    public MessageSenderThread(final IRCService service, final String name, final String message) {
        super(name);
        this.service = service;
        this.message = message;
    }
	
    @Override
    public void run() {
        final IrcClient client = this.service.ircClient;
        if (client != null) {
            client.queueLine(this.message);
        }
    }
}
