package app.event;

import app.irc.IrcMessage;

public class SetStatusEvent 
{
    public final IrcMessage status;
    
    public SetStatusEvent(IrcMessage status, int type) {
        this.status = status;
    }
}
