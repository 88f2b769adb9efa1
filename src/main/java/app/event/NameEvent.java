/*
 * Immutable event carrying a single name string set at construction.
 */
package app.event;

public class NameEvent 
{
    public final String name;
    
    public NameEvent(String name) {
        this.name = name;
    }
}
