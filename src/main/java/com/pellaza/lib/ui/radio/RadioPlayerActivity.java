package com.pellaza.lib.ui.radio;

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

import c.b.c.k;
import c.h.c.b.c_2;
import c.o.b.q;

import app.chat.core.radio.FragmentListener;
import app.radio.RadioActionReceiver;
import app.chat.dialog.AboutDialog;
import app.radio.fragment.BaseFragment;
import app.radio.fragment.RadioPlayerFragment;
import app.radio.fragment.ScheduleFragment;
import app.radio.fragment.StaffFragment;

import com.pellaza.lib.radio.RadioService;
import com.pellaza.lib.ui.preference.SettingsActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import d.e.b.b.a.e_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.wonderchat1.R;

public final class RadioPlayerActivity extends k implements ServiceConnection, FragmentListener {

    public static final String TAG = RadioPlayerActivity.class.getSimpleName();

    public RadioActionReceiver radioReceiver = null;
    public RadioService.RadioBinder radioBinder = null;

    public int currentItemId;
    public DrawerLayout drawerLayout = null;
    public NavigationView navigationView;
    public c.b.c.b_2 drawerToggle;
    public AdView adView = null;
    public boolean isTwoPane;

    @Override
    public void H(Fragment fragment) {
        // There's only one content fragment and
        // it may be updated by moving another page in navigation.
        // Knowing the fragment attached means knowing the current item id.
        if (fragment instanceof BaseFragment) {
            // currentItemId is the nav id of the last attached BaseFragment. The drawer handler
            // uses it to ignore reselection, and back handling uses it to tell whether the player
            // is showing.
            currentItemId = ((BaseFragment)fragment).getNavId();
        }
    }

    /**
     * Returns false while unbound, and also while the bound service has no MediaPlayer yet.
     */
    public boolean isRadioPlaying() {
        MediaPlayer player;
        return (radioBinder != null)
                && (player = radioBinder.getService().mediaPlayer) != null
                && player.isPlaying();
    }

    /**
     * Put or replace a content fragment.
     * @param newContentFragment The BaseFragment
     */
    public final void replaceContentFragment(BaseFragment newContentFragment) {
        //  Reset action bar title to the new fragment title.
        c.b.c.a actionBar = K();
        if (actionBar != null) {
            int newTitle = newContentFragment.getTitleResource();
            actionBar.s(newTitle);
        }

        // Synchronize drawerToggle state.
        if (drawerToggle != null) {
            drawerToggle.i();
        }

        // Add the new fragment.
        q fragsManager = F();
        c.o.b.a fragTransact = new c.o.b.a(fragsManager);
        fragTransact.e(R.id.content_frame, newContentFragment, null);
        fragTransact.c();
    }

    /**
     * Put or replace a content fragment with a tag.
     * @param newContentFragment The New Content Fragment
     * @param newContentFragmentTag The Tag
     */
    public final void replaceContentFragmentWithTag(BaseFragment newContentFragment, String newContentFragmentTag) {
        //  Reset action bar title to the new fragment title.
        c.b.c.a actionBar = K();
        if (actionBar != null) {
            int newTitle = newContentFragment.getTitleResource();
            actionBar.s(newTitle);
        }

        // Synchronize drawerToggle state.
        if (drawerToggle != null) {
            drawerToggle.i();
        }

        // Add the fragment to the 'content_frame' FrameLayout
        q fragsManager = F();
        c.o.b.a fragTransact = new c.o.b.a(fragsManager);
        fragTransact.e(R.id.content_frame, newContentFragment, newContentFragmentTag);
        fragTransact.c();
    }

    public final void updatePlayIcon() {
        // Only a player added under this exact tag is found, so every place that adds
        // RadioPlayerFragment must use the same tag. Schedule and staff pages have no tag and are
        // never matched.
        Fragment fragment = F().H("com.pellaza.lib.ui.radio.RadioPlayer");
        if (fragment != null && fragment instanceof RadioPlayerFragment) {
            RadioPlayerFragment radioPlayerFragment = (RadioPlayerFragment)fragment;
            int drawableResId = isRadioPlaying() ?R.drawable.ic_stop_black_24dp : R.drawable.ic_play_arrow_black_24dp;
            radioPlayerFragment.playButton.setImageResource(drawableResId);
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation drawer closing on back press.
        if (drawerLayout != null && drawerLayout.o(Gravity.START)) {
            drawerLayout.e(false);
        } else if (isTwoPane) {
            f.a();
        } else {
            q fmgr = F();
            boolean hasBackStackEntry = fmgr.W();

            // Back from any non-player page swaps in the player and highlights it instead of
            // leaving. Only from the player page does the other branch run.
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
                    f.a();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // (Re)sync DrawerToggle state with new screen size.
        if (drawerToggle != null) {
            drawerToggle.d = drawerToggle.a.c();
            drawerToggle.i();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        // Two-pane mode depends only on whether the inflated layout has an R.id.player view. In
        // that mode the player keeps its own pane, and content_frame shows the other pages.
        isTwoPane = (null != findViewById(R.id.player));

        // Setup AdMob banner ads.
        adView = (AdView) findViewById(R.id.radio_ad_banner_bottom);
        e_2.a builder = new e_2.a();
        adView.b(new e_2(builder, null));

        // Put Toolbar as ActionBar.
        Toolbar toolbar = findViewById(R.id.fragment_toolbar);
        O(toolbar);
        c.b.c.a actionBar = K();
        if (actionBar != null) {
            actionBar.m(true);
            actionBar.q(true);
        }

        // Add the radio player for tablet UI.
        if (isTwoPane) {
            //  Add the fragment to the 'player' FrameLayout
            q fragsManager = F();
            c.o.b.a fragTransact = new c.o.b.a(fragsManager);
            // The same tag as updatePlayIcon looks up, so the play icon in the side pane stays
            // current.
            fragTransact.e(R.id.player, new RadioPlayerFragment(), "com.pellaza.lib.ui.radio.RadioPlayer");
            fragTransact.c();
        }

        // inplaceNav is touched only when isTwoPane is true or after a null check. This assumes it
        // exists whenever R.id.player does.
        NavigationView inplaceNav = ((NavigationView)findViewById(R.id.inplace_nav));
        // Setup navigation drawer with toolbar on pre-tablet.
        navigationView = (NavigationView)findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerToggle = new c.b.c.b_2(this, drawerLayout, R.string.drawer_desc_show, R.string.drawer_desc_hide);
        drawerToggle.g(true);
        drawerLayout.a(drawerToggle);

        // On select navigation drawer menu item handler.
        NavigationView.a navHandler = new NavigationView.a() {
            @Override
            public boolean a(MenuItem item) {
                // Close drawer when list item selected.
                drawerLayout.e(false);
                
                // Check currently selected item and item to be selected.
                int newItemId = item.getItemId();
                BaseFragment newContentFragment = null;
                String newContentFragmentTag = null;

                // Reselecting the current page rebuilds nothing. The drawer has already been
                // closed above.
                if (currentItemId == newItemId) {
                    return false;
                }

                // Update navigation item highlighting.
                if (isTwoPane) inplaceNav.setCheckedItem(newItemId);
                navigationView.setCheckedItem(newItemId);
                // In two-pane mode the player item matches no branch and returns false, since the
                // player is already visible.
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
                    // Any failure to start the browser is swallowed. Returning false asks the
                    // navigation view not to show the web item as selected.
                    try {
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_radio_web)));
                        startActivity(launchBrowser);
                    } catch (Exception e) {/*ignore*/}
                    return false;
                } else if (newItemId == R.id.about) {
                    AboutDialog dialog = new AboutDialog();
                    dialog.M0(F(), "About");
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
                // Two-pane starts on the schedule because the player is already shown in its own
                // pane.
                ScheduleFragment newContentFragment = new ScheduleFragment();
                replaceContentFragment(newContentFragment);
                // Update navigation item highlighting.
                inplaceNav.setCheckedItem(R.id.radio_schedule);
                navigationView.setCheckedItem(R.id.radio_schedule);
            } else {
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
        if (adView != null) adView.a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open navigation drawer if home key pressed.
        if (drawerToggle.e(item)) return true;

        switch (item.getItemId()) {
            // Add radio app shortcut on the Launcher.
            case R.id.add_shortcut: {
                int APIVersion = Build.VERSION.SDK_INT;
                // Shortcut parameters.
                Intent shortcutIntent = new Intent(getApplicationContext(), RadioPlayerActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.addCategory("android.intent.category.LAUNCHER");
                shortcutIntent.setData(Uri.parse("shortcut://com.pellaza.radio"));

                Context applicationContext = getApplicationContext();
                // The id is the package name plus ".Radio". Repeated menu taps therefore always
                // use the same shortcut id.
                String shortcutId = getPackageName() + ".Radio";
                c.h.c.b.a shortcut = new c.h.c.b.a();
                shortcut.a = applicationContext;
                shortcut.b = shortcutId;
                shortcut.d = new ComponentName(getPackageName(), RadioPlayerActivity.class.getName());
                Context iconContext = getApplicationContext();
                if (iconContext == null) {
                    throw new IllegalArgumentException("Context must not be null.");
                }
                shortcut.g = IconCompat.b(iconContext.getResources(), iconContext.getPackageName(),
                        R.mipmap.ic_launcher_radio);
                shortcut.e = getString(R.string.radio_app_name);
                shortcut.f = getString(R.string.radio_app_name_log);
                shortcut.c = new Intent[]{shortcutIntent};
                // These checks reject a blank label or an empty intent array before any pin or
                // publish request is sent.
                if (TextUtils.isEmpty(shortcut.e)) {
                    throw new IllegalArgumentException("Shortcut must have a non-empty label");
                }
                Intent[] shortcutIntents = shortcut.c;
                if (shortcutIntents == null || shortcutIntents.length == 0) {
                    throw new IllegalArgumentException("Shortcut must have an intent");
                }

                // Ask the launcher to pin the shortcut.
                boolean pinned;
                if (c_2.a(getApplicationContext())) {
                    Context pinContext = getApplicationContext();
                    // On API 26 and later the pin request goes through ShortcutManager. Earlier
                    // versions fall back to the launcher broadcast, and if neither path applies
                    // the shortcut is published dynamically below.
                    if (APIVersion >= 26) {
                        pinned = pinContext.getSystemService(ShortcutManager.class)
                                .requestPinShortcut(shortcut.a(), null);
                    } else if (c_2.a(pinContext)) {
                        // Legacy launcher broadcast.
                        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        Intent[] intents = shortcut.c;
                        // The legacy broadcast carries only the last intent of the array. Here the
                        // array holds exactly one.
                        installIntent.putExtra("android.intent.extra.shortcut.INTENT", intents[intents.length - 1])
                                .putExtra("android.intent.extra.shortcut.NAME", shortcut.e.toString());
                        IconCompat icon = shortcut.g;
                        if (icon != null) {
                            Context iconOwner = shortcut.a;
                            if (icon.a_4 == 2) {
                                // Resolve the resource id from its "package:type/entry" name.
                                String resName = (String) icon.b;
                                if (resName.contains(":")) {
                                    String typeAndEntry = resName.split(":", -1)[1];
                                    String resType = typeAndEntry.split("/", -1)[0];
                                    String resEntry = typeAndEntry.split("/", -1)[1];
                                    String resPackage = resName.split(":", -1)[0];
                                    Resources resources;
                                    // Names in the "android" package come from the system
                                    // resources. Any other package is looked up through the
                                    // package manager.
                                    if ("android".equals(resPackage)) {
                                        resources = Resources.getSystem();
                                    } else {
                                        PackageManager packageManager = iconOwner.getPackageManager();
                                        try {
                                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(resPackage, 8192);
                                            if (applicationInfo != null) {
                                                resources = packageManager.getResourcesForApplication(applicationInfo);
                                            } else {
                                                resources = null;
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            String.format("Unable to find pkg=%s for icon", resPackage);
                                            resources = null;
                                        }
                                    }
                                    int identifier = resources.getIdentifier(resEntry, resType, resPackage);
                                    // The stored id is overwritten only when the lookup returns a
                                    // different value.
                                    if (icon.e != identifier) {
                                        icon.e = identifier;
                                    }
                                }
                            }
                            // Types 1 and 5 hold a Bitmap, which goes into the ICON extra, with
                            // type 5 passed through IconCompat.a first. Type 2 holds a resource
                            // name and is sent as an icon resource of its package. Any other type
                            // throws.
                            int iconType = icon.a_4;
                            Bitmap bitmap;
                            if (iconType != 1) {
                                if (iconType == 2) {
                                    try {
                                        installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                                                Intent.ShortcutIconResource.fromContext(
                                                        iconOwner.createPackageContext(icon.d(), 0), icon.e));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        throw new IllegalArgumentException("Can't find package " + icon.b, e);
                                    }
                                } else {
                                    if (iconType != 5) {
                                        throw new IllegalArgumentException("Icon type not supported for intent shortcuts");
                                    }
                                    bitmap = IconCompat.a((Bitmap) icon.b, true);
                                    installIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                                }
                            } else {
                                bitmap = (Bitmap) icon.b;
                                installIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                            }
                        }
                        pinContext.sendBroadcast(installIntent);
                        // The launcher gives no reply to this broadcast, so sending it counts as
                        // pinned.
                        pinned = true;
                    } else {
                        pinned = false;
                    }
                } else {
                    pinned = false;
                }

                // Otherwise publish it as a dynamic shortcut.
                if (!pinned) {
                    Context dynamicContext = getApplicationContext();
                    List<c.h.c.b.a> shortcuts = Arrays.asList(new c.h.c.b.a[]{shortcut});
                    // Dynamic shortcuts need API 25. When ShortcutManager returns false from
                    // addDynamicShortcuts, handling stops there and the item is still reported as
                    // consumed.
                    if (APIVersion >= 25) {
                        ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>();
                        for (c.h.c.b.a info : shortcuts) {
                            shortcutInfos.add(info.a());
                        }
                        if (!dynamicContext.getSystemService(ShortcutManager.class).addDynamicShortcuts(shortcutInfos)) {
                            return true;
                        }
                    }
                    // The saver is created once and kept in a static field. On API 23 and later it
                    // is loaded by reflection, and any failure there leaves the default
                    // c.h.c.b.b_2.a in its place.
                    if (c_2.a_4 == null) {
                        if (APIVersion >= 23) {
                            try {
                                c_2.a_4 = (c.h.c.b.b_2) Class.forName("androidx.sharetarget.ShortcutInfoCompatSaverImpl",
                                        false, c_2.class.getClassLoader()).getMethod("getInstance", Context.class)
                                        .invoke(null, dynamicContext);
                            } catch (Exception e) {/*ignore*/}
                        }
                        if (c_2.a_4 == null) {
                            c_2.a_4 = new c.h.c.b.b_2.a();
                        }
                    }
                    c_2.a_4.a(shortcuts);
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
        // Binding and receiver registration last only while resumed, and onResume repeats both.
        // Unregistering a receiver that was not registered throws, and that is swallowed here.
        unbindService(this);
        try {
            unregisterReceiver(radioReceiver);
        } catch (Exception e) {/*ignore*/}

        if (adView != null) adView.a();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) drawerToggle.i();
    }

    @Override
    public void onResume() {
        super.onResume();

        radioReceiver = new RadioActionReceiver(this);
        IntentFilter startFilter = new IntentFilter("com.pellaza.lib.irc.radio.action.start");
        // One new receiver instance per resume handles both the start and the stop action.
        registerReceiver(radioReceiver, startFilter);
        IntentFilter stopFilter  = new IntentFilter("com.pellaza.lib.irc.radio.action.stop");
        registerReceiver(radioReceiver, stopFilter);

        Intent bindIntent = new Intent(this, RadioService.class);
        // BIND_NOT_FOREGROUND keeps this binding from raising the service to foreground scheduling
        // priority.
        bindService(bindIntent, this, Context.BIND_NOT_FOREGROUND);
        if (adView != null) adView.a();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The play icon is refreshed on both connect and disconnect, so it follows the service's
        // state.
        radioBinder = (RadioService.RadioBinder)service;
        updatePlayIcon();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radioBinder = null;
        updatePlayIcon();
    }

    /**
     * Play button click handler.
     * @param view Click view
     */
    public void playRadio(View view) {
        // Binding here lets the icon follow the service once it connects. Until then
        // isRadioPlaying is false, so the next line still shows the play icon.
        if (radioBinder == null) {
            Intent bindIntent = new Intent(this, RadioService.class);
            bindService(bindIntent, this, Context.BIND_NOT_FOREGROUND);
        }
        Intent playIntent = new Intent(this, RadioService.class);
        playIntent.setAction("com.pellaza.lib.irc.radio.action.PLAY");
        // Starting the service, not just binding to it, keeps playback going after the activity
        // unbinds in onPause.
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
        stopService(stopIntent);
        updatePlayIcon();
    }
}
