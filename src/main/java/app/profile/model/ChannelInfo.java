package app.profile.model;

import org.json.JSONObject;

public class ChannelInfo {
    public final String channel;
    public final String level;

    /**
     * Both fields come from the "channel" and "level" keys through UserProfile.readString.
     */
    public ChannelInfo(JSONObject other) {
        this.channel = UserProfile.readString("channel", other);
        this.level = UserProfile.readString("level", other);
    }
}
