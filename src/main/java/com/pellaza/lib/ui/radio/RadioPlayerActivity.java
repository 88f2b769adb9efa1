/*
 * Hosts the radio screens: a toolbar, a navigation drawer and a content frame whose page is
 * swapped by the two replace methods. The two-pane layout, detected by its player view, keeps a
 * RadioPlayerFragment in that pane and starts the content on the schedule, while single-pane
 * starts on the player. Between onResume and onPause the activity binds RadioService and registers
 * a receiver for radio start and stop broadcasts. The binder lets updatePlayIcon show play or stop
 * on the tagged player fragment, and the play and stop buttons send action intents to the service.
 */
package com.pellaza.lib.ui.radio;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.IconCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.FragmentManager;

import app.chat.core.radio.FragmentListener;
import app.radio.RadioActionReceiver;
import app.radio.RadioStateListener;
import app.chat.dialog.AboutDialog;
import app.radio.fragment.BaseFragment;
import app.radio.fragment.RadioPlayerFragment;
import app.radio.fragment.ScheduleFragment;
import app.radio.fragment.StaffFragment;

import com.pellaza.lib.radio.RadioService;
import com.pellaza.lib.ui.preference.SettingsActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.wonderchat1.R;

public final class RadioPlayerActivity extends AppCompatActivity implements ServiceConnection, FragmentListener, RadioStateListener {

    public static final String TAG = RadioPlayerActivity.class.getSimpleName();

    /**
     * A new receiver is created in each onResume and unregistered in onPause.
     */
    public RadioActionReceiver radioReceiver = null;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null,
     * isRadioPlaying reports false.
     */
    public RadioService.RadioBinder radioBinder = null;

    /**
     * Menu id of the page now in content_frame, kept current by onAttachFragment. The drawer
     * handler compares against it to skip reselection, and onBackPressed uses it to decide whether
     * to return to the player.
     */
    public int currentItemId;
    public DrawerLayout drawerLayout = null;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    public AdView adView = null;
    /**
     * Set once in onCreate; true when the layout has a separate R.id.player pane.
     */
    public boolean isTwoPane;

    @Override
    public void onAttachFragment(Fragment fragment) {
        // There's only one content fragment and
        // it may be updated by moving another page in navigation.
        // Knowing the fragment attached means knowing the current item id.
        if (fragment instanceof BaseFragment) {
            // Any fragment that is not a BaseFragment leaves the id unchanged.
            currentItemId = ((BaseFragment)fragment).getNavId();
        }
    }

    public boolean isRadioPlaying() {
        MediaPlayer player;
        // Evaluation stops early, so an unbound activity or a service with no player yet counts as
        // not playing; assigning inside the condition reads the player field only once.
        return (radioBinder != null)
                && (player = radioBinder.getService().player) != null
                && player.isPlaying();
    }

    /**
     * Put or replace a content fragment.
     * @param newContentFragment The BaseFragment
     */
    public final void replaceContentFragment(BaseFragment newContentFragment) {
        //  Reset action bar title to the new fragment title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int newTitle = newContentFragment.getTitleResource();
            actionBar.setTitle(newTitle);
        }

        // Synchronize drawerToggle state.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }

        // Add the new fragment.
        FragmentManager fragsManager = getSupportFragmentManager();
        FragmentTransaction fragTransact = fragsManager.beginTransaction();
        // These pages use a null tag because nothing looks them up later. commit is asynchronous,
        // so the fragment attaches, and currentItemId updates, after this method returns.
        fragTransact.replace(R.id.content_frame, newContentFragment, null);
        fragTransact.commit();
    }

    /**
     * Put or replace a content fragment with a tag.
     * @param newContentFragment The New Content Fragment
     * @param newContentFragmentTag The Tag
     */
    public final void replaceContentFragmentWithTag(BaseFragment newContentFragment, String newContentFragmentTag) {
        //  Reset action bar title to the new fragment title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int newTitle = newContentFragment.getTitleResource();
            actionBar.setTitle(newTitle);
        }

        // Synchronize drawerToggle state.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }

        // Add the fragment to the 'content_frame' FrameLayout
        FragmentManager fragsManager = getSupportFragmentManager();
        FragmentTransaction fragTransact = fragsManager.beginTransaction();
        // The player must be added under "com.pellaza.lib.ui.radio.RadioPlayer", the tag
        // updatePlayIcon searches for.
        fragTransact.replace(R.id.content_frame, newContentFragment, newContentFragmentTag);
        fragTransact.commit();
    }

    public final void updatePlayIcon() {
        // In two-pane the pane fragment added in onCreate carries this tag; in single-pane only
        // the content player does, and only while it is shown. With no such fragment attached, the
        // icon is left alone.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.pellaza.lib.ui.radio.RadioPlayer");
        if (fragment != null && fragment instanceof RadioPlayerFragment) {
            RadioPlayerFragment radioPlayerFragment = (RadioPlayerFragment)fragment;
            // Shows the stop icon while playing and the play icon otherwise, including when there
            // is no binder.
            int drawableResId = isRadioPlaying() ?R.drawable.ic_stop_black_24dp : R.drawable.ic_play_arrow_black_24dp;
            radioPlayerFragment.playFab.setImageResource(drawableResId);
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation drawer closing on back press.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // An open drawer takes the back press first, and two-pane then goes straight to the
            // default handling.
            drawerLayout.closeDrawers();
        } else if (isTwoPane) {
            super.onBackPressed();
        } else {
            FragmentManager fmgr = getSupportFragmentManager();
            // No transaction in this class uses addToBackStack, so only entries added elsewhere
            // can be popped here.
            boolean hasBackStackEntry = fmgr.popBackStackImmediate();

            if (!hasBackStackEntry) {
                // Player fragment back action changes the current fragment into radio player.
                if (currentItemId != R.id.radio_player) {
                    //  Add the fragment to the 'content_frame' FrameLayout
                    RadioPlayerFragment newContentFragment = new RadioPlayerFragment();
                    String newContentFragmentTag = "com.pellaza.lib.ui.radio.RadioPlayer";
                    replaceContentFragmentWithTag(newContentFragment, newContentFragmentTag);

                    // Update navigation item highlighting.
                    if (navigationView != null)
                        navigationView.setCheckedItem(R.id.radio_player);

                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // (Re)sync DrawerToggle state with new screen size.
        if (drawerToggle != null) {
            // Lets the toggle adapt to the new screen size, and syncState redraws the indicator
            // for the drawer's open or closed state.
            drawerToggle.onConfigurationChanged(newConfig);
            drawerToggle.syncState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        // Only the two-pane layout contains the player container, so its presence selects the
        // mode.
        isTwoPane = (null != findViewById(R.id.player));

        // Setup AdMob banner ads.
        adView = (AdView) findViewById(R.id.radio_ad_banner_bottom);
        AdRequest.Builder builder = new AdRequest.Builder();
        // The banner loads once per creation and is then paused, resumed and destroyed along with
        // the activity.
        adView.loadAd(builder.build());

        // Put Toolbar as ActionBar.
        Toolbar toolbar = findViewById(R.id.fragment_toolbar);
        // This must run before getSupportActionBar, which then returns the bar backed by this
        // toolbar.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The home-as-up button becomes the drawer indicator that drawerToggle handles in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Add the radio player for tablet UI.
        if (isTwoPane) {
            //  Add the fragment to the 'player' FrameLayout
            FragmentManager fragsManager = getSupportFragmentManager();
            FragmentTransaction fragTransact = fragsManager.beginTransaction();
            // Tagged so that updatePlayIcon finds the player in its own pane.
            fragTransact.replace(R.id.player, new RadioPlayerFragment(), "com.pellaza.lib.ui.radio.RadioPlayer");
            fragTransact.commit();
        }

        // Only the listener below uses this view, and only when isTwoPane is true.
        NavigationView inplaceNav = ((NavigationView)findViewById(R.id.inplace_nav));
        // Setup navigation drawer with toolbar on pre-tablet.
        navigationView = (NavigationView)findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // The two string resources describe opening and closing the drawer for accessibility.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_desc_show, R.string.drawer_desc_hide);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // As a drawer listener, the toggle animates its indicator while the drawer slides.
        drawerLayout.addDrawerListener(drawerToggle);

        // On select navigation drawer menu item handler.
        NavigationView.OnNavigationItemSelectedListener navHandler = new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Close drawer when list item selected.
                drawerLayout.closeDrawers();
                
                // Check currently selected item and item to be selected.
                int newItemId = item.getItemId();
                BaseFragment newContentFragment = null;
                String newContentFragmentTag = null;

                // Reselecting the current page does nothing, and the highlighting is left
                // unchanged.
                if (currentItemId == newItemId) {
                    return false;
                }

                // Update navigation item highlighting.
                if (isTwoPane) inplaceNav.setCheckedItem(newItemId);
                navigationView.setCheckedItem(newItemId);
                // In two-pane the player already has its own pane, so selecting it only changes
                // the highlighting and falls through to return false.
                if (newItemId == R.id.radio_player && !isTwoPane) {
                    // Replace the content fragment.
                    newContentFragment = new RadioPlayerFragment();
                    newContentFragmentTag = "com.pellaza.lib.ui.radio.RadioPlayer";
                    replaceContentFragmentWithTag(newContentFragment, newContentFragmentTag);
                    return true;
                } else if (newItemId == R.id.radio_schedule) {
                    newContentFragment = new ScheduleFragment();
                    replaceContentFragment(newContentFragment);
                    return true;
                } else if (newItemId == R.id.radio_djs) {
                    newContentFragment = new StaffFragment();
                    replaceContentFragment(newContentFragment);
                    return true;
                } else if (newItemId == R.id.radio_web) {
                    try {
                        // Opens the station web page in another app; failures such as no app
                        // handling the URL are swallowed, and the content page stays as it was.
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_radio_web)));
                        startActivity(launchBrowser);
                    } catch (Exception e) {/*ignore*/}
                    return false;
                } else if (newItemId == R.id.about) {
                    // The about dialog opens over the current page, and the handler still returns
                    // false below.
                    AboutDialog dialog = new AboutDialog();
                    dialog.show(getSupportFragmentManager(), "About");
                }
                return false;
            }
        };

        if (inplaceNav != null) inplaceNav.setNavigationItemSelectedListener(navHandler);
        if (navigationView != null) navigationView.setNavigationItemSelectedListener(navHandler);

        // Initial fragment if there is no savedInstance.
        if (savedInstanceState == null) {
            // Add the fragment to the 'content_frame' FrameLayout
            if (isTwoPane) {
                // On recreation the FragmentManager restores fragments itself, so a page is only
                // added here on first creation. Two-pane starts on the schedule because the player
                // is already visible.
                ScheduleFragment newContentFragment = new ScheduleFragment();
                replaceContentFragment(newContentFragment);
                // Update navigation item highlighting.
                inplaceNav.setCheckedItem(R.id.radio_schedule);
                navigationView.setCheckedItem(R.id.radio_schedule);
            } else {
                // Single-pane starts on the player, tagged so that updatePlayIcon can find it.
                RadioPlayerFragment newContentFragment = new RadioPlayerFragment();
                String newContentFragmentTag = "com.pellaza.lib.ui.radio.RadioPlayer";
                replaceContentFragmentWithTag(newContentFragment, newContentFragmentTag);
                // Update navigation item highlighting.
                navigationView.setCheckedItem(R.id.radio_player);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu nuMenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_radio, nuMenu);
        return super.onCreateOptionsMenu(nuMenu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // AdMob banner ad destruction.
        if (adView != null) adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open navigation drawer if home key pressed.
        if (drawerToggle.onOptionsItemSelected(item)) return true;

        switch (item.getItemId()) {
            // Add radio app shortcut on the Launcher.
            case R.id.add_shortcut: {
                int APIVersion = Build.VERSION.SDK_INT;
                // Shortcut parameters.
                Intent shortcutIntent = new Intent(getApplicationContext(), RadioPlayerActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.addCategory("android.intent.category.LAUNCHER");
                // The data URI together with MAIN and LAUNCHER makes the shortcut open this
                // activity like a launcher entry.
                shortcutIntent.setData(Uri.parse("shortcut://com.pellaza.radio"));

                Context applicationContext = getApplicationContext();
                // For package "a.b" the id is "a.b.Radio", the same on every request.
                String shortcutId = getPackageName() + ".Radio";
                ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(applicationContext, shortcutId)
                        .setActivity(new ComponentName(getPackageName(), RadioPlayerActivity.class.getName()))
                        .setIcon(IconCompat.createWithResource(applicationContext, R.mipmap.ic_launcher_radio))
                        .setShortLabel(getString(R.string.radio_app_name))
                        .setLongLabel(getString(R.string.radio_app_name_log))
                        .setIntents(new Intent[]{shortcutIntent})
                        .build();

                // Ask the launcher to pin the shortcut, otherwise publish it as a dynamic shortcut.
                if (!ShortcutManagerCompat.isRequestPinShortcutSupported(applicationContext)
                        || !ShortcutManagerCompat.requestPinShortcut(applicationContext, shortcut, null)) {
                    // If the launcher cannot pin or refuses the request, a dynamic shortcut with
                    // the same id is published instead.
                    ShortcutManagerCompat.addDynamicShortcuts(applicationContext, Arrays.asList(shortcut));
                }
                return true;
            }

            case R.id.settings:
                Intent launchPreferencesIntent = new Intent(this, SettingsActivity.class);
                startActivity(launchPreferencesIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the bindService call in onResume.
        unbindService(this);
        try {
            // unregisterReceiver removes every filter registered for this receiver, which covers
            // both registrations from onResume; the catch absorbs the exception thrown when it is
            // not registered.
            unregisterReceiver(radioReceiver);
        } catch (Exception e) {/*ignore*/}

        if (adView != null) adView.pause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver instance serves both actions and replaces the previous resume's instance,
        // which onPause unregistered.
        radioReceiver = new RadioActionReceiver(this);
        IntentFilter startFilter = new IntentFilter("com.pellaza.lib.irc.radio.action.start");
        registerReceiver(radioReceiver, startFilter);
        IntentFilter stopFilter  = new IntentFilter("com.pellaza.lib.irc.radio.action.stop");
        registerReceiver(radioReceiver, stopFilter);

        Intent bindIntent = new Intent(this, RadioService.class);
        // Without BIND_AUTO_CREATE this binding does not create the service, so onServiceConnected
        // fires only once the service is running. BIND_NOT_FOREGROUND keeps the binding from
        // raising the service to this activity's foreground priority.
        bindService(bindIntent, this, Context.BIND_NOT_FOREGROUND);
        if (adView != null) adView.resume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radioBinder = (RadioService.RadioBinder)service;
        // Refreshes the icon now that the player state can be read.
        updatePlayIcon();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radioBinder = null;
        // With the binder gone isRadioPlaying is false, so the play icon returns.
        updatePlayIcon();
    }

    /**
     * Play button click handler.
     * @param view Click view
     */
    public void playRadio(View view) {
        // Binding here means that once the service started below is running, onServiceConnected
        // delivers the binder and refreshes the icon.
        if (radioBinder == null) {
            Intent bindIntent = new Intent(this, RadioService.class);
            bindService(bindIntent, this, Context.BIND_NOT_FOREGROUND);
        }
        Intent playIntent = new Intent(this, RadioService.class);
        playIntent.setAction("com.pellaza.lib.irc.radio.action.PLAY");
        // startService returns before the service handles PLAY, so the icon set next still
        // reflects the earlier state.
        startService(playIntent);
        updatePlayIcon();
    }

    /**
     * Stop button click handler.
     * @param view Click view
     */
    public void stopRadio(View view) {
        Intent stopIntent = new Intent(this, RadioService.class);
        stopIntent.setAction("com.pellaza.lib.irc.radio.action.STOP");
        // The service handles STOP after this call returns, so the icon set here may still show
        // stop.
        startService(stopIntent);
        updatePlayIcon();
    }
}
