package app.chat;

import static app.support.LocalServers.await;
import static app.support.LocalServers.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.message.Message;
import app.support.LocalServers;
import app.support.LocalServers.Peer;

import com.google.android.material.textfield.TextInputLayout;
import com.pellaza.lib.irc.IRCService;
import com.pellaza.lib.ui.chat.ConversationActivity;
import com.pellaza.lib.wonderchatApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.wonderchat1.R;

import java.util.concurrent.TimeUnit;

/** The conversation screen's dialogs, each opened as the screen opens it, against the local InspIRCd. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ServiceController<IRCService> service;
    private ActivityController<ConversationActivity> conversation;

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @After
    public void close() throws Exception {
        if (service == null) {
            return;
        }
        try {
            conversation.pause().stop().destroy();
        } finally {
            service.get().disconnect();
            await("disconnect", () -> !service.get().ircClient.registered);
            LocalServers.awaitClosed(service.get().ircClient);
            service.destroy();
        }
    }

    /** The conversation as the login opens it, connected and in the session's channel. */
    private ConversationActivity connected() throws Exception {
        wonderchatApp.config.setState(3);
        service = Robolectric.buildService(IRCService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IRCService.class), service.get().onBind(null));
        conversation = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("connect", true)).setup();
        ConversationActivity screen = conversation.get();
        await("the channel's page", () -> wonderchatApp.config.isConnected()
                && screen.pagerAdapter.indexOfConversation("#wonderchat") != -1);
        return screen;
    }

    @Test
    public void joinAChannelAfterABadNameIsRefused() throws Exception {
        ConversationActivity screen = connected();
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.join, 0);
        AlertDialog join = shownDialog(screen, "JoinChannelDialog");
        EditText name = join.findViewById(R.id.inputDialogInput);
        name.setText("mal canal");
        assertFalse(join.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertNotNull(((TextInputLayout) join.findViewById(R.id.inputDialogInputLayout)).getError());
        name.setText("cocina");
        assertTrue(join.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("#cocina's page", () -> screen.pagerAdapter.indexOfConversation("#cocina") != -1);
    }

    /** The current tab's line with the text, once it has come. */
    private static Message line(ConversationActivity screen, String text) throws Exception {
        Message[] line = new Message[1];
        await("'" + text + "'", () -> (line[0] = screen.pagerAdapter.getPage(screen.pager.getCurrentItem()).adapter.messages
                .stream().filter(m -> text.equals(m.text)).findFirst().orElse(null)) != null);
        return line[0];
    }

    /** The peer joins the session's channel, and the app sees it there. */
    private static void joins(Peer peer, String nick) throws Exception {
        peer.send("JOIN #wonderchat");
        await(nick + " in the channel", () -> wonderchatApp.config.getTarget("#wonderchat").getNicks().contains(nick));
    }

    /** Opens the warn or kick dialog for emilio's line, picks the stock phrase and confirms. */
    private static void withStockPhrase(ConversationActivity screen, int action, Message line, String label) throws Exception {
        screen.onActionSelected("emilio", "#wonderchat", action, line);
        AlertDialog dialog = shownDialog(screen, "KickBanDialogFragment");
        Spinner phrases = dialog.findViewById(R.id.kickban_kick_spinner);
        for (int i = 0; i < phrases.getCount(); i++) {
            if (label.equals(phrases.getItemAtPosition(i))) {
                phrases.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aWarningAndAKickCarryTheStockPhrasesWhole() throws Exception {
        ConversationActivity screen = connected();
        try (Peer peer = new Peer("emilio")) {
            joins(peer, "emilio");
            peer.send("PRIVMSG #wonderchat :hola");
            Message line = line(screen, "hola");

            // A warning says the stock phrase in the channel, with the names put in.
            withStockPhrase(screen, R.id.message_selected_warn, line, "Spam");
            peer.expect("PRIVMSG #wonderchat :emilio, no se permite publicidad en #wonderchat.");
            await("the warning closed", () -> screen.getSupportFragmentManager().findFragmentByTag("KickBanDialogFragment") == null);

            withStockPhrase(screen, R.id.message_selected_kick, line, "Insultos");
            peer.expect(" KICK #wonderchat emilio :Respeta a los demás, emilio");
        }
    }

    @Test
    public void anUnregisteredNickIsGroupedToTheAccountInUse() throws Exception {
        String account = LocalServers.registeredNick("hugo");
        ConversationActivity screen = connected();
        service.get().getClient().queueLine("PRIVMSG NickServ :IDENTIFY " + account + " clave123");
        await("the account", () -> account.equals(wonderchatApp.config.connectionManager.ownIdentity.account));
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.registerNick, 0);
        shownDialog(screen, "NickServGroupDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await("the grouped nick", () -> service.get().getClient().nickRegistered);
    }

    @Test
    public void theAboutDialogShowsTheVersionAndOpensEachNetwork() throws Exception {
        ConversationActivity screen = connected();
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.about, 0);
        await("About", () -> screen.getSupportFragmentManager().findFragmentByTag("About") != null);
        android.app.Dialog about = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("About")).requireDialog();
        android.widget.TextView version = about.findViewById(R.id.app_version_name);
        assertTrue(version.isShown());
        assertTrue(version.getText().toString().contains(wonderchatApp.getAppVersion()));
        about.findViewById(R.id.btn_social_twitter).performClick();
        Intent twitter = shadowOf(screen).getNextStartedActivity();
        assertTrue(twitter.getDataString().equals(screen.getString(R.string.app_social_twitter)));
    }

    @Test
    public void aSongRequestOfFiftyCharactersReachesTheRadio() throws Exception {
        ConversationActivity screen = connected();
        try (Peer radio = new Peer("Radio")) {
            joins(radio, "Radio");
            screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.radioRequestSong, 0);
            AlertDialog request = shownDialog(screen, "RequestSongDialog");
            ((EditText) request.findViewById(R.id.request_song_artist)).setText("Los Fabulosos Cadillacs y la Orquesta del Sur 1234");
            ((EditText) request.findViewById(R.id.request_song_title)).setText("Matador");
            assertTrue(request.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Asked from the channel's tab, the request goes to the channel, where Radio reads its fields.
            String line = radio.expect("PRIVMSG #wonderchat :H:");
            java.util.Map<String, String> fields = new java.util.HashMap<>();
            for (String field : line.substring(line.indexOf(" :H:") + 2).split(";")) {
                fields.put(field.substring(0, 1), new String(java.util.Base64.getDecoder().decode(field.substring(2))));
            }
            assertEquals("Los Fabulosos Cadillacs y la Orquesta del Sur 1234", fields.get("A"));
            assertEquals("Matador", fields.get("T"));
        }
    }

    @Test
    public void changeNickAndBlockPrivateMessagesFromTheDrawer() throws Exception {
        // A registered nick, taken with its NickServ password.
        String gaspar = LocalServers.registeredNick("gaspar");
        ConversationActivity screen = connected();
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.changeOwnNick, 0);
        AlertDialog nick = shownDialog(screen, "ChangeNickDialog");
        ((EditText) nick.findViewById(R.id.dlg_change_nick_nick)).setText(gaspar);
        ((android.widget.CheckBox) nick.findViewById(R.id.dlg_change_nick_haspass)).setChecked(true);
        ((EditText) nick.findViewById(R.id.dlg_change_nick_pass)).setText("clave123");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the new nick, identified", () -> gaspar.equals(service.get().getClient().nick)
                && gaspar.equals(wonderchatApp.config.connectionManager.ownIdentity.account));

        // Blocking private messages in deaf mode sets +D on the server.
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.blockPrivMsg, 0);
        AlertDialog block = shownDialog(screen, "BlockPrivateMessagesDialog");
        ((android.widget.CompoundButton) block.findViewById(R.id.dlg_block_privmsg_switch)).setChecked(true);
        ((android.widget.RadioButton) block.findViewById(R.id.dlg_block_privmg_deaf)).setChecked(true);
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("+D", () -> service.get().getClient().privateMessageModes.contains('D'));

        // With +g set as well, switching the block off opens private messages again.
        service.get().getClient().queueLine("MODE " + gaspar + " +g");
        await("+g", () -> service.get().getClient().privateMessageModes.contains('g'));
        ShadowLooper.idleMainLooper();
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.blockPrivMsg, 0);
        block = shownDialog(screen, "BlockPrivateMessagesDialog");
        ((android.widget.CompoundButton) block.findViewById(R.id.dlg_block_privmsg_switch)).setChecked(false);
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("-D and -g", () -> !service.get().getClient().privateMessageModes.contains('D')
                && !service.get().getClient().privateMessageModes.contains('g'));
    }

    @Test
    public void theChosenTextStyleStylesTheNextLineSent() throws Exception {
        ConversationActivity screen = connected();
        try (Peer peer = new Peer("hilda")) {
            joins(peer, "hilda");
            screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.colorpicker, 0);
            AlertDialog style = shownDialog(screen, "ColorPicker");
            style.findViewById(R.id.toggleBold).performClick();
            style.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            screen.inputField.setText("en negrita");
            screen.sendButton.performClick();
            peer.expect("PRIVMSG #wonderchat :\u0002en negrita");
        }
    }

    @Test
    public void aChannelIsJoinedFromTheChannelList() throws Exception {
        ConversationActivity screen = connected();
        try (Peer peer = new Peer("ines")) {
            peer.send("JOIN #jardin");
            peer.expect("JOIN");
            screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.listChannels, 0);
            await("ChannelListDialog", () -> screen.getSupportFragmentManager().findFragmentByTag("ChannelListDialog") != null);
            app.chat.dialog.ChannelListDialog list = (app.chat.dialog.ChannelListDialog)
                    screen.getSupportFragmentManager().findFragmentByTag("ChannelListDialog");
            androidx.recyclerview.widget.RecyclerView rows = list.channelRecycler;
            int[] jardin = {-1};
            await("#jardin in the list", () -> {
                for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                    androidx.recyclerview.widget.RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
                    if (row != null && ((android.widget.TextView) row.itemView.findViewById(R.id.channelName))
                            .getText().toString().toLowerCase().contains("jardin")) {
                        jardin[0] = i;
                    }
                }
                return jardin[0] != -1;
            });
            rows.findViewHolderForAdapterPosition(jardin[0]).itemView.performLongClick();
            await("#jardin's page", () -> screen.pagerAdapter.indexOfConversation("#jardin") != -1);
        }
    }

    /** Swipes the row away, as a finger does, through the list's ItemTouchHelper. */
    private static void swipe(androidx.recyclerview.widget.RecyclerView rows, int position) throws Exception {
        await("the row", () -> rows.findViewHolderForAdapterPosition(position) != null);
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                java.lang.reflect.Field callback = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((androidx.recyclerview.widget.ItemTouchHelper.Callback) callback.get(rows.getItemDecorationAt(i)))
                        .onSwiped(rows.findViewHolderForAdapterPosition(position), androidx.recyclerview.widget.ItemTouchHelper.LEFT);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("the list takes no swipes");
    }

    @Test
    public void aBanSwipedFromTheBanListIsLifted() throws Exception {
        ConversationActivity screen = connected();
        try (Peer peer = new Peer("kevin")) {
            joins(peer, "kevin");
            service.get().getClient().queueLine("MODE #wonderchat +bb uno!*@* dos!*@*");
            peer.expect(" MODE #wonderchat +bb");
            shadowOf(screen).clickMenuItem(R.id.menu_conversation_channel_banlist);
            AlertDialog bans = shownDialog(screen, "ChannelBanListDialog");
            androidx.recyclerview.widget.RecyclerView rows = bans.findViewById(R.id.dlg_chanbanlist_list);
            String first = ((app.chat.dialog.ChannelBanListDialog.BanListAdapter) rows.getAdapter()).bans.items.get(0).name;
            swipe(rows, 0);
            // Turned, the screen builds its dialog again, and the swiped ban is still to be lifted.
            conversation.recreate();
            bans = shownDialog(conversation.get(), "ChannelBanListDialog");
            bans.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            peer.expect(l -> l.matches(".* MODE #wonderchat -b :?" + java.util.regex.Pattern.quote(first)), "-b " + first);
        }
    }

    @Test
    public void anIgnoredUserIsUnignoredFromTheList() throws Exception {
        ConversationActivity screen = connected();
        try (Peer peer = LocalServers.registeredPeer("lucia")) {
            peer.send("PRIVMSG #wonderchat :hola");
            Message line = line(screen, "hola");
            screen.onActionSelected(peer.nick, "#wonderchat", R.id.message_selected_block, line);
            await("lucia's nick and host masks, and her account", () -> wonderchatApp.getSettings().activeMasks.size() == 2
                    && wonderchatApp.getSettings().accountBlocks.containsKey(peer.nick.toLowerCase()));

            screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.ignoredUsers, 0);
            AlertDialog ignored = shownDialog(screen, "IgnoredListDialog");
            androidx.recyclerview.widget.RecyclerView rows = ignored.findViewById(R.id.ignoredUsersList);
            // The server drops the second mask while the list is open; its row stays, empty, until swiped.
            wonderchatApp.getSettings().removeMask(((app.chat.dialog.IgnoredUsersDialog) screen.getSupportFragmentManager()
                    .findFragmentByTag("IgnoredListDialog")).ignoredNicks.get(1));
            while (rows.getAdapter().getItemCount() > 0) {
                swipe(rows, 0);
            }
            ignored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The server confirms each SILENCE removal.
            await("the unignore", () -> wonderchatApp.getSettings().activeMasks.isEmpty());
            assertTrue(wonderchatApp.getSettings().accountBlocks.isEmpty());
        }
    }

    @Test
    public void messageInfoTellsALineFromAServicesBot() throws Exception {
        ConversationActivity screen = connected();
        service.get().getClient().queueLine("PRIVMSG NickServ :AYUDA");
        Message[] notice = new Message[1];
        await("NickServ's answer", () -> (notice[0] = wonderchatApp.config.targetRegistry.serverTarget.history.stream()
                .filter(m -> "NickServ".equals(m.senderName)).findFirst().orElse(null)) != null);
        screen.onActionSelected("NickServ", null, R.id.message_selected_message_details, notice[0]);
        String info = String.valueOf(((android.widget.TextView) shownDialog(screen, "MessageInfoDialog").findViewById(R.id.message_info_text)).getText());
        assertTrue(info, info.contains(screen.getString(R.string.message_info_from_bot)));
        assertTrue(info, info.contains(screen.getString(R.string.message_info_from_server)));
    }

    /** Opens the settings screen's sub-screen as a tap on its row does, and gives its fragment. */
    private static androidx.preference.PreferenceFragmentCompat settingsPage(int screenKey) throws Exception {
        com.pellaza.lib.ui.preference.SettingsActivity settings = Robolectric.buildActivity(
                com.pellaza.lib.ui.preference.SettingsActivity.class).setup().get();
        androidx.preference.PreferenceFragmentCompat main = (androidx.preference.PreferenceFragmentCompat)
                settings.getSupportFragmentManager().getFragments().get(0);
        main.findPreference(settings.getString(screenKey)).performClick();
        ShadowLooper.idleMainLooper();
        java.util.List<androidx.fragment.app.Fragment> pages = settings.getSupportFragmentManager().getFragments();
        return (androidx.preference.PreferenceFragmentCompat) pages.get(pages.size() - 1);
    }

    @Test
    public void theSettingsScreensValuesAreWhatTheAppReads() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        androidx.preference.PreferenceFragmentCompat chat = settingsPage(R.string.settings_screen_chat);
        for (int key : new int[]{R.string.key_show_joinpartquit, R.string.key_showmodes, R.string.key_show_timestamp,
                R.string.key_fontsize_use_custom}) {
            ((androidx.preference.TwoStatePreference) chat.findPreference(app.getString(key))).performClick();
        }
        ((androidx.preference.EditTextPreference) chat.findPreference(app.getString(R.string.key_fontsize))).setText("30");
        ((androidx.preference.SeekBarPreference) chat.findPreference(app.getString(R.string.key_history_size))).setValue(60);
        ((androidx.preference.TwoStatePreference) settingsPage(R.string.settings_screen_notifications)
                .findPreference(app.getString(R.string.settings_key_notifications_global))).performClick();
        androidx.preference.PreferenceFragmentCompat general = settingsPage(R.string.settings_screen_general);
        ((androidx.preference.ListPreference) general.findPreference(app.getString(R.string.key_theme)))
                .setValue("MODE_NIGHT_YES");
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES,
                androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // Without join, part and quit lines, a member's arrival shows nothing in the channel.
        ConversationActivity screen = connected();
        try (Peer peer = new Peer("julio")) {
            peer.send("JOIN #wonderchat");
            peer.send("PRIVMSG #wonderchat :ya llegué");
            app.chat.pager.ConversationPagerAdapter.ConversationPage page = screen.pagerAdapter.getPage(screen.pager.getCurrentItem());
            await("julio's line", () -> page.adapter.messages.stream().anyMatch(m -> "ya llegué".equals(m.text)));
            assertFalse(page.adapter.messages.stream().anyMatch(m -> m.text != null && m.text.contains("julio entra")));
            // Nor does a mode change.
            service.get().getClient().queueLine("MODE #wonderchat +v julio");
            await("julio's voice", () -> "+".equals(wonderchatApp.config.connectionManager.getUser("julio")
                    .getModeFor(wonderchatApp.config.getTarget("#wonderchat"))));
            assertFalse(page.adapter.messages.stream().anyMatch(m -> m.text != null && m.text.contains("+v")));

            // The line shows no time, in letters of the size chosen.
            int last = page.adapter.messages.size() - 1;
            page.recyclerView.scrollToPosition(last);
            await("the line's view", () -> page.recyclerView.findViewHolderForAdapterPosition(last) != null);
            app.chat.pager.MessageListAdapter.MessageViewHolder row = (app.chat.pager.MessageListAdapter.MessageViewHolder)
                    page.recyclerView.findViewHolderForAdapterPosition(last);
            assertEquals(android.view.View.GONE, row.messageDate.getVisibility());
            assertEquals(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 30,
                    app.getResources().getDisplayMetrics()), row.messageText.getTextSize(), 0.01f);

            // Without notifications, a new query is told in the screen, and keeps the history size chosen.
            peer.send("PRIVMSG " + service.get().getClient().nick + " :hola");
            await("julio's tab", () -> screen.pagerAdapter.indexOfConversation("julio") != -1);
            ShadowLooper.idleMainLooper();
            assertEquals(screen.getString(R.string.snackbar_incomming_query_message, "julio"),
                    String.valueOf(((android.widget.TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText()));
            assertEquals(60, wonderchatApp.config.targetRegistry.getByName("julio").historyLimit);
        }
    }
}
