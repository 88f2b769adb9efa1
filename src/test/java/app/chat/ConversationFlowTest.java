package app.chat;

import static app.support.LocalServers.await;
import static app.support.LocalServers.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.EditText;

import app.chat.pager.ConversationPagerAdapter;
import app.message.Message;
import app.support.LocalServers;
import app.support.LocalServers.Peer;

import com.google.android.material.textfield.TextInputLayout;
import com.pellaza.lib.irc.IRCService;
import com.pellaza.lib.ui.chat.ContextSensitiveSidePanel;
import com.pellaza.lib.ui.chat.ConversationActivity;
import com.pellaza.lib.ui.chat.LoginActivity;
import com.pellaza.lib.wonderchatApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.wonderchat1.R;

import java.util.ArrayList;

/** From the launcher screen to a conversation on the local InspIRCd, with a second client on the other side. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFlowTest {
    private ServiceController<IRCService> controller;
    private IRCService service;

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @After
    public void disconnect() throws Exception {
        try {
            // A screen left running would go on taking the bus's events in the next test.
            if (conversation != null) {
                conversation.pause().stop().destroy();
            }
        } finally {
            if (service != null) {
                service.disconnect();
                await("disconnect", () -> !service.ircClient.registered);
                LocalServers.awaitClosed(service.ircClient);
                controller.destroy();
            }
        }
    }

    private org.robolectric.android.controller.ActivityController<ConversationActivity> conversation;

    private ConversationActivity logIn(String nick) throws Exception {
        return logIn(nick, null);
    }

    /** Logs in from the login screen, with the account's password when one is given. */
    private ConversationActivity logIn(String nick, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_enterNick)).setText(nick);
        if (password != null) {
            ((android.widget.CheckBox) login.findViewById(R.id.hasAccount)).setChecked(true);
            ((EditText) login.findViewById(R.id.login_enterPassword)).setText(password);
        }
        login.findViewById(R.id.login_button_connect).performClick();
        assertTrue(login.isFinishing());

        controller = Robolectric.buildService(IRCService.class).create();
        service = controller.get();
        Intent conversation = shadowOf(login).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IRCService.class), service.onBind(conversation));
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        this.conversation = Robolectric.buildActivity(ConversationActivity.class, conversation).setup();
        return this.conversation.get();
    }

    /** Logs in and waits for the session's channel to have its page. */
    private ConversationActivity inTheChannel(String nick) throws Exception {
        ConversationActivity screen = logIn(nick);
        await("the channel's page", () -> wonderchatApp.config.isConnected()
                && screen.pagerAdapter.indexOfConversation("#wonderchat") != -1);
        return screen;
    }

    private static ArrayList<Message> lines(ConversationActivity screen, String tab) {
        ConversationPagerAdapter.ConversationPage page = screen.pagerAdapter.getPage(screen.pagerAdapter.indexOfConversation(tab));
        return page == null || page.adapter == null ? new ArrayList<>() : new ArrayList<>(page.adapter.messages);
    }

    private static Message line(ConversationActivity screen, String tab, String text) throws Exception {
        Message[] found = new Message[1];
        await("'" + text + "' in " + tab, () -> {
            for (Message m : lines(screen, tab)) {
                if (m.text != null && m.text.contains(text)) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the middle of the line's first link, as a finger would. */
    private static void tapTheLink(ConversationActivity screen, Message line) throws Exception {
        ConversationPagerAdapter.ConversationPage page = screen.pagerAdapter.getPage(screen.pager.getCurrentItem());
        int position = page.adapter.messages.indexOf(line);
        page.recyclerView.scrollToPosition(position);
        await("the line's view", () -> page.recyclerView.findViewHolderForAdapterPosition(position) != null);
        android.widget.TextView text = ((app.chat.pager.MessageListAdapter.MessageViewHolder)
                page.recyclerView.findViewHolderForAdapterPosition(position)).messageText;
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        android.text.style.ClickableSpan link = spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)[0];
        int offset = (spanned.getSpanStart(link) + spanned.getSpanEnd(link)) / 2;
        android.text.Layout layout = text.getLayout();
        int row = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(row) + layout.getLineBottom(row)) / 2f + text.getTotalPaddingTop();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    @Test
    public void thePushTokenIsFetchedAndKeptAtStart() throws Exception {
        java.io.File saved = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "profiles/self/firebase_token");
        await("the saved token", saved::exists);
        assertEquals(com.pellaza.lib.firebase.MessagingService.cachedToken,
                new String(java.nio.file.Files.readAllBytes(saved.toPath())).trim());
    }

    @Test
    public void aBadNickIsRefusedWithItsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_enterNick)).setText("mal nick");
        assertEquals(login.getString(R.string.error_nick_invalid_space),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.login_enterNickIL)).getError()));
        assertFalse(login.findViewById(R.id.login_button_connect).isEnabled());
    }

    @Test
    public void aNickLogsInJoinsAndTalksInTheChannel() throws Exception {
        ConversationActivity screen = inTheChannel("pablo");
        try (Peer peer = new Peer("quique")) {
            peer.send("JOIN #wonderchat");
            peer.expect("JOIN");
            peer.send("PRIVMSG #wonderchat :hola \u0002pablo\u0002, mira https://example.org/");
            Message greeting = line(screen, "#wonderchat", "mira");
            assertTrue(greeting.highlighted);
            SpannableString shown = screen.pagerAdapter.getPage(screen.pagerAdapter.indexOfConversation("#wonderchat"))
                    .adapter.spannedCache.get(greeting);
            assertNotNull(shown);
            assertTrue(shown.getSpans(0, shown.length(), StyleSpan.class).length > 0);
            tapTheLink(screen, greeting);
            Intent link = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://example.org/", link.getDataString());

            // Paused under another window and resumed, the input still sends.
            conversation.pause().resume();
            screen.inputField.setText("sigo aqui");
            screen.sendButton.performClick();
            peer.expect("PRIVMSG #wonderchat :sigo aqui");

            // Back from another app, the input is usable while connected.
            conversation.pause().stop().start().resume();
            assertTrue(screen.inputField.isEnabled());
            screen.inputField.setText("hola quique");
            assertTrue(screen.sendButton.isEnabled());
            screen.sendButton.performClick();
            peer.expect("PRIVMSG #wonderchat :hola quique");
            line(screen, "#wonderchat", "hola quique");
        }
    }

    @Test
    public void anImageFromTheKeyboardGoesOutAndAnImageComesIn() throws Exception {
        try (Peer peer = new Peer("gala")) {
            peer.send("CAP REQ :message-tags");
            peer.expect("ACK");
            peer.send("JOIN #wonderchat");
            ConversationActivity screen = inTheChannel("hector");
            peer.expect("JOIN :#wonderchat");

            // A keyboard commits a GIF with its public link.
            android.view.inputmethod.EditorInfo editor = new android.view.inputmethod.EditorInfo();
            androidx.core.view.inputmethod.InputConnectionCompat.commitContent(screen.inputField.onCreateInputConnection(editor), editor,
                    new androidx.core.view.inputmethod.InputContentInfoCompat(android.net.Uri.parse("content://teclado/1"),
                            new android.content.ClipDescription("gato", new String[]{"image/gif"}),
                            android.net.Uri.parse("https://media.example/gato.gif")), 0, null);
            peer.expect(l -> l.contains("+image=https://media.example/gato.gif") && l.matches(".* TAGMSG :?#wonderchat"), "hector's image");

            peer.send("@+image=https://media.example/perro.gif TAGMSG #wonderchat");
            await("gala's image", () -> lines(screen, "#wonderchat").stream().anyMatch(m -> m instanceof Message.ImageMessage
                    && "https://media.example/perro.gif".equals(String.valueOf(((Message.ImageMessage) m).imageUri))));
        }
    }

    private static void type(ConversationActivity screen, String text) {
        screen.inputField.setText(text);
        screen.sendButton.performClick();
    }

    @Test
    public void commandsQueriesNickChangesAndAKick() throws Exception {
        try (Peer peer = new Peer("rita")) {
            peer.send("JOIN #wonderchat");
            peer.expect("JOIN");
            ConversationActivity screen = inTheChannel("sara");
            peer.expect("JOIN :#wonderchat");

            type(screen, "/me saluda");
            peer.expect("PRIVMSG #wonderchat :\u0001ACTION saluda\u0001");
            type(screen, "/msg rita en privado");
            peer.expect("PRIVMSG rita :en privado");
            type(screen, "/notice rita un aviso");
            peer.expect("NOTICE rita :un aviso");

            // A query from rita opens its tab; her new nick renames it.
            peer.send("PRIVMSG sara :¿me oyes?");
            line(screen, "rita", "me oyes");
            peer.send("NICK rosa");
            await("the renamed tab", () -> screen.pagerAdapter.indexOfConversation("rosa") != -1
                    && screen.pagerAdapter.indexOfConversation("rita") == -1);

            peer.send("KICK #wonderchat sara :fuera");
            await("the kick", () -> screen.getSupportFragmentManager().findFragmentByTag("KickedDialog") != null);
            assertEquals(-1, screen.pagerAdapter.indexOfConversation("#wonderchat"));

            // Joined again from the join dialog, the channel has its page again, and only one.
            drawer(screen, R.id.join);
            androidx.appcompat.app.AlertDialog join = shownDialog(screen, "JoinChannelDialog");
            ((EditText) join.findViewById(R.id.inputDialogInput)).setText("#wonderchat");
            join.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            await("the channel's page again", () -> screen.pagerAdapter.indexOfConversation("#wonderchat") != -1);
            conversation.pause().resume();
            assertEquals(3, screen.pagerAdapter.getCount());
        }
    }

    /** Long-presses the line in the current tab and picks the action titled by the menu item. */
    private static void longPressAndPick(ConversationActivity screen, Message line, int menuItem) throws Exception {
        ConversationPagerAdapter.ConversationPage page = screen.pagerAdapter.getPage(screen.pager.getCurrentItem());
        int position = page.adapter.messages.indexOf(line);
        page.recyclerView.scrollToPosition(position);
        await("the line's view", () -> page.recyclerView.findViewHolderForAdapterPosition(position) != null);
        page.recyclerView.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        await("the actions", () -> screen.getSupportFragmentManager().findFragmentByTag("SelectedMessageDialog") != null);
        androidx.fragment.app.DialogFragment actions = (androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("SelectedMessageDialog");
        if (!pick(((androidx.appcompat.app.AlertDialog) actions.requireDialog()).getListView(),
                R.menu.message_selected_sender_op, menuItem)) {
            throw new AssertionError(menuItem + " is not offered");
        }
        actions.dismiss();
    }

    /** Clicks the list's row titled as the menu's item (a menu item's text is its title), if there is one. */
    private static boolean pick(android.widget.ListView list, int menu, int menuItem) {
        android.view.Menu items = new androidx.appcompat.widget.PopupMenu(RuntimeEnvironment.getApplication(), null).getMenu();
        new android.view.MenuInflater(RuntimeEnvironment.getApplication()).inflate(menu, items);
        String title = String.valueOf(items.findItem(menuItem).getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                return true;
            }
        }
        return false;
    }

    /** The peer in the channel first, then the nick logged in and made an op there by the peer. */
    private ConversationActivity opWith(Peer peer, String nick) throws Exception {
        peer.send("JOIN #wonderchat");
        peer.expect("JOIN");
        ConversationActivity screen = inTheChannel(nick);
        peer.send("MODE #wonderchat +o " + nick);
        await("the op", () -> wonderchatApp.config.connectionManager.ownIdentity
                .isOperatorIn(wonderchatApp.config.getTarget("#wonderchat")));
        return screen;
    }

    private static String clipboard(ConversationActivity screen) {
        return String.valueOf(((android.content.ClipboardManager) screen.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void aLinesLongPressActionsReachTheServer() throws Exception {
        try (Peer peer = new Peer("tomas")) {
            ConversationActivity screen = opWith(peer, "ursula");
            peer.send("PRIVMSG #wonderchat :buenas");
            Message line = line(screen, "#wonderchat", "buenas");

            longPressAndPick(screen, line, R.id.message_selected_voice);
            peer.expect(l -> l.matches(".* MODE #wonderchat \\+v :?tomas"), "+v tomas");
            // Voiced, tomas is offered devoice instead.
            await("tomas's voice", () -> wonderchatApp.config.connectionManager.getUser("tomas")
                    .getModeFor(wonderchatApp.config.getTarget("#wonderchat")).contains("+"));
            longPressAndPick(screen, line, R.id.message_selected_devoice);
            peer.expect(l -> l.matches(".* MODE #wonderchat -v :?tomas"), "-v tomas");
            longPressAndPick(screen, line, R.id.message_selected_mention);
            assertTrue(screen.inputField.getText().toString().contains("tomas"));
            longPressAndPick(screen, line, R.id.message_selected_copy_text);
            assertEquals("buenas", clipboard(screen));
            longPressAndPick(screen, line, R.id.message_selected_message_details);
            await("the line's details", () -> screen.getSupportFragmentManager().findFragmentByTag("MessageInfoDialog") != null);

            // A notice composed for the line's sender.
            longPressAndPick(screen, line, R.id.message_selected_notice);
            android.app.Dialog composer = shownDialog(screen, "NoticeComposerDialog");
            ((EditText) composer.findViewById(R.id.conversation_input_control)).setText("solo para ti");
            composer.findViewById(R.id.sendButton).performClick();
            peer.expect("NOTICE tomas :solo para ti");

            longPressAndPick(screen, line, R.id.message_selected_query);
            await("tomas's tab", () -> screen.pagerAdapter.indexOfConversation("tomas") != -1);
        }
    }

    /** Taps the item titled by the menu item in the popup menu that is showing. */
    private static void pickFromPopup(int menuItem, int menu) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(
                    java.util.List.of(windows.getRootView(name)));
            while (!views.isEmpty()) {
                android.view.View view = views.pop();
                if (view instanceof android.widget.ListView && pick((android.widget.ListView) view, menu, menuItem)) {
                    return;
                } else if (view instanceof android.view.ViewGroup) {
                    for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                        views.push(((android.view.ViewGroup) view).getChildAt(i));
                    }
                }
            }
        }
        throw new AssertionError(menuItem + " is not in a showing popup");
    }

    /** Confirms the warn, kick or ban dialog with the ban mask at the given place. */
    private static void kickBan(ConversationActivity screen, int mask) throws Exception {
        androidx.appcompat.app.AlertDialog dialog = shownDialog(screen, "KickBanDialogFragment");
        ((android.widget.Spinner) dialog.findViewById(R.id.kikban_mask_spinner)).setSelection(mask);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLinesLongPressLinksBlockingAndBans() throws Exception {
        try (Peer peer = new Peer("vicente")) {
            ConversationActivity screen = opWith(peer, "wilma");
            peer.send("PRIVMSG #wonderchat :mira https://uno.example/ y https://dos.example/");
            Message line = line(screen, "#wonderchat", "mira");

            // The links list: the first copied, the second opened, each from its row's menu.
            longPressAndPick(screen, line, R.id.message_selected_links);
            androidx.recyclerview.widget.RecyclerView rows = shownDialog(screen, "WebLinksDialog").findViewById(R.id.recyclerView);
            await("the rows", () -> rows.findViewHolderForAdapterPosition(1) != null);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.actionsButton).performClick();
            pickFromPopup(R.id.weblinks_copy, R.menu.dlg_weblinks_item_menu);
            assertEquals("https://uno.example/", clipboard(screen));
            rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actionsButton).performClick();
            pickFromPopup(R.id.weblinks_open, R.menu.dlg_weblinks_item_menu);
            assertEquals("https://dos.example/", shadowOf(screen).getNextStartedActivity().getDataString());

            // A line with one link offers it straight away.
            peer.send("PRIVMSG #wonderchat :solo https://tres.example/");
            Message single = line(screen, "#wonderchat", "solo");
            longPressAndPick(screen, single, R.id.message_selected_link_copy);
            assertEquals("https://tres.example/", clipboard(screen));
            longPressAndPick(screen, single, R.id.message_selected_link_open);
            assertEquals("https://tres.example/", shadowOf(screen).getNextStartedActivity().getDataString());

            longPressAndPick(screen, line, R.id.message_selected_block);
            await("the block", () -> wonderchatApp.getSettings().isBlocked(wonderchatApp.config.connectionManager.getUser("vicente")));
            longPressAndPick(screen, line, R.id.message_selected_unblock);
            await("the unblock", () -> wonderchatApp.getSettings().activeMasks.isEmpty());

            // A ban by nick; then a kick with a ban by host.
            longPressAndPick(screen, line, R.id.message_selected_ban);
            kickBan(screen, 0);
            peer.expect(l -> l.matches(".* MODE #wonderchat \\+b :?vicente!\\*@\\*"), "+b vicente!*@*");
            String host = wonderchatApp.config.connectionManager.getUser("vicente").host;
            assertNotNull(host);
            String hostMask = "*!*@" + host;
            longPressAndPick(screen, line, R.id.message_selected_kickban);
            kickBan(screen, 1);
            peer.expect(l -> l.matches(".* KICK #wonderchat vicente.*"), "vicente's kick");
            // Out of the channel, vicente learns of the host ban when he cannot come back.
            peer.send("JOIN #wonderchat");
            peer.expect(l -> l.contains(" 474 ") || l.endsWith(" MODE #wonderchat +b " + hostMask), "+b " + hostMask);
        }
    }

    private static String snackbarText(ConversationActivity screen) {
        android.widget.TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static void drawer(ConversationActivity screen, int item) {
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(item, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void theDrawersItemsDoTheirJobs() throws Exception {
        ConversationActivity screen = inTheChannel("vera");
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(screen);

        // The server tab, then the channel's tab again, from the drawer's conversation items.
        drawer(screen, R.id.navigation_view_info);
        assertEquals(0, screen.pager.getCurrentItem());
        drawer(screen, wonderchatApp.config.targetRegistry.getByName("#wonderchat").targetId);
        assertEquals(screen.pagerAdapter.indexOfConversation("#wonderchat"), screen.pager.getCurrentItem());

        drawer(screen, R.id.listChannels);
        await("the channel list", () -> screen.getSupportFragmentManager().findFragmentByTag("ChannelListDialog") != null);
        drawer(screen, R.id.about);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("About"));
        drawer(screen, R.id.radioListen);
        assertEquals(com.pellaza.lib.ui.radio.RadioPlayerActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        drawer(screen, R.id.settings);
        assertEquals(com.pellaza.lib.ui.preference.SettingsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // An unregistered nick is registered from the account form, opened for it.
        drawer(screen, R.id.registerNick);
        Intent register = shadow.getNextStartedActivity();
        assertEquals(com.pellaza.lib.ui.account.AccountCreateActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("vera", register.getStringExtra("account.name"));

        // The channel tab's topic, and the server tab, which cannot be closed.
        service.getClient().queueLine("TOPIC #wonderchat :charla libre");
        await("the topic", () -> "charla libre".equals(wonderchatApp.config.getTarget("#wonderchat").topic));
        shadow.clickMenuItem(R.id.menu_conversation_channel_topic);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("charla libre", String.valueOf(((app.chat.dialog.AlertDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ChannelTopicDialog")).message));
        drawer(screen, R.id.navigation_view_info);
        drawer(screen, R.id.close);
        assertEquals(screen.getString(R.string.close_server_window), snackbarText(screen));

        // Disconnect ends the session and the service, and the login form shows again.
        drawer(screen, R.id.disconnnect);
        await("the disconnection", () -> !service.ircClient.registered && wonderchatApp.config.state == 0);
        assertServiceEnded();
        Intent back = shadow.getNextStartedActivity();
        assertTrue(screen.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        org.junit.Assert.assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.login_button_connect).isShown());
    }

    /** The service has stopped itself, and its notification is gone. */
    private void assertServiceEnded() throws Exception {
        await("the service's end", () -> shadowOf(service).isStoppedBySelf() && !IRCService.running);
        android.app.NotificationManager notifications = service.getSystemService(android.app.NotificationManager.class);
        org.junit.Assert.assertNull(shadowOf(notifications).getNotification(IRCService.NOTIFICATION_ID));
    }

    @Test
    public void theChannelTabsMenuTheUserListAndNickCompletion() throws Exception {
        try (Peer peer = new Peer("wanda")) {
            ConversationActivity screen = inTheChannel("ximena");
            peer.send("JOIN #wonderchat");
            await("wanda in the channel", () -> wonderchatApp.config.getTarget("#wonderchat").getNicks().contains("wanda"));
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(screen);

            // The user list opens in the end drawer, with ximena first as the channel's op.
            shadow.clickMenuItem(R.id.menu_conversation_channel_users);
            ContextSensitiveSidePanel panel = (ContextSensitiveSidePanel)
                    screen.getSupportFragmentManager().findFragmentById(R.id.left_nav_fragment);
            await("the user list", () -> panel.users.size() == 2);
            assertEquals(java.util.Arrays.asList("ximena", "wanda"), panel.users);

            // Nick completion after '@' offers the channel's members.
            screen.inputField.requestFocus();
            screen.inputField.setText("hola @w");
            screen.inputField.setSelection(screen.inputField.length());
            screen.inputField.getText().append("a");
            await("the completion", () -> screen.inputField.getAdapter().getCount() == 1);
            android.widget.ListAdapter offered = screen.inputField.getAdapter();
            assertEquals("wanda", ((android.widget.Filterable) offered).getFilter().convertResultToString(offered.getItem(0)));

            shadow.clickMenuItem(R.id.menu_conversation_channel_banlist);
            await("the ban list", () -> screen.getSupportFragmentManager().findFragmentByTag("ChannelBanListDialog") != null);

            shadow.clickMenuItem(R.id.close);
            peer.expect(l -> l.contains("PART") && l.contains("#wonderchat"), "ximena's PART");
            await("the closed tab", () -> screen.pagerAdapter.indexOfConversation("#wonderchat") == -1);
        }
    }

    @Test
    public void aCallerBlockedByCallerIdIsAcceptedFromTheDialog() throws Exception {
        ConversationActivity screen = inTheChannel("yoli");
        service.getClient().queueLine("MODE yoli +g");
        await("+g", () -> service.getClient().privateMessageModes.contains('g'));
        try (Peer peer = new Peer("zac\\arias")) {
            peer.send("PRIVMSG yoli :¿puedo escribirte?");
            androidx.appcompat.app.AlertDialog calling = shownDialog(screen, "CallerIDIncommingMsgDlg");
            assertTrue(String.valueOf(((android.widget.TextView) calling.findViewById(android.R.id.message)).getText()).contains("zac\\arias"));
            calling.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The ACCEPT goes out from a thread of its own: the caller writes until a line gets through.
            await("zac\\arias's line", () -> {
                peer.send("PRIVMSG yoli :gracias");
                Thread.sleep(300);
                return lines(screen, peer.nick).stream().anyMatch(m -> "gracias".equals(m.text));
            });
        }
    }

    @Test
    public void aQueryTabsMenuBlocksUnblocksShowsTheProfileAndCloses() throws Exception {
        ConversationActivity screen = inTheChannel("abril");
        try (Peer peer = LocalServers.registeredPeer("bruno")) {
            String bruno = peer.nick;
            peer.send("PRIVMSG abril :hola");
            line(screen, bruno, "hola");
            drawer(screen, wonderchatApp.config.targetRegistry.getByName(bruno).targetId);
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(screen);

            shadow.clickMenuItem(R.id.menu_conversation_query_profile);
            Intent profile = shadow.getNextStartedActivity();
            assertEquals(com.pellaza.lib.ui.profile.ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(bruno, profile.getStringExtra("profile.account"));

            shadow.clickMenuItem(R.id.menu_conversation_query_block);
            await("the block", () -> wonderchatApp.getSettings().isBlocked(wonderchatApp.config.connectionManager.getUser(bruno)));
            peer.send("PRIVMSG abril :¿me lees?");
            shadow.clickMenuItem(R.id.menu_conversation_query_unblock);
            // The server confirms each removed mask; then bruno's lines get through again.
            await("the unblock", () -> wonderchatApp.getSettings().activeMasks.isEmpty());
            peer.send("PRIVMSG abril :ahora sí");
            line(screen, bruno, "ahora sí");
            assertFalse(lines(screen, bruno).stream().anyMatch(m -> m.text != null && m.text.contains("me lees")));

            shadow.clickMenuItem(R.id.close);
            assertEquals(-1, screen.pagerAdapter.indexOfConversation(bruno));
        }
    }

    @Test
    public void aRegisteredNickIsIdentifiedFromTheNickServDialog() throws Exception {
        String nick = LocalServers.registeredNick("kira");
        ConversationActivity screen = inTheChannel(nick);
        androidx.appcompat.app.AlertDialog identify = shownDialog(screen, "NickServIdDialog");
        ((EditText) identify.findViewById(R.id.inputDialogInput)).setText("clave123");
        identify.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await("the account", () -> nick.equals(wonderchatApp.config.connectionManager.ownIdentity.account));

        // The nick is registered already: the drawer says so instead of offering the form.
        drawer(screen, R.id.registerNick);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("NickAlreadyRegisteredDialog"));

        // The own line's profile opens as the account's own, with the password just given.
        type(screen, "ya estoy");
        longPressAndPick(screen, line(screen, "#wonderchat", "ya estoy"), R.id.message_selected_view_profile);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.pellaza.lib.ui.profile.ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(nick, profile.getStringExtra("profile.source"));
        assertEquals("clave123", profile.getStringExtra("profile.password"));
    }

    @Test
    public void anAccountLogsInWithItsPasswordAndEditsItsProfile() throws Exception {
        String nick = LocalServers.registeredNick("lola");
        LocalServers.confirmedAccount(nick, "5008");
        ConversationActivity screen = logIn(nick, "clave123");
        await("the account", () -> nick.equals(wonderchatApp.config.connectionManager.ownIdentity.account));
        assertEquals(nick, service.getClient().nick);

        // The own line's profile, then its editor, which loads with the login's password.
        await("the channel's page", () -> screen.pagerAdapter.indexOfConversation("#wonderchat") != -1);
        type(screen, "soy yo");
        longPressAndPick(screen, line(screen, "#wonderchat", "soy yo"), R.id.message_selected_view_profile);
        com.pellaza.lib.ui.profile.ProfileActivity profile = Robolectric.buildActivity(
                com.pellaza.lib.ui.profile.ProfileActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(profile).clickMenuItem(R.id.edit);
        com.pellaza.lib.ui.profile.ProfileEditorActivity editor = Robolectric.buildActivity(
                com.pellaza.lib.ui.profile.ProfileEditorActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        await("the own profile in the editor", () -> editor.edited != null
                && editor.content.getVisibility() == android.view.View.VISIBLE);
        assertEquals(nick + "@gmail.com", editor.emailView.getText().toString());
    }

    @Test
    public void aQueryWhileAwayIsNotifiedAndTheNotificationOpensItsTab() throws Exception {
        ConversationActivity screen = inTheChannel("berta");
        conversation.pause().stop();
        try (Peer peer = new Peer("ciro")) {
            peer.send("PRIVMSG berta :¿estás?");
            android.app.NotificationManager notifications = screen.getSystemService(android.app.NotificationManager.class);
            String told = screen.getString(R.string.notification_new_query, "ciro");
            await("the notification", () -> shadowOf(notifications).getNotification(IRCService.NOTIFICATION_ID) != null
                    && told.equals(shadowOf(notifications).getNotification(IRCService.NOTIFICATION_ID)
                    .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString()));

            // The tap opens the launcher screen, which hands the query on to the running conversation.
            Intent tap = shadowOf(shadowOf(notifications).getNotification(IRCService.NOTIFICATION_ID).contentIntent).getSavedIntent();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).create().get();
            conversation.restart().newIntent(shadowOf(login).getNextStartedActivity()).resume();
            assertEquals(screen.pagerAdapter.indexOfConversation("ciro"), screen.pager.getCurrentItem());
        }
    }

    @Test
    public void terminateEndsTheSessionAndClosesTheApp() throws Exception {
        ConversationActivity screen = inTheChannel("zoila");
        drawer(screen, R.id.terminate);
        await("the disconnection", () -> !service.ircClient.registered && wonderchatApp.config.state == 0);
        assertServiceEnded();
        assertTrue(screen.isFinishing());
        org.junit.Assert.assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aDroppedConnectionReconnectsUnderTheSameScreen() throws Exception {
        ConversationActivity screen = inTheChannel("alba");
        try (Peer oper = new Peer("admin2")) {
            oper.send("OPER admin adminpass");
            oper.expect(" 381 ");
            oper.send("KILL alba :prueba");
            await("the drop", () -> !service.ircClient.registered);
            await("the reconnect and rejoin", () -> wonderchatApp.config.isConnected()
                    && wonderchatApp.config.getTarget("#wonderchat") != null && screen.inputField.isEnabled());
            // One page per tab, and the next line shows on the channel's page, the selected one.
            assertEquals(2, screen.pagerAdapter.getCount());
            assertEquals(screen.pagerAdapter.indexOfConversation("#wonderchat"), screen.pager.getCurrentItem());
            oper.send("JOIN #wonderchat");
            oper.send("PRIVMSG #wonderchat :de vuelta");
            await("the line on the selected page", () -> screen.pagerAdapter.getPage(screen.pager.getCurrentItem())
                    .adapter.messages.stream().anyMatch(m -> "de vuelta".equals(m.text)));
        }
    }
}
