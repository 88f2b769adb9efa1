package app.profile.model;

import org.json.JSONException;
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

    /** The JSON object that the constructor reads back. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
