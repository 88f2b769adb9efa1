/*
 * Opens a Material date picker for the birthday on the account-creation form. The picker is
 * bounded to the last 100 years and opens on the previously chosen date, or on the date 18 years
 * ago. Confirming a date hands it to BirthdaySelectedListener, which writes it back into the
 * activity.
 */
package app.account.flow;

import android.view.View;

import com.pellaza.lib.ui.account.AccountCreateActivity;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.wonderchat1.R;

public final class BirthdayPickerListener implements View.OnClickListener {
    public final AccountCreateActivity activity;

    public BirthdayPickerListener(AccountCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AccountCreateActivity activity = this.activity;

        // Taken in UTC and converted to the system zone; the instant stays the same, so the epoch
        // millis below are unaffected.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault());

        // min date
        long minDate = now.minusYears(100).toInstant().toEpochMilli();

        // max date
        long maxDate = now.toInstant().toEpochMilli();

        // default date
        long defaultDate;
        if (activity.birthDate == null) {
            defaultDate = now.minusYears(18).toInstant().toEpochMilli();
        } else {
            // A stored date is turned into UTC midnight millis, the form the picker uses for its
            // selection.
            defaultDate = activity.birthDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        }

        // ensure range fits with default date
        minDate = defaultDate < minDate ? defaultDate : minDate;
        maxDate = defaultDate > maxDate ? defaultDate : maxDate;

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder()
                .setStart(minDate)
                .setEnd(maxDate)
                .setOpenAt(defaultDate);

        CalendarConstraints constraints = constraintsBuilder.build();

        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setInputMode(MaterialDatePicker.INPUT_MODE_TEXT)
                .setSelection(defaultDate)
                .setTitleText(R.string.dlg_datepicker_bd_title)
                .setCalendarConstraints(constraints)
                .build();

        datePicker.addOnPositiveButtonClickListener(new BirthdaySelectedListener(activity));
        datePicker.show(activity.getSupportFragmentManager(), "profile.birthday");
    }
}
