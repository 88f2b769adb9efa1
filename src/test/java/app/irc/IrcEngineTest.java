package app.irc;

import static app.support.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.pellaza.lib.irc.IRCService;
import com.pellaza.lib.wonderchatApp;

import app.chat.core.event.KickEvent;
import app.chat.core.event.TopicEvent;
import app.event.ChatMessage;
import app.event.ConnectEvent;
import app.event.JoinEvent;
import app.event.NickServEvent;
import app.event.PairEvent;
import app.event.PartEvent;
import app.event.SessionEvent;
import app.event.TargetChangedEvent;
import app.event.TargetMessageEvent;
import app.ignore.IrcSession;
import app.message.Message;
import app.support.LocalServers;
import app.support.LocalServers.Peer;
import chat.target.ChannelTarget;
import chat.target.ChatTarget;
import chat.target.QueryTarget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The IRC engine as the app runs it: IRCService and IrcClient against the local InspIRCd. */
@RunWith(RobolectricTestRunner.class)
public class IrcEngineTest {
    private final List<Object> events = new ArrayList<>();
    private org.robolectric.android.controller.ServiceController<IRCService> controller;
    private IRCService service;
    private IrcSession session;

    public class Recorder {
        @Subscribe
        public void on(Object event) {
            synchronized (events) {
                events.add(event);
            }
        }
    }

    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(recorder);
        controller = Robolectric.buildService(IRCService.class).create();
        service = controller.get();
        session = wonderchatApp.config;
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(recorder);
        service.disconnect();
        await("disconnect", () -> session.client == null || !service.ircClient.registered);
        LocalServers.awaitClosed(service.ircClient);
        controller.destroy();
    }

    private <T> T event(Class<T> type, java.util.function.Predicate<T> match) throws Exception {
        Object[] found = new Object[1];
        await(type.getSimpleName(), () -> {
            synchronized (events) {
                for (Object e : events) {
                    if (type.isInstance(e) && match.test(type.cast(e))) {
                        found[0] = e;
                        return true;
                    }
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private void connectAs(String nick, String password) throws Exception {
        session.login.nick = nick;
        session.login.password = password;
        session.setState(1);
        service.connect();
        await("registration", () -> session.isConnected());
    }

    private Message lastLine(ChatTarget tab, String text) throws Exception {
        Message[] found = new Message[1];
        await("a line with " + text + " in " + tab.key, () -> {
            for (Message m : new ArrayList<>(tab.history)) {
                if (m.text != null && m.text.contains(text)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void connectRegistersKeepsServerFeaturesAndJoinsTheSessionChannels() throws Exception {
        connectAs("ana", null);
        IrcClient client = service.getClient();

        assertEquals("ana", client.nick);
        await("ISUPPORT", () -> client.serverFeatures.whox);
        assertEquals("qaohv", client.serverFeatures.prefixModes);
        assertEquals("~&@%+", client.serverFeatures.prefixSymbols);
        assertTrue(client.serverFeatures.whox);
        assertTrue(client.capabilities.enabledCapabilities.contains("multi-prefix"));
        assertTrue(session.pendingConnect);
        assertEquals("ana", event(ConnectEvent.class, e -> true).nick);

        // The settings stand-in names #wonderchat as the session's channel.
        TargetChangedEvent joined = event(TargetChangedEvent.class, e -> e.target.key.equals("#wonderchat"));
        assertTrue(joined.target instanceof QueryTarget);
        await("own membership with op status", () -> session.getTarget("#wonderchat") != null
                && session.connectionManager.getUser("ana").isOperatorIn(session.getTarget("#wonderchat")));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Conectado como ana", Shadows.shadowOf(notifications)
                .getNotification(IRCService.NOTIFICATION_ID).extras.getString("android.text"));
    }

    @Test
    public void channelAndQueryMessagesReachTheirTabs() throws Exception {
        connectAs("bea", null);
        try (Peer peer = new Peer("carlos")) {
            peer.send("JOIN #wonderchat");
            Channel channel = session.getTarget("#wonderchat");
            await("carlos in the member list", () -> channel != null && channel.getNicks().contains("carlos"));
            ChatTarget tab = session.targetRegistry.getByName("#wonderchat");

            peer.send("PRIVMSG #wonderchat :hola \u0002bea\u0002");
            assertTrue(lastLine(tab, "hola").highlighted);
            peer.send("NOTICE #wonderchat :aviso general");
            assertTrue(lastLine(tab, "aviso general") instanceof Message.NoticeMessage);
            peer.send("PRIVMSG #wonderchat :\u0001ACTION saluda\u0001");
            Message action = lastLine(tab, "saluda");
            assertTrue(action instanceof Message.ActionMessage);
            assertEquals("saluda", action.text);

            peer.send("PRIVMSG bea :¿hablamos?");
            PairEvent query = event(PairEvent.class, e -> true);
            assertEquals("carlos", query.queryName);
            ChatTarget queryTab = session.targetRegistry.getByName("carlos");
            assertTrue(queryTab instanceof ChannelTarget);
            assertEquals("carlos", lastLine(queryTab, "hablamos").senderName);
            peer.send("NOTICE bea :en privado");
            assertTrue(lastLine(queryTab, "en privado") instanceof Message.NoticeMessage);

            service.getClient().sendPrivmsg("#wonderchat", "respuesta");
            peer.expect("PRIVMSG #wonderchat :respuesta");
        }
    }

    @Test
    public void modesNicksTopicsAndPartsChangeTheModel() throws Exception {
        connectAs("dora", null);
        try (Peer peer = new Peer("eva")) {
            peer.send("JOIN #wonderchat");
            Channel channel = session.getTarget("#wonderchat");
            await("eva joins", () -> channel.getNicks().contains("eva"));

            service.getClient().queueLine("MODE #wonderchat +v eva");
            await("eva gets voice", () -> "+".equals(session.connectionManager.getUser("eva").getModeFor(channel)));
            assertEquals("dora", channel.getNicks().get(0));
            service.getClient().queueLine("MODE #wonderchat +o eva");
            await("eva gets op", () -> session.connectionManager.getUser("eva").isOperatorIn(channel));
            service.getClient().queueLine("MODE dora +gD");
            await("own +g and +D", () -> service.getClient().privateMessageModes.contains('g')
                    && service.getClient().privateMessageModes.contains('D'));

            peer.send("NICK eve");
            await("the rename", () -> session.connectionManager.getUser("eve") != null
                    && session.connectionManager.getUser("eva") == null);
            assertTrue(channel.getNicks().contains("eve"));

            service.getClient().queueLine("TOPIC #wonderchat :tema nuevo");
            assertEquals("tema nuevo", event(TopicEvent.class, e -> true).topic);
            assertEquals("tema nuevo", channel.topic);

            peer.send("PART #wonderchat");
            await("eve leaves", () -> !channel.getNicks().contains("eve"));
            peer.send("JOIN #wonderchat");
            await("eve is back", () -> channel.getNicks().contains("eve"));
            peer.send("QUIT :adios");
            await("eve quits", () -> !channel.getNicks().contains("eve")
                    && session.connectionManager.getUser("eve") == null);

            service.getClient().queueLine("PART #wonderchat");
            assertEquals("#wonderchat", event(JoinEvent.class, e -> true).channel);
            assertNull(session.getTarget("#wonderchat"));
        }
    }

    @Test
    public void ownNickChangeAndQueryRenameAreReported() throws Exception {
        connectAs("flor", null);
        try (Peer peer = new Peer("gabi")) {
            peer.send("JOIN #wonderchat");
            peer.expect("JOIN");
            peer.send("PRIVMSG flor :hola");
            event(PairEvent.class, e -> true);
            peer.send("NICK gabriela");
            assertEquals("gabriela", event(PartEvent.class, e -> true).name);
            assertNotNull(session.targetRegistry.getByName("gabriela"));

            service.getClient().queueLine("NICK florencia");
            assertEquals("florencia", event(ConnectEvent.class, e -> e.nick.equals("florencia")).nick);
            assertEquals("florencia", service.getClient().nick);
            assertNotNull(session.connectionManager.getUser("florencia"));
        }
    }

    @Test
    public void kickListAndBanListComeBackAsEvents() throws Exception {
        try (Peer peer = new Peer("hugo")) {
            peer.send("JOIN #cocina");
            peer.expect("JOIN");
            peer.send("MODE #cocina +b bad!*@*");
            connectAs("ines", null);
            service.getClient().joinChannel("#cocina");
            await("ines joins #cocina", () -> session.getTarget("#cocina") != null);

            service.getClient().queueLine("LIST");
            SessionEvent list = event(SessionEvent.class, e -> true);
            assertTrue(list.channels.entries.stream().anyMatch(c -> c.name.equals("#cocina") && c.userCount == 2));

            service.getClient().queueLine("MODE #cocina b");
            TargetMessageEvent bans = event(TargetMessageEvent.class, e -> true);
            assertEquals("#cocina", bans.channel);
            assertEquals("bad!*@*", bans.banList.items.get(0).name);

            peer.send("KICK #cocina ines :fuera de aquí");
            KickEvent kick = event(KickEvent.class, e -> true);
            assertEquals("hugo", kick.kicker);
            assertEquals("fuera de aquí", kick.reason);
            assertNull(session.getTarget("#cocina"));
        }
    }

    @Test
    public void accountLogsInWithSaslAndNickInUseGetsTheAlternativeNick() throws Exception {
        try (Peer peer = new Peer("julia")) {
            peer.send("PRIVMSG NickServ :REGISTER clave123 julia@example.com");
            peer.expect("registered");
            peer.send("NICK otra");
            connectAs("julia", "clave123");
            ChatMessage account = event(ChatMessage.class, e -> e.self && "julia".equals(e.account));
            assertEquals("julia", account.nick);
            assertEquals("julia", session.connectionManager.ownIdentity.account);
        }
        service.disconnect();
        await("disconnect", () -> !service.ircClient.registered);
        // Without the password at login, NickServ asks for it and IDENTIFY logs in.
        events.clear();
        connectAs("julia", null);
        assertEquals("julia", event(NickServEvent.class, e -> true).nick);
        service.getClient().queueLine("PRIVMSG NickServ :IDENTIFY julia clave123");
        event(ChatMessage.class, e -> e.self && "julia".equals(e.account));
        assertTrue(service.getClient().nickRegistered);
        service.disconnect();
        await("disconnect", () -> !service.ircClient.registered);
        try (Peer holder = new Peer("kevin")) {
            connectAs("kevin", null);
            assertEquals(session.alternativeNick, service.getClient().nick);
        }
    }

    @Test
    public void droppedConnectionReconnectsAndRejoinsButDisconnectDoesNot() throws Exception {
        connectAs("laura", null);
        try (Peer oper = new Peer("admin1")) {
            oper.send("OPER admin adminpass");
            oper.expect(" 381 ");
            oper.send("KILL laura :prueba");
            await("the drop", () -> !service.getClient().registered);
            await("the reconnect", () -> session.isConnected());
            await("the rejoin", () -> session.getTarget("#wonderchat") != null);
        }
        service.disconnect();
        await("the quit", () -> session.client == null);
        Thread.sleep(500);
        assertEquals(0, session.state);
        assertFalse(session.initialized);
        assertFalse(service.getClient().registered);
        // The user's disconnect ends the service: no notification stays behind.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(Shadows.shadowOf(notifications).getNotification(IRCService.NOTIFICATION_ID));
    }
}
