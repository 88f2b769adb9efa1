/*
 * Binder that exposes the IRCService instance to code that binds to it.
 */
package app.irc;

import android.os.Binder;

import com.pellaza.lib.irc.IRCService;

public class ServiceBinder extends Binder
{
    public final IRCService service;
    
    public ServiceBinder(final IRCService service) {
        this.service = service;
    }
}
