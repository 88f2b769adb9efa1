/*
 * Base for slash commands, where each subclass acts on the split input (args[0] is the command
 * word) and reports bad input by throwing IrcException.
 */
package app.command;

import com.pellaza.lib.irc.IRCService;

import app.error.IrcException;
import app.ignore.IrcSession;
import chat.target.ChatTarget;

public abstract class Command {
    public abstract void execute(String[] args,
                                 IrcSession session,
                                 ChatTarget currentTarget,
                                 IRCService service) throws IrcException;
    public abstract String getUsage();
    
    public static String joinArgs(String[] args, int start) {
        StringBuffer sb = new StringBuffer();
        for (int i = start; i < args.length; i++) {
            sb.append(args[i]).append(" ");
        }
        // Joins args[start..] with single spaces and trims the trailing one, so
        // {"msg","bob","hi","there"} with start 2 gives "hi there", and a start at or past the end
        // gives an empty string.
        return sb.toString().trim();
    }
}
