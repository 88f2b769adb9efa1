/*
 * Event carrying one BlockList entry, fixed at construction, in its block field.
 */
package app.event;

import app.ignore.BlockList;

public class ChatTargetChangedEvent 
{
    public final BlockList.BlockEntry block;
    
    public ChatTargetChangedEvent(BlockList.BlockEntry target) {
        this.block = target;
    }
           
}
