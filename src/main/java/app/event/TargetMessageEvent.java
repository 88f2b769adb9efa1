/*
 * Pairs a string, kept as channel, with a MessageList, kept as banList, both fixed at
 * construction.
 */
package app.event;

import app.irc.MessageList;

public class TargetMessageEvent 
{
    public final String channel;
    public final MessageList banList;
    
    public TargetMessageEvent(String nick, MessageList list) {
        this.channel = nick;
        this.banList = list;
    }
}
