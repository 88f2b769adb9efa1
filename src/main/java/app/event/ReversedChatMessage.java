/*
 * ChatMessage built from arguments given as target, text and sender, which are reordered to suit
 * the parent constructor.
 */
package app.event;

public class ReversedChatMessage extends ChatMessage {

    public ReversedChatMessage(String target, String text, String sender, boolean isAction) {
        super(target, sender, text, isAction);
    }

}
