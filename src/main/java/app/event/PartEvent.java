/*
 * Event that keeps only its second constructor argument, in name.
 */
package app.event;

public class PartEvent 
{    
    public final String name;
    
    public PartEvent(String s, String part) {
        this.name = part;
    }
}
