package app.event;

import app.ignore.BlockList;

public class ChatTargetChangedEvent 
{
    /**
     * target here is a BlockList.BlockEntry, not a ChatTarget.
     */
    public final BlockList.BlockEntry target;
    
    public ChatTargetChangedEvent(BlockList.BlockEntry target) {
        this.target = target;
    }
           
}
