/*
 * String profile field for gender whose display label comes from refreshLabel. "male" and
 * "female", in any case, map to the first and second entries of R.array.gender, and other values
 * are shown as they are.
 */
package app.profile.model;

import android.content.Context;

import com.pellaza.lib.wonderchatApp;

import org.wonderchat1.R;

public class GenderField extends ProfileField<String> {
    public String genderName;

    public GenderField(String gender, boolean visibility) {
        super("gender", gender, visibility);
    }

    @Override
    public void refreshLabel() {
        final Context ctx = wonderchatApp.getContext();
        final String[] genders = ctx.getResources().getStringArray(R.array.gender);

        // Generar etiqueta visual del genero
        if (value.equalsIgnoreCase("male"))
            genderName = genders[0];
        else if (value.equalsIgnoreCase("female"))
            genderName = genders[1];
        else
            genderName = value;
    }

    @Override
    public boolean sameValue(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof GenderField))
            return false;
        final GenderField other = (GenderField) o;
        // Compares labels rather than raw values, so "male" and "MALE" compare equal once both
        // labels have been refreshed.
        return (this.visible == other.visible &&
            this.genderName.equals(other.genderName));
    }

    public GenderField(GenderField other) {
        super(other);
        this.genderName = other.genderName;
    }
}
