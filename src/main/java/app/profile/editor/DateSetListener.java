package app.profile.editor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import app.profile.model.BirthdateField;
import app.profile.model.UserProfile;

/**
 * Receives the picked date as epoch milliseconds and shows it in dateText.
 */
public final class DateSetListener implements d.e.b.c.m.r {
    public final BirthdateEditorFragment.DatePickerListener dialog;

    public DateSetListener(BirthdateEditorFragment.DatePickerListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a(Object obj) {
        final Long selection = (Long) obj;
        final ZonedDateTime time = Instant.ofEpochMilli(selection).atZone(ZoneId.systemDefault());
        // The day is added after converting to the device zone, so the shown date depends on that
        // zone.
        final LocalDate date = time.toLocalDate().plusDays(1);

        final BirthdateEditorFragment fragment = dialog.fragment;
        // A new BirthdateField, with NONE visibility, is created only when none exists; an
        // existing one is left unchanged.
        if (fragment.birthdate == null) {
            fragment.birthdate = new BirthdateField(date, BirthdateField.Visibility.NONE);
        }
        dialog.fragment.dateText.setText(date.format(UserProfile.dateFormatter()));
    }
}
