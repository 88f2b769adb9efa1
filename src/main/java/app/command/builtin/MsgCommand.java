/*
 * Handles /msg by sending the text to the named target through the client's sendPrivmsg. If the
 * session already has a chat target of that name, it also appends a local "<nick> text" line there
 * and posts a ChatTargetEvent for it. For an unknown target, the message is still sent, but
 * nothing is echoed locally.
 */
package app.command.builtin;

import com.pellaza.lib.irc.IRCService;

import app.command.Command;
import app.error.IrcException;
import app.ignore.IrcSession;
import app.message.Message;
import chat.target.ChatTarget;

import app.event.ChatTargetEvent;
import org.greenrobot.eventbus.EventBus;

import org.wonderchat1.R;

public class MsgCommand extends Command {
    @Override
    public void execute(String[] args, IrcSession session, ChatTarget currentTarget, IRCService service) throws IrcException {
        // Usage: /msg target text
        if (args.length <= 2) {
            // A target and at least one word of text are required, so "/msg bob" splits to length
            // 2 and fails here before anything is sent.
            throw new IrcException(service.getString(R.string.invalid_number_of_params));
        }

        String target = args[1];
        String text = joinArgs(args, 2);

        service.getClient().sendPrivmsg(target, text);

        // Update the local view of the conversation with the target
        ChatTarget telem = session.targetRegistry.getByName(target);
        // getByName can come back empty for a name the session is not tracking, and this check
        // skips the echo in that case.
        if (telem != null) {
            String line = new StringBuilder("<").
                    append(service.getClient().nick).
                    append("> ").
                    append(text).
                    toString();
            telem.addLine(new Message(line, null));
            EventBus.getDefault().post(new ChatTargetEvent(telem));
        }
    }

    @Override
    public String getUsage() {
        return "/msg <target> <message>";
    }
}
