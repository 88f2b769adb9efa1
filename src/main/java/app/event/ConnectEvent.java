package app.event;

public class ConnectEvent
{
    public final String host;
    
    public ConnectEvent(String host, String port, boolean ssl) {
        this.host = host;
    } 
}
