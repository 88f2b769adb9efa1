package app.profile.editor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import java.time.ZonedDateTime;

import app.profile.model.BirthdateField;
import app.profile.model.UserProfile;

/**
 * Receives the picked date as epoch milliseconds and shows it in dateText.
 */
public final class DateSetListener implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final BirthdateEditorFragment.DatePickerListener dialog;

    public DateSetListener(BirthdateEditorFragment.DatePickerListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPositiveButtonClick(Long selection) {
        final ZonedDateTime time = Instant.ofEpochMilli(selection).atZone(ZoneOffset.UTC);
        // The picker gives the picked day at UTC midnight, so its UTC date is the picked date.
        final LocalDate date = time.toLocalDate();

        final BirthdateEditorFragment fragment = dialog.fragment;
        // The picked date replaces the stored one; a new field starts with NONE visibility.
        fragment.birthdate = new BirthdateField(date, fragment.birthdate == null
                ? BirthdateField.BirthdateVisibility.NONE : fragment.birthdate.visibility);
        dialog.fragment.dateView.setText(date.format(UserProfile.dateFormatter()));
    }
}
