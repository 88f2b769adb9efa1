package app.event;

/**
 * Event whose constructor takes two strings and stores no fields.
 */
public class PairInitEvent 
{
    public PairInitEvent(String first, String second) {
    }
}
