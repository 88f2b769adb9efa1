package app.event;

public class TextEvent 
{
    public final String text;

    public TextEvent(String text, String url) 
    {
        this.text = text;
    }
}
