package app.irc.message;

import androidx.collection.SimpleArrayMap;

import com.pellaza.lib.model.message.tags.AccountIdTag;
import com.pellaza.lib.model.message.tags.AccountTag;
import com.pellaza.lib.model.message.tags.BotTag;
import com.pellaza.lib.model.message.tags.DisplayName;
import com.pellaza.lib.model.message.tags.ImageTag;
import com.pellaza.lib.model.message.tags.MessageId;
import com.pellaza.lib.model.message.tags.ServerTime;
import com.pellaza.lib.model.message.tags.ServiceTag;

public class MessageTagRegistry
{
	public static volatile MessageTagRegistry instance;
	/**
	 * Keys are tag names as they appear on a message; values are the classes registered for them.
	 */
	public final SimpleArrayMap<String, Class<? extends MessageHandler>> tagClasses = new SimpleArrayMap<>();


	@SuppressWarnings("unchecked")
	public static MessageTagRegistry getInstance()
	{
		// Built on first call; the second null check keeps two threads that both passed the first
		// from each creating a registry.
		if (null == instance)
		{
			synchronized (MessageTagRegistry.class)
			{
				if (null == instance)
				{
					MessageTagRegistry registry = new MessageTagRegistry();
					registry.tagClasses.put("com.pellaza/aid", AccountIdTag.class);
					registry.tagClasses.put("account", AccountTag.class);
					registry.tagClasses.put("inspircd.org/bot", BotTag.class);
					registry.tagClasses.put("com.pellaza/display", DisplayName.class);
					registry.tagClasses.put("+image", ImageTag.class);
					registry.tagClasses.put("msgid", MessageId.class);
					registry.tagClasses.put("time", ServerTime.class);
					registry.tagClasses.put("inspircd.org/service", ServiceTag.class);
					instance = registry;
				}
			}
		}
		return instance;
	}

	/**
	 * Unescapes a message tag's value.
	 *
	 * @param input The value of the tag
	 * @return The value with escape sequences resolved.
	 */
	public static String unescapeTagValue(final String input)
	{
		// The result is never longer than the input, so its length is enough capacity.
		final StringBuilder outbound = new StringBuilder(input.length());

		int sequenceStart = 0;
		int sequenceIndex = 0;

		while (true)
		{
			// Find the next escape character
			while (sequenceIndex < input.length() && input.charAt(sequenceIndex) != '\\')
			{
				sequenceIndex++;
			}

			// No further escape sequence - append the rest and return
			final int escapeStart = sequenceIndex + 1;
			// A backslash as the last character is dropped, since only the text before it is
			// appended.
			if (escapeStart >= input.length())
			{
				return outbound.append(input.subSequence(sequenceStart, sequenceIndex)).toString();
			}

			// Map the escaped character to its replacement
			char replacement = 0;
			switch (input.charAt(escapeStart))
			{
				case '\\':
					replacement = '\\';
					break;
				case ':':
					replacement = ';';
					break;
				case 's':
					replacement = ' ';
					break;
				case 'r':
					replacement = '\r';
					break;
				case 'n':
					replacement = '\n';
					break;
			}

			// An unknown escape such as \x is left as is, backslash included, because
			// sequenceStart does not move.
			if (0 != replacement)
			{
				// Escape sequence to be replaced
				outbound.append(input.subSequence(sequenceStart, sequenceIndex)).append(replacement);

				// Skip both characters of the sequence just replaced.
				sequenceStart = sequenceIndex + 2;
				sequenceIndex = sequenceStart;
			}
			else
			{
				sequenceIndex += 2;
			}

			// If the current position is at the end, append what is left and return
			if (sequenceIndex >= input.length())
			{
				return outbound.append(input.subSequence(sequenceStart, sequenceIndex)).toString();
			}
		}
	}
}
