/*
 * Event that keeps only its first constructor argument, in the nick field.
 */
package app.event;

public class ConnectEvent
{
    public final String nick;
    
    public ConnectEvent(String host, String port, boolean ssl) {
        this.nick = host;
    } 
}
