/*
 * A profile field whose integer value indexes the relationship_status string array in the app
 * resources. refreshLabel turns that index into a display label, or null when it is out of range,
 * and sameValue treats two fields as equal when both value and visibility match.
 */
package app.profile.model;

import android.content.res.Resources;

import com.pellaza.lib.wonderchatApp;

import org.wonderchat1.R;

public class RelationshipField extends ProfileField<Integer> {

    public String label;

    public RelationshipField(Integer value, boolean visible) {
        super("relationship", value, visible);
    }

    @Override
    public void refreshLabel() {
        Resources res = wonderchatApp.getContext().getResources();
        String[] labels = res.getStringArray(R.array.relationship_status);
        // Guards the array lookup: with a four-entry array, values 0 to 3 pick a label, while -1,
        // which UserProfile uses for an absent relationship, leaves label null.
        if (value < 0 || value >= labels.length) {
            label = null;
        } else {
            label = labels[value];
        }
    }

    @Override
    public boolean sameValue(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof RelationshipField)) return false;

        RelationshipField field = (RelationshipField) obj;

        return (visible == field.visible && value.equals(field.value));
    }

    public RelationshipField(RelationshipField field) {
        super(field);

        // Copied rather than recomputed because the base copy constructor does not run
        // refreshLabel.
        label = field.label;
    }
}
