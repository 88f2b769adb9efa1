/*
 * Immutable event carrying a nickname, an identification flag and text, built through
 * NickServTarget so that BaseEvent receives the string "NickServ".
 */
package app.event;

public class NickServMessage extends NickServTarget {
    public final String nick, text;
    public final boolean isIdentified;

    public NickServMessage(String nick, boolean isIdentified, String text) {
        this.nick = nick;
        this.isIdentified = isIdentified;
        this.text = text;
    }

}
