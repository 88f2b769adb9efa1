/*
 * Thread that sends a fixed QUIT line straight through the given client once started.
 */
package app.irc;

public class QuitThread extends Thread
{
	public final IrcClient connection;
	
	public QuitThread(final IrcClient connection) {
		this.connection = connection;
	}
	
	@Override
	public void run() {
		this.connection.sendDirect("QUIT :Bye");
	}
}
