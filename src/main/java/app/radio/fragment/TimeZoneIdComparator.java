/*
 * Sorts the time zone spinner entries in ScheduleFragment; the comparator holds no state, so the
 * shared INSTANCE serves every use.
 */
package app.radio.fragment;

import java.util.Comparator;

/**
 * Orders TimeZoneEntry items by raw ID using case-sensitive String order.
 */
public final class TimeZoneIdComparator implements Comparator<ScheduleFragment.TimeZoneEntry> {

    public static final TimeZoneIdComparator INSTANCE = new TimeZoneIdComparator();

    public TimeZoneIdComparator() {
    }

    @Override
    public int compare(final ScheduleFragment.TimeZoneEntry timeZone1, final ScheduleFragment.TimeZoneEntry timeZone2) {
        // Uppercase sorts before lowercase, e.g. "Zulu" before "america".
        return timeZone1.id.compareTo(timeZone2.id);
    }
}
