/*
 * An immutable event holding the refusal text the server sent.
 */
package app.chat.core.event;

/** Posted when the server refuses the channel list for now. */
public class CannotListEvent {
    public final String reason;

    public CannotListEvent(String reason) {
        this.reason = reason;
    }
}
