/*
 * Shows a weekly radio schedule as 24 hourly rows for one chosen day, with spinners for day of
 * week and display time zone. The downloaded schedule is copied into the schedule table, indexed
 * Sunday-first by day and by hour in the America/Argentina/Buenos_Aires reference zone;
 * ScheduleAdapter keeps a separate grid holding the same entries moved into the selected zone,
 * rebuilt by fillGrid or convertGrid. onCreateView prepares the list and time format,
 * onViewCreated creates the adapter and spinners, and onDataLoaded may run before or after that,
 * so it refreshes the adapter only when one exists.
 */
package app.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.wonderchat1.R;

public class ScheduleFragment extends JsonListFragment {

    public static final int DEFAULT_OFFSET = 0;

    public RecyclerView list;

    /**
     * Formats hour labels as two-digit 24-hour time, so hour 7 becomes "07:00".
     */
    public SimpleDateFormat timeFormat;

    @Override
    public int getNavId() {
        return R.id.radio_schedule;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_radio_schedule;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_radio_schedule;
    }

    @Override
    public int getUrlResource() {
        return R.string.url_radio_schedules;
    }

    @Override
    public void onDataLoaded(final JSONArray jsonArray) {
        // Validate data is valid.
        if (jsonArray.length() != 1) {
            return;
        }
        // Expects exactly one object holding days "1" to "7", each holding hours "0" to "23"; any
        // other shape leaves the display unchanged.
        try {
            final JSONObject object = jsonArray.getJSONObject(0);
            final int daysOfTheWeek = object.length();
            if (daysOfTheWeek != 7) {
                return;
            }
            for (int i=0; i<daysOfTheWeek; i++) {
                // JSON day key i + 1 lands in row i, so key "1" becomes index 0, the Sunday row in
                // convertGrid and the day spinner.
                final JSONObject dayObject = object.optJSONObject(String.valueOf(i + 1));
                final int hoursOfTheDay = dayObject != null ? dayObject.length() : 0;
                // A missing or short day returns at once; days already copied stay in schedule and
                // the adapter is not refreshed.
                if (hoursOfTheDay != 24) {
                    return;
                }
                for (int j=0; j<hoursOfTheDay; j++) {
                    schedule[i][j] = dayObject.optString(String.valueOf(j));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The adapter is null until onViewCreated runs. Its constructor then fills the grid from schedule
        // itself.
        if (adapter != null) {
            adapter.fillGrid();
            adapter.notifyDataSetChanged();
        }
        if (list != null) {
            // Rows are hours, so this jumps to the current hour, e.g. row 14 at 14:30; it reads
            // the device clock and default zone, not the selected zone.
            list.scrollToPosition(Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_radio_schedule, container, false);

        list = view.findViewById(R.id.radio_schedule_list);

        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        list.addItemDecoration(new DividerItemDecoration(list.getContext(), LinearLayoutManager.VERTICAL));

        if (list.getLayoutManager() == null) {
            // Vertical, top-down ordering keeps each row index equal to its hour of day.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setStackFromEnd(false);
            layoutManager.setReverseLayout(false);
            list.setLayoutManager(layoutManager);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Locale defaultLocale = Locale.getDefault();
        final TimeZone defaultTimeZone = TimeZone.getDefault();
        // Calendar counts Sunday as 1, so subtracting 1 gives the Sunday-first index used by
        // schedule and the day spinner, e.g. Wednesday 4 becomes 3.
        final int todayDayOfTheWeek = Calendar.getInstance(defaultTimeZone).get(Calendar.DAY_OF_WEEK) - 1;

        if (list != null) {
            // The constructor fills the grid from whatever schedule holds at this point; data
            // arriving later is pushed in by onDataLoaded.
            adapter = new ScheduleAdapter(todayDayOfTheWeek, defaultTimeZone);
            list.setAdapter(adapter);
        }

        final int daysOfTheWeekCount = DayOfWeek.values().length;
        final String[] daysList = new String[daysOfTheWeekCount];
        // Each available zone ID becomes one spinner entry, so zones that share rules still appear
        // separately.
        final String[] availableIDs = TimeZone.getAvailableIDs();
        final TimeZoneEntry[] timeZoneEntries = new TimeZoneEntry[availableIDs.length];

        int defaultTimeZoneIndex = 0;
        boolean found = false;
        for (int i=0; i<availableIDs.length; i++) {
            final TimeZone timeZone = TimeZone.getTimeZone(availableIDs[i]);
            if (!found && timeZone.equals(defaultTimeZone)) {
                defaultTimeZoneIndex = i;
                found = true;
            }
            timeZoneEntries[i] = new TimeZoneEntry(timeZone.getID(), timeZone.getDisplayName(defaultLocale));
        }
        Arrays.sort(timeZoneEntries, TimeZoneIdComparator.INSTANCE);

        // Day names start from Sunday and advance one day at a time, matching index 0 as Sunday in
        // schedule and grid.
        DayOfWeek nextDayOfTheWeek = DayOfWeek.SUNDAY;
        for (int i=0; i<daysOfTheWeekCount; i++) {
            daysList[i] = nextDayOfTheWeek.getDisplayName(TextStyle.FULL, defaultLocale);
            nextDayOfTheWeek = nextDayOfTheWeek.plus(1);
        }

        final Spinner daysSpinner = view.findViewById(R.id.radio_schedule_days_list);
        final ArrayAdapter<String> daysAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, daysList);
        daysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daysSpinner.setAdapter(daysAdapter);
        daysSpinner.setSelection(todayDayOfTheWeek);
        daysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change of day redraws; when the spinner reports the day already
                // shown, such as after setSelection, nothing happens.
                if (adapter != null && adapter.dayIndex != position) {
                    adapter.dayIndex = position;
                    adapter.notifyDataSetChanged();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do.
            }
        });

        final Spinner tzSpinner = view.findViewById(R.id.radio_schedule_tz_list);
        final ArrayAdapter<TimeZoneEntry> tzAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, timeZoneEntries);
        tzAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tzSpinner.setAdapter(tzAdapter);
        tzSpinner.setSelection(defaultTimeZoneIndex);
        tzSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= timeZoneEntries.length) {
                    return;
                }
                final TimeZone newTimeZone = TimeZone.getTimeZone(timeZoneEntries[position].id);
                // Conversion is skipped when the new zone keeps the same offsets and transitions,
                // since the grid would come out the same.
                if (newTimeZone != adapter.timeZone && !newTimeZone.hasSameRules(adapter.timeZone)) {
                    adapter.timeZone = newTimeZone;
                    adapter.convertGrid();
                    adapter.notifyDataSetChanged();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do.
            }
        });
    }

    public static class TimeZoneEntry {

        public final String id;

        public final String displayName;

        public TimeZoneEntry(final String id, final String name) {
            this.id = id;
            // The display name is the ID with underscores turned into spaces, e.g.
            // "America/New_York" shows as "America/New York".
            displayName = id.replace('_', ' ');
        }

        @Override
        public String toString() {
            return displayName;
        }
    }

    /**
     * Adapter with one row per hour of dayIndex, reading names from grid. grid starts as a copy of
     * schedule and is remapped whenever timeZone does not share referenceZone's rules.
     */
    public class ScheduleAdapter extends RecyclerView.Adapter {

        public final String[][] grid;

        /**
         * Sunday-first day shown, 0 to 6, changed by the day spinner.
         */
        public int dayIndex;

        public TimeZone timeZone;

        /**
         * Zone in which the schedule table's days and hours are read.
         */
        public final TimeZone referenceZone;

        public ScheduleAdapter(final int dayIndex, final TimeZone timeZone) {
            grid = new String[7][24];
            this.dayIndex = 0;
            this.dayIndex = dayIndex;
            this.timeZone = timeZone;
            referenceZone = TimeZone.getTimeZone("America/Argentina/Buenos_Aires");
            fillGrid();
        }

        @Override
        public int getItemCount() {
            // Always 24 rows, one per hour of the selected day, even before data arrives.
            return 24;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ScheduleViewHolder scheduleHolder = (ScheduleViewHolder) holder;
            if (position < 24) {
                Calendar time = Calendar.getInstance();
                // Any fixed date works because only hour and minute are formatted; position 9
                // gives "09:00".
                time.set(2020, Calendar.JUNE, 12, position, 0);
                scheduleHolder.hourView.setText(timeFormat.format(time.getTime()));
                scheduleHolder.djView.setText(grid[dayIndex][position]);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = ScheduleFragment.this.getLayoutInflater().inflate(R.layout.radio_schedule_list_item, parent, false);
            return new ScheduleViewHolder(view);
        }

        public final void fillGrid() {
            // Same rules as the reference zone means every hour maps to itself, so a straight copy
            // replaces the conversion.
            if (!timeZone.hasSameRules(referenceZone)) {
                convertGrid();
                return;
            }
            for (int day=0; day<7; day++) {
                for (int hour=0; hour<24; hour++) {
                    grid[day][hour] = schedule[day][hour];
                }
            }
        }

        public final void convertGrid() {
            // Both calendars start at the current instant, so conversion uses the offsets in force
            // during the current week, daylight saving included.
            final Calendar sourceCalendar = Calendar.getInstance(referenceZone);
            final Calendar targetCalendar = Calendar.getInstance(timeZone);

            for (int day=0; day<7; day++) {
                for (int hour=0; hour<24; hour++) {
                    // Adding Calendar.SUNDAY, which is 1, turns index 0 into Sunday; the date
                    // stays within the calendar's current week.
                    sourceCalendar.set(Calendar.DAY_OF_WEEK, day + Calendar.SUNDAY);
                    sourceCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    targetCalendar.setTimeInMillis(sourceCalendar.getTimeInMillis());

                    // Worked case with a target zone three hours ahead of the reference: Sunday
                    // 22:00 becomes Monday 01:00, written to grid[1][1], and Saturday 23:00 wraps
                    // to grid[0][2].
                    final int targetDay = targetCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                    final int targetHour = targetCalendar.get(Calendar.HOUR_OF_DAY);
                    grid[targetDay][targetHour] = schedule[day][hour];
                }
            }
        }
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        public TextView djView;

        public TextView hourView;

        public ScheduleViewHolder(final View view) {
            super(view);
            djView = view.findViewById(R.id.radio_schedule_list_item_dj);
            hourView = view.findViewById(R.id.radio_schedule_list_item_hour);
        }
    }

    /**
     * Downloaded schedule in the reference zone, 7 Sunday-first days by 24 hours; filled by
     * onDataLoaded and read by the adapter.
     */
    public final String[][] schedule = new String[7][24];

    /**
     * Null until onViewCreated runs with a list present.
     */
    public ScheduleAdapter adapter;
}
