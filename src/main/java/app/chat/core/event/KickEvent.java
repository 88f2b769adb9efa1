/*
 * An immutable event with the channel, the kicker's nick and the reason; the reason is an empty
 * string when the server sends none.
 */
package app.chat.core.event;

/** Posted when the own user is kicked from a channel. */
public class KickEvent {
    public final String channel;
    public final String kicker;
    public final String reason;

    public KickEvent(String channel, String kicker, String reason) {
        this.channel = channel;
        this.kicker = kicker;
        this.reason = reason;
    }
}
