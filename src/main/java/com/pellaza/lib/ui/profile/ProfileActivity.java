/*
 * Shows one account's profile and fades from a loading spinner to the filled-in content. onCreate
 * inflates and binds the layout, reads the account extras from the intent, sets up the toolbar,
 * builds the HeaderViews and InfoViews holders and then starts a ProfileLoader. A successful
 * USER_INFO response reaches showSuccessDialog. There parseProfile builds a ProfileInfo,
 * ProfileSaver stores the raw JSON, bindProfileData fills both holders and showContent reveals the
 * content. Order matters in onCreate: the holders must be built after `views` is assigned, and the
 * menu depends on `editable`, which is computed there.
 */
package com.pellaza.lib.ui.profile;

import androidx.appcompat.app.ActionBar;
import androidx.emoji.text.EmojiCompat;
import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.emoji.widget.EmojiAppCompatTextView;

import app.chat.core.ImageLoader;
import app.account.AccountApi;
import app.account.DensityHolder;
import app.ui.binding.ItemBinding;
import app.account.flow.BaseDialogActivity;
import app.chat.dialog.AboutDialog;
import app.profile.editor.ProfileLoader;
import app.profile.editor.ProfileSaver;
import app.profile.model.UserProfile;

import com.pellaza.lib.ui.preference.SettingsActivity;

import com.android.volley.RequestQueue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.wonderchat1.R;

public class ProfileActivity extends BaseDialogActivity
{
	/**
	 * Serves as the service tag returned by getServiceTag and as the tag set on the request and
	 * listener in loadProfile.
	 */
	public static String TAG = ProfileActivity.class.getCanonicalName();

	/**
	 * Identifies the profile shown and is sent as the request parameter; onCreate finishes the
	 * activity when it is null or empty.
	 */
	public String account = null;
	/**
	 * Needed only for images: the avatar and cover load only when this is non-empty.
	 */
	public String accountId = null;
	public String nick = null;
	/**
	 * source is compared with account to decide `editable`; password is only forwarded to the
	 * editor.
	 */
	public String source, password;
	public boolean editable = false;
	/**
	 * Stays null until parseProfile succeeds; both binders handle a null value.
	 */
	public ProfileInfo info = null;
	public View content;
	public ProgressBar progressBar;
	/**
	 * The system's short animation duration, read in onCreate and used for both fades in
	 * showContent.
	 */
	public int animTime;
	public HeaderViews header;
	public InfoViews infoViews;
	public ItemBinding views;

	@Override
	public String getServiceTag()
	{
		return TAG;
	}

	/**
	 * Treats a successful response as profile data. An unparseable profile is reported through
	 * showErrorDialog; a valid one is persisted, bound and revealed, in that order.
	 */
	@Override
	public void showSuccessDialog(AccountApi.SuccessResult result)
	{
		JSONObject data = result.json;

		/* Attempt to parse as a profile data */
		if (!parseProfile(data))
		{
			/* Request succeeded but was an invalid proifle */
			String message = getString(R.string.activity_profile_dialog_error_message);
			showErrorDialog(message);
		}
		/* Otherwise store the data and bind it into the views */
		else
		{
			// The whole response is saved, including its status field, not just the "info" object.
			String jString = data.toString();
			new ProfileSaver(this, jString).start();
			bindProfileData();
			showContent();
		}
	}

	/**
	 * Queues a form request to the USER_INFO endpoint with the account as the "account" parameter,
	 * tagging both the listener and the request with TAG.
	 */
	public void loadProfile()
	{
		String id = account;
		String tag = TAG;
		AccountApi.Endpoint endpoint = AccountApi.Endpoint.USER_INFO;
		RequestQueue queue = AccountApi.getRequestQueue();
		AccountApi.ResponseListener l = new AccountApi.ResponseListener(endpoint, tag);
		AccountApi.FormRequest req = new AccountApi.FormRequest(endpoint, l);
		req.params.put("account", id);
		req.setTag(tag);
		queue.add(req);
	}

	/**
	 * Left empty because loading is shown by the inline progress bar, which showContent fades out.
	 */
	@Override
	public void hideProgressDialog()
	{
	}

	/**
	 * Extract profile data from JSON data
	 * @param json data to be parsed
	 * @return true if parsed without errors, false otherwise
	 */
	public boolean parseProfile(JSONObject json)
	{
		// Succeeds only when status is "ok" and "info" is a non-empty object. For example,
		// {"status":"ok","info":{"bio":"hi"}} gives true; status "error", a missing "info" or
		// "info":{} give false. Errors such as "info" not being an object, or a failure inside
		// ProfileInfo, also give false. On failure `info` keeps its previous value.
		if (json.has("status"))
		{
			try
			{
				/* Verify account status */
				String status = json.getString("status");
				if (!status.equals("ok"))
				{
					return false;
				}

				/* Extracting profile information fields */
				if (json.has("info"))
				{
					JSONObject jInfo = json.getJSONObject("info");
					if (jInfo.length() == 0)
					{
						return false;
					}
					info = new ProfileInfo(jInfo);
					return true;
				}
			}
			catch (Exception e)
			{
				/* Errors on parse */
				return false;
			}
		}
		return false;
	}

	/**
	 * Cross-fades from the progress bar to the content. The early return when content is already
	 * visible stops a repeated call from restarting the fade. Alpha is set to 0 before the view
	 * becomes visible so the content never shows fully opaque for a frame. The listener is cleared
	 * on the content animator and set only on the progress bar, which is set to GONE when its fade
	 * ends.
	 */
	public final void showContent()
	{
		if (content == null || progressBar == null) return;
		if (content.getVisibility() == View.VISIBLE) return;

		/* Setup view visibility and animation state to make transition */
		content.setAlpha(0f);
		content.setVisibility(View.VISIBLE);

		/* Set content to alpha 1 during transition */
		content.animate().alpha(1f)
			.setDuration(animTime)
			.setListener(null);

		/* Set progress to alpha 0 during transition */
		progressBar.animate().alpha(0f)
			.setDuration(animTime)
			.setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					progressBar.setVisibility(View.GONE);
				}
			});
	}

	/**
	 * Binds the header first, then the info card; each step returns early when its view holder is
	 * missing.
	 */
	public final void bindProfileData()
	{
		bindHeaderInfo();
		bindInfoView();
	}

	/**
	 * The display line uses info.display when present, with the account name shown beneath it.
	 * Otherwise the account name row is hidden and the account itself becomes the display name.
	 * The description prefers the bio, then the nick when it differs from the account ignoring
	 * case (nick "Bob" with account "bob" hides it). The whole header is skipped when the avatar
	 * view is null.
	 */
	private void bindHeaderInfo()
	{
		/* Abort if no views or no account has been provided */
		if (header == null || account == null)
		{
			return;
		}

		/* Assign profile header information */
		CircleImageView avatar = header.avatar;
		if (avatar != null)
		{
			if (info != null && info.display != null && !info.display.isEmpty())
			{
				header.displayName.setText(info.display);
				header.accountName.setText(account);
			}
			else
			{
				header.accountName.setVisibility(View.GONE);
				header.displayName.setText(account);
			}

			if (info != null && info.bio != null && !info.bio.isEmpty())
			{
				header.accountDesc.setVisibility(View.VISIBLE);
				header.accountDesc.setText(info.bio);
			}
			else
			{
				if (nick != null && !nick.equalsIgnoreCase(account))
				{
					header.accountDesc.setVisibility(View.VISIBLE);
					header.accountDesc.setText(nick);
				}
				else
				{
					header.accountDesc.setVisibility(View.GONE);
				}
			}

			// Images load only when accountId is non-empty and the matching info flag is true;
			// otherwise the views keep whatever they already show.
			if (accountId != null && !accountId.isEmpty())
			{
				/* Assign user picture */
				if (info != null)
				{
					if (info.hasAvatar)
					{
						ImageLoader.loadAvatar(header.avatar, accountId);
					}
					/* Assign background cover image */
					if (info.hasCover)
					{
						ImageLoader.loadCover(header.cover, accountId);
					}
				}
			}
		}
	}

	private void bindInfoView()
	{
		if (infoViews == null)
		{
			return;
		}

		// Missing values arrive as null or -1 from ProfileInfo. An age of 0 counts as empty here,
		// but the age row below hides only negative ages. So an age of 0 is still shown when some
		// other field is present.
		if (info == null || (
			info.gender == null &&
			info.relationship == null &&
			info.country == null &&
			info.age <= 0 &&
			info.birthdate == null &&
			info.birthYear < 1 &&
			info.birthDay < 1 &&
			info.birthMonth < 1))
		{
			/* All Optional info fields are empty */
			infoViews.availableInfo.setVisibility(View.GONE);
			infoViews.missingInfo.setVisibility(View.VISIBLE);
			return;
		}

		infoViews.availableInfo.setVisibility(View.VISIBLE);
		infoViews.missingInfo.setVisibility(View.GONE);

		if (info.age < 0)
		{
			infoViews.ageInfo.setVisibility(View.GONE);
		}
		else
		{
			infoViews.ageInfo.setVisibility(View.VISIBLE);
			// Age comes either from the JSON "age" value or, when a birthdate parsed, from the
			// years since that date.
			infoViews.ageText.setText(getString(R.string.profile_information_age_text, info.age));
		}

		if (info.gender == null)
		{
			infoViews.genderInfo.setVisibility(View.GONE);
		}
		else
		{
			infoViews.genderInfo.setVisibility(View.VISIBLE);
			infoViews.genderText.setText(info.gender);
		}

		if (info.country == null)
		{
			infoViews.countryInfo.setVisibility(View.GONE);
		}
		else
		{
			infoViews.countryInfo.setVisibility(View.VISIBLE);
			infoViews.countryText.setText(info.country);
		}

		if (info.relationship == null)
		{
			infoViews.relationshipInfo.setVisibility(View.GONE);
		}
		else
		{
			infoViews.relationshipInfo.setVisibility(View.VISIBLE);
			infoViews.relationshipText.setText(info.relationship);
		}

		/* Set birthdate information */
		if (info.birthdate != null)
		{
			infoViews.birthdateInfo.setVisibility(View.VISIBLE);
			infoViews.birthdateText.setText(info.birthdate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)));
		}
		else
		{
			// A day and month without a full date are formatted through a LocalDate in year 2000.
			// Because 2000 is a leap year, day 29 of month 2 is accepted, and the pattern shows
			// day 5 month 3 as "05 - 03". An out-of-range value such as month 13 makes
			// LocalDate.of throw.
			if (info.birthDay > 0 && info.birthMonth > 0)
			{
				/* Use birthday as birthdate, use default year */
				infoViews.birthdateInfo.setVisibility(View.VISIBLE);

				LocalDate dummy = LocalDate.of(2000, info.birthMonth, info.birthDay);
				DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd - MM", Locale.getDefault());
				infoViews.birthdateText.setText(dummy.format(fmt));
			}
			else if (info.birthYear > 0)
			{
				infoViews.birthdateInfo.setVisibility(View.VISIBLE);
				infoViews.birthdateText.setText(String.valueOf(info.birthYear));
			}
			else
			{
				infoViews.birthdateInfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * No success title resource is supplied (-1).
	 */
	@Override
	public int getSuccessTitle()
	{
		return -1;
	}

	@Override
	public int getErrorTitle()
	{
		return R.string.activity_profile_dialog_error_title;
	}

	/**
	 * No success message resource is supplied (-1).
	 */
	@Override
	public int getSuccessMessage()
	{
		return -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity closes before inflating anything when EmojiCompat reports load state 2.
		if (EmojiCompat.get().getLoadState() == 2)
		{
			finish();
			return;
		}

		final int sdkVersion = Build.VERSION.SDK_INT;

		// From API 21 the layout draws behind a transparent status bar; further down, the toolbar
		// is padded by the status bar height to make room.
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
		{
			final Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
		}

		/* Define main layout root view */
		View viewRoot = getLayoutInflater().inflate(R.layout.activity_profile, null, false);

		/* View bindings */
		Guideline cvHorizontalGuide = viewRoot.findViewById(R.id.cv_horizontal_guideline);
		Guideline cvVerticalGuide = viewRoot.findViewById(R.id.cv_vertical_guideline);
		EmojiAppCompatTextView profileAccountDesc = viewRoot.findViewById(R.id.profile_account_desc);
		LinearLayout profileAccountGroup = viewRoot.findViewById(R.id.profile_account_group);
		TextView profileAccountName = viewRoot.findViewById(R.id.profile_account_name);
		CardView profileCardHeaderView = viewRoot.findViewById(R.id.profile_card_header);
		CardView profileCardInfoView = viewRoot.findViewById(R.id.profile_card_info);
		View profileContentView = viewRoot.findViewById(R.id.profile_content);
		ScrollView profileContentRight = viewRoot.findViewById(R.id.profile_content_right);
		ImageView profileCoverImage = viewRoot.findViewById(R.id.profile_cover_image);
		EmojiAppCompatTextView profileDisplayName = viewRoot.findViewById(R.id.profile_display_name);
		CircleImageView profileHeaderAvatar = viewRoot.findViewById(R.id.profile_header_avatar);
		LinearLayout profileInformationAge = viewRoot.findViewById(R.id.profile_information_age);
		TextView profileInformationAgeText = viewRoot.findViewById(R.id.profile_information_age_text);
		LinearLayout profileInformationAvailable = viewRoot.findViewById(R.id.profile_information_available);
		LinearLayout profileInformationBirthdate = viewRoot.findViewById(R.id.profile_information_birthdate);
		TextView profileInformationBirthdateText = viewRoot.findViewById(R.id.profile_information_birthdate_text);
		LinearLayout profileInformationCountry = viewRoot.findViewById(R.id.profile_information_country);
		TextView profileInformationCountryText = viewRoot.findViewById(R.id.profile_information_country_text);
		LinearLayout profileInformationGender = viewRoot.findViewById(R.id.profile_information_gender);
		EmojiAppCompatTextView profileInformationGenderText = viewRoot.findViewById(R.id.profile_information_gender_text);
		LinearLayout profileInformationMissing = viewRoot.findViewById(R.id.profile_information_missing);
		LinearLayout profileInformationRelationship = viewRoot.findViewById(R.id.profile_information_relationship);
		TextView profileInformationRelationshipText = viewRoot.findViewById(R.id.profile_information_relationship_text);
		ProgressBar profileProgressBar = viewRoot.findViewById(R.id.profile_progress);
		Guideline verticalGuideline = viewRoot.findViewById(R.id.vertical_guideline);

		/* Content and progress views are required */
		if (profileContentView == null || profileProgressBar == null)
		{
			int missingId = profileContentView == null ? R.id.profile_content : R.id.profile_progress;
			String resourceName = viewRoot.getResources().getResourceName(missingId);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}

		// The layout's root must be a FrameLayout, otherwise this cast throws ClassCastException.
		FrameLayout rootView = (FrameLayout) viewRoot;

		// Arguments are positional and must follow ItemBinding's constructor order; rootView is
		// passed both first and as the second-to-last argument.
		views = new ItemBinding(
			rootView,
			cvHorizontalGuide,
			cvVerticalGuide,
			profileAccountDesc,
			profileAccountGroup,
			profileAccountName,
			profileCardHeaderView,
			profileCardInfoView,
			profileContentView,
			profileContentRight,
			profileCoverImage,
			profileDisplayName,
			profileHeaderAvatar,
			profileInformationAge,
			profileInformationAgeText,
			profileInformationAvailable,
			profileInformationBirthdate,
			profileInformationBirthdateText,
			profileInformationCountry,
			profileInformationCountryText,
			profileInformationGender,
			profileInformationGenderText,
			profileInformationMissing,
			profileInformationRelationship,
			profileInformationRelationshipText,
			profileProgressBar,
			rootView,
			verticalGuideline);

		/* Set main activity content view */
		setContentView(rootView);

		/* Get view content references */
		content = views.dateDivider;
		// Both views come from the binding; content starts GONE and the progress bar VISIBLE until
		// showContent swaps them.
		progressBar = views.loadingProgressBar;
		animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		/* Initiate loading animation, show loading visual elements */
		if (content != null && progressBar != null)
		{
			content.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.animate();
		}

		/* Modify view content configurations */
		int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarHeightId > 0)
		{
			DensityHolder.density = getResources().getDimensionPixelSize(statusBarHeightId);
		}

		/* Extract source information of activity */
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			account = extras.getString("profile.account");
			accountId = extras.getString("profile.accountid");
			nick = extras.getString("profile.nick");
			source = extras.getString("profile.source");
			password = extras.getString("profile.password");
		}

		/* Abort if account is undefined, invalid operation */
		if (account == null || account.isEmpty())
		{
			finish();
			return;
		}

		/* check if the profile corresponds to user's account */
		editable = source != null && source.equalsIgnoreCase(account);

		/* Assign toolbar action bar */
		Toolbar toolbar = findViewById(R.id.toolbar);
		// Example: a toolbar 168 px high with a 63 px status bar becomes 231 px high with 63 px of
		// top padding, keeping its content below the status bar.
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
		{
			/* Increase toolbar layout height and set top padding to compensate the space of status bar */
			if (toolbar != null && DensityHolder.density > 0)
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toolbar.getLayoutParams());
				int compensation = DensityHolder.density;
				params.height += compensation;
				toolbar.setLayoutParams(params);
				toolbar.setPadding(0, compensation, 0, 0);
			}
		}
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			// A null title leaves the toolbar without title text; the name is shown in the header
			// instead.
			actionBar.setTitle(null);
		}

		// Both holders look views up on the activity, so they must come after setContentView.
		// HeaderViews also reads base.views, so `views` must already be assigned.
		header = new HeaderViews(this);
		infoViews = new InfoViews(this);

		/* Load account profile data */
		new ProfileLoader(this).start();
	}

	/**
	 * Editable profiles get a separate menu resource; `editable` must be set before the menu is
	 * first created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(editable ?
									   R.menu.menu_profile_editable :
									   R.menu.menu_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles up-navigation, the about dialog, opening the editor and opening settings; any other
	 * item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		else if (id == R.id.about)
		{
			String tag = "About";
			AboutDialog dialog = new AboutDialog();
			dialog.show(getSupportFragmentManager(), tag);
			return true;
		}
		else
		if (id == R.id.edit)
		{
			/* Edit profile activity.*/
			Intent intent = new Intent(this, ProfileEditorActivity.class);
			//Passing Any Data To ProfileEditor Through Intent
			intent.putExtra("profile.account", account);
			// Only account, accountId and password are forwarded; nick and source are not passed
			// to the editor.
			intent.putExtra("profile.accountid", accountId);
			intent.putExtra("profile.password", password);
			startActivity(intent);
			//Closing ProfileActivity
			finish();
			// This activity finishes once the editor is started, so it is not left on the back
			// stack; settings, by contrast, opens on top of it.
			return true;
		}
		else if (id == R.id.settings)
		{
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			return true;
		}
		else
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the header views. displayName comes from the binding's tvTitle rather than a
	 * findViewById lookup, so a null base.views throws here.
	 */
	public static class HeaderViews
	{
		public ImageView cover;
		public CircleImageView avatar;
		public TextView displayName;
		public TextView accountName;
		public TextView accountDesc;

		public HeaderViews(ProfileActivity base)
		{
			this.cover = base.findViewById(R.id.profile_cover_image);
			this.avatar = base.findViewById(R.id.profile_header_avatar);
			this.displayName = base.views.tvTitle;
			this.accountName = base.findViewById(R.id.profile_account_name);
			this.accountDesc = base.findViewById(R.id.profile_account_desc);
		}

	}

	/**
	 * Looks up the same ids that onCreate binds. bindInfoView uses these fields without null
	 * checks, so each id must exist in the layout.
	 */
	public static class InfoViews
	{
		public LinearLayout missingInfo;
		public LinearLayout availableInfo;
		public LinearLayout genderInfo;
		public LinearLayout countryInfo;
		public LinearLayout ageInfo;
		public LinearLayout relationshipInfo;
		public LinearLayout birthdateInfo;

		public TextView genderText;
		public TextView countryText;
		public TextView relationshipText;
		public TextView ageText;
		public TextView birthdateText;

		public InfoViews(ProfileActivity base)
		{
			this.missingInfo = base.findViewById(R.id.profile_information_missing);
			this.availableInfo = base.findViewById(R.id.profile_information_available);
			this.genderInfo = base.findViewById(R.id.profile_information_gender);
			this.countryInfo = base.findViewById(R.id.profile_information_country);
			this.ageInfo = base.findViewById(R.id.profile_information_age);
			this.relationshipInfo = base.findViewById(R.id.profile_information_relationship);
			this.birthdateInfo = base.findViewById(R.id.profile_information_birthdate);
			this.genderText = base.findViewById(R.id.profile_information_gender_text);
			this.countryText = base.findViewById(R.id.profile_information_country_text);
			this.relationshipText = base.findViewById(R.id.profile_information_relationship_text);
			this.ageText = base.findViewById(R.id.profile_information_age_text);
			this.birthdateText = base.findViewById(R.id.profile_information_birthdate_text);
		}
	}

	/**
	 * An inner class because it needs the activity's resources for the gender and relationship
	 * arrays. Missing values are stored as null for strings and -1 for numbers, which is what
	 * bindInfoView tests for.
	 */
	public class ProfileInfo
	{
		public final String bio;
		public final String gender;
		public final String country;
		public final String relationship;

		public final String display;
		public boolean hasAvatar;
		public boolean hasCover;
		public final LocalDate birthdate;

		public int birthDay;
		public int birthMonth;
		public int birthYear;
		public long age;

		public ProfileInfo(JSONObject j)
		{
			final String nick = getStringOrNull("nick", j);
			final String account = getStringOrNull("account", j);
			final String id = getStringOrNull("id", j);

			final String display = getStringOrNull("display", j);
			final String bio = getStringOrNull("bio", j);
			// "male" and "female", in any case, map to the first two entries of the gender array;
			// any other value is shown exactly as received.
			String gender = getStringOrNull("gender", j);
			if (gender != null)
			{
				String[] genderOptions = getResources().getStringArray(R.array.gender);
				if (gender.equalsIgnoreCase("male"))
				{
					gender = genderOptions[0];
				}
				else
				if (gender.equalsIgnoreCase("female"))
				{
					gender = genderOptions[1];
				}
			}
			// The code is used as an index into the relationship array, e.g. code 2 with four
			// entries picks entry 2. A missing value (-1) or an out-of-range code leaves
			// relationship null.
			int relationshipCode = getIntOrDefault("relationship", j);
			String relationship = null;
			String[] relationshipOptions = getResources().getStringArray(R.array.relationship_status);
			if (relationshipCode >= 0 && relationshipCode < relationshipOptions.length)
			{
				relationship = relationshipOptions[relationshipCode];
			}
			// An ISO country code becomes a localized name, e.g. "de" is upper-cased to "DE" and
			// shown as "Germany" under an English default locale.
			String countryCode = getStringOrNull("country", j);
			String country = null;
			if (countryCode != null)
			{
				try
				{
					Locale obj = new Locale("", countryCode.toUpperCase());
					country = obj.getDisplayCountry(Locale.getDefault());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Both flags default to false when the key is missing or its value cannot be read as a
			// boolean.
			boolean hasAvatar = false;
			boolean hasCover = false;
			if (j.has("has_avatar"))
			{
				try { hasAvatar = j.getBoolean("has_avatar"); } catch (JSONException e) { e.printStackTrace(); }
			}
			if (j.has("has_cover"))
			{
				try { hasCover = j.getBoolean("has_cover"); } catch (JSONException e) { e.printStackTrace(); }
			}

			LocalDate birthdate = null;
			String birthdateString = getStringOrNull("birthdate", j);
			if (birthdateString != null)
			{
				// A birthdate that fails to parse is dropped silently, and the separate day, month
				// and year values are used instead.
				try { birthdate = UserProfile.parseDate(birthdateString); } catch (Exception e) { }
			}
			int birthDay = getIntOrDefault("birth_day", j);
			int birthMonth = getIntOrDefault("birth_month", j);
			int birthYear = getIntOrDefault("birth_year", j);
			long age = getIntOrDefault("age", j);
			if (birthdate != null)
			{
				// A parsed birthdate overrides the JSON age, counting whole years only: a birthday
				// on 15 June checked on 14 June ten years later gives 9.
				age = ChronoUnit.YEARS.between(birthdate, LocalDate.now());
			}

			this.display = display;

			this.bio = bio;
			this.gender = gender;
			this.relationship = relationship;
			this.country = country;
			this.hasAvatar = hasAvatar;
			this.hasCover = hasCover;
			this.birthdate = birthdate;
			this.birthDay = birthDay;
			this.birthMonth = birthMonth;
			this.birthYear = birthYear;
			this.age = age;
		}

		/**
		 * Returns -1 both when the key is absent and when the value cannot be read as an int, so a
		 * stored -1 looks the same as a missing one. org.json also converts numeric strings such
		 * as "7".
		 */
		public final int getIntOrDefault(String key, JSONObject json)
		{
			if (!json.has(key))
			{
				return -1;
			}
			try
			{
				return json.getInt(key);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return -1;
		}

		/**
		 * Returns null when the key is absent or unreadable; the binders treat null as "not
		 * provided".
		 */
		public final String getStringOrNull(String key, JSONObject json)
		{
			if (!json.has(key))
			{
				return null;
			}
			try
			{
				return json.getString(key);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

	}

}
