/*
 * Loads the last-used nick, password, text colors, style flags and blocked-user list from the
 * private "LastUsed" preferences once, in the constructor. They are kept as public fields that
 * callers change and then persist with save. Reading goes through getAll and three typed helpers,
 * so a missing, null or wrongly typed entry falls back to its default instead of throwing. The
 * blocked list is stored as a string and rebuilt with the BlockList string constructor.
 */
package app.ignore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LastUsedPrefs {
    public final Context context;

    public String nick = "";
    public String password = "";

    public int textColor = 0xFFFFFFFF;
    public int backColor = 0xFFFFFFFF;

    public boolean bold = false;
    public boolean underline = false;
    public boolean italic = false;

    public BlockList blockedUsers = null;

    public boolean noticeWithFormat = false;

    public BlockList getBlockedUsers() {
        return blockedUsers;
    }

    public LastUsedPrefs(Context context) {
        this.context = context;

        // getAll reads the whole file at once, so the helpers can check presence and type before
        // they cast.
        SharedPreferences prefs = context.getSharedPreferences("LastUsed", Context.MODE_PRIVATE);
        Map<String, ?> allPrefs = prefs.getAll();

        nick = getString(allPrefs, "LastUsedNick", "");
        password = getString(allPrefs, "LastUsedPassword", "");

        textColor = getInt(allPrefs, "TextColor", 0xFFFFFFFF);
        backColor = getInt(allPrefs, "BackColor", 0xFFFFFFFF);

        bold = getBoolean(allPrefs, "Bold", false);
        underline = getBoolean(allPrefs, "Underline", false);
        italic = getBoolean(allPrefs, "Italic", false);

        noticeWithFormat = getBoolean(allPrefs, "NoticeWithFormat", false);

        blockedUsers = new BlockList(getString(allPrefs, "BlockedUsers", ""));
    }

    /**
     * Returns defaultValue when the key is absent, maps to null or holds another type. For
     * example, "Bold" saved as the String "true" yields false here.
     */
    public final boolean getBoolean(Map<String, ?> map, String name, boolean defaultValue) {
        if (!map.containsKey(name))
            return defaultValue;

        Object objValue = map.get(name);

        if (objValue == null)
            return defaultValue;

        try {
            return (Boolean) objValue;
        } catch (ClassCastException err) {
            return defaultValue;
        }
    }

    /**
     * Uses the same fallback rules as getBoolean, for Integer values.
     */
    public final int getInt(Map<String, ?> map, String name, int defaultValue) {
        if (!map.containsKey(name))
            return defaultValue;

        Object objValue = map.get(name);

        if (objValue == null)
            return defaultValue;

        try {
            return (Integer) objValue;
        } catch (ClassCastException err) {
            return defaultValue;
        }
    }

    public final String getString(Map<String, ?> map, String name, String defaultValue) {
        if (!map.containsKey(name))
            return defaultValue;

        Object objValue = map.get(name);

        if (objValue == null)
            return defaultValue;

        try {
            return (String) objValue;
        } catch (ClassCastException err) {
            return defaultValue;
        }
    }

    /**
     * Writes every field back, with blockedUsers in its string form. apply commits asynchronously,
     * so the file may not be written yet when save returns.
     */
    public void save() {
        SharedPreferences prefs = context.getSharedPreferences("LastUsed", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("LastUsedNick", nick);
        editor.putString("LastUsedPassword", password);

        editor.putInt("TextColor", textColor);
        editor.putInt("BackColor", backColor);

        editor.putBoolean("Bold", bold);
        editor.putBoolean("Underline", underline);
        editor.putBoolean("Italic", italic);
        editor.putBoolean("NoticeWithFormat", noticeWithFormat);

        editor.putString("BlockedUsers", blockedUsers.toString());
        editor.apply();
    }
}
