/*
 * Bundles one client's socket, its writer and its own user; sendLine hands each line to
 * WriterThread.sendLine with that client and writer rather than writing to the socket here.
 */
package app.irc;

import java.io.BufferedWriter;
import java.net.Socket;

/**
 * The live socket of a client: writes a line at once, and names the own user of that connection.
 */
public class ServerConnection {
    public final IrcClient client;
    public final Socket socket;
    public final BufferedWriter writer;
    public final User user;

    public ServerConnection(IrcClient client, Socket socket, BufferedWriter writer, User user) {
        this.client = client;
        this.socket = socket;
        this.writer = writer;
        this.user = user;
    }

    public void sendLine(String line) {
        WriterThread.sendLine(client, writer, line);
    }
}
