package app.support;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowLooper;

/** Starts the local servers once, and offers a plain IRC client, the account stand-in's state and a wait helper. */
public class LocalServers {
    /**
     * Set only after the script exits with 0, so a failed start is tried again on the next call.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // waitFor blocks until the script exits, so start returns only after it has finished.
        Process process = new ProcessBuilder("bash", "stubs/servers/start.sh", "target/servers")
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("local servers did not start");
        }
        started = true;
        // The account stand-in reads its accounts from disk at each call: every run starts with none.
        for (String folder : new String[]{"accounts", "mail"}) {
            // listFiles gives null when the folder does not exist yet, hence the empty fallback;
            // only entries directly inside the folder are deleted.
            File[] files = new File(dir(), "accounts/" + folder).listFiles();
            for (File file : files != null ? files : new File[0]) {
                file.delete();
            }
        }
    }

    /** The last link to the path that the account stand-in "mailed" to the account. */
    public static Uri mailedLink(String account, String path) throws Exception {
        File mail = new File(dir(), "accounts/mail/" + account + ".txt");
        // A one-slot array lets the lambda hand back the parsed link, since a lambda may only
        // capture effectively final locals.
        Uri[] link = new Uri[1];
        // The file is re-read on every poll. A link to another path keeps the wait going until the
        // file is overwritten: waiting for /confirm passes over a password reset link.
        await("a mail to " + account, () -> mail.exists() && path.equals((link[0] = Uri.parse(
                new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8).trim())).getPath()));
        return link[0];
    }

    /** The dialog that the screen shows under the tag, once it is there. */
    public static androidx.appcompat.app.AlertDialog shownDialog(androidx.fragment.app.FragmentActivity screen, String tag)
            throws Exception {
        // Polls for the fragment rather than the dialog, since a fragment transaction can run
        // later on the main looper, which await idles; requireDialog throws IllegalStateException
        // if the fragment has no dialog.
        await(tag, () -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    /** Answers the credentials dialog that a confirmation screen opens, as a user would. */
    public static void submitCredentials(androidx.fragment.app.FragmentActivity screen, String account, String password)
            throws Exception {
        androidx.appcompat.app.AlertDialog dialog = shownDialog(screen, "CredentialsDialog");
        ((android.widget.EditText) dialog.findViewById(org.wonderchat1.R.id.account_input_edit)).setText(account);
        ((android.widget.EditText) dialog.findViewById(org.wonderchat1.R.id.password_input_edit)).setText(password);
        // performClick runs the listener at once; anything the listener posts runs at the next
        // looper idle.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The account as the account stand-in keeps it. */
    public static Properties account(String account) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir(), "accounts/accounts/" + account + ".properties"))) {
            properties.load(in);
        }
        return properties;
    }

    /** A confirmed account as the stand-in keeps it, with a public gender and country and an avatar. */
    public static void confirmedAccount(String name, String id) throws Exception {
        Properties a = new Properties();
        a.setProperty("account", name);
        a.setProperty("password", "clave123");
        a.setProperty("email", name + "@gmail.com");
        a.setProperty("id", id);
        a.setProperty("confirmed", "true");
        a.setProperty("has_avatar", "true");
        a.setProperty("has_cover", "false");
        a.setProperty("p.gender", "female");
        a.setProperty("v.gender", "true");
        a.setProperty("p.country", "ES");
        a.setProperty("v.country", "true");
        File folder = new File(dir(), "accounts/accounts");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".properties"))) {
            a.store(out, null);
        }
        File avatar = new File(dir(), "accounts/usercontent/" + id + "/avatar.jpg");
        avatar.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", avatar);
    }

    /** The app's IRC service, logged in by SASL with the account and its password, once its account is set. */
    public static org.robolectric.android.controller.ServiceController<com.pellaza.lib.irc.IRCService> accountLogin(
            String nick, String password) throws Exception {
        org.robolectric.android.controller.ServiceController<com.pellaza.lib.irc.IRCService> controller =
                org.robolectric.Robolectric.buildService(com.pellaza.lib.irc.IRCService.class).create();
        app.ignore.IrcSession session = com.pellaza.lib.wonderchatApp.config;
        session.login.nick = nick;
        session.login.password = password;
        session.setState(1);
        controller.get().connect();
        // Holds once the session is connected and the account recorded for the connection's user
        // equals nick.
        await("the account login", () -> session.isConnected() && nick.equals(session.connection.user.account));
        return controller;
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition runs after each idle, so one that is already true returns without
        // sleeping. An exception thrown by the condition ends the wait at once, and a null result
        // counts as false.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Waits until the client's threads are done, so that nothing it posts on the (process-wide)
     * event bus reaches the next test's screen.
     */
    public static void awaitClosed(app.irc.IrcClient client) throws Exception {
        // A thread that was never started (null) counts as finished.
        await("the connection's end", () -> (client.readerThread == null || !client.readerThread.isAlive())
                && (client.writerThread == null || !client.writerThread.isAlive()));
    }

    /** A second, plain IRC client on the server's plain port. */
    public static class Peer implements AutoCloseable {
        public final String nick;
        /**
         * Guarded by locking the list itself: the reader thread appends and expect removes.
         */
        public final List<String> lines = new ArrayList<>();
        private final Socket socket;
        private final Writer out;

        public Peer(String nick) throws Exception {
            this.nick = nick;
            socket = new Socket("127.0.0.1", 6667);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(() -> {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Answers PING so that the server keeps the connection; the PING line is
                        // stored as well.
                        if (line.startsWith("PING ")) {
                            send("PONG " + line.substring(5));
                        }
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread does not hold the JVM open if the peer is never closed.
            reader.setDaemon(true);
            reader.start();
            send("NICK " + nick);
            send("USER " + nick + " 0 * :" + nick);
            // Returns only after the server's 001 welcome, so the peer is registered before it is
            // used.
            expect(" 001 ");
        }

        /**
         * Synchronized so that the reader's PONG and a test's send never interleave.
         */
        public synchronized void send(String line) throws Exception {
            out.write(line + "\r\n");
            out.flush();
        }

        /** Waits for a received line containing text and returns it. */
        public String expect(String text) throws Exception {
            return expect(line -> line.contains(text), text);
        }

        /**
         * Lines are checked oldest first and the match is removed, so a second expect for the same
         * text waits for a new line. Returning right after remove avoids a
         * ConcurrentModificationException.
         */
        public String expect(Predicate<String> match, String what) throws Exception {
            String[] found = new String[1];
            await("'" + what + "' at " + nick, () -> {
                synchronized (lines) {
                    for (String line : lines) {
                        if (match.test(line)) {
                            found[0] = line;
                            lines.remove(line);
                            return true;
                        }
                    }
                }
                return false;
            });
            return found[0];
        }

        @Override
        public void close() throws Exception {
            send("QUIT :bye");
            socket.close();
        }
    }

    public static File dir() {
        return new File("target/servers");
    }

    /** A nick new to NickServ, which keeps its accounts across runs, registered with the password "clave123". */
    public static String registeredNick(String name) throws Exception {
        // The suffix is the milliseconds mod 100000: ana at a time ending in 12345 gives ana12345.
        // The same name used twice in one millisecond gives the same nick.
        String nick = name + System.currentTimeMillis() % 100000;
        try (Peer owner = new Peer(nick)) {
            owner.send("PRIVMSG NickServ :REGISTER clave123 " + nick + "@gmail.com");
            // Waits for NickServ's answer before the peer quits, so registration has been answered
            // when this returns.
            owner.expect("registered");
        }
        return nick;
    }

    /** A peer under a nick new to NickServ, registered while in the session's channel, so the app learns its account. */
    public static Peer registeredPeer(String name) throws Exception {
        Peer peer = new Peer(name + System.currentTimeMillis() % 100000);
        peer.send("JOIN #wonderchat");
        peer.send("PRIVMSG NickServ :REGISTER clave123 " + peer.nick + "@gmail.com");
        // Polls the app's own view of the peer, through its connection manager, until that user's
        // account equals the nick.
        await(peer.nick + "'s account", () -> {
            app.irc.User user = com.pellaza.lib.wonderchatApp.config.connectionManager.getUser(peer.nick);
            return user != null && peer.nick.equals(user.account);
        });
        return peer;
    }
}
