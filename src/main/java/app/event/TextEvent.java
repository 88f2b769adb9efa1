/*
 * Event that keeps only its first constructor argument, in the nick field.
 */
package app.event;

public class TextEvent 
{
    public final String nick;

    public TextEvent(String text, String url) 
    {
        this.nick = text;
    }
}
