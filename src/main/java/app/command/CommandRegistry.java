/*
 * Maps the command words me, notice and msg to one Command object each, all created in the
 * constructor, and callers read the public map directly.
 */
package app.command;

import app.command.builtin.MeCommand;
import app.command.builtin.MsgCommand;
import app.command.builtin.NoticeCommand;

import java.util.HashMap;

public class CommandRegistry 
{
    public static CommandRegistry instance;
    public final HashMap<String, Command> commands;
    
    public CommandRegistry() {
        commands = new HashMap<>();
        commands.put("me", new MeCommand());
        commands.put("notice", new NoticeCommand());
        commands.put("msg", new MsgCommand());
    }

}
