package app.command.builtin;

import com.pellaza.lib.irc.IRCService;

import app.command.Command;
import app.error.IrcException;
import app.event.ChatTargetEvent;
import app.ignore.IrcSession;
import app.message.Message;
import chat.target.ChatTarget;
import chat.target.ServerTarget;
import app.irc.IrcClient;

import org.greenrobot.eventbus.EventBus;

import org.wonderchat1.R;

public class MeCommand extends Command {

    @Override
    public void execute(String[] args, IrcSession session, ChatTarget currentTarget, IRCService service) throws IrcException {
        if (currentTarget instanceof ServerTarget) {
            throw new IrcException(service.getString(R.string.only_usable_from_channel_or_query));
        }
        if (args.length <= 1) {
            throw new IrcException(service.getString(R.string.text_missing));
        }
        String msg = joinArgs(args, 1);
        Message message = new Message(service.getClient().nick + " " + msg, null);
        session.targetRegistry.getByName(currentTarget.key).addLine(message);
        EventBus.getDefault().post(new ChatTargetEvent(currentTarget));
        IrcClient client = service.getClient();
        String target = currentTarget.key;
        // CTCP ACTION is wrapped in \u0001 delimiters inside a PRIVMSG
        String action = "ACTION " + msg;
        client.connection.sendLine("PRIVMSG " + target + " :\u0001" + action + "\u0001");
    }

    @Override
    public String getUsage() {
        return "/me <text>";
    }
}
