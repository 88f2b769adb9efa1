/*
 * Drains a MessageQueue and sends each line through the client's sendDirect, sleeping for
 * reconnectDelay before each pop, which paces outgoing lines. The thread stops when pop returns
 * null or when it is interrupted while sleeping. sendLine is the shared low-level writer: it cuts
 * lines to 510 characters and appends CRLF under one static lock, so lines from different threads
 * do not interleave.
 */
package app.irc;

import java.io.BufferedWriter;

public class WriterThread extends Thread
{
	public static final String TAG;
	public static Object lock;
	public IrcClient service;
	public MessageQueue queue;

	static
	{
		TAG = WriterThread.class.getSimpleName();
		WriterThread.lock = new Object();
    }
	
	public WriterThread(final IrcClient service, final MessageQueue queue) {
		this.service = service;
		this.queue = queue;
		this.setName(WriterThread.class + "-Thread");
    }
	
	public static void sendLine(final IrcClient ircClient, final BufferedWriter bufferedWriter, String line) {
		// 510 characters plus CRLF matches IRC's 512 limit, though the cut counts chars rather
		// than encoded bytes.
		if (line.length() > 510) {
			line = line.substring(0, 510);
		}
		synchronized (WriterThread.lock) {
			try {
				bufferedWriter.write(line + "\r\n");
				bufferedWriter.flush();
            }
            catch (Exception ex) {}
		}
    }
	
	@Override
	public void run() {
      boolean running = true;
        while (running) {
			try {
				Thread.sleep(this.service.reconnectDelay);
				final String line = (String)this.queue.pop();
				// pop returns null after an interrupt or for a queued null; either case ends the
				// thread.
				if (line != null) {
					this.service.sendDirect(line);
					continue;
				}
				running = false;
				continue;
			}
			catch (InterruptedException ex) {}
			break;
        }
    }
}
