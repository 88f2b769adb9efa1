/*
 * Lets the user pick a country from a spinner built from the device's available locales and
 * returns its country code and display name. loadFromIntent stores a non-empty code in the
 * argument bundle. onViewCreated reads it as the baseline, prefers a code from saved state, and
 * places the spinner on the matching display name. The spinner listener updates countryIso and
 * countryDisplay together, saveToIntent sends both, and isVisibilityChanged compares the code with
 * the baseline.
 */
package app.profile.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.wonderchat1.R;

public class CountryEditorFragment extends ProfileDetailFragment {
    public String countryDisplay;
    public String initialCountryIso;
    public String countryIso;

    /**
     * Holds the locale chosen for one display name; the name argument is not stored.
     */
    public static class CountryOption {
        public Locale locale;
        public CountryOption(Locale locale, String locale_name) {
            this.locale = locale;
        }
    }

    @Override
    public void loadFromIntent(Intent data) {
        super.loadFromIntent(data);
        // A null intent stops after the parent call, and a null or empty code is skipped, so the
        // bundle keeps its earlier value.
        if (null == data)
            return;

        final String countryIso = data.getStringExtra("profile.country.iso");
        if (null != countryIso && !countryIso.isEmpty()) {
            getArgumentBundle().putString("profile.country.iso", countryIso);
        }
    }

    @Override
    public void saveToIntent(Intent data) {
        if (hasVisibilityGroup) {
            data.putExtra("detail.visibility", visibilityPublic);
        }

        data.putExtra("profile.country.iso", countryIso);
        data.putExtra("profile.country.display", countryDisplay);
    }

    /**
     * Null-aware comparison of the code with the baseline using equals, so codes differing only in
     * case, such as "de" and "DE", count as a change.
     */
    @Override
    public boolean isVisibilityChanged() {
        if (super.isVisibilityChanged()) {
            return true;
        }

        if (null == initialCountryIso && null == countryIso) {
            return false;
        } else if (null == initialCountryIso || null == countryIso) {
            return true;
        } else {
            return !countryIso.equals(initialCountryIso);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        final Bundle arguments = getArgumentBundle();
        this.initialCountryIso = arguments.getString("profile.country.iso", null);
        // A missing saved code falls back to the baseline just below.
        this.countryIso = (null != savedInstanceState) ?
                savedInstanceState.getString("profile.country.iso", null) :
                this.initialCountryIso;
        if (null == this.countryIso) {
            this.countryIso = this.initialCountryIso;
        }
        final String defaultCountry = Locale.getDefault().getDisplayCountry();
        String selectedCountry = null;
        final Locale[] languages = Locale.getAvailableLocales();
        final Map<String, CountryOption> countryMap = new HashMap<>();
        // Each display name maps to the first locale that yields it, so several locales for one
        // country collapse into one entry; locales with a blank country name, such as
        // language-only ones, are skipped.
        for (Locale locale: languages) {
            final String locale_name = locale.getDisplayCountry().trim();
            if (!locale_name.isEmpty() && !countryMap.containsKey(locale_name)) {
                countryMap.put(locale_name, new CountryOption(locale, locale_name));
            }
            // The preselected name comes from the first locale whose country code matches the
            // working code ignoring case.
            if (null == selectedCountry &&
                    this.countryIso != null &&
                    locale.getCountry().equalsIgnoreCase(this.countryIso))
            {
                selectedCountry = locale.getDisplayCountry();
            }
        }

        final String countries[] = countryMap.keySet().toArray(new String[0]);
        int selectedPosition = 0;
        // Natural String order sorts by char value, which is case-sensitive and places accented
        // initials after plain ones.
        Arrays.sort(countries);
        // With no matching locale, the device's own country name is preselected instead.
        if (null == selectedCountry) {
            selectedCountry = defaultCountry;
        }

        // Position stays 0, the first sorted name, when the preselected name is not in the list,
        // for example an empty name from a default locale with no country.
        for (int index = 0; index < countries.length; index++) {
            final String country = countries[index];
            if (country.equalsIgnoreCase(selectedCountry)) {
                selectedPosition = index;
                break;
            }
        }

        // Starts as the preselected name, which may be the device fallback rather than a name
        // matching countryIso.
        this.countryDisplay = selectedCountry;
        final AppCompatSpinner countrySelect = v.findViewById(R.id.countries);
        final ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySelect.setAdapter(countryAdapter);
        countrySelect.setSelection(selectedPosition);

        countrySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions past the array and names with no map entry, so both
                // fields are only ever updated as a pair.
                if (position >= countries.length)
                    return;

                final String countryName = countries[position];
                final CountryOption option = countryMap.get(countryName);
                if (null == option)
                    return;

                CountryEditorFragment.this.countryIso = option.locale.getCountry();
                CountryEditorFragment.this.countryDisplay = countryName;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    @Override
    public int getDescriptionRes() {
        return R.string.profile_editor_detail_country_description;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_editor_detail_country;
    }
}
