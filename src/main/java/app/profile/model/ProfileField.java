/*
 * Holds one named profile value of any type together with a visibility flag, and serializes it to
 * a JSON object under the keys name, value and visibility. Subclasses supply refreshLabel, which
 * the main constructor and update re-run after each value change, and sameValue, which decides
 * what counts as an equal field.
 */
package app.profile.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileField<T> {

    public String name;
    public T value;
    public boolean visible;

    public ProfileField(String name, T value, boolean visible) {
        this.name = name;
        this.value = value;
        this.visible = visible;
        refreshLabel();
    }

    public abstract void refreshLabel();

    /**
     * Copies the three fields without calling refreshLabel, so a subclass copy constructor must
     * carry over any label it derives.
     */
    public ProfileField(ProfileField<T> field) {
        name = field.name;
        value = field.value;
        visible = field.visible;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("value", value);
            object.put("visibility", visible);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void update(T value, boolean visible) {
        this.value = value;
        this.visible = visible;
        refreshLabel();
    }

    public abstract boolean sameValue(Object obj);
}
