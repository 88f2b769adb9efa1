package app.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pellaza.lib.wonderchatApp;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import app.ignore.BlockList;
import app.ignore.IrcSession;
import app.message.Message;
import chat.target.QueryTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

/** The rules of the chat model that the IRC engine rests on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void theOwnIdentityIsFoundWhateverTheCaseOfItsNick() {
        wonderchatApp.prefs.nick = "Ana";
        UserRegistry registry = new UserRegistry(wonderchatApp.config);
        assertSame(registry.ownIdentity, registry.getUser("ana"));
    }

    @Test
    public void membersStayOrderedByStatusThroughModeChangesAndRenames() {
        IrcSession session = wonderchatApp.config;
        session.client = new IrcClient(null, session);
        Channel channel = new Channel(null, "#sala");
        UserRegistry registry = session.connectionManager;
        registry.updateUser(channel, "zoe", "z", "host", "H@", null, null, null, null);
        registry.updateUser(channel, "bruno", "b", "host", "H", null, null, null, null);
        registry.updateUser(channel, "carla", "c", "host", "H", null, null, null, null);
        assertEquals(Arrays.asList("zoe", "bruno", "carla"), channel.getNicks());

        // A status change re-sorts the member without listing it twice.
        registry.updateUser(channel, "carla", "c", "host", "H+", null, null, null, null);
        registry.updateUser(channel, "zoe", "z", "host", "H", null, null, null, null);
        assertEquals(Arrays.asList("carla", "bruno", "zoe"), channel.getNicks());

        registry.renameUser("bruno", "Alba");
        assertEquals(Arrays.asList("carla", "Alba", "zoe"), channel.getNicks());
        assertNull(registry.getUser("bruno"));

        registry.partChannel(channel, "zoe", false);
        assertEquals(Arrays.asList("carla", "Alba"), channel.getNicks());
        assertNull(registry.getUser("zoe"));
    }

    @Test
    public void historyKeepsTheNewestLines() {
        QueryTarget tab = new QueryTarget("#sala");
        for (int i = 1; i <= 5; i++) {
            tab.addLine(new Message("linea " + i, null));
        }
        tab.setHistoryLimit(3);
        assertEquals("linea 3", tab.history.getFirst().text);
        assertEquals("linea 5", tab.history.getLast().text);
        tab.addLine(new Message("linea 6", null));
        assertEquals(3, tab.history.size());
        assertEquals("linea 4", tab.history.getFirst().text);
    }

    @Test
    public void anAfternoonBlockKeepsItsHourWhenReloaded() {
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2026, Calendar.DECEMBER, 16, 14, 30, 0);
        BlockList list = new BlockList("");
        list.new AccountBlock("bruno", "Bruno_", afternoon.getTime());

        BlockList reloaded = new BlockList(list.toString());
        assertEquals("16/12/2026 14:30", reloaded.getAccountBlock("bruno").dateText);
        Calendar created = Calendar.getInstance();
        created.setTime(reloaded.getAccountBlock("bruno").createdAt);
        assertEquals(14, created.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aServerLineKeepsItsOwnColoursOverTheDefaultOne() {
        SpannableString text = new Message.ServerMessage("uno \u000304dos\u000f tres", null)
                .getStyledText(RuntimeEnvironment.getApplication());
        assertEquals("uno dos tres", text.toString());
        int red = wonderchatApp.getPalette(false).ircColors.get(4) | 0xff000000;
        int grey = wonderchatApp.getPalette(false).joinColor;
        assertEquals(grey, shownColour(text, 0));
        assertEquals(red, shownColour(text, 4));
        assertEquals(red, shownColour(text, 6));
        assertEquals(grey, shownColour(text, 8));
    }

    /** The colour drawn at a character: the last of the colour spans over it. */
    private static int shownColour(SpannableString text, int at) {
        ForegroundColorSpan[] spans = text.getSpans(at, at + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }
}
