/*
 * Immutable event built from four values, storing the first argument as nick, the second as
 * account, the third as accountId and the boolean as self.
 */
package app.event;

public class ChatMessage {
    public final String nick;
    public final String account;
    public final String accountId;
    public final boolean self;

    public ChatMessage(String target, String sender, String text, boolean isAction) {
        this.nick = target;
        this.account = sender; 
        this.accountId   = text;
        this.self = isAction;
    }
}
