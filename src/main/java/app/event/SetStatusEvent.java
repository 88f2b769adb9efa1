/*
 * Event that keeps the IrcMessage in message and stores no field for type.
 */
package app.event;

import app.irc.IrcMessage;

public class SetStatusEvent 
{
    public final IrcMessage message;
    
    public SetStatusEvent(IrcMessage status, int type) {
        this.message = status;
    }
}
