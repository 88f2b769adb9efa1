package app.radio.fragment;

import java.util.Comparator;

/**
 * Orders TimeZoneEntry items by raw ID using case-sensitive String order; any other element type
 * throws ClassCastException.
 */
public final class TimeZoneIdComparator implements Comparator {

    public static final TimeZoneIdComparator INSTANCE = new TimeZoneIdComparator();

    public TimeZoneIdComparator() {
    }

    @Override
    public int compare(final Object timeZone1, final Object timeZone2) {
        final int comparisonResult = ScheduleFragment.DEFAULT_OFFSET;
        return ((ScheduleFragment.TimeZoneEntry) timeZone1).id.compareTo(((ScheduleFragment.TimeZoneEntry) timeZone2).id);
    }
}
