/*
 * Reads user settings from shared preferences. Each getter looks up a key named by a string
 * resource and falls back to a default that also comes from resources, so a missing entry yields
 * the resource default. ThemeSettings opens the package's "_preferences" file, which is the same
 * file PreferenceManager's default preferences use, and turns the stored theme string into an
 * AppCompatDelegate night mode. Neither class writes, and values are read fresh on every call, so
 * a change made elsewhere shows up on the next read.
 */
package app.ignore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import org.wonderchat1.R;

public class AppSettings {
    public final SharedPreferences prefs;
    public final Resources resources;

    public static class ThemeSettings {
        public final SharedPreferences prefs;
        public final Context context;

        public ThemeSettings(Context context) {
            this.context = context;
            this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }

        static public ThemeSettings create(Context context) {
            return new ThemeSettings(context);
        }

        public int getThemeMode() {
            // A missing entry reads as "MODE_NIGHT_FOLLOW_SYSTEM". Any string other than the two
            // exact matches below also maps to follow-system, including "mode_night_yes" in
            // different case.
            String cur = prefs.getString(context.getResources().getString(R.string.key_theme), "MODE_NIGHT_FOLLOW_SYSTEM");
            int mode;

            if (cur.equals("MODE_NIGHT_YES"))
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            else if (cur.equals("MODE_NIGHT_NO"))
                mode = AppCompatDelegate.MODE_NIGHT_NO;
            else
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;

            return mode;
        }
    }

    public AppSettings(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys and defaults are resolved through the application context's resources, and the
        // passed Context itself is not kept.
        this.resources = context.getApplicationContext().getResources();
    }

    public boolean isNotificationsEnabled() {
        return prefs.getBoolean(
                resources.getString(R.string.settings_key_notifications_global),
                resources.getBoolean(R.bool.settings_default_value_notifications_global)
        );
    }

    public int getHistorySize() {
        // If the stored value is not an int, for example a String, getInt throws
        // ClassCastException and the catch returns the resource default instead.
        try {
            return prefs.getInt(
                    resources.getString(R.string.key_history_size),
                    resources.getInteger(R.integer.default_history_size)
            );
        } catch (Exception err) {
            return resources.getInteger(R.integer.default_history_size);
        }
    }

    public boolean isVibrateNewQuery() {
        return prefs.getBoolean(
                resources.getString(R.string.key_vibrate_new_query),
                resources.getBoolean(R.bool.default_vibrate_new_query)
        );
    }

    public boolean isNotifyNewQuery() {
        return prefs.getBoolean(
                resources.getString(R.string.key_settings_notifications_new_query),
                resources.getBoolean(R.bool.default_settings_notifications_new_query)
        );
    }

    public boolean isShowJoinPartQuit() {
        return prefs.getBoolean(
                resources.getString(R.string.key_show_joinpartquit),
                resources.getBoolean(R.bool.default_show_joinpartquit)
        );
    }

    public boolean isShowModes() {
        return prefs.getBoolean(
                resources.getString(R.string.key_showmodes),
                resources.getBoolean(R.bool.default_showmodes)
        );
    }

    public boolean isShowNickChanges() {
        return this.prefs.getBoolean(
                resources.getString(R.string.key_show_nick_changes),
                resources.getBoolean(R.bool.default_show_nick_changes)
        );
    }

    public boolean isShowTimestampSeconds() {
        return this.prefs.getBoolean(
                resources.getString(R.string.key_show_timestamp_seconds),
                resources.getBoolean(R.bool.default_show_timestamp_seconds)
        );
    }
}
