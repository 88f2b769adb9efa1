/*
 * Event whose constructor takes an int and stores no fields.
 */
package app.event;

public class CountEvent 
{
    public CountEvent(int count) {
    }
}
