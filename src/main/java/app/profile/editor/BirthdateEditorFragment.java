/*
 * Edits a profile birthdate, how much of it is public, and whether age is shown, as one detail
 * page of the profile editor. Values come in through loadFromIntent into the argument bundle.
 * onViewCreated reads them back as a fixed baseline plus a working copy, or takes the working copy
 * from saved state, and saveToIntent sends them out as JSON and extras. The birthdate object is
 * shared state: the date picker listener reads it, and applyVisibility writes the radio choice
 * into it. saveToIntent and isVisibilityChanged each call applyVisibility before reading
 * birthdate, and onDetailHide moves the stored visibility back onto the radio group.
 */
package app.profile.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.profile.model.BirthdateField;
import app.profile.model.UserProfile;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.wonderchat1.R;

public class BirthdateEditorFragment extends ProfileDetailFragment {
    /**
     * Baseline parsed from the argument bundle; isVisibilityChanged compares the working copy
     * against it and nothing here changes it after onViewCreated.
     */
    public BirthdateField initialBirthdate;
    /**
     * Working copy that the picker opens on and that applyVisibility updates; null means no
     * birthdate has been set.
     */
    public BirthdateField birthdate;
    /**
     * Baseline for the show-age checkbox; showAge starts equal to it unless saved state supplies
     * another value.
     */
    public boolean initialShowAge;
    public boolean showAge;
    public TextView dateView;
    public RadioGroup visibilityGroup;

    /**
     * Builds and shows a fresh picker on each click; only its positive button gets a listener, so
     * cancelling the picker runs no code from this class.
     */
    public class DatePickerListener implements View.OnClickListener {
        public final BirthdateEditorFragment fragment = BirthdateEditorFragment.this;

        @Override
        public void onClick(View v) {
            // Current instant viewed in the device zone, so the year subtractions below step back
            // by local calendar years.
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault());
            /* usar 100 años como mínimo */
            long minSelectableDate = now.minusYears(100).toInstant().toEpochMilli();
            /* no permitimos ir más allá del día de hoy */
            long maxSelectableDate = now.toInstant().toEpochMilli();
            /* y usar +18 años como valor sugerido */
            long selectedDate = (null != birthdate && null != birthdate.birthdate) ?
                    birthdate.birthdate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() :
                    now.minusYears(18).toInstant().toEpochMilli();

            // acomodar el rango si el valor inicial excede los límites
            if (selectedDate < minSelectableDate) minSelectableDate = selectedDate;
            // Example: a stored birthdate 101 years back moves minSelectableDate down to that day,
            // so the picker can still open on it; a stored date after today lifts the end the same
            // way.
            if (selectedDate > maxSelectableDate) maxSelectableDate = selectedDate;

            // All three values are epoch milliseconds. A stored date is taken at UTC midnight,
            // the picker's own day boundary.
            final CalendarConstraints constraints = new CalendarConstraints.Builder()
                    .setStart(minSelectableDate).setEnd(maxSelectableDate).setOpenAt(selectedDate).build();

            // Selection and openAt carry the same millisecond value, so the calendar opens on the
            // page that holds the highlighted day.
            final MaterialDatePicker<Long> dateSelector = MaterialDatePicker.Builder.datePicker()
                    .setSelection(selectedDate).setCalendarConstraints(constraints)
                    .setTitleText(R.string.dlg_datepicker_bd_title).setInputMode(MaterialDatePicker.INPUT_MODE_TEXT).build();
            dateSelector.addOnPositiveButtonClickListener(new DateSetListener(this));
            dateSelector.show(BirthdateEditorFragment.this.getParentFragmentManager(), "profile.birthday");
        }
    }

    @Override
    public void loadFromIntent(Intent data) {
        // After the parent call, each birthday extra is copied into the argument bundle only when
        // present, so an absent extra keeps the bundle's earlier value; a null intent copies
        // nothing.
        super.loadFromIntent(data);
        if (null == data)
            return;

        if (data.hasExtra("profile.birthday")) {
            getArgumentBundle().putString("profile.birthday",
                    data.getStringExtra("profile.birthday"));
        }
        if (data.hasExtra("profile.birthday.visibility")) {
            getArgumentBundle().putInt("profile.birthday.visibility",
                    data.getIntExtra("profile.birthday.visibility", 0));
        }
        if (data.hasExtra("profile.age.visible")) {
            getArgumentBundle().putBoolean("profile.age.visible",
                    data.getBooleanExtra("profile.age.visible", false));
        }
    }

    @Override
    public void saveToIntent(Intent data) {
        if (hasVisibilityGroup) {
            data.putExtra("detail.visibility", visibilityPublic);
        }
        // Must run before the JSON is built: it writes the checked radio option, or NONE when the
        // detail is not public, into birthdate, and both the JSON and the visibility extra are
        // read from that object.
        applyVisibility();
        // With no birthdate the extra is still written, holding null.
        data.putExtra("profile.birthday", (null != birthdate) ? birthdate.toJson().toString() : null);
        // The numeric visibility extra is sent only when the detail is public and a birthdate
        // exists.
        if (visibilityPublic && null != birthdate) {
            data.putExtra("profile.birthday.visibility", birthdate.visibility.value);
        }
        data.putExtra("profile.age.visible", showAge);
    }

    /**
     * Reports a change when the parent does, when the show-age toggle differs, or when exactly one
     * birthdate is null; with both present it compares them after the radio choice is applied.
     */
    @Override
    public boolean isVisibilityChanged() {
        if (super.isVisibilityChanged()) {
            return true;
        }

        if (showAge != initialShowAge) {
            return true;
        }

        if (null == birthdate && null == initialBirthdate) {
            return false;
        } else if (null == birthdate || null == initialBirthdate) {
            return true;
        } else {
            // Updates birthdate from the current radio state first, so the comparison sees the
            // button the user has checked now.
            applyVisibility();
            return !birthdate.sameValue(initialBirthdate);
        }
    }

    /**
     * With the detail public, moves the birthdate's visibility onto the radio group; with no
     * birthdate, or a visibility with no case here such as NONE, the all option stays the target.
     */
    @Override
    public void onDetailHide() {
        if (visibilityPublic) {
            int targetId = R.id.visibility_birth_date_all;
            if (null != birthdate) {
                switch (birthdate.visibility) {
                    case YEAR:
                        targetId = R.id.visibility_birth_date_year;
                        break;
                    case ALL:
                        targetId = R.id.visibility_birth_date_all;
                        break;
                    case DAY_MONTH:
                        targetId = R.id.visibility_birth_date_month_day;
                        break;
                }
            }
            if (targetId != -1) {
                visibilityGroup.check(targetId);
            }
        }
    }

    /**
     * Pushes page state into birthdate: NONE when not public, otherwise the checked radio option;
     * a null birthdate, or a null radio group while public, leaves it untouched.
     */
    public final void applyVisibility() {
        if (null != birthdate) {
            if (!visibilityPublic) {
                birthdate.withVisibility(BirthdateField.BirthdateVisibility.NONE);
            } else if (null != visibilityGroup) {
                applyVisibilityId(visibilityGroup.getCheckedRadioButtonId());
            }
        }
    }

    /**
     * Any id other than the three options, including -1 when no button is checked, leaves the
     * birthdate's visibility as it was.
     */
    public final void applyVisibilityId(int checkedId) {
        if (null == birthdate)
            return;

        if (checkedId == R.id.visibility_birth_date_all) {
            birthdate.withVisibility(BirthdateField.BirthdateVisibility.ALL);
        } else if (checkedId == R.id.visibility_birth_date_year) {
            birthdate.withVisibility(BirthdateField.BirthdateVisibility.YEAR);
        } else if (checkedId == R.id.visibility_birth_date_month_day) {
            birthdate.withVisibility(BirthdateField.BirthdateVisibility.DAY_MONTH);
        }
    }

    /**
     * Stores the working values under the same keys onViewCreated reads from saved state, so a
     * recreated page resumes the edit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (hasVisibilityGroup) {
            outState.putBoolean("detail.visibility", visibilityPublic);
        }
        outState.putString("profile.birthday", (null != birthdate) ? birthdate.toJson().toString() : null);
        outState.putBoolean("profile.age.visible", showAge);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        final Bundle arguments = getArgumentBundle();
        final String initialBirthdateValue = arguments.getString("profile.birthday");
        // An empty string is treated like a missing value and gives no baseline.
        this.initialBirthdate = (null != initialBirthdateValue && !initialBirthdateValue.isEmpty()) ?
                BirthdateField.fromJson(initialBirthdateValue) :
                null;
        this.initialShowAge = arguments.getBoolean("profile.age.visible", false);
        // Saved state replaces only the working values; the baseline always comes from the
        // arguments, so a restored page still compares against what was loaded.
        if (null != savedInstanceState) {
            final String birthdateValue = savedInstanceState.getString("profile.birthday");
            this.birthdate = (null != birthdateValue && !birthdateValue.isEmpty()) ?
                    BirthdateField.fromJson(birthdateValue) :
                    null;
            this.showAge = savedInstanceState.getBoolean("profile.age.visible", false);
        } else {
            // Without saved state, birthdate is a copy of initialBirthdate, so the radio choice
            // written into it leaves the baseline as it was.
            this.birthdate = (null != initialBirthdate) ? BirthdateField.fromJson(initialBirthdateValue) : null;
            this.showAge = this.initialShowAge;
        }

        this.dateView = v.findViewById(R.id.date_picker_date);
        final CheckBox showAge = v.findViewById(R.id.show_age);
        this.visibilityGroup = v.findViewById(R.id.isibility_birth_group);
        if (null != birthdate) {
            // The date text comes from the working copy, so a restored edit shows the restored
            // date; with none, a fixed placeholder string is shown.
            this.dateView.setText(birthdate.birthdate.format(UserProfile.dateFormatter()));
        } else {
            this.dateView.setText(R.string.profile_editor_birth_date_default_fixed);
        }

        showAge.setChecked(this.showAge);

        // The checkbox and radio group are set before their listeners are attached below, so these
        // initial values are not passed to PrivacyToggleListener or RadioCheckedListener.
        onDetailHide();

        final Button datePickerLaunch = v.findViewById(R.id.date_picker_launcher);
        datePickerLaunch.setOnClickListener(new DatePickerListener());
        showAge.setOnCheckedChangeListener(new PrivacyToggleListener(this));
        this.visibilityGroup.setOnCheckedChangeListener(new RadioCheckedListener(this));
    }

    @Override
    public int getDescriptionRes() {
        return R.string.profile_editor_detail_birthdate_description;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_editor_detail_birthdate;
    }
}
