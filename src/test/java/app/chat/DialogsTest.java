package app.chat;

import static app.support.LocalServers.await;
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

    private static AlertDialog dialog(ConversationActivity screen, String tag) throws Exception {
        await(tag, () -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    @Test
    public void joinAChannelAfterABadNameIsRefused() throws Exception {
        ConversationActivity screen = connected();
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.join, 0);
        AlertDialog join = dialog(screen, "JoinChannelDialog");
        EditText name = join.findViewById(R.id.inputDialogInput);
        name.setText("mal canal");
        assertFalse(join.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertNotNull(((TextInputLayout) join.findViewById(R.id.inputDialogInputLayout)).getError());
        name.setText("cocina");
        assertTrue(join.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("#cocina's page", () -> screen.pagerAdapter.indexOfConversation("#cocina") != -1);
    }

    /** Opens the warn or kick dialog for emilio's line, picks the stock phrase and confirms. */
    private static void withStockPhrase(ConversationActivity screen, int action, Message line, String label) throws Exception {
        screen.onActionSelected("emilio", "#wonderchat", action, line);
        AlertDialog dialog = dialog(screen, "KickBanDialogFragment");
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
            peer.send("JOIN #wonderchat");
            await("emilio in the channel", () -> wonderchatApp.config.getTarget("#wonderchat").getNicks().contains("emilio"));
            peer.send("PRIVMSG #wonderchat :hola");
            Message[] line = new Message[1];
            await("emilio's line", () -> (line[0] = screen.pagerAdapter.getPage(screen.pager.getCurrentItem()).adapter.messages
                    .stream().filter(m -> "hola".equals(m.text)).findFirst().orElse(null)) != null);

            // A warning says the stock phrase in the channel, with the names put in.
            withStockPhrase(screen, R.id.message_selected_warn, line[0], "Spam");
            peer.expect("PRIVMSG #wonderchat :emilio, no se permite publicidad en #wonderchat.");
            await("the warning closed", () -> screen.getSupportFragmentManager().findFragmentByTag("KickBanDialogFragment") == null);

            withStockPhrase(screen, R.id.message_selected_kick, line[0], "Insultos");
            peer.expect(" KICK #wonderchat emilio :Respeta a los demás, emilio");
        }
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
    public void aSongRequestOfFiftyCharactersReachesTheServer() throws Exception {
        ConversationActivity screen = connected();
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.radioRequestSong, 0);
        AlertDialog request = dialog(screen, "RequestSongDialog");
        ((EditText) request.findViewById(R.id.request_song_artist)).setText("Los Fabulosos Cadillacs y la Orquesta del Sur 1234");
        ((EditText) request.findViewById(R.id.request_song_title)).setText("Matador");
        assertTrue(request.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // SONGREQ is the network's own command: the local InspIRCd answers that it does not know it.
        await("the server's answer", () -> wonderchatApp.config.targetRegistry.serverTarget.history.stream()
                .anyMatch(m -> m.text != null && m.text.contains("SONGREQ")));
    }

    @Test
    public void changeNickAndBlockPrivateMessagesFromTheDrawer() throws Exception {
        ConversationActivity screen = connected();
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.changeOwnNick, 0);
        AlertDialog nick = dialog(screen, "ChangeNickDialog");
        ((EditText) nick.findViewById(R.id.dlg_change_nick_nick)).setText("gaspar");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the new nick", () -> "gaspar".equals(service.get().getClient().nick));

        // Blocking private messages in deaf mode sets +D on the server.
        screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.blockPrivMsg, 0);
        AlertDialog block = dialog(screen, "BlockPrivateMessagesDialog");
        ((android.widget.CompoundButton) block.findViewById(R.id.dlg_block_privmsg_switch)).setChecked(true);
        ((android.widget.RadioButton) block.findViewById(R.id.dlg_block_privmg_deaf)).setChecked(true);
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("+D", () -> service.get().getClient().privateMessageModes.contains('D'));
    }

    @Test
    public void theChosenTextStyleStylesTheNextLineSent() throws Exception {
        ConversationActivity screen = connected();
        try (Peer peer = new Peer("hilda")) {
            peer.send("JOIN #wonderchat");
            await("hilda in the channel", () -> wonderchatApp.config.getTarget("#wonderchat").getNicks().contains("hilda"));
            screen.navigationHelper.navigationView.getMenu().performIdentifierAction(R.id.colorpicker, 0);
            AlertDialog style = dialog(screen, "ColorPicker");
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
        ((androidx.preference.TwoStatePreference) chat.findPreference(app.getString(R.string.key_show_joinpartquit)))
                .performClick();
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
            await("julio's line", () -> screen.pagerAdapter.getPage(screen.pager.getCurrentItem()).adapter.messages
                    .stream().anyMatch(m -> "ya llegué".equals(m.text)));
            assertFalse(screen.pagerAdapter.getPage(screen.pager.getCurrentItem()).adapter.messages.stream()
                    .anyMatch(m -> m.text != null && m.text.contains("julio entra")));
        }
    }
}
