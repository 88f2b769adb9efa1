package app.event;

/**
 * Immutable event storing its first argument as queryName and its second as sender.
 */
public class PairEvent 
{
    public final String queryName;
    public final String sender;
    
    public PairEvent(String f, String s) {
        this.queryName = f;
        this.sender = s;
    }
}
