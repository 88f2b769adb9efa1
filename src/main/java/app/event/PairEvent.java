package app.event;

public class PairEvent 
{
    public final String first;
    public final String second;
    
    public PairEvent(String f, String s) {
        this.first = f;
        this.second = s;
    }
}
