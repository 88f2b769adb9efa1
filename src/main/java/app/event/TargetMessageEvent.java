package app.event;

import app.irc.MessageList;

public class TargetMessageEvent 
{
    public final String target;
    public final MessageList message;
    
    /**
     * The nick argument is stored in the field named target.
     */
    public TargetMessageEvent(String nick, MessageList list) {
        this.target = nick;
        this.message = list;
    }
}
