package chat.target;

import app.message.Message;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * messages holds newest first; history holds oldest first and is capped at historyLimit.
 */
public abstract class ChatTarget {
	public static final AtomicInteger idCounter = new AtomicInteger(0);

	/**
	 * Unique per process, taken from a shared atomic counter, so ids are never reused.
	 */
	public final int targetId = ChatTarget.idCounter.getAndIncrement();
	public String key;

	public int state = 1;

	public String displayName;

	public int unreadCount = 0;

	public int historyLimit = 30;
	
	/**
	 * List of Message
	 */
	public final LinkedList<Message> messages = new LinkedList<Message>();

    /**
     * List of Message
     */
    public final LinkedList<Message> history = new LinkedList<Message>();

	public ChatTarget(String displayName) {
		this.displayName = displayName;
		this.key = displayName.toLowerCase();
	}

	/**
	 * With the limit of 30, the 31st line drops the oldest history entry; messages is never
	 * trimmed.
	 */
	public void addLine(Message message) {
		this.messages.add(0, message);
		this.history.add(message);
		if (this.history.size() > historyLimit) {
			this.history.remove(0);
		}
	}

	public void incrementUnread() {
        unreadCount++;
    }

	public String getDisplayName() {
		return this.displayName;
	}

    public void setHistoryLimit(int limit) {
        // Limits of zero or less are ignored. With 40 entries and limit 30, the oldest 10 go.
        if (limit <= 0) return;

        historyLimit = limit;

        // When the history is longer than the limit, the oldest lines go
        if (history.size() > limit) {
            history.subList(0, history.size() - limit).clear();
        }
    }

	/**
	 * From 2 only 1 is accepted, from 4 only 2, and 5 only from 1; anything else is silently
	 * ignored.
	 */
	public void setState(int state) {
		if (this.state == 2 && state != 1)
			return;
		else if (this.state == 4 && state != 2)
			return;
		else if (this.state != 1 && state == 5)
			return;

		this.state = state;
	}
}
