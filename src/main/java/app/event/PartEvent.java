package app.event;

public class PartEvent 
{    
    public final String channel;
    
    public PartEvent(String s, String part) {
        // channel comes from the second argument, part.
        this.channel = part;
    }
}
