package app.profile.model;

import java.time.ZonedDateTime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Información del nick registrado
 */
public class NickInfo {
    /** Nick registrado */
    public final String nick;
    /** Vhost del nick */
    public final String vhost;
    /** Fecha de la ultima vez que el usuario se conecto */
    public final ZonedDateTime lastSeen;
    /** Fecha con la que se registro el usuario */
    public final ZonedDateTime timeRegistered;

    /**
     * Keys are snake_case: last_seen and time_registered feed lastSeen and timeRegistered through
     * UserProfile.readDateTime.
     */
    public NickInfo(JSONObject other) {
        this.nick = UserProfile.readString("nick", other);
        this.vhost = UserProfile.readString("vhost", other);
        this.lastSeen = UserProfile.readDateTime("last_seen", other);
        this.timeRegistered = UserProfile.readDateTime("time_registered", other);
    }

    /** The JSON object that the constructor reads back; the dates go as epoch seconds. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nick", nick);
            json.put("vhost", vhost);
            if (lastSeen != null) json.put("last_seen", lastSeen.toEpochSecond());
            if (timeRegistered != null) json.put("time_registered", timeRegistered.toEpochSecond());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
