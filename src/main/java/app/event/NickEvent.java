package app.event;

public class NickEvent
{ 
    public final String nick;       
    
    public NickEvent(String nick) {
        this.nick = nick;
    }
}
