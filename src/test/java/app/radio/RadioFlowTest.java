/*
 * Drives the radio player screen under Robolectric: play and stop through RadioService, the
 * schedule page across time zones, the staff page, and a staff list that cannot load. Robolectric
 * only records service starts. The tests therefore read the started intents from the application's
 * shadow and pass them to a ServiceController by hand, and they register the service's binder so
 * that the screen binds to the same instance. Pages are opened through the navigation menu and
 * awaited as fragments of the screen.
 */
package app.radio;

import static app.support.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.radio.fragment.ScheduleFragment;
import app.radio.fragment.StaffFragment;
import app.support.LocalServers;

import com.google.android.material.navigation.NavigationView;
import com.pellaza.lib.radio.RadioService;
import com.pellaza.lib.ui.profile.ProfileActivity;
import com.pellaza.lib.ui.radio.RadioPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.wonderchat1.R;

import java.io.File;
import java.nio.file.Files;

/** The radio player, schedule and staff pages, against the radio stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioFlowTest {

    @BeforeClass
    public static void servers() throws Exception {
        // One server start serves every test in the class.
        LocalServers.start();
    }

    /** The last service start with the action; the screen's bindings are listed beside its starts. */
    private static Intent started(String action) {
        // Every start is kept in order, so the loop keeps the last match. It returns null if no
        // start had the action.
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static int iconOf(View fab) {
        // The icon is identified by the resource its drawable was created from.
        return shadowOf(((ImageView) fab).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playAndStopRunTheServiceAndTheScreenFollowsIt() throws Exception {
        String stream = RuntimeEnvironment.getApplication().getString(R.string.url_radio_stream);
        // The stream is given a 60-second duration and no preparation delay, so the shadow player
        // can finish preparing without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<RadioService> controller = Robolectric.buildService(RadioService.class).create();
        RadioService service = controller.get();
        // Binding to RadioService hands the screen this service's binder, so the screen follows
        // the instance the test drives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RadioService.class), service.onBind(null));
        RadioPlayerActivity screen = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        View fab = screen.findViewById(R.id.radio_player_fab);
        assertEquals(R.drawable.ic_play_arrow_black_24dp, iconOf(fab));

        fab.performClick();
        Intent play = started("com.pellaza.lib.irc.radio.action.PLAY");
        // The screen only records the play start, so the test delivers it to the service as start
        // id 1.
        controller.withIntent(play).startCommand(0, 1);
        assertEquals(DataSource.toDataSource(stream), shadowOf(service.player).getDataSource());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Before the stream is prepared, the foreground notification says it is connecting, and
        // tapping it opens the player screen.
        assertEquals(screen.getString(R.string.radio_notification_connecting), shadowOf(notification).getContentText());
        assertEquals(RadioPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Prepared, the stream plays and the service's start broadcast swaps the screen's icon.
        await("the stop icon", () -> iconOf(fab) == R.drawable.ic_stop_black_24dp);
        assertTrue(service.player.isPlaying());

        fab.performClick();
        // The stop start is delivered as id 2, after play.
        controller.withIntent(started("com.pellaza.lib.irc.radio.action.STOP")).startCommand(0, 2);
        await("the play icon", () -> iconOf(fab) == R.drawable.ic_play_arrow_black_24dp);
        // Stopping releases the player, sets the field to null, stops the service and ends its
        // foreground state.
        assertNull(service.player);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private static <T> T openPage(RadioPlayerActivity screen, int item, Class<T> page) throws Exception {
        ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // A one-slot array carries the fragment out of the lambda, because a lambda can only
        // capture effectively final locals.
        Object[] found = new Object[1];
        await(page.getSimpleName(), () -> {
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return page.cast(found[0]);
    }

    @Test
    public void theScheduleShowsTheWeeksHostsInTheChosenTimeZone() throws Exception {
        RadioPlayerActivity screen = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        ScheduleFragment schedule = openPage(screen, R.id.radio_schedule, ScheduleFragment.class);
        ((Spinner) schedule.requireView().findViewById(R.id.radio_schedule_days_list)).setSelection(1);
        Spinner zones = schedule.requireView().findViewById(R.id.radio_schedule_tz_list);
        // The time zones are searched by name, and the last matching entry is selected.
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).toString().equals("America/Argentina/Buenos Aires")) {
                zones.setSelection(i);
            }
        }
        ScheduleFragment.ScheduleAdapter hours = (ScheduleFragment.ScheduleAdapter) schedule.list.getAdapter();
        // In Buenos Aires time the host is at hour 6 and the music fills hour 5.
        await("the schedule", () -> "DJ Luz".equals(hours.grid[1][6]));
        assertEquals("Música continua", hours.grid[1][5]);

        // Tokyo is twelve hours ahead of Buenos Aires all year: Monday 06:00 there is Monday 18:00.
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).toString().equals("Asia/Tokyo")) {
                zones.setSelection(i);
            }
        }
        await("the shifted schedule", () -> "DJ Luz".equals(hours.grid[1][18]) && "Música continua".equals(hours.grid[1][17]));

        // Left for the staff page, the schedule's request threads end with it.
        long withSchedule = networkThreads();
        openPage(screen, R.id.radio_djs, StaffFragment.class);
        await("the schedule's threads to end", () -> networkThreads() == withSchedule);
    }

    /** The live Volley threads that send requests, four for each request queue. */
    private static long networkThreads() {
        // Every live thread is counted if it is a Volley NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void theStaffPageListsTheStaffAndOpensAProfile() throws Exception {
        RadioPlayerActivity screen = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        StaffFragment staff = openPage(screen, R.id.radio_djs, StaffFragment.class);
        // The wait needs both three items and a bound first row, because the holder exists only
        // after layout.
        await("the staff", () -> staff.staffList.getAdapter().getItemCount() == 3
                && staff.staffList.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder first = staff.staffList.findViewHolderForAdapterPosition(0);
        assertEquals("luz", ((TextView) first.itemView.findViewById(R.id.users_list_item_nick)).getText().toString());
        // Tapping the avatar opens that person's profile with the account name and id from the
        // list.
        first.itemView.findViewById(R.id.users_list_item_avatar).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("luz", profile.getStringExtra("profile.account"));
        assertEquals("5001", profile.getStringExtra("profile.accountid"));
    }

    @Test
    public void aListThatCannotLoadSaysSo() throws Exception {
        File list = new File(LocalServers.dir(), "radio/staff.json");
        // The list's bytes are kept so that the file can be written back in finally and the other
        // tests still find it.
        byte[] kept = Files.readAllBytes(list.toPath());
        list.delete();
        try {
            RadioPlayerActivity screen = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
            StaffFragment staff = openPage(screen, R.id.radio_djs, StaffFragment.class);
            // The failure is shown as the generic error toast.
            await("the error", () -> screen.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()));
            // The list stays visible after the failure.
            assertEquals(View.VISIBLE, staff.staffList.getVisibility());
        } finally {
            Files.write(list.toPath(), kept);
        }
    }
}
