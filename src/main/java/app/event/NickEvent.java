/*
 * Event whose single constructor argument is stored in the channel field.
 */
package app.event;

public class NickEvent
{ 
    public final String channel;       
    
    public NickEvent(String nick) {
        this.channel = nick;
    }
}
