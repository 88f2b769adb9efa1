/*
 * LocalDate profile field with four visibility levels, where the inherited visible flag is true
 * for every level except NONE. toJson writes the date as text, such as "Day: 9, Month: 3, Year:
 * 2001" for 2001-03-09, together with the visibility label. fromJson parses that text back into a
 * new field and returns null when anything in it fails.
 */
package app.profile.model;

import java.time.LocalDate;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdateField extends ProfileField<LocalDate> {
    public LocalDate           birthdate;
    public BirthdateVisibility visibility;

    public enum BirthdateVisibility {
        NONE     (0, "NONE"),
        ALL      (1, "ALL"),
        YEAR     (2, "YEAR"),
        /**
         * The label "MONTH_DAY" is what toJson writes and fromString matches, not the constant's
         * name.
         */
        DAY_MONTH(3, "MONTH_DAY");

        final public int value;
        final public String label;

        BirthdateVisibility(int value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * Matching ignores case, and any unrecognised string, including "NONE", yields NONE.
         */
        public static BirthdateVisibility fromString(String value) {
            if (value.equalsIgnoreCase("ALL"))
                return BirthdateVisibility.ALL;
            else if (value.equalsIgnoreCase("YEAR"))
                return BirthdateVisibility.YEAR;
            else if (value.equalsIgnoreCase("MONTH_DAY"))
                return BirthdateVisibility.DAY_MONTH;
            return BirthdateVisibility.NONE;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public BirthdateField(LocalDate birthdate, BirthdateVisibility visibility) {
        super("birthdate", birthdate, (visibility != BirthdateVisibility.NONE));
        // Reads back the value the superclass constructor stored, so birthdate and value start out
        // the same.
        this.birthdate = value;
        this.visibility = visibility;
    }

    @Override
    public void refreshLabel() {
        // Esta vacío
    }

    public boolean isVisible() {
        return (visibility != BirthdateVisibility.NONE);
    }

    /**
     * Mutates this field in place and returns it, keeping visible consistent with the new level.
     */
    public BirthdateField withVisibility(BirthdateVisibility visibility) {
        this.visible = (visibility != BirthdateVisibility.NONE);
        this.visibility = visibility;
        return this;
    }

    /**
     * A visible date keeps its visibility, or shows to all when it had none.
     */
    @Override
    public void update(LocalDate value, boolean visible) {
        super.update(value, visible);
        this.birthdate = value;
        this.visibility = !visible ? BirthdateVisibility.NONE
                : (visibility == BirthdateVisibility.NONE ? BirthdateVisibility.ALL : visibility);
    }

    @Override
    public boolean sameValue(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BirthdateField))
            return false;
        final BirthdateField other = (BirthdateField) o;
        // visible is not compared separately because it follows from visibility.
        return this.birthdate.equals(other.birthdate) && this.visibility == other.visibility;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("name", "birthdate");
            json.put("value", String.format(Locale.getDefault(), "Day: %d, Month: %d, Year: %d",
                birthdate.getDayOfMonth(), birthdate.getMonthValue(), birthdate.getYear()));
            json.put("visibility", this.visibility.label);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static BirthdateField fromJson(String input) {
        try {
            // Parsing splits on commas and takes the digits after ": " in each part. For "Day: 9,
            // Month: 3, Year: 2001", parts[1] is " Month: 3" and the substring from indexOf(": ")
            // + 2 is "3".
            JSONObject json = new JSONObject(input);

            // Leer valor del campo
            final String value = json.getString("value");
            // Leer visibilidad del cumpleaños
            final String visibility = json.getString("visibility");

            // Leer partes de la fecha
            String[] parts = value.split(",");
            // Leer dia de la fecha
            final int day = Integer.parseInt(parts[0].substring(parts[0].indexOf(": ") + 2));
            // Leer mes de la fecha
            final int month = Integer.parseInt(parts[1].substring(parts[1].indexOf(": ") + 2));
            // Leer año de la fecha
            final int year = Integer.parseInt(parts[2].substring(parts[2].indexOf(": ") + 2));

            // Leer visibilidad de la fecha
            BirthdateVisibility visible = BirthdateVisibility.fromString(visibility);
            // Leer fecha
            LocalDate date = LocalDate.of(year, month, day);

            return new BirthdateField(date, visible);
        }
        catch (Exception ex) {
            // Malformed JSON, a missing key, a non-numeric part, too few parts or an impossible
            // date such as day 30 of month 2 all end here as null.
            return null;
        }
    }

    public BirthdateField(BirthdateField other) {
        super(other);
        // Copies the date and visibility level, which the superclass copy does not cover.
        this.birthdate = other.birthdate;
        this.visibility = other.visibility;
    }
}
