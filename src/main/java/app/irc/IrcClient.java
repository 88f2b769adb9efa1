package app.irc;

import android.net.Uri;
import android.util.Base64;

import com.pellaza.lib.irc.IRCService;
import com.pellaza.lib.wonderchatApp;

import app.chat.core.event.CannotListEvent;
import app.chat.core.event.KickEvent;
import app.chat.core.event.TopicEvent;
import app.event.ChatMessage;
import app.event.ChatTargetEvent;
import app.event.ClearEvent;
import app.event.ConnectEvent;
import app.event.JoinEvent;
import app.event.NameEvent;
import app.event.NickEvent;
import app.event.NickServEvent;
import app.event.NickServMessage;
import app.event.PairEvent;
import app.event.PartEvent;
import app.event.RefreshEvent;
import app.event.ReversedChatMessage;
import app.event.SessionEvent;
import app.event.SetStatusEvent;
import app.event.SimpleEvent;
import app.event.TargetChangedEvent;
import app.event.TargetMessageEvent;
import app.event.TextEvent;
import app.ignore.BlockListStore;
import app.ignore.IrcSession;
import app.irc.message.MessageHandler;
import app.irc.message.MessageTagRegistry;
import app.message.Message;
import app.net.TlsSocketFactory;
import app.net.TrustAllHostnameVerifier;
import chat.target.ChannelTarget;
import chat.target.ChatTarget;
import chat.target.QueryTarget;

import org.greenrobot.eventbus.EventBus;
import org.wonderchat1.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import javax.net.ssl.SSLSocket;

/**
 * The IRC connection of the session: one per service, kept across reconnects. It opens the TLS
 * socket, runs the reader and writer threads, registers, and turns every line from the server
 * into changes of the session's model and bus events.
 */
public class IrcClient {
    /** Milliseconds without a line before the reader sends a keep-alive PING. */
    public static final int KEEPALIVE_MS = 90000;

    public final IRCService service;
    public final IrcSession session;
    public final Object stateLock = new Object();
    public boolean connecting;
    public boolean pendingDisconnect;
    public boolean registered;
    public boolean nickRegistered;
    /** Pause in milliseconds before each queued line, so a burst of lines does not flood. */
    public long reconnectDelay = 300;
    public ArrayList<String> channelsToJoin;
    public String nick;
    public ServerFeatures serverFeatures = new ServerFeatures();
    public final HashSet<Character> privateMessageModes = new HashSet<>();
    public ServerConnection connection;
    public CapabilityNegotiator capabilities;
    public MessageQueue queue;
    public ReaderThread readerThread;
    public WriterThread writerThread;
    public BufferedWriter writer;
    public final HashSet<String> offeredCapabilities = new HashSet<>();
    public BlockListStore channelList;
    public final HashMap<String, MessageList> banLists = new HashMap<>();

    public IrcClient(IRCService service, IrcSession session) {
        this.service = service;
        this.session = session;
    }

    /** Opens the connection on a thread of its own; a failed attempt asks for a later one. */
    public void connect() {
        synchronized (stateLock) {
            if (connecting) {
                return;
            }
            connecting = true;
            pendingDisconnect = false;
        }
        new Thread(this::openConnection, "IrcClient-connect").start();
    }

    public void openConnection() {
        try {
            Socket socket = TlsSocketFactory.createDefaultFactory().createSocket(session.host, session.port);
            SSLSocket ssl = (SSLSocket) socket;
            ssl.startHandshake();
            if (!new TrustAllHostnameVerifier(null).verify(session.host, ssl.getSession())) {
                socket.close();
                throw new IOException("Certificate does not match " + session.host);
            }
            socket.setSoTimeout(KEEPALIVE_MS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));

            session.disconnectAll();
            session.client = this;
            registered = false;
            nickRegistered = false;
            privateMessageModes.clear();
            serverFeatures = new ServerFeatures();
            offeredCapabilities.clear();
            capabilities = new CapabilityNegotiator(this);
            connection = new ServerConnection(this, socket, writer, session.connectionManager.ownIdentity);
            session.connection = connection;
            queue = new MessageQueue();
            writerThread = new WriterThread(this, queue);
            readerThread = new ReaderThread(this, socket, reader, writer);
            writerThread.start();
            readerThread.start();

            nick = session.login.nick != null ? session.login.nick : wonderchatApp.prefs.nick;
            if (nick == null || nick.isEmpty()) {
                nick = "chatclient-" + new Random().nextInt(1000);
            }
            sendDirect("CAP LS 302");
            sendDirect("NICK " + nick);
            sendDirect("USER " + session.user + " 0 * :" + session.user);
        } catch (Exception e) {
            synchronized (stateLock) {
                connecting = false;
            }
            service.updateNotification(service.getString(R.string.notification_disconnected), null, false);
            if (session.state == 1) {
                service.scheduleReconnect();
            }
        }
    }

    public void sendDirect(String line) {
        if (writer != null) {
            WriterThread.sendLine(this, writer, line);
        }
    }

    public void queueLine(String line) {
        if (queue != null) {
            queue.push(line);
        }
    }

    public void sendPrivmsg(String target, String text) {
        queueLine("PRIVMSG " + target + " :" + text);
    }

    public void joinChannel(String name) {
        queueLine("JOIN " + name);
    }

    public User getSelfUser() {
        return session.connectionManager.ownIdentity;
    }

    /** Leaves the server; while a connection is being opened, that is done once it is. */
    public void disconnect() {
        synchronized (stateLock) {
            if (connecting && !registered) {
                pendingDisconnect = true;
                return;
            }
            pendingDisconnect = false;
        }
        if (writer == null) {
            return;
        }
        new QuitThread(this).start();
        if (queue != null) {
            queue.push(null);
        }
        session.disconnectAll();
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /** Adds a line to a tab and tells the screen. */
    public void addLine(ChatTarget target, Message message) {
        target.addLine(message);
        if (target != session.targetRegistry.getCurrent()) {
            target.incrementUnread();
        }
        post(new ChatTargetEvent(target));
    }

    public void addServerLine(String text) {
        addLine(session.targetRegistry.serverTarget, new Message.ServerMessage(text, null));
    }

    public String text(int id, Object... args) {
        return service.getString(id, args);
    }

    public boolean isSelf(String name) {
        return name != null && name.equalsIgnoreCase(nick);
    }

    public void handleLine(String line) {
        IrcMessage m = new IrcMessage(line);
        String target = m.prefix.target;
        String last = m.params.isEmpty() ? target : m.params.get(m.params.size() - 1);
        switch (m.command) {
            case "PING":
                sendDirect("PONG :" + target);
                return;
            case "CAP":
                handleCap(m);
                return;
            case "AUTHENTICATE":
                String login = session.login.nick + "\0" + session.login.nick + "\0" + session.login.password;
                sendDirect("AUTHENTICATE " + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                return;
            case "PRIVMSG":
            case "NOTICE":
            case "TAGMSG":
                handleMessage(m);
                return;
            case "JOIN":
                handleJoin(m);
                return;
            case "PART":
                handlePart(m.prefix.nick, target, text(R.string.message_part, m.prefix.nick, target));
                return;
            case "KICK":
                handleKick(m);
                return;
            case "QUIT":
                handleQuit(m.prefix.nick, last);
                return;
            case "NICK":
                handleNick(m.prefix.nick, target);
                return;
            case "MODE":
                handleMode(m);
                return;
            case "TOPIC":
                handleTopic(target, last, m.prefix.nick, m);
                return;
            case "ACCOUNT":
                setAccount(m.prefix.nick, "*".equals(target) ? null : target);
                return;
            case "AWAY":
                User away = session.connectionManager.getUser(m.prefix.nick);
                if (away != null) {
                    away.awayMessage = target.isEmpty() ? null : last;
                }
                return;
            case "CHGHOST":
                User moved = session.connectionManager.getUser(m.prefix.nick);
                if (moved != null) {
                    moved.ident = target;
                    moved.setHostmask(last);
                }
                return;
            case "SILENCE":
                if (target.startsWith("+")) {
                    wonderchatApp.getSettings().activatePendingMask(target.substring(1));
                } else if (target.startsWith("-")) {
                    wonderchatApp.getSettings().removeMask(target.substring(1));
                }
                return;
            case "ERROR":
                if (session.closingPattern.matcher(last).matches()) {
                    session.setState(4);
                }
                addServerLine(last);
                return;
        }
        handleNumeric(m, target, last);
    }

    public void handleNumeric(IrcMessage m, String target, String last) {
        ArrayList<String> p = m.params;
        switch (m.code) {
            case 1:
                onRegistered(target);
                break;
            case 5:
                for (String token : p) {
                    parseFeature(token);
                }
                break;
            case 221:
                setPrivateModes(p.get(0));
                break;
            case 263:
                if (!p.isEmpty() && "LIST".equals(p.get(0))) {
                    post(new CannotListEvent(last));
                } else {
                    addServerLine(last);
                }
                break;
            case 321:
                channelList = new BlockListStore();
                break;
            case 322:
                if (channelList == null) {
                    channelList = new BlockListStore();
                }
                channelList.entries.add(new BlockListStore.BlockItem(p.get(0), null,
                        p.size() > 2 ? p.get(2) : "", Integer.parseInt(p.get(1)), false));
                break;
            case 323:
                post(new SessionEvent(channelList != null ? channelList : new BlockListStore()));
                channelList = null;
                break;
            case 332:
                handleTopic(p.get(0), last, null, m);
                break;
            case 352:
                updateMember(p.get(0), p.get(4), p.get(1), p.get(2), p.get(5), null,
                        last.contains(" ") ? last.substring(last.indexOf(' ') + 1) : "");
                break;
            case 354:
                updateMember(p.get(1), p.get(4), p.get(2), p.get(3), p.get(5),
                        "0".equals(p.get(6)) ? null : p.get(6), p.get(7));
                break;
            case 315:
                post(new RefreshEvent());
                break;
            case 353:
                handleNames(p.get(1), last);
                break;
            case 366:
                post(new NameEvent(p.get(0)));
                break;
            case 367:
                MessageList bans = banLists.get(p.get(0).toLowerCase());
                if (bans == null) {
                    bans = new MessageList();
                    banLists.put(p.get(0).toLowerCase(), bans);
                }
                bans.items.add(new MessageList.Tag(p.get(1), p.size() > 2 ? p.get(2) : "",
                        p.size() > 3 ? p.get(3) : "0"));
                break;
            case 368:
                MessageList list = banLists.remove(p.get(0).toLowerCase());
                post(new TargetMessageEvent(p.get(0), list != null ? list : new MessageList()));
                break;
            case 432:
            case 433:
                if (!registered) {
                    nick = nick.equals(session.alternativeNick)
                            ? "chatclient-" + new Random().nextInt(1000) : session.alternativeNick;
                    sendDirect("NICK " + nick);
                }
                addServerLine(last);
                break;
            case 718:
                post(new TextEvent(p.get(0), null));
                break;
            case 900:
                setAccount(target, p.get(1));
                break;
            case 903:
            case 904:
            case 905:
            case 906:
            case 907:
                sendDirect("CAP END");
                addServerLine(last);
                break;
            default:
                if (m.code > 0) {
                    addServerLine(p.isEmpty() ? last : String.join(" ", p));
                }
        }
    }

    public void handleCap(IrcMessage m) {
        ArrayList<String> p = m.params;
        String sub = p.get(0);
        String caps = p.get(p.size() - 1);
        if ("LS".equals(sub)) {
            offeredCapabilities.addAll(Arrays.asList(caps.split(" ")));
            if (p.size() > 2 && "*".equals(p.get(1))) {
                return;
            }
            HashSet<String> names = new HashSet<>();
            for (String cap : offeredCapabilities) {
                names.add(cap.contains("=") ? cap.substring(0, cap.indexOf('=')) : cap);
            }
            names.retainAll(capabilities.supportedCapabilities);
            if (names.isEmpty()) {
                sendDirect("CAP END");
            } else {
                capabilities.requestCapabilities(names);
            }
        } else if ("ACK".equals(sub)) {
            capabilities.enabledCapabilities.addAll(Arrays.asList(caps.trim().split(" ")));
            if (!registered) {
                if (capabilities.enabledCapabilities.contains("sasl") && session.login.password != null
                        && session.login.nick != null) {
                    sendDirect("AUTHENTICATE PLAIN");
                } else {
                    sendDirect("CAP END");
                }
            }
        } else if ("NAK".equals(sub)) {
            if (!registered) {
                sendDirect("CAP END");
            }
        } else if ("NEW".equals(sub)) {
            capabilities.requestCapabilities(new HashSet<>(Arrays.asList(caps.split(" "))));
        } else if ("DEL".equals(sub)) {
            capabilities.enabledCapabilities.removeAll(Arrays.asList(caps.split(" ")));
        }
    }

    public void onRegistered(String ownNick) {
        String oldNick = session.connectionManager.ownIdentity.nick;
        nick = ownNick;
        if (oldNick == null || !oldNick.equals(ownNick)) {
            session.connectionManager.renameUser(oldNick == null ? "" : oldNick, ownNick);
        }
        registered = true;
        session.setState(2);
        session.pendingConnect = true;
        session.initialized = true;
        synchronized (stateLock) {
            connecting = false;
        }
        service.updateNotification(text(R.string.notification_connected, nick), null, false);
        post(new ClearEvent());
        post(new ConnectEvent(nick, String.valueOf(session.port), true));
        ArrayList<String> join = channelsToJoin != null ? channelsToJoin : session.channels;
        channelsToJoin = null;
        for (String channel : join) {
            joinChannel(channel);
        }
        synchronized (stateLock) {
            if (pendingDisconnect) {
                service.disconnect();
            }
        }
    }

    public void parseFeature(String token) {
        String key = token.contains("=") ? token.substring(0, token.indexOf('=')) : token;
        String value = token.contains("=") ? token.substring(token.indexOf('=') + 1) : "";
        switch (key) {
            case "PREFIX":
                int close = value.indexOf(')');
                if (value.startsWith("(") && close > 0) {
                    serverFeatures.prefixModes = value.substring(1, close);
                    serverFeatures.prefixSymbols = value.substring(close + 1);
                }
                break;
            case "CHANTYPES":
                serverFeatures.channelTypes = value;
                break;
            case "CHANMODES":
                String[] groups = value.split(",", -1);
                for (int i = 0; i < groups.length; i++) {
                    serverFeatures.chanModes.put(String.valueOf((char) ('A' + i)), groups[i]);
                }
                break;
            case "NAMESX":
                serverFeatures.namesx = true;
                break;
            case "UHNAMES":
                serverFeatures.uhnames = true;
                break;
            case "WHOX":
                serverFeatures.whox = true;
                break;
        }
    }

    public void setPrivateModes(String modes) {
        privateMessageModes.clear();
        applyPrivateModes(modes);
    }

    public void applyPrivateModes(String modes) {
        boolean add = true;
        for (char c : modes.toCharArray()) {
            if (c == '+' || c == '-') {
                add = c == '+';
            } else if (add) {
                privateMessageModes.add(c);
                if (c == 'r') {
                    nickRegistered = true;
                }
            } else {
                privateMessageModes.remove(c);
            }
        }
    }

    public void handleMessage(IrcMessage m) {
        String sender = m.prefix.nick;
        String target = m.prefix.target;
        String text = m.params.isEmpty() ? "" : m.params.get(0);
        User user = session.connectionManager.getUser(sender);
        if (user == null) {
            user = new User(sender, m.prefix.user, m.prefix.host, null, null, m.prefix.host);
        }
        if (wonderchatApp.getSettings().isBlocked(user)) {
            return;
        }
        boolean notice = "NOTICE".equals(m.command);
        if (notice && "NickServ".equalsIgnoreCase(sender)) {
            handleNickServ(text);
        }

        Message message;
        if ("TAGMSG".equals(m.command)) {
            message = buildTagMessage(m);
            if (message == null) {
                return;
            }
        } else if (text.startsWith("\u0001ACTION ")) {
            message = new Message.ActionMessage(text.substring(8, text.endsWith("\u0001") ? text.length() - 1 : text.length()), sender, m.tags);
        } else if (text.startsWith("\u0001")) {
            return;
        } else if (notice) {
            message = new Message.NoticeMessage(text, sender, m.tags);
        } else {
            message = new Message(text, sender, 0, m.tags);
        }
        message.highlighted = nick != null && text.toLowerCase().contains(nick.toLowerCase());

        ChatTarget tab;
        if (serverFeatures.isChannelName(target)) {
            tab = session.targetRegistry.getByName(target);
        } else if (m.prefix.user.isEmpty() || notice && session.targetRegistry.getByName(sender) == null) {
            tab = session.targetRegistry.serverTarget;
        } else {
            // A query's partner is known to the registry, so its tab can act on the user.
            session.connectionManager.addUser(user);
            tab = session.targetRegistry.getByName(sender);
            if (tab == null) {
                tab = new ChannelTarget(sender);
                tab.setHistoryLimit(service.settings.getHistorySize());
                session.targetRegistry.add(tab);
                post(new PairEvent(sender, nick));
                if (!session.closed && service.settings.isNotificationsEnabled() && service.settings.isNotifyNewQuery()) {
                    service.updateNotification(text(R.string.notification_new_query, sender), tab,
                            service.settings.isVibrateNewQuery());
                }
            }
        }
        if (tab != null) {
            addLine(tab, message);
        }
    }

    public Message buildTagMessage(IrcMessage m) {
        for (int i = 0; i < m.tags.size(); i++) {
            Class<? extends MessageHandler> tagClass = MessageTagRegistry.getInstance().tagClasses.get(m.tags.keyAt(i));
            if (tagClass == null) {
                continue;
            }
            try {
                MessageHandler handler = tagClass.getConstructor(String.class, String.class)
                        .newInstance(m.tags.keyAt(i), m.tags.valueAt(i));
                Message message = handler.buildRequest(m);
                if (message != null) {
                    return message;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public void handleNickServ(String text) {
        String own = nick;
        if (text.contains("nickname is registered")) {
            nickRegistered = true;
            if (!getSelfUser().hasAccount()) {
                post(new NickServEvent(own));
            }
        } else if (text.startsWith("Password for ") && text.contains(" changed")) {
            post(new NickServMessage(getSelfUser().account, true, text));
        } else if (text.contains("read-only")) {
            post(new SimpleEvent(text));
        } else if (text.contains("password") && getSelfUser().hasAccount()) {
            post(new NickServMessage(getSelfUser().account, false, text));
        }
    }

    public Channel createChannel(String name) {
        Channel channel = new Channel(this, name);
        channel.joined = true;
        synchronized (session.targets) {
            session.targets.put(channel.getLowerName(), channel);
        }
        ChatTarget tab = session.targetRegistry.getByName(name);
        if (tab == null) {
            tab = new QueryTarget(name);
            tab.setHistoryLimit(service.settings.getHistorySize());
            session.targetRegistry.add(tab);
            // A rejoin after a reconnect keeps the tab, and the page, that the channel has.
            post(new TargetChangedEvent(tab));
        }
        return channel;
    }

    public void handleJoin(IrcMessage m) {
        String name = m.prefix.target;
        String account = m.params.isEmpty() || "*".equals(m.params.get(0)) ? null : m.params.get(0);
        String realName = m.params.size() > 1 ? m.params.get(1) : null;
        if (isSelf(m.prefix.nick)) {
            Channel channel = createChannel(name);
            updateMember(name, m.prefix.nick, m.prefix.user, m.prefix.host, "H", account, realName);
            queueLine(serverFeatures.whox ? "WHO " + name + " %tcuhnfar,1" : "WHO " + name);
            channel.topic = channel.topic == null ? "" : channel.topic;
            return;
        }
        updateMember(name, m.prefix.nick, m.prefix.user, m.prefix.host, "H", account, realName);
        if (service.settings.isShowJoinPartQuit()) {
            ChatTarget tab = session.targetRegistry.getByName(name);
            if (tab != null) {
                addLine(tab, new Message.ServerMessage(text(R.string.message_join, m.prefix.nick, name), m.tags));
            }
        }
    }

    /** One member's WHO row (or JOIN): user, channel status and membership. */
    public void updateMember(String channelName, String memberNick, String ident, String host,
                             String flags, String account, String realName) {
        Channel channel = session.getTarget(channelName);
        if (channel == null) {
            return;
        }
        User before = session.connectionManager.getUser(memberNick);
        String away = before != null ? before.awayMessage : null;
        session.connectionManager.updateUser(channel, memberNick, ident, host, flags, away, account, realName, host);
        if (isSelf(memberNick)) {
            User self = getSelfUser();
            post(new ChatMessage(self.nick, self.account, self.realName, true));
            post(new ReversedChatMessage(self.nick, self.realName, self.account, true));
        }
    }

    public void handleNames(String channelName, String names) {
        Channel channel = session.getTarget(channelName);
        if (channel == null) {
            return;
        }
        for (String entry : names.split(" ")) {
            if (entry.isEmpty()) {
                continue;
            }
            int start = 0;
            while (start < entry.length() && serverFeatures.prefixSymbols.indexOf(entry.charAt(start)) != -1) {
                start++;
            }
            String prefix = entry.substring(0, start);
            String name = entry.substring(start);
            String ident = null, host = null;
            if (name.contains("!")) {
                ident = name.substring(name.indexOf('!') + 1, name.contains("@") ? name.indexOf('@') : name.length());
                host = name.contains("@") ? name.substring(name.indexOf('@') + 1) : null;
                name = name.substring(0, name.indexOf('!'));
            }
            User user = session.connectionManager.getUser(name);
            if (user == null) {
                user = new User(name, ident, host, null, null, host);
                session.connectionManager.addUser(user);
            }
            setMemberPrefix(channel, user, prefix);
        }
    }

    /** Changes a member's status symbols; the member list is ordered by them, so it is re-sorted. */
    public void setMemberPrefix(Channel channel, User user, String prefix) {
        channel.members.remove(user);
        user.channelModes.put(channel, prefix);
        channel.members.add(user);
        channel.dispatchEvent(3, user.nick);
    }

    public void handlePart(String who, String name, String line) {
        Channel channel = session.getTarget(name);
        if (channel == null) {
            return;
        }
        if (isSelf(who)) {
            session.connectionManager.partChannel(channel, who, true);
            session.removeTarget(channel);
            // The screen drops the page; without its tab, a later join opens a new one.
            session.targetRegistry.remove(name);
            post(new JoinEvent(who, name, true));
            return;
        }
        session.connectionManager.partChannel(channel, who, false);
        ChatTarget tab = session.targetRegistry.getByName(name);
        if (tab != null && service.settings.isShowJoinPartQuit()) {
            addLine(tab, new Message.ServerMessage(line, null));
        }
    }

    public void handleKick(IrcMessage m) {
        String channel = m.prefix.target;
        String victim = m.params.get(0);
        String reason = m.params.size() > 1 ? m.params.get(1) : "";
        boolean self = isSelf(victim);
        Channel joined = session.getTarget(channel);
        if (joined != null) {
            session.connectionManager.partChannel(joined, victim, self);
            if (self) {
                session.removeTarget(joined);
            }
        }
        if (self) {
            session.targetRegistry.remove(channel);
            post(new KickEvent(channel, m.prefix.nick, reason));
            return;
        }
        ChatTarget tab = session.targetRegistry.getByName(channel);
        if (tab != null) {
            addLine(tab, new Message.ServerMessage(text(R.string.message_kick, m.prefix.nick, victim, reason), m.tags));
        }
    }

    public void handleQuit(String who, String reason) {
        User user = session.connectionManager.getUser(who);
        if (user == null) {
            return;
        }
        String line = text(R.string.message_quit, who, reason);
        for (Channel channel : new ArrayList<>(user.getChannels())) {
            session.connectionManager.partChannel(channel, who, false);
            ChatTarget tab = session.targetRegistry.getByName(channel.name);
            if (tab != null && service.settings.isShowJoinPartQuit()) {
                addLine(tab, new Message.ServerMessage(line, null));
            }
        }
        ChatTarget query = session.targetRegistry.getByName(who);
        if (query instanceof ChannelTarget) {
            addLine(query, new Message.ServerMessage(line, null));
        }
    }

    public void handleNick(String oldNick, String newNick) {
        User user = session.connectionManager.getUser(oldNick);
        ArrayList<Channel> channels = user != null ? new ArrayList<>(user.getChannels()) : new ArrayList<>();
        session.connectionManager.renameUser(oldNick, newNick);
        if (isSelf(oldNick)) {
            nick = newNick;
            nickRegistered = false;
            post(new ConnectEvent(newNick, String.valueOf(session.port), true));
        }
        if (session.targetRegistry.getByName(oldNick) instanceof ChannelTarget) {
            session.targetRegistry.rename(oldNick, newNick);
            post(new PartEvent(oldNick, newNick));
        }
        if (service.settings.isShowNickChanges()) {
            String line = text(R.string.message_nick, oldNick, newNick);
            for (Channel channel : channels) {
                ChatTarget tab = session.targetRegistry.getByName(channel.name);
                if (tab != null) {
                    addLine(tab, new Message.ServerMessage(line, null));
                }
            }
        }
    }

    public void handleMode(IrcMessage m) {
        String target = m.prefix.target;
        ArrayList<String> p = m.params;
        if (!serverFeatures.isChannelName(target)) {
            if (isSelf(target)) {
                applyPrivateModes(p.isEmpty() ? "" : p.get(0));
                post(new SetStatusEvent(m, 0));
            }
            return;
        }
        Channel channel = session.getTarget(target);
        if (channel == null || p.isEmpty()) {
            return;
        }
        String modes = p.get(0);
        String listModes = serverFeatures.chanModes.getOrDefault("A", "b");
        String alwaysArg = serverFeatures.chanModes.getOrDefault("B", "k");
        String setArg = serverFeatures.chanModes.getOrDefault("C", "l");
        boolean add = true;
        boolean ownStatus = false;
        int arg = 1;
        for (char c : modes.toCharArray()) {
            if (c == '+' || c == '-') {
                add = c == '+';
                continue;
            }
            int rank = serverFeatures.prefixModes.indexOf(c);
            if (rank != -1 && arg < p.size()) {
                User user = session.connectionManager.getUser(p.get(arg++));
                if (user != null) {
                    String current = user.getModeFor(channel);
                    StringBuilder symbols = new StringBuilder();
                    char symbol = serverFeatures.prefixSymbols.charAt(rank);
                    for (char s : serverFeatures.prefixSymbols.toCharArray()) {
                        boolean has = current != null && current.indexOf(s) != -1;
                        if (s == symbol ? add : has) {
                            symbols.append(s);
                        }
                    }
                    setMemberPrefix(channel, user, symbols.toString());
                    ownStatus |= user == getSelfUser();
                }
            } else if (listModes.indexOf(c) != -1 || alwaysArg.indexOf(c) != -1 || add && setArg.indexOf(c) != -1) {
                arg++;
            }
        }
        if (ownStatus) {
            post(new NickEvent(channel.name));
        }
        ChatTarget tab = session.targetRegistry.getByName(target);
        if (tab != null && service.settings.isShowModes()) {
            addLine(tab, new Message.ModeMessage(text(R.string.message_mode, m.prefix.nick, String.join(" ", p)), m.tags));
        }
    }

    public void handleTopic(String channelName, String topic, String author, IrcMessage m) {
        Channel channel = session.getTarget(channelName);
        if (channel != null) {
            channel.topic = topic;
        }
        ChatTarget tab = session.targetRegistry.getByName(channelName);
        if (tab != null) {
            addLine(tab, new Message.TopicMessage(topic, author, m.tags));
        }
        post(new TopicEvent(channelName, topic));
    }

    public void setAccount(String who, String account) {
        // SASL logs in before 001, while the own identity still has its former nick.
        User user = isSelf(who) ? getSelfUser() : session.connectionManager.getUser(who);
        if (user == null) {
            return;
        }
        user.account = account;
        boolean self = user == getSelfUser();
        if (self && account != null) {
            session.connectionManager.ownIdentity.flushInfo();
        }
        post(new ChatMessage(who, account, user.realName, self));
    }
}
