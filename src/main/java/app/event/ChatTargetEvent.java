/*
 * Event naming a ChatTarget, which the commands post after adding a line to it.
 */
package app.event;

import chat.target.ChatTarget;

public class ChatTargetEvent 
{
    public final ChatTarget target;
    
    public ChatTargetEvent(ChatTarget chatTarget) {
        this.target = chatTarget;
    }
}
