/*
 * Application subclass that builds process-wide state at startup and exposes it through static
 * fields to code without a Context. onCreate applies the saved night mode, stores a weak reference
 * to the application context, creates the preferences, palette and IRC session, starts
 * IrcBootstrap, applies ad request options and installs an HTTP cache. It then runs Play Services,
 * emoji font and messaging setup in that order. getContext only works after onCreate sets
 * contextRef, and MessagingService relies on it for its file paths. loadKickBanMessages fills two
 * message maps from a bundled properties asset when called.
 */
package com.pellaza.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;
import androidx.multidex.MultiDexApplication;

import com.pellaza.lib.firebase.MessagingService;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.IrcBootstrap;
import app.ignore.AppSettings;
import app.ignore.BlockList;
import app.ignore.ColorPalette;
import app.ignore.IrcSession;
import app.ignore.LastUsedPrefs;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.wonderchat1.R;

public final class wonderchatApp extends MultiDexApplication {
    public static final String tag;

    public static String versionName;
    /**
     * Weak reference to the application context; null before onCreate, so getContext would throw
     * then.
     */
    public static WeakReference<Context> contextRef;
    /**
     * Filled by loadKickBanMessages from keys starting with "aviso"; null until it runs.
     */
    public static HashMap<String, String> warningMessages;
    /**
     * Filled by loadKickBanMessages from keys starting with "explusar"; null until it runs.
     */
    public static HashMap<String, String> kickMessages;
    public static LastUsedPrefs prefs;
    public static ColorPalette palette;
    /**
     * Stays null if IrcSession.create throws in onCreate.
     */
    public static IrcSession config;


    static {
        tag = wonderchatApp.class.getSimpleName();
        palette = null;
        prefs = null;
        config = null;
        warningMessages = null;
        kickMessages = null;
    }

    public static Context getContext() {
        return contextRef.get();
    }

    /**
     * Goes through prefs, so it needs onCreate to have run first.
     */
    public static BlockList getSettings() {
        return prefs.getBlockedUsers();
    }

    /**
     * With reset true a new ColorPalette replaces the shared one; with false the current one is
     * returned, which is null before onCreate.
     */
    public static ColorPalette getPalette(boolean reset) {
        if (reset) {
            palette = new ColorPalette();
        }

        return palette;
    }

    public static String getAppVersion() {
        // Looked up once and kept; if the package lookup fails, versionName stays null and the
        // next call tries again.
        if (versionName == null) {
            try {
                PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }



                public static void loadKickBanMessages() {

                    try (InputStream stream = getContext().getAssets().open("KickBanMessages.txt")) {
                        Properties file = new Properties();
                        // The maps are replaced only after the asset opens, so a failed load
                        // leaves them empty.
                        warningMessages = new HashMap<>();
                        kickMessages = new HashMap<>();


                        file.load(stream);

                            Enumeration e = file.propertyNames();

                            // Keys have the form "<kind>.<id>".
                            while (e.hasMoreElements()) {
                                        String key = (String) e.nextElement();
                                        // Example: "aviso.3" splits into ["aviso", "3"] and stores
                                        // its message under "3" in warningMessages; keys without
                                        // exactly one dot, or with another prefix, are skipped.
                                        String[] parts = key.split("\\.");

                                        if (parts.length == 2) {
                                            String name = parts[0];
                                            if (name.equals("aviso")) {
                                                warningMessages.put(parts[1], file.getProperty(key));
                                            } else if (name.equals("explusar")) {
                                                kickMessages.put(parts[1], file.getProperty(key));
                                            }
                                        }
                            }
                    } catch (IOException ex) {
                    }
    }

    public final void initMessaging() {
        // Forced fetch, so Firebase is asked for a token instead of the cached file being read.
        MessagingService.fetchToken(true);
    }

    public final void initEmojiFonts() {
        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.Config config = new FontRequestEmojiCompatConfig(this, request);
        // With replaceAll false, emoji the system font can already draw are left alone.
        config.setReplaceAll(false);
        config.setEmojiSpanIndicatorEnabled(false);
        // Both callbacks ignore the result, and init returns before the font has loaded.
        config.registerInitCallback(new EmojiCompat.InitCallback() {
            @Override
            public void onInitialized() {
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });
        EmojiCompat.init(config);
    }

    public final void initPlayServices() {
        // ProviderInstaller runs only on API 19 and lower; a repairable failure shows the Play
        // Services error notification, and an unavailable one is only printed.
        if (Build.VERSION.SDK_INT <= 19) {
            try {
                ProviderInstaller.installIfNeeded(this.getApplicationContext());
            } catch (GooglePlayServicesRepairableException ex) {
                GooglePlayServicesUtil.showErrorNotification(ex.getConnectionStatusCode(), this.getApplicationContext());
                ex.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The night mode is set only when it differs from the current default.
        int themeMode = AppSettings.ThemeSettings.create(this.getApplicationContext()).getThemeMode();
        if (AppCompatDelegate.getDefaultNightMode() != themeMode) {
            AppCompatDelegate.setDefaultNightMode(themeMode);
        }

        // Must be set before anything that calls getContext, including initMessaging at the end of
        // this method.
        contextRef = new WeakReference<>(this.getApplicationContext());
        prefs = new LastUsedPrefs(this.getApplicationContext());
        palette = new ColorPalette();

        try {
            config = IrcSession.create();
        } catch (Exception ex) {
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        IrcBootstrap.configure(this.getApplicationContext());
        try {
            // A failure is printed and startup continues.
            IrcBootstrap.startService(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String[] deviceIds = new String[]{"B3EEABB8EE11C2BE770B684D95219ECB", "40C61297C056CEDFEEF36309615E778D", "1209129E7382D5012FB1C8A057AB6A3D", "8D1E36416DDE91B19CBD667EB339582A", "B4D79241531C6F2439B22184139BAE41", "6C607215ECC917EE59F88542E44EE506", "239EAB2EDC86A063ECC12128BBC472ED", "53556A62018CC8CD9DFD0FA19E3A3FD6"};
        // The fixed identifiers become the test device IDs of the RequestConfiguration passed to
        // IrcBootstrap.applyOptions.
        IrcBootstrap.applyOptions(new RequestConfiguration.Builder().setTestDeviceIds(new ArrayList<>(Arrays.asList(deviceIds))).build());

        try {
            // 10485760 bytes is 10 × 1024 × 1024, a 10 MiB cache in cache/http; an install failure
            // is ignored.
            HttpResponseCache.install(new File(this.getCacheDir(), "http"), 10485760L);
        } catch (IOException ex) {
        }

        // Messaging setup runs last, after contextRef and the rest of the startup state exist.
        this.initPlayServices();
        this.initEmojiFonts();
        this.initMessaging();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
