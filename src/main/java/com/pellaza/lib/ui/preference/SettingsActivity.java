package com.pellaza.lib.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import c.b.c.k;
import c.b.c.m;
import c.o.b.q;
import c.w.i_2;
import c.w.j_2;

import com.google.android.material.appbar.MaterialToolbar;

import org.wonderchat1.R;

/**
 * Hosts the main preference list and three sub-screens. When the layout has preference_content_end
 * (dual pane), sub-screens open in that pane beside the list.
 */
public class SettingsActivity extends k implements c.w.f_2.e_2,
		SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String	TAG							= SettingsActivity.class
																	.getSimpleName();
	public String				mainScreenKey;
	public String				generalScreenKey;
	public String				chatScreenKey;
	public String				notificationsScreenKey;
	public String themeKey;
	public boolean				onSubScreen		= false;
	public boolean				dualPane		= false;
	
	@Override
	public boolean j(final c.w.f_2 caller, final Preference preference)
	{
		// Only the general, chat and notifications keys open a fragment. Any other key returns
		// false.
		final String key = preference.l;
		BasePreferenceFragment preferencesFragment = null;
		
		if (key.equals(this.chatScreenKey)) {
			preferencesFragment = new ChatPreferenceFragment();
		} else if (key.equals(this.notificationsScreenKey)) {
			preferencesFragment = new NotificationsPreferenceFragment();
		} else if (key.equals(this.generalScreenKey)) {
			preferencesFragment = new GeneralPreferenceFragment();
		}
		
		if (preferencesFragment != null) {
			q fm = this.F();
			c.o.b.a transaction = new c.o.b.a(fm);
			// A sub-screen goes into the end pane in dual pane, otherwise it replaces the single
			// content pane.
			transaction.e(
					this.dualPane ? R.id.preference_content_end
							: R.id.preference_content,
					preferencesFragment, null);
			transaction.c();
			
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		// In single pane, back from a sub-screen puts the main list back instead of leaving.
		if (this.dualPane) {
			f.a();
		} else if (this.onSubScreen) {
			this.onSubScreen = false;
			q fm = this.F();
			c.o.b.a transaction = new c.o.b.a(fm);
			transaction.e(
					R.id.preference_content,
					new SettingsActivity.MainPreferenceFragment(), null);
			transaction.c();
		} else {
			f.a();
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preferences);
		
		this.mainScreenKey = this.getString(R.string.key_settings_main_screen);
		this.generalScreenKey = this.getString(R.string.settings_screen_general);
		this.chatScreenKey = this.getString(R.string.settings_screen_chat);
		this.notificationsScreenKey = this
				.getString(R.string.settings_screen_notifications);
		
		// The layout decides: only a layout with preference_content_end is dual pane.
		this.dualPane = findViewById(R.id.preference_content_end) != null;
		// The main fragment is added only on a fresh start; after recreation the restored
		// fragments are kept.
		if (savedInstanceState == null) {
			q fm = this.F();
			c.o.b.a transaction = new c.o.b.a(fm);
			transaction.e(R.id.preference_content,
					new SettingsActivity.MainPreferenceFragment(), null);
			transaction.c();
		}
		
		final MaterialToolbar toolbar = findViewById(R.id.toolbar);
		O(toolbar);
		
		final c.b.c.a actionBar = K();
		if (actionBar != null) {
			actionBar.m(true);
			actionBar.n(true);
		}
		
		this.themeKey = this.getString(R.string.key_theme);
		// Registered on the application context's default prefs, so it must be unregistered in
		// onDestroy.
		PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
				.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
			final String key)
	{
		if (key.equals(this.themeKey)) {
			// Missing or unknown values fall back to -1, follow system.
			String mode = sharedPreferences.getString(this.themeKey, "MODE_NIGHT_FOLLOW_SYSTEM");
			// night mode values: -1 follow system, 2 yes, 1 no
			int value = -1;
			
			if (mode.equals("MODE_NIGHT_YES")) {
				value = 2;
			} else if (mode.equals("MODE_NIGHT_NO")) {
				value = 1;
			}
			// The night mode is applied only when it changes.
			if (m.b != value) {
				m.A(value);
			}
		}
	}
	
	public static class MainPreferenceFragment
			extends
			BasePreferenceFragment
	{
		@Override
		public int getPreferencesXml()
		{
			return org.wonderchat1.R.xml.preferences;
		}
	}
	
	public static class GeneralPreferenceFragment
			extends
			BasePreferenceFragment
	{
		@Override
		public int getPreferencesXml()
		{
			return org.wonderchat1.R.xml.preferences_general;
		}
	}
	
	public static class ChatPreferenceFragment
			extends
			BasePreferenceFragment
	{
		@Override
		public int getPreferencesXml()
		{
			return org.wonderchat1.R.xml.preferences_chat;
		}
	}
	
	public static class NotificationsPreferenceFragment
			extends
			BasePreferenceFragment
	{
		@Override
		public int getPreferencesXml()
		{
			return org.wonderchat1.R.xml.preferences_notifications;
		}
	}
	
	public static abstract class BasePreferenceFragment
			extends
			c.w.f_2
	{
		@Override
		public void I0(final Bundle bundle, final String rootKey)
		{
			// The screen always comes from the subclass XML; rootKey is not used.
			final int preferencesResId = this.getPreferencesXml();
			final j_2 prefManager = this.U;
			if (prefManager == null) {
				// Needs the manager that super.onCreate sets up.
				throw new RuntimeException("This should be called after super.onCreate.");
			} else {
				final Context context = r();
				final PreferenceScreen oldPreferenceScreen = this.U.g;
				
				// This flag stays raised only for inflation and is cleared below.
				prefManager.e = true;
				i_2 inflater = new i_2(context, prefManager);
				XmlResourceParser parser = context.getResources().getXml(preferencesResId);
				PreferenceScreen preferenceScreen;
				
				try {
					preferenceScreen = (PreferenceScreen) inflater.c(parser,
							oldPreferenceScreen);
				} finally {
					// Closed even when inflation throws.
					parser.close();
				}
				
				preferenceScreen.C(prefManager);
				
				SharedPreferences.Editor editor = prefManager.d;
				if (editor != null) {
					// Applies any edits made by the preferences during inflation.
					editor.apply();
				}
				
				boolean result = false;
				prefManager.e = false;
				final j_2 currentManager = this.U;
				PreferenceScreen screen = currentManager.g;
				// Only a different screen replaces the old one, which is released first. Message 1
				// is posted only if none is already pending.
				if (preferenceScreen != screen) {
					if (screen != null) {
						screen.G();
					}
					
					currentManager.g = preferenceScreen;
					result = true;
				}
				
				if (result) {
					this.W = true;
					if (this.X && !this.Z.hasMessages(1)) {
						this.Z.obtainMessage(1).sendToTarget();
					}
				}
			}
		}
		
		public abstract int getPreferencesXml();
		
		@Override
		public void o0(final View view, final Bundle savedInstanceState)
		{
			super.o0(view, savedInstanceState);
			final SettingsActivity parentActivity = (SettingsActivity) this.o();
			final Preference preference = this.U.g;
			
			// The root key tells the main list from a sub-screen. onSubScreen drives back
			// handling, and in single pane the title shows the activity or the sub-screen title.
			if (preference.l.equals(parentActivity.mainScreenKey)) {
				parentActivity.onSubScreen = false;
				if (!parentActivity.dualPane) {
					CharSequence title = parentActivity.getTitle();
					c.b.c.a actionBar = parentActivity.K();
					if (actionBar != null) {
						actionBar.t(title);
					}
				}
			} else {
				parentActivity.onSubScreen = true;
				
				if (!parentActivity.dualPane) {
					CharSequence title = preference.h;
					c.b.c.a actionBar = parentActivity.K();
					if (actionBar != null) {
						actionBar.t(title);
					}
				}
			}
		}
	}
}
