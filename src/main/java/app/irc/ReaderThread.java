/*
 * Reads lines from the socket and passes each to the client's handleLine. Any throwable from a
 * single line is recorded with Crashlytics, so one bad line does not stop reading. A read timeout
 * sends a PING and reading resumes. End of stream or any other exception ends the loop and closes
 * the socket. Unless closing is set, it then marks the client unregistered, either schedules a
 * reconnect with channels and queries to rejoin or resets the session, updates the notification,
 * and posts a clear event and a disconnected line for each chat target.
 */
package app.irc;

import com.pellaza.lib.irc.IRCService;

import app.event.ClearEvent;
import app.ignore.IrcSession;
import app.message.Message;
import chat.target.ChatTarget;

import app.event.ChatTargetEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import org.wonderchat1.R;

public class ReaderThread extends Thread
{
    public static final String TAG;
    public BufferedReader reader;
    public IrcClient service;
    public Socket socket;
    public BufferedWriter writer;
    public boolean running;
    public boolean closing;


	static
	{
		TAG = ReaderThread.class.getSimpleName();
	}

	public ReaderThread(final IrcClient service, final Socket socket, final BufferedReader reader, final BufferedWriter writer) {
		this.running = true;
		this.closing = false;
		this.service = service;
		this.socket = socket;
		this.reader = reader;
		this.writer = writer;
		this.setName(ReaderThread.class + "-Thread");
    }

	@Override
	public void run() {
		boolean reading = true;
      while (reading) {
			try {
				String line;
				while ((line = this.reader.readLine()) != null) {
					try {
						this.service.handleLine(line);
					}
					catch (Throwable t) {
						FirebaseCrashlytics.getInstance().recordException(t);
					}
				}
				// readLine returning null means the stream ended, which stops reading.
				reading = false;
				continue;
			}
			catch (InterruptedIOException ex) {
				// a read timeout keeps the connection alive with a ping
				WriterThread.sendLine(this.service, this.writer, "PING " + System.currentTimeMillis() / 1000L);
				continue;
			}
			catch (Exception ex) {}
			break;
        }
		try {
			this.socket.close();
		}
        catch (Exception ex) {}

		// With closing set, all cleanup below is skipped; the socket has still been closed above.
		if (!this.closing) {
			this.running = false;
			this.service.registered = false;
			final IrcSession session = this.service.session;
			// A nonzero state sets state 1 and asks the service to reconnect; state 0 detaches the
			// client from the session instead.
			if (session.state != 0) {
				final ArrayList<String> channelNames = session.targetRegistry.getQueryNames();
				if (channelNames.size() > 0) {
					// The session channels are copied and the query names appended; when there are
					// no query names, the session's own list is reused without a copy.
					final ArrayList channelsToJoin = new ArrayList(session.channels);
					channelsToJoin.addAll(channelNames);
					this.service.channelsToJoin = channelsToJoin;
				}
				else {
					this.service.channelsToJoin = session.channels;
				}
				session.setState(1);
				this.service.service.reconnect();
			}
			else {
				session.setState(0);
				session.client = null;
			}
			final IRCService service = this.service.service;
			// The notification is updated while holding the service's lock.
			synchronized (service) {
				service.updateNotification(service.getString(R.string.notification_disconnected), null, false);
			}
			EventBus.getDefault().post(new ClearEvent());
			final Iterator<String> iterator = this.service.session.targetRegistry.getNames().iterator();
			while (iterator.hasNext()) {
				final ChatTarget chatTarget = this.service.session.targetRegistry.getByName(iterator.next());
				if (chatTarget == null) {
					continue;
				}
				chatTarget.addLine(new Message.ModeMessage(service.getString(R.string.message_disconnected), null));
				EventBus.getDefault().post(new ChatTargetEvent(chatTarget));
			}
			// connecting is cleared under stateLock, and a disconnect requested in the meantime is
			// carried out now.
			synchronized (this.service.stateLock) {
				this.service.connecting = false;
				if (this.service.pendingDisconnect) {
					this.service.disconnect();
				}
			}
		}
	}
}
