/*
 * NickServTarget event that stores its one constructor argument in nick.
 */
package app.event;

public class NickServEvent extends NickServTarget
{
    public final String nick;
    
    public NickServEvent(String password) {
        this.nick = password;
    }
    
}
