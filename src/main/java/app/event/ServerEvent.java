package app.event;

/**
 * Event holding a server string in server. Its nested NamedServerEvent also takes a name, but it
 * passes only the ip to this constructor.
 */
public class ServerEvent 
{
    public final String server;
    
    public static class NamedServerEvent extends ServerEvent 
    {
        public NamedServerEvent(String name, String ip) {
            super(ip);
        }
    }
    
    public ServerEvent(String ip) {
        this.server = ip;
    }
}
