/*
 * An immutable event that pairs a channel name with its topic text as received.
 */
package app.chat.core.event;

/** Posted when a channel's topic is received or changed. */
public class TopicEvent {
    public final String channel;
    public final String topic;

    public TopicEvent(String channel, String topic) {
        this.channel = channel;
        this.topic = topic;
    }
}
