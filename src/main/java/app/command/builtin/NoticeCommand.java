/*
 * Handles /notice by echoing the text into whichever target is currently open, as a ServerMessage
 * formatted ">nick< text". It then posts a ChatTargetEvent for that target and writes the raw
 * NOTICE line on the client's connection.
 */
package app.command.builtin;

import com.pellaza.lib.irc.IRCService;

import app.command.Command;
import app.error.IrcException;
import app.event.ChatTargetEvent;
import app.ignore.IrcSession;
import app.message.Message;
import chat.target.ChatTarget;
import app.irc.IrcClient;

import org.greenrobot.eventbus.EventBus;

import org.wonderchat1.R;

public class NoticeCommand extends Command {
    @Override
    public void execute(String[] args, IrcSession session, ChatTarget currentTarget, IRCService service) throws IrcException {
        // A nickname plus at least one word of text are required, so "/notice bob" fails.
        if (args.length <= 2) {
            throw new IrcException(service.getString(R.string.invalid_number_of_params));
        }
        String text = joinArgs(args, 2);
        // For "/notice bob hello there", the local line is ">bob< hello there" and the line sent
        // is "NOTICE bob :hello there".
        String chatLine = new StringBuilder(">").
                append(args[1]).
                append("< ").
                append(text).
                toString();
        currentTarget.addLine(new Message.ServerMessage(chatLine, null));
        EventBus.getDefault().post(new ChatTargetEvent(currentTarget));
        IrcClient client = service.getClient();
        client.connection.sendLine("NOTICE " + args[1] + " :" + text);
    }

    @Override
    public String getUsage() {
        return "/notice <nickname> <message>";
    }
}
