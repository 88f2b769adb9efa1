/*
 * Profile editor that works on two UserProfile objects: profile as loaded from the server, and
 * edited, built from it and changed by detail pages. onCreate posts a USER_PROFILE credentials
 * request; showSuccessDialog parses the answer, fills both objects and has ProfileEditorRunnable
 * run on the UI thread. Each row click opens ProfileDetailActivity with a page class name and the
 * current values, and onActivityResult folds the page's answer into edited and redraws. upload
 * compares profile with edited, starts ProfileUploader with only the differences and closes the
 * screen.
 */
package com.pellaza.lib.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.material.appbar.MaterialToolbar;

import app.account.AccountApi;
import app.account.flow.BaseDialogActivity;
import app.profile.editor.BirthdateEditorFragment;
import app.profile.editor.CountryEditorFragment;
import app.profile.editor.EmailEditorFragment;
import app.profile.editor.GenderEditorFragment;
import app.profile.editor.HideAnimatorListener;
import app.profile.editor.PasswordEditorFragment;
import app.profile.editor.ProfileEditorFragment;
import app.profile.editor.ProfileEditorRunnable;
import app.profile.editor.RelationshipEditorFragment;
import app.profile.model.BirthdateField;
import app.profile.model.CountryField;
import app.profile.model.GenderField;
import app.profile.model.ProfileField;
import app.profile.model.RelationshipField;
import app.profile.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.wonderchat1.R;

/**
 * Edits the own profile: loads it with the account's credentials, opens a detail page for each
 * field, keeps the changes and hands them to ProfileUploader.
 */
public class ProfileEditorActivity extends BaseDialogActivity implements View.OnClickListener {
    public static final String TAG = ProfileEditorActivity.class.getName();

    public String account, accountId, password;
    public UserProfile profile;
    /**
     * Null until the profile has loaded; onClick and onActivityResult do nothing before that.
     */
    public UserProfile edited;
    public Uri avatarUri, coverUri;
    /**
     * The removal flags only ever turn on within a session. ageVisible is the age visibility the
     * user wants; upload compares it with the loaded one.
     */
    public boolean avatarRemoved, coverRemoved, ageVisible;
    public View progressBar, content, saveButton;
    public TextView displayView, birthdateView, countryView, genderView, relationshipView, emailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_editor);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        account = getIntent().getStringExtra("profile.account");
        accountId = getIntent().getStringExtra("profile.accountid");
        password = getIntent().getStringExtra("profile.password");

        progressBar = findViewById(R.id.profile_progress);
        content = findViewById(R.id.profile_content);
        displayView = findViewById(R.id.editor_bio_pics);
        birthdateView = findViewById(R.id.editor_birthdate);
        countryView = findViewById(R.id.editor_country);
        genderView = findViewById(R.id.editor_gender);
        relationshipView = findViewById(R.id.editor_relationship);
        emailView = findViewById(R.id.editor_email);
        saveButton = findViewById(R.id.editor_save);
        // The password row has no field of its own; its view is looked up here only to attach the
        // click listener.
        for (View row : new View[]{displayView, birthdateView, countryView, genderView, relationshipView,
                emailView, findViewById(R.id.editor_password), saveButton}) {
            row.setOnClickListener(this);
        }

        AccountApi.Endpoint endpoint = AccountApi.Endpoint.USER_PROFILE;
        RequestQueue queue = AccountApi.getRequestQueue();
        // Credentials are the account and password from the start intent, and the request is
        // tagged with TAG.
        AccountApi.CredentialsRequest request = new AccountApi.CredentialsRequest(endpoint, account, password,
                new AccountApi.ResponseListener(endpoint, TAG));
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    public void showSuccessDialog(AccountApi.SuccessResult result) {
        if (result.endpoint != AccountApi.Endpoint.USER_PROFILE) {
            return;
        }
        try {
            // A missing or non-object "profile" entry throws JSONException and shows the error
            // dialog with a null message.
            profile = new UserProfile(result.json.getJSONObject("profile"));
        } catch (JSONException e) {
            showErrorDialog(null);
            return;
        }
        // upload diffs edited against profile, so profile must stay as loaded.
        edited = new UserProfile(profile);
        // Age counts as visible only when the profile has an age entry marked visible.
        ageVisible = edited.hasAge() && edited.age.visible;
        // runOnUiThread runs the view update at once when already on the main thread and posts it
        // to that thread otherwise.
        runOnUiThread(new ProfileEditorRunnable(this));
    }

    /** Shows the current values and fades the progress bar out. */
    public void bindProfileViews() {
        // Each row falls back to its label string when the field is missing; the name row shows
        // the account name when display is null or empty.
        displayView.setText(edited.display != null && !edited.display.isEmpty() ? edited.display : account);
        birthdateView.setText(edited.hasBirthdate() && edited.birthdate.birthdate != null
                ? edited.birthdate.birthdate.format(UserProfile.dateFormatter()) : getString(R.string.profile_editor_birthdate));
        countryView.setText(edited.hasCountry() ? edited.country.value : getString(R.string.profile_editor_country));
        genderView.setText(edited.hasGender() ? edited.gender.genderName : getString(R.string.profile_editor_gender));
        // A negative value shows the label; otherwise it indexes relationship_status, so value 2
        // shows the third entry.
        relationshipView.setText(edited.hasRelationship() && edited.relationship.value >= 0
                ? getResources().getStringArray(R.array.relationship_status)[edited.relationship.value]
                : getString(R.string.profile_editor_relationship));
        emailView.setText(edited.email);
        content.setVisibility(View.VISIBLE);
        // The content appears at once while the progress bar fades to transparent;
        // HideAnimatorListener receives the animation's events.
        progressBar.animate().alpha(0f).setListener(new HideAnimatorListener(this));
    }

    @Override
    public void onClick(View view) {
        if (edited == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.editor_save) {
            upload();
            return;
        }
        // Every page gets the credentials, and the page to show is named by class in
        // profile.detail.class; the password row sends nothing else.
        Intent intent = new Intent(this, ProfileDetailActivity.class)
                .putExtra("profile.account", account)
                .putExtra("profile.accountid", accountId)
                .putExtra("profile.password", password);
        Class<?> page;
        if (id == R.id.editor_bio_pics) {
            page = ProfileEditorFragment.class;
            // Picture presence takes removals made earlier in this session into account.
            intent.putExtra("profile.display", edited.display).putExtra("profile.bio", edited.bio)
                    .putExtra("profile.avatar.uri", avatarUri).putExtra("profile.cover.uri", coverUri)
                    .putExtra("profile.avatar.has", edited.hasAvatar && !avatarRemoved)
                    .putExtra("profile.cover.has", edited.hasCover && !coverRemoved);
        } else if (id == R.id.editor_birthdate) {
            page = BirthdateEditorFragment.class;
            intent.putExtra("profile.birthday", edited.hasBirthdate() ? edited.birthdate.toJson().toString() : null)
                    .putExtra("profile.age.visible", ageVisible)
                    .putExtra("detail.visibility", edited.hasBirthdate() && edited.birthdate.visible);
        } else if (id == R.id.editor_country) {
            page = CountryEditorFragment.class;
            intent.putExtra("profile.country.iso", edited.hasCountry() ? edited.country.value : null)
                    .putExtra("detail.visibility", edited.hasCountry() && edited.country.visible);
        } else if (id == R.id.editor_gender) {
            page = GenderEditorFragment.class;
            intent.putExtra("profile.gender", edited.hasGender() ? edited.gender.value : null)
                    .putExtra("detail.visibility", edited.hasGender() && edited.gender.visible);
        } else if (id == R.id.editor_relationship) {
            page = RelationshipEditorFragment.class;
            // -1 stands in when the profile has no relationship entry, matching the default read
            // back in onActivityResult.
            intent.putExtra("profile.relationship", edited.hasRelationship() ? edited.relationship.value : -1)
                    .putExtra("detail.visibility", edited.hasRelationship() && edited.relationship.visible);
        } else if (id == R.id.editor_email) {
            page = EmailEditorFragment.class;
            intent.putExtra("profile.email", edited.email);
        } else {
            // Any row not matched above, in practice the password row, opens the password page.
            page = PasswordEditorFragment.class;
        }
        intent.putExtra("profile.detail.class", page.getName());
        // Only the lower 16 bits of the view id become the request code: an id of 0x7f0a0123
        // becomes 0x0123, and onActivityResult masks each row id the same way to match it.
        startActivityForResult(intent, id & 0xffff);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pages, results without data, and results arriving before the profile loaded
        // change nothing.
        if (resultCode != RESULT_OK || data == null || edited == null) {
            return;
        }
        // Read once for all pages; only country, gender and relationship use it.
        boolean visible = data.getBooleanExtra("detail.visibility", false);
        if (requestCode == (R.id.editor_bio_pics & 0xffff)) {
            edited.display = data.getStringExtra("profile.display");
            edited.bio = data.getStringExtra("profile.bio");
            // Both URIs are overwritten on every result of this page, so a result without one
            // clears a picture picked before.
            avatarUri = data.getParcelableExtra("profile.avatar.uri");
            coverUri = data.getParcelableExtra("profile.cover.uri");
            avatarRemoved |= data.getBooleanExtra("profile.avatar.removed", false);
            coverRemoved |= data.getBooleanExtra("profile.cover.removed", false);
        } else if (requestCode == (R.id.editor_birthdate & 0xffff)) {
            String birthday = data.getStringExtra("profile.birthday");
            edited.birthdate = birthday != null ? BirthdateField.fromJson(birthday) : null;
            // A null birthday clears the field; a missing age flag keeps the current visibility.
            ageVisible = data.getBooleanExtra("profile.age.visible", ageVisible);
        } else if (requestCode == (R.id.editor_country & 0xffff)) {
            edited.country = new CountryField(data.getStringExtra("profile.country.iso"),
                    data.getStringExtra("profile.country.display"), visible);
        } else if (requestCode == (R.id.editor_gender & 0xffff)) {
            edited.gender = new GenderField(data.getStringExtra("profile.gender"), visible);
        } else if (requestCode == (R.id.editor_relationship & 0xffff)) {
            edited.relationship = new RelationshipField(data.getIntExtra("profile.relationship", -1), visible);
        } else if (requestCode == (R.id.editor_email & 0xffff) && data.hasExtra("profile.email")) {
            edited.email = data.getStringExtra("profile.email");
        } else if (requestCode == (R.id.editor_password & 0xffff) && data.hasExtra("profile.password")) {
            // The new password replaces the one used for later pages and for the upload.
            password = data.getStringExtra("profile.password");
        }
        // Redraws every row after any accepted result.
        bindProfileViews();
    }

    /** Starts ProfileUploader with the changed fields, the new pictures and the removals. */
    public void upload() {
        JSONObject changes = new JSONObject();
        JSONArray properties = new JSONArray();
        try {
            // Display and bio go through same, so a null value turned into an empty one counts as
            // unchanged.
            if (!same(profile.display, edited.display)) changes.put("display", edited.display);
            if (!same(profile.bio, edited.bio)) changes.put("bio", edited.bio);
            for (ProfileField[] pair : new ProfileField[][]{{profile.birthdate, edited.birthdate},
                    {profile.country, edited.country}, {profile.gender, edited.gender},
                    {profile.relationship, edited.relationship}}) {
                // Only changed fields that still exist in edited are added; a field that is null
                // in edited is left out.
                if (pair[1] != null && !profile.sameField(pair[0], pair[1])) properties.put(pair[1].toJson());
            }
            // An age entry is sent only when a birthdate exists and the wanted age visibility
            // differs from the loaded one.
            if (edited.hasBirthdate() && ageVisible != (profile.hasAge() && profile.age.visible)) {
                properties.put(edited.updateAgeFromBirthdate(ageVisible).toJson());
            }
            if (properties.length() > 0) changes.put("properties", properties);
        } catch (JSONException ignored) {
        }
        Intent intent = new Intent(this, ProfileUploader.class).setAction("com.pellaza.upload.profile")
                .putExtra("upload.work.account", account)
                .putExtra("upload.work.account.id", accountId)
                .putExtra("upload.work.password", password)
                .putExtra("upload.work.profile", changes.length() > 0 ? changes.toString() : null)
                .putExtra("upload.work.avatar.uri", avatarUri)
                .putExtra("upload.work.cover.uri", coverUri)
                .putExtra("upload.work.avatar.del", avatarRemoved && avatarUri == null)
                .putExtra("upload.work.cover.del", coverRemoved && coverUri == null);
        // The work is handed to the ProfileUploader service, and the editor closes at once without
        // waiting for it.
        startService(intent);
        finish();
    }

    private static boolean same(String a, String b) {
        // same(null, "") and same(null, null) are true and same(null, "x") is false; otherwise
        // String.equals decides.
        return a == null ? b == null || b.isEmpty() : a.equals(b);
    }

    @Override
    public String getServiceTag() {
        return TAG;
    }

    @Override
    public int getSuccessMessage() {
        return -1;
    }

    @Override
    public int getSuccessTitle() {
        return R.string.profile_editor_title;
    }
}
