/*
 * Event whose constructor takes a boolean and stores no fields.
 */
package app.event;

public class FlagEvent 
{
    public FlagEvent(boolean flag) {
    }
}
