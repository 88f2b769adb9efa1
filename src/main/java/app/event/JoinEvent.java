/*
 * Event that keeps only its second constructor argument, as channel.
 */
package app.event;

public class JoinEvent 
{    
    public final String channel;
    
    public JoinEvent(String s, String joined, boolean complete) {
        this.channel = joined;
    }
}
