/*
 * Hosts the settings screens. The main preference list goes into preference_content, and tapping
 * an entry whose key matches the general, chat or notifications screen key swaps in that
 * sub-screen; it is placed in the second pane when the layout has preference_content_end. Each
 * fragment reports in onViewCreated whether it is the main screen, which sets onSubScreen and the
 * toolbar title, and back and the home button use that flag to return to the main list on
 * single-pane layouts. While alive, the activity listens to the default shared preferences and
 * applies theme changes as the app-wide night mode.
 */
package com.pellaza.lib.ui.preference;

import androidx.appcompat.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.appbar.MaterialToolbar;

import org.wonderchat1.R;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
		SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String	TAG							= SettingsActivity.class
																	.getSimpleName();
	/**
	 * Resolved from string resources in onCreate; compared against preference keys to pick a
	 * sub-screen and to tell the main screen apart.
	 */
	public String				mainScreenKey;
	public String				generalScreenKey;
	public String				chatScreenKey;
	public String				notificationsScreenKey;
	public String themeKey;
	/**
	 * Set by each fragment's onViewCreated; in single pane it tells onBackPressed whether to
	 * return to the main list.
	 */
	public boolean				onSubScreen		= false;
	/**
	 * True when the inflated layout has a second pane, preference_content_end.
	 */
	public boolean				dualPane		= false;
	
	/**
	 * Keys other than the three screen keys return false, leaving the preference to default
	 * handling. No transaction is added to the back stack, so back navigation is handled in
	 * onBackPressed.
	 */
	@Override
	public boolean onPreferenceStartFragment(final PreferenceFragmentCompat caller, final Preference preference)
	{
		final String key = preference.getKey();
		BasePreferenceFragment preferencesFragment = null;
		
		if (key.equals(this.chatScreenKey)) {
			preferencesFragment = new ChatPreferenceFragment();
		} else if (key.equals(this.notificationsScreenKey)) {
			preferencesFragment = new NotificationsPreferenceFragment();
		} else if (key.equals(this.generalScreenKey)) {
			preferencesFragment = new GeneralPreferenceFragment();
		}
		
		if (preferencesFragment != null) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(
					this.dualPane ? R.id.preference_content_end
							: R.id.preference_content,
					preferencesFragment, null);
			transaction.commit();
			
			return true;
		}
		return false;
	}
	
	/**
	 * In dual pane, or on the main screen, back leaves the activity; on a single-pane sub-screen
	 * it puts the main list back in its place.
	 */
	@Override
	public void onBackPressed()
	{
		if (this.dualPane) {
			super.onBackPressed();
		} else if (this.onSubScreen) {
			this.onSubScreen = false;
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(
					R.id.preference_content,
					new SettingsActivity.MainPreferenceFragment(), null);
			transaction.commit();
		} else {
			super.onBackPressed();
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
		
		this.dualPane = findViewById(R.id.preference_content_end) != null;
		// On recreation the fragment manager restores the fragment it was showing, so the main
		// list is added only on a fresh start.
		if (savedInstanceState == null) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.preference_content,
					new SettingsActivity.MainPreferenceFragment(), null);
			transaction.commit();
		}
		
		final MaterialToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		
		this.themeKey = this.getString(R.string.key_theme);
		// Registered here and unregistered in onDestroy, so theme changes are applied only while
		// this activity exists.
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
		// The toolbar's up button follows the same path as back, including the return to the main
		// list.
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
			// Any stored value other than the two named modes, the default included, maps to -1.
			// For example, "MODE_NIGHT_NO" gives 1. The new mode is applied only when it differs,
			// since changing it can recreate running activities.
			String mode = sharedPreferences.getString(this.themeKey, "MODE_NIGHT_FOLLOW_SYSTEM");
			// night mode values: -1 follow system, 2 yes, 1 no
			int value = -1;
			
			if (mode.equals("MODE_NIGHT_YES")) {
				value = 2;
			} else if (mode.equals("MODE_NIGHT_NO")) {
				value = 1;
			}
			if (AppCompatDelegate.getDefaultNightMode() != value) {
				AppCompatDelegate.setDefaultNightMode(value);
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
	
	/**
	 * Subclasses supply only the XML resource; this base class loads it and updates the host
	 * activity's screen state and title.
	 */
	public static abstract class BasePreferenceFragment
			extends
			PreferenceFragmentCompat
	{
		@Override
		public void onCreatePreferences(final Bundle bundle, final String rootKey)
		{
			addPreferencesFromResource(this.getPreferencesXml());
		}
		
		public abstract int getPreferencesXml();
		
		@Override
		public void onViewCreated(final View view, final Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			// Assumes the fragment is hosted by SettingsActivity, whose fields it writes.
			final SettingsActivity parentActivity = (SettingsActivity) this.getActivity();
			final Preference preference = this.getPreferenceScreen();
			
			// The root screen's key decides the mode. A key equal to mainScreenKey restores the
			// activity title; any other key marks a sub-screen, whose own title goes to the
			// toolbar. In dual pane the title is left unchanged.
			if (preference.getKey().equals(parentActivity.mainScreenKey)) {
				parentActivity.onSubScreen = false;
				if (!parentActivity.dualPane) {
					CharSequence title = parentActivity.getTitle();
					ActionBar actionBar = parentActivity.getSupportActionBar();
					if (actionBar != null) {
						actionBar.setTitle(title);
					}
				}
			} else {
				parentActivity.onSubScreen = true;
				
				if (!parentActivity.dualPane) {
					CharSequence title = preference.getTitle();
					ActionBar actionBar = parentActivity.getSupportActionBar();
					if (actionBar != null) {
						actionBar.setTitle(title);
					}
				}
			}
		}
	}
}
