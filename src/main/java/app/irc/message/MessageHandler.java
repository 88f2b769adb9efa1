package app.irc.message;

import app.irc.IrcMessage;
import app.message.Message;

/**
 * Handlers are told apart by name, which comes from the command argument.
 */
public abstract class MessageHandler<V>
{
	public final String name;

	/**
	 * Only command is stored, as name; tag and c are not kept.
	 */
	public MessageHandler(String tag, String c, String command)
	{
		this.name = command;
	}

	public Message.LabelledMessage buildRequest(IrcMessage ircMessage)
	{
		return null;
	}

	abstract public void dispatch(Message message);
}
