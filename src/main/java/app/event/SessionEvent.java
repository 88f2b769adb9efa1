/*
 * Event that carries a BlockListStore, fixed at construction, in its channels field.
 */
package app.event;

import app.ignore.BlockListStore;

public class SessionEvent 
{
    public final BlockListStore channels;
    
    public SessionEvent(BlockListStore session) {
        this.channels = session;
    }
}
