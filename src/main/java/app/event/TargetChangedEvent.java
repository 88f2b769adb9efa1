/*
 * Immutable event naming a ChatTarget, fixed at construction, in its target field.
 */
package app.event;

import chat.target.ChatTarget;

public class TargetChangedEvent 
{
    public final ChatTarget target;
    
    public TargetChangedEvent(ChatTarget target) {
        this.target = target;
    }
}
