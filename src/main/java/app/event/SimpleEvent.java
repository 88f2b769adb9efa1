/*
 * BaseEvent subclass that passes its string straight to the base constructor.
 */
package app.event;

public class SimpleEvent extends BaseEvent 
{
    public SimpleEvent(String s) {
        super(s);
    }
}
