/*
 * Common base for events, whose constructor takes one string and keeps no state.
 */
package app.event;

public class BaseEvent 
{
    public BaseEvent(String nickServ)
    {
        
    }
}
