package app.event;

/**
 * Immutable value: all four fields are final and set only by the constructor.
 */
public class ChatMessage {
    public final String target;
    public final String sender;
    public final String text;
    public final boolean isAction;

    public ChatMessage(String target, String sender, String text, boolean isAction) {
        this.target = target;
        this.sender = sender; 
        this.text   = text;
        this.isAction = isAction;
    }
}
