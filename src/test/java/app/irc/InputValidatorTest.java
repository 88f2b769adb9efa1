/*
 * Checks the input validator's channel, nick and password rules under Robolectric. Each rejected
 * input must make the validator return false and leave in the builder exactly the message that the
 * app's string resources hold for that rule. Expected texts come from the same resources, so the
 * assertions follow the rules rather than the wording.
 */
package app.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wonderchat1.R;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    /**
     * Robolectric's application context resolves the string resources on both sides: inside the
     * validator and in the expected messages.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Asserts that the channel is rejected, then returns only what the validator wrote, since the
     * builder starts empty.
     */
    private String channelError(String channel, boolean requirePrefix) {
        StringBuilder error = new StringBuilder();
        assertFalse(InputValidator.validateChannel(context, error, channel, requirePrefix));
        return error.toString();
    }

    @Test
    public void channelRules() {
        assertTrue(InputValidator.validateChannel(context, new StringBuilder(), "#chat", true));
        assertTrue(InputValidator.validateChannel(context, new StringBuilder(), "chat", false));
        assertEquals(context.getString(R.string.error_channel_empty), channelError("", false));
        // "#" plus 64 letters is 65 characters, which must be over the length limit.
        assertEquals(context.getString(R.string.error_channel_too_long), channelError("#" + "a".repeat(64), true));
        assertEquals(context.getString(R.string.error_channel_firstchar), channelError("chat", true));
        // A lone "#" has the prefix but nothing after it, and it gets its own message, distinct
        // from a missing prefix.
        assertEquals(context.getString(R.string.error_channel_firstcharandmore), channelError("#", true));
        assertEquals(context.getString(R.string.error_channel_space), channelError("#mi chat", true));
        // The bad-character message takes the offending character, here ',', as its format
        // argument.
        assertEquals(context.getString(R.string.error_channel_badchar, ','), channelError("#a,b", true));
    }

    @Test
    public void nickRules() {
        // One builder is reused across cases and cleared with setLength(0) before each failure, so
        // each equality check sees only that case's message.
        StringBuilder error = new StringBuilder();
        assertTrue(InputValidator.validateNick(context, error, "lives9-[x]"));
        assertTrue(InputValidator.validateNickWithAccents(context, error, "Ñandú"));
        // The accented nick is accepted only by the accent-aware variant. The null builder shows
        // the plain check still answers false without collecting a message.
        assertFalse(InputValidator.validateNick(context, null, "Ñandú"));
        assertFalse(InputValidator.validateNick(context, error, "9lives"));
        // The builder holds a single message here, so the passing calls above and the null-builder
        // call appended nothing.
        assertEquals(context.getString(R.string.error_nick_invalid_char, '9'), error.toString());

        error.setLength(0);
        assertFalse(InputValidator.validateNick(context, error, "ana maria"));
        assertEquals(context.getString(R.string.error_nick_invalid_space), error.toString());

        error.setLength(0);
        // 33 characters is over the nick length limit.
        assertFalse(InputValidator.validateNick(context, error, "a".repeat(33)));
        assertEquals(context.getString(R.string.error_nick_too_long), error.toString());

        error.setLength(0);
        assertFalse(InputValidator.validateNick(context, error, ""));
        assertEquals(context.getString(R.string.error_nick_empty), error.toString());
    }

    @Test
    public void passwordRules() {
        StringBuilder error = new StringBuilder();
        assertTrue(InputValidator.validatePassword(context, error, "  secreto  "));
        assertFalse(InputValidator.validatePassword(context, error, " abcd "));
        assertEquals(context.getString(R.string.error_password_too_short), error.toString());

        error.setLength(0);
        assertFalse(InputValidator.validatePassword(context, error, "a".repeat(36)));
        assertEquals(context.getString(R.string.input_error_password_too_long), error.toString());

        error.setLength(0);
        assertFalse(InputValidator.validatePassword(context, error, "mi clave"));
        assertEquals(context.getString(R.string.input_error_password_space), error.toString());
    }
}
