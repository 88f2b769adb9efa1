/*
 * Parses raw IRC lines into IrcMessage and checks every field it fills. Tags become a map, the
 * prefix splits into nick, user and host, and a numeric command also sets code. The first
 * parameter goes to prefix.target and the rest, trailing text included, to params. Lines without a
 * command throw IllegalArgumentException.
 */
package app.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class IrcMessageTest {

    @Test
    public void parsesTagsPrefixTargetParamsAndTrailingText() {
        // Tags are split on ';' and then on '='; "+flag" has no '=', so it is kept as a key with a
        // null value.
        IrcMessage m = new IrcMessage("@time=2026-12-15T10:00:00Z;account=ana;+flag :ana!~a@host.example PRIVMSG #chat :hola a todos");

        assertEquals("2026-12-15T10:00:00Z", m.tags.get("time"));
        assertEquals("ana", m.tags.get("account"));
        assertTrue(m.tags.containsKey("+flag"));
        assertNull(m.tags.get("+flag"));
        assertEquals("ana!~a@host.example", m.prefix.full);
        assertEquals("ana", m.prefix.nick);
        assertEquals("~a", m.prefix.user);
        assertEquals("host.example", m.prefix.host);
        assertEquals("PRIVMSG", m.command);
        assertEquals(-1, m.code);
        // The first parameter lands in prefix.target, so params holds only the trailing text,
        // without its colon.
        assertEquals("#chat", m.prefix.target);
        assertEquals(Arrays.asList("hola a todos"), m.params);
    }

    @Test
    public void numericRepliesKeepEveryMiddleParameter() {
        IrcMessage m = new IrcMessage(":irc.example 005 ana PREFIX=(ov)@+ CHANTYPES=# :are supported");

        assertEquals(5, m.code);
        // A server name with no '!' or '@' fills prefix.nick whole.
        assertEquals("irc.example", m.prefix.nick);
        assertEquals("ana", m.prefix.target);
        assertEquals(Arrays.asList("PREFIX=(ov)@+", "CHANTYPES=#", "are supported"), m.params);
    }

    @Test
    public void trailingTextAsFirstParameterGoesToTarget() {
        IrcMessage m = new IrcMessage("PING :irc.example");

        // Without a prefix, full is the empty string rather than null.
        assertEquals("", m.prefix.full);
        assertEquals("PING", m.command);
        assertEquals("irc.example", m.prefix.target);
        assertTrue(m.params.isEmpty());
    }

    @Test
    public void commandWithoutParametersHasEmptyTarget() {
        IrcMessage m = new IrcMessage(":ana!~a@host.example AWAY");

        assertEquals("AWAY", m.command);
        assertEquals("", m.prefix.target);
        assertTrue(m.params.isEmpty());
    }

    @Test
    public void malformedLinesAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new IrcMessage(""));
        // Tags alone are not a message, even when a space follows them.
        assertThrows(IllegalArgumentException.class, () -> new IrcMessage("@only=tags"));
        assertThrows(IllegalArgumentException.class, () -> new IrcMessage("@only=tags "));
    }
}
