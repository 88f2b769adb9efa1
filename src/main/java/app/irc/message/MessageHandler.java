package app.irc.message;

import app.irc.IrcMessage;
import app.message.Message;

/**
 * Handlers are told apart by name, which comes from the command argument.
 */
public abstract class MessageHandler<V>
{
	public final String name;
	public final String value;

	/**
	 * The last argument is the tag's value; it is stored as value and, as before, as name.
	 */
	public MessageHandler(String tag, String c, String command)
	{
		this.name = command;
		this.value = command;
	}

	public Message.LabelledMessage buildRequest(IrcMessage ircMessage)
	{
		return null;
	}

	abstract public void dispatch(Message message);
}
