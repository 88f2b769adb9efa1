/*
 * Receives the date confirmed in the birthday picker and stores it in the activity as a LocalDate
 * and as formatted text. It shows the date in the field and recomputes the age to decide whether
 * registration may proceed.
 */
package app.account.flow;

import com.pellaza.lib.ui.account.AccountCreateActivity;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import app.profile.model.UserProfile;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.wonderchat1.R;

public final class BirthdaySelectedListener implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final AccountCreateActivity activity;

    public BirthdaySelectedListener(AccountCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositiveButtonClick(Long selection) {
        AccountCreateActivity activity = this.activity;
        Instant instant = Instant.ofEpochMilli(selection);
        // The selection is read in UTC, matching how BirthdayPickerListener encodes dates, so the
        // day does not shift with the device's time zone.
        ZonedDateTime zonedDateTime = instant.atZone(ZoneOffset.UTC);
        activity.birthDate = LocalDate.of(zonedDateTime.getYear(),
                zonedDateTime.getMonthValue(), zonedDateTime.getDayOfMonth());
        // birthDateText is the value RegisterClickListener later sends as birth_date.
        activity.birthDateText = activity.birthDate.format(UserProfile.dateFormatter());
        activity.binding.birthDateField.setText(activity.birthDateText);
        activity.age = UserProfile.ageInYears(activity.birthDate);
        // Under 18 the register button is disabled whatever the rest of the form says; otherwise
        // the error is cleared and the button follows isFormValid.
        if (activity.age < 18) {
            activity.binding.ageError.setText(R.string.error_invalid_age);
            activity.binding.registerButton.setEnabled(false);
        } else {
            activity.binding.ageError.setText(null);
            activity.binding.registerButton.setEnabled(activity.isFormValid());
        }
    }
}
