package app.event;

import app.ignore.BlockList;

public class TargetEvent 
{
    public final BlockList.BlockEntry target;
    
    public TargetEvent(BlockList.BlockEntry target) { 
        this.target = target;
    }
}
