/*
 * String profile field holding a country code. refreshLabel turns the code into a display name by
 * scanning the available locales, and sameValue compares the code and visibility, never the name.
 */
package app.profile.model;

import java.util.Locale;

public class CountryField extends ProfileField<String> {
    public String countryName;

    /**
     * This constructor leaves countryName null until refreshLabel runs.
     */
    public CountryField(String country, boolean visibility) {
        super("country", country, visibility);
    }

    @Override
    public void refreshLabel() {
        String name = null;
        // Obtener información de paises
        final Locale[] allLocales = Locale.getAvailableLocales();
        // Asignar nombre de país conociendo el codigo iso
        for (final Locale locale : allLocales) {
            // The first locale whose country matches, ignoring case, supplies the name, displayed
            // in the default locale. With no match countryName becomes null.
            if (locale.getCountry().equalsIgnoreCase(value)) {
                name = locale.getDisplayCountry();
                break;
            }
        }
        countryName = name;
    }

    @Override
    public boolean sameValue(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CountryField))
            return false;
        final CountryField other = (CountryField) o;
        return (this.visible == other.visible &&
            this.value.equals(other.value));
    }

    public CountryField(CountryField other) {
        super(other);
        this.countryName = other.countryName;
    }

    public CountryField(String country, String countryName, boolean visible) {
        super("country", country, visible);
        this.countryName = countryName;
    }
}
