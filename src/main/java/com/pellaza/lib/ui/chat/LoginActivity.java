/*
 * Shows a login form in which the nick, and the password when the account box is checked, are
 * validated on every edit; the connect button is enabled only when the required fields pass. On
 * connect the values are stored in wonderchatApp.prefs and the session login, then
 * openConversation starts IRCService in background mode and opens ConversationActivity, passing on
 * any notification query id through startWithQueryId. If an interstitial ad has loaded, connect
 * and back show it first, and the pending action runs later from onResume or the ad's onAdClosed,
 * coordinated by closeOnResume, connectRequested and backRequested. If IRCService is already
 * running, onCreate skips the form and forwards straight to ConversationActivity.
 */
package com.pellaza.lib.ui.chat;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.pellaza.lib.irc.IRCService;
import app.chat.listeners.LoginResolutionListener;
import app.ignore.IrcSession;
import app.ignore.LabelPair;
import app.ignore.LastUsedPrefs;
import app.ignore.TextPair;
import app.irc.InputValidator;
import com.pellaza.lib.ui.account.PasswordResetActivity;
import com.pellaza.lib.wonderchatApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.wonderchat1.R;

/**
 * Login screen: takes a nick and, if the account box is checked, a password, saves them in
 * wonderchatApp.prefs and hands over to ConversationActivity. When interstitialAd.isLoaded() is true,
 * leaving waits for interstitialAd.
 */
public final class LoginActivity extends AppCompatActivity {
	public static final String	TAG	= LoginActivity.class.getName();
	
	/**
	 * Shared by all instances of this screen: onCreate adds one and onDestroy removes one, and
	 * onCreate finishes a new screen when the count is already above zero.
	 */
	public static int instanceCount = 0;
	public TextInputEditText nickInput = null;
	public TextInputLayout nickLayout = null;
	public TextInputLayout passwordLayout = null;
	public TextInputEditText passwordInput = null;
	public Button connectButton = null;
	public CheckBox hasAccountCheckBox = null;
	public View accountContainer;
	public View passwordResetLink;
	
	/**
	 * Results of the last validateNick and validatePassword runs, read by updateConnectButton and
	 * the connect handler; passwordValid is refreshed only while the account box is checked.
	 */
	public boolean nickValid = false;
	public boolean passwordValid = false;
	
	public InterstitialAd interstitialAd;
	/**
	 * Set together with interstitialAd.show(), so that onResume finishes this screen and carries out
	 * the pending connect.
	 */
	public boolean closeOnResume = false;
	/**
	 * Record which action opened the ad: connectRequested leads to openConversation once the ad is
	 * gone, while backRequested leads only to finish.
	 */
	public boolean connectRequested = false;
	public boolean backRequested = false;
	
	/**
	 * The id of the wrapped layout picks which field to revalidate after each edit, and the button
	 * state is recomputed either way; a layout with any other id only triggers the button update.
	 */
	public class FieldValidationWatcher implements TextWatcher
	{
		public final TextInputLayout layout;
		
		public FieldValidationWatcher(TextInputLayout inputLayout)
		{
			this.layout = inputLayout;
		}
		
		@Override
		public void afterTextChanged(final Editable s)
		{
			switch (this.layout.getId()) {
			case R.id.login_enterNickIL:
				validateNick();
				break;
			case R.id.login_enterPasswordIL:
				validatePassword();
				break;
			}
			updateConnectButton();
		}
		
		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {}
		
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before,
				final int count) {}
	}
	
	/**
	 * The conversation intent carries connect=true only when the session state is 0 and the
	 * session is not initialized, after the state is moved to 3; otherwise ConversationActivity
	 * opens without that extra. finish then removes this screen from the back stack.
	 */
	public final void openConversation()
	{
		// start the service in background mode
		//
		Intent serviceIntent = new Intent(getApplicationContext(), IRCService.class);
		serviceIntent.setAction("com.pellaza.service.background");
		startService(serviceIntent);
		
		final IrcSession config = wonderchatApp.config;
		
		Intent conversationIntent = new Intent(getApplicationContext(),
				ConversationActivity.class);
		
		if (config.state == 0 && !config.initialized) {
			config.setState(3);
			conversationIntent.putExtra("connect", true);
		}
		
		startWithQueryId(conversationIntent);
		finish();
	}
	
	/**
	 * Starts the given intent, passing on the query id of the intent that
	 * started this activity.
	 */
	public final void startWithQueryId(final Intent intent)
	{
		Intent activityIntent = getIntent();
		if (activityIntent != null) {
			if (activityIntent.getExtras() != null) {
				int queryId = activityIntent.getIntExtra(
						"com.pellaza.notifi.queryid",
						-1);
				// -1 is the default returned when the extra is absent, so only a real id is copied
				// onto the new intent.
				if (queryId != -1) {
					intent.putExtra("com.pellaza.notifi.queryid", queryId);
				}
			}
		}
		startActivity(intent);
	}
	
	/**
	 * The password counts only while the account box is checked. For example, a valid nick with
	 * the box checked and an invalid password leaves the button disabled, and unchecking the box
	 * enables it again.
	 */
	public final void updateConnectButton()
	{
		boolean enabled = nickValid;
		
		if (enabled && hasAccountCheckBox.isChecked()) {
			enabled = passwordValid;
		}
		connectButton.setEnabled(enabled);
	}
	
	public final void validateNick()
	{
		StringBuilder error = new StringBuilder();
		
		// The nick is trimmed before checking, and the message written into error is shown on the
		// layout only when the check fails.
		nickValid = InputValidator.validateNickWithAccents(this, error, nickInput.getText().toString()
				.trim());
		nickLayout.setErrorEnabled(!nickValid);
		nickLayout.setError(nickValid ? null : error.toString());
	}
	
	public final void validatePassword()
	{
		// With no account, passwordValid keeps its previous value; both updateConnectButton and
		// the connect handler ignore it in that case.
		if (!hasAccountCheckBox.isChecked()) {
			return;
		}
		
		StringBuilder error = new StringBuilder();
		
		passwordValid = InputValidator.validatePassword(this, error, passwordInput.getText()
				.toString()
				.trim());
		passwordLayout.setErrorEnabled(!passwordValid);
		passwordLayout.setError(passwordValid ? null : error.toString());
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		// For request code 1001, any result other than RESULT_OK closes this screen; other request
		// codes get the default handling.
		if (requestCode == 1001) {
			if (resultCode != RESULT_OK) {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// With an ad ready, back first shows the ad, and onResume or onAdClosed then closes the
		// screen; without an ad, back leaves at once.
		if (this.interstitialAd.isLoaded()) {
			this.backRequested = true;
			this.closeOnResume = true;
			this.interstitialAd.show();
		} else {
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (instanceCount > 0) {
			finish();
		}
		
		// When the service already runs, the form is skipped. SINGLE_TOP reuses a
		// ConversationActivity that is already on top instead of stacking another one. config is
		// null-checked here, unlike in openConversation.
		if (IRCService.running == true) {
			final IrcSession config = wonderchatApp.config;
			final Intent intent = new Intent(LoginActivity.this,
					ConversationActivity.class);
			
			if (config != null && config.state == 0
					&& config.initialized == false) {
				config.setState(3);
				intent.putExtra("connect", true);
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startWithQueryId(intent);
			// Counted too, as onDestroy takes one off.
			instanceCount++;
			finish();
			return;
		}
		instanceCount++;
		
		setContentView(R.layout.activity_login);
		
		// The layout is drawn behind a transparent status bar; these flags and setStatusBarColor
		// need API 21 or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
		}
		
		final Toolbar toolbar = findViewById(R.id.anim_toolbar);
		setSupportActionBar(toolbar);
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		
		final TextView version = findViewById(R.id.app_version_name);
		if (version != null) {
			final String versionName = wonderchatApp.getAppVersion();
			
			if (versionName != null && !versionName.isEmpty()) {
				// Appends the version name to the label's existing text; the label is hidden when
				// no version name is known.
				version.setText(version.getText() + " " + versionName);
			} else {
				version.setVisibility(View.GONE);
			}
		}
		
		nickInput = findViewById(R.id.login_enterNick);
		nickLayout = findViewById(R.id.login_enterNickIL);
		passwordInput = findViewById(R.id.login_enterPassword);
		passwordLayout = findViewById(R.id.login_enterPasswordIL);
		connectButton = findViewById(R.id.login_button_connect);
		hasAccountCheckBox = findViewById(R.id.hasAccount);
		accountContainer = findViewById(R.id.hasAccountContainer);
		passwordResetLink = findViewById(R.id.passwordReset);
		passwordResetLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				try {
					final Intent myIntent = new Intent(LoginActivity.this,
							PasswordResetActivity.class);
					// The trimmed nick is passed as the account whose password should be reset.
					myIntent.putExtra("account", nickInput.getText().toString().trim());
					
					startActivity(myIntent);
				} catch (final Exception err) {
					// the reset screen could not be opened; ignore
				}
			}
		});
		
		// The password section stays hidden until the account box is checked.
		accountContainer.setVisibility(View.GONE);
		nickInput.addTextChangedListener(new FieldValidationWatcher(nickLayout));
		passwordInput
				.addTextChangedListener(new FieldValidationWatcher(passwordLayout));
		hasAccountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
			{
				if (accountContainer != null) {
					if (hasAccountCheckBox.isChecked()) {
						accountContainer.setVisibility(View.VISIBLE);
						
						passwordInput.requestFocus();
					} else {
						accountContainer.setVisibility(View.GONE);
					}
				}
				
				updateConnectButton();
			}
		});
		
		connectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final String nick;
				final String password;
				
				// Both validators run again so the flags match the current text before they are
				// tested.
				validateNick();
				validatePassword();
				
				if (!nickValid || (hasAccountCheckBox.isChecked() && !passwordValid)) {
					/* invalid input */
					return;
				}
				
				nick = nickInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				
				// Empty fields are refused even when a validator accepted them.
				if (nick.isEmpty() || (hasAccountCheckBox.isChecked() && password.isEmpty())) {
					/* invalid input */
					return;
				}
				
				final IrcSession config = wonderchatApp.config;
				final LastUsedPrefs prefs = wonderchatApp.prefs;
				
				prefs.nick = nick;
				
				final LabelPair serverlogin = config.login;
				
				// With an account, the password goes to both the prefs and the session login, and
				// the nick and password pair is stored in pendingInfo. Without one, the saved
				// password is cleared, so on the next launch onCreate leaves the account box
				// unchecked.
				if (hasAccountCheckBox.isChecked() && password.length() > 0) {
					prefs.password = password;
					
					serverlogin.password = password.equals("") ? null : password;
					serverlogin.nick = nick.equals("") ? null : nick;
					config.connectionManager.ownIdentity.pendingInfo = new TextPair(
							nick, password);
				} else {
					prefs.password = "";
					
					serverlogin.nick = null;
					serverlogin.password = null;
				}
				
				prefs.save();
				connectRequested = true;
				// With an ad ready, the conversation opens after the ad, through onResume or
				// onAdClosed; otherwise it opens at once.
				if (LoginActivity.this.interstitialAd.isLoaded()) {
					LoginActivity.this.closeOnResume = true;
					LoginActivity.this.interstitialAd.show();
				} else {
					openConversation();
				}
			}
		});
		
		final LastUsedPrefs prefs = wonderchatApp.prefs;
		final String nick = prefs.nick;
		final String password = prefs.password;
		
		// A saved nick refills the form, and a saved password also reopens the account section and
		// checks the box. setChecked fires the checkbox listener, which moves focus to the
		// password field.
		if (!nick.isEmpty()) {
			nickInput.setText(nick);
			if (!password.isEmpty()) {
				accountContainer.setVisibility(View.VISIBLE);
				passwordInput.setText(password);
				hasAccountCheckBox.setChecked(true);
			}
		}
		// Brings the flags, error hints and button state in line with the restored text before the
		// user types.
		validateNick();
		validatePassword();
		updateConnectButton();
		
		this.interstitialAd = new InterstitialAd(wonderchatApp.getContext());
		final String adUnitId = getString(R.string.ads_login_activity_interstitial_id);
		// The ad unit id can be set only once.
		this.interstitialAd.setAdUnitId(adUnitId);
		
		this.interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				// After the ad closes, a pending connect opens the conversation and a pending back
				// only finishes the screen.
				closeOnResume = false;
				
				if (connectRequested) {
					finish();
					openConversation();
				} else {
					if (backRequested) {
						finish();
					}
				}
			}
			
			@Override
			public void onAdFailedToLoad(final LoadAdError error)
			{
			}
			
			@Override
			public void onAdLoaded() {}
		});
		
		final AdRequest request = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(request);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the listener keeps ad callbacks from reaching this destroyed screen.
		instanceCount--;
		if (this.interstitialAd != null) {
			this.interstitialAd.setAdListener(null);
			this.interstitialAd = null;
		}
	}
	
	@Override
	public void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		
		if (intent == null) {
			return;
		} else {
			String queryString;
			queryString = intent.getStringExtra("com.pellaza.notifi.queryid");
			
			if (queryString != null && queryString.isEmpty()) {
				
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// returning from the interstitial ad: continue with the pending action
		//
		if (this.closeOnResume) {
			this.finish();
			this.closeOnResume = false;
			if (this.connectRequested) {
				// Cleared so the ad's close listener does not open a second conversation.
				this.connectRequested = false;
				openConversation();
			}
		}
		
		// fetch the status asynchronously and let LoginResolutionListener handle it
		//
		final AppUpdateManager mGoogleApiClient = AppUpdateManagerFactory.create(wonderchatApp.getContext());
		final Task<AppUpdateInfo> mTask = mGoogleApiClient.getAppUpdateInfo();
		final LoginResolutionListener listener = new LoginResolutionListener(this, mGoogleApiClient);
		mTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
}
