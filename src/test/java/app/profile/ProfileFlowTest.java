/*
 * Drives the profile screens end to end under Robolectric against the local servers started once
 * per class: a profile viewed fresh and from its cache, fields edited page by page, an avatar
 * cropped and uploaded, and the e-mail and password changed. Each test makes its own confirmed
 * account and opens the editor with the same extras the profile screen uses. It then opens a
 * detail page from an editor row and hands the page's result back to the editor through save,
 * since Robolectric does not carry activity results between activities. Stored account values are
 * read and written in the servers' properties files, either to seed them or to check what the
 * uploader saved. Asynchronous work is waited on with await and a condition.
 */
package app.profile;

import static app.support.LocalServers.account;
import static app.support.LocalServers.await;
import static app.support.LocalServers.confirmedAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import app.support.LocalServers;

import com.pellaza.lib.ui.profile.ProfileActivity;
import com.pellaza.lib.ui.profile.ProfileDetailActivity;
import com.pellaza.lib.ui.profile.ProfileEditorActivity;
import com.pellaza.lib.ui.profile.ProfileUploader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.wonderchat1.R;

import java.io.File;
import java.util.Properties;

/** A profile viewed and edited through the screens, against the account stand-in and its picture host. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {

    @BeforeClass
    public static void servers() throws Exception {
        // One start serves every test in the class. Each test uses its own account name and id, so
        // no test depends on what another one stored.
        LocalServers.start();
    }

    /** FileProvider keeps its roots for the process; each Robolectric test has other folders. */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map from authority to path roots, so it has to be reached by
        // reflection and read with get(null). Clearing it makes FileProvider build its roots again
        // from this test's folders on its next use.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aProfileShowsItsPublicFieldsAndAvatar() throws Exception {
        // The account is created before the screen opens, because the screen fetches it as soon as
        // it starts.
        confirmedAccount("luz", "5001");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()
                .putExtra("profile.account", "luz").putExtra("profile.accountid", "5001")).setup().get();
        android.widget.TextView gender = profile.findViewById(R.id.profile_information_gender_text);
        // The gender text only matches entry 1 of the gender array once the fetched profile has
        // been bound, so this wait marks the end of the fetch.
        await("the profile", () -> profile.getResources().getStringArray(R.array.gender)[1].equals(gender.getText().toString()));
        // The country is expected as Locale's display name for region ES, so the screen has to
        // format the stored code and must not show it raw.
        assertEquals(new java.util.Locale("", "ES").getDisplayCountry(),
                ((android.widget.TextView) profile.findViewById(R.id.profile_information_country_text)).getText().toString());
        // Glide puts the placeholder first, then the picture from the picture host.
        android.widget.ImageView avatar = profile.findViewById(R.id.profile_header_avatar);
        // The drawable is already non-null while the placeholder shows, so the wait also requires
        // that it no longer comes from the placeholder resource.
        await("the avatar", () -> avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_placeholder);

        // Opened again, the profile comes from the cache, even when the fetch fails.
        new File(LocalServers.dir(), "accounts/accounts/luz.properties").delete();
        // With the account's file deleted the fetch fails. The second screen must show the error
        // dialog and still show the gender that the first visit cached.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, new Intent()
                .putExtra("profile.account", "luz").putExtra("profile.accountid", "5001")).setup().get();
        await("the failed fetch", () -> again.getSupportFragmentManager().findFragmentByTag("error.dialog") != null);
        assertEquals(profile.getResources().getStringArray(R.array.gender)[1], ((android.widget.TextView)
                again.findViewById(R.id.profile_information_gender_text)).getText().toString());
    }

    @Test
    public void editedFieldsAreUploadedAndSaved() throws Exception {
        confirmedAccount("mar", "5002");
        // The password is stored before the editor opens, because editor() copies it from the file
        // into the profile.password extra.
        store("mar", "password", "clave€123");
        ProfileEditorActivity editor = editor("mar", "5002");
        // Before any change, the editor shows entry 1 of the gender array, taken from the fetched
        // profile.
        assertEquals(editor.getResources().getStringArray(R.array.gender)[1], editor.genderView.getText().toString());

        // The gender page: "male", kept private.
        ShadowActivity.IntentForResult page = open(editor, editor.genderView);
        // The page is built from the intent the editor started, so it gets exactly the extras the
        // editor put on it.
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, page.intent).setup().get();
        ((RadioButton) detail.findViewById(R.id.gender_male)).setChecked(true);
        // After save hands the page's result back, the editor holds "male" in edited.gender.value.
        // Nothing has been uploaded yet.
        save(editor, page, detail);
        assertEquals("male", editor.edited.gender.value);

        // The birth date page: a picked date, shown to anyone by its year only.
        ShadowActivity.IntentForResult datePage = open(editor, editor.birthdateView);
        ProfileDetailActivity date = Robolectric.buildActivity(ProfileDetailActivity.class, datePage.intent).setup().get();
        // The date picker is a DialogFragment under the tag profile.birthday. Confirming it
        // without a change accepts its default date, which the check after the upload expects to
        // be exactly 18 years before today.
        date.findViewById(R.id.date_picker_launcher).performClick();
        await("the date picker", () -> date.getSupportFragmentManager().findFragmentByTag("profile.birthday") != null);
        ((androidx.fragment.app.DialogFragment) date.getSupportFragmentManager().findFragmentByTag("profile.birthday"))
                .requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // Anyone may see the birth date, and the year radio limits what they see to the year.
        date.findViewById(R.id.visibility_anyone).performClick();
        ((RadioButton) date.findViewById(R.id.visibility_birth_date_year)).setChecked(true);
        save(editor, datePage, date);

        // The name and bio page.
        ShadowActivity.IntentForResult namePage = open(editor, editor.displayView);
        ProfileDetailActivity name = Robolectric.buildActivity(ProfileDetailActivity.class, namePage.intent).setup().get();
        ((android.widget.EditText) name.findViewById(R.id.display_text)).setText("Mar Azul");
        ((android.widget.EditText) name.findViewById(R.id.bio_text)).setText("Hola, soy Mar");
        save(editor, namePage, name);

        // The save button starts ProfileUploader and does not upload by itself. Robolectric only
        // records that start, so the test builds the service from the recorded intent and runs its
        // command with start id 1.
        editor.saveButton.performClick();
        Intent upload = shadowOf(editor).getNextStartedService();
        Robolectric.buildService(ProfileUploader.class, upload).create().startCommand(0, 1);
        // The upload finishes on another thread. The wait is on one field, and the rest of the
        // file is then read once.
        await("the saved gender", () -> "male".equals(account("mar").getProperty("p.gender")));
        Properties saved = account("mar");
        // The picker's default date is stored as dd/MM/yyyy. For example, if today is 10/06/2025,
        // the stored value is 10/06/2007.
        assertEquals(java.time.LocalDate.now().minusYears(18).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                saved.getProperty("p.birthdate"));
        // The visibility is stored with its quotes, as a JSON string.
        assertEquals("\"YEAR\"", saved.getProperty("v.birthdate"));
        assertEquals("Mar Azul", saved.getProperty("display"));
        assertEquals("Hola, soy Mar", saved.getProperty("bio"));
        // The editor finishes itself once the upload has been handed to the service.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPickedPictureIsCroppedAndUploaded() throws Exception {
        // The avatar goes through the same path as text fields: pickAndCrop, save the page, then
        // run the uploader by hand.
        confirmedAccount("sol", "5003");
        ProfileEditorActivity editor = editor("sol", "5003");
        ShadowActivity.IntentForResult page = open(editor, editor.displayView);
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, page.intent).setup().get();

        File target = pickAndCrop(detail);

        save(editor, page, detail);
        editor.saveButton.performClick();
        Robolectric.buildService(ProfileUploader.class, shadowOf(editor).getNextStartedService()).create().startCommand(0, 1);
        // Both the stored flag and the server's avatar.jpg are checked. Equal lengths show that
        // the cropped file reached the server at its full size.
        await("the uploaded avatar", () -> "true".equals(account("sol").getProperty("has_avatar"))
                && new File(LocalServers.dir(), "accounts/usercontent/5003/avatar.jpg").length() == target.length());
    }

    @Test
    public void aPickedPictureThatIsRemovedStaysRemovedWhenThePageIsRecreated() throws Exception {
        // The page is kept as a controller here so that it can be recreated later.
        confirmedAccount("tobias", "5009");
        ProfileEditorActivity editor = editor("tobias", "5009");
        org.robolectric.android.controller.ActivityController<ProfileDetailActivity> page =
                Robolectric.buildActivity(ProfileDetailActivity.class, open(editor, editor.displayView).intent).setup();
        pickAndCrop(page.get());
        // The avatar overlay opens the picture menu, and the menu's remove item clears the picture
        // that was just cropped.
        page.get().findViewById(R.id.avatar_overlay).performClick();
        await("the picture menu", () -> childDialog(page.get(), "pic") != null);
        childDialog(page.get(), "pic").findViewById(R.id.picture_edit_remove).performClick();

        // Recreation runs the page through its saved state. The placeholder must still show
        // afterwards, so the check fails if the recreated page shows the cropped picture again.
        page.recreate();
        android.widget.ImageView avatar = page.get().findViewById(R.id.avatar);
        assertEquals(R.drawable.avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedUploadEndsTheUploadService() throws Exception {
        confirmedAccount("leo", "5010");
        ProfileEditorActivity editor = editor("leo", "5010");
        // The password changes in the file after editor() has read the old one. The uploader
        // therefore sends credentials that no longer match and its upload fails.
        store("leo", "password", "otra456");
        ShadowActivity.IntentForResult namePage = open(editor, editor.displayView);
        ProfileDetailActivity name = Robolectric.buildActivity(ProfileDetailActivity.class, namePage.intent).setup().get();
        ((android.widget.EditText) name.findViewById(R.id.display_text)).setText("Leo");
        save(editor, namePage, name);
        editor.saveButton.performClick();
        ProfileUploader uploader = Robolectric.buildService(ProfileUploader.class, shadowOf(editor).getNextStartedService())
                .create().startCommand(0, 1).get();
        // The service must stop itself after the failure, and the display name must stay unsaved.
        await("the service's end", () -> shadowOf(uploader).isStoppedBySelf());
        assertEquals(null, account("leo").getProperty("display"));
    }

    @Test
    public void aBirthDateShownOtherwiseIsAChangeToKeep() throws Exception {
        confirmedAccount("irene", "5011");
        // The stored birth date is visible to all. Switching it to year-only is the only change
        // the page gets.
        store("irene", "p.birthdate", "05/03/1990");
        store("irene", "v.birthdate", "\"ALL\"");
        ProfileEditorActivity editor = editor("irene", "5011");
        ProfileDetailActivity date = page(editor, editor.birthdateView);
        ((RadioButton) date.findViewById(R.id.visibility_birth_date_year)).setChecked(true);
        // Pressing back with a change that was not saved must bring up the pending.changes dialog.
        // A change to visibility alone counts as such a change.
        date.onBackPressed();
        // Idling the main looper lets the dialog's fragment transaction commit before it is looked
        // up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(date.getSupportFragmentManager().findFragmentByTag("pending.changes") != null);
    }

    @Test
    public void aPictureWithoutReadAccessIsCroppedOnceThePermissionIsGiven() throws Exception {
        confirmedAccount("ada", "5007");
        ProfileEditorActivity editor = editor("ada", "5007");
        ProfileDetailActivity detail = page(editor, editor.displayView);
        ShadowActivity.IntentForResult gallery = gallery(detail);
        String read = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        // With the rationale flag set, the page first shows its own reason dialog and does not ask
        // for the permission straight away.
        shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        // The picked picture arrives before read access has been granted, so the crop has to wait
        // for the permission.
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(detail.getCacheDir(), "picked.jpg"))));

        // The page's own dialog gives the reason; its OK asks for the permission, and the crop follows.
        await("the reason", () -> childDialog(detail, "RequestPermission") != null);
        ((androidx.appcompat.app.AlertDialog) childDialog(detail, "RequestPermission"))
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click go through and the permission request get recorded.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(read, request.requestedPermissions[0]);
        // Robolectric neither grants the permission nor calls back by itself. The test grants it
        // and then delivers the result with the recorded request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(read);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the page start the crop screen for a result.
        assertEquals(com.pellaza.lib.ui.profile.PictureCropActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The dialog that a fragment of the page shows under the tag, or null while none does. */
    private static android.app.Dialog childDialog(ProfileDetailActivity detail, String tag) {
        // Picture and permission dialogs are shown from the page's fragments, so the search looks
        // in each fragment's child manager and not in the activity's manager.
        for (androidx.fragment.app.Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            androidx.fragment.app.Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(tag);
            // getDialog is null before the fragment has created its dialog. The method then
            // returns null, which lets await keep waiting.
            if (dialog instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) dialog).getDialog() != null) {
                return ((androidx.fragment.app.DialogFragment) dialog).getDialog();
            }
        }
        return null;
    }

    /** Picks a picture from the avatar's menu and crops it on the crop screen, which hands its result back to the page. */
    private static File pickAndCrop(ProfileDetailActivity detail) throws Exception {
        // The avatar's menu, "gallery", and a picture handed back by the picker.
        ShadowActivity.IntentForResult gallery = gallery(detail);
        // The picker is asked for with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(detail.getCacheDir(), "picked.jpg");
        // A real 640 by 480 JPEG is written so that the crop screen has real pixels to load and
        // lay out.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The read-grant flag goes with the picker's answer, as a content picker would send it.
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .setData(android.net.Uri.fromFile(picture)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

        // The crop screen, in circle mode for the avatar, saves the crop to the page's target file.
        ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        // A default of -1 tells a missing extra apart from mode 0, the circle mode that the avatar
        // asks for.
        assertEquals(0, crop.intent.getIntExtra("crop.pic.mod", -1));
        com.pellaza.lib.ui.profile.PictureCropActivity cropper = Robolectric.buildActivity(
                com.pellaza.lib.ui.profile.PictureCropActivity.class, crop.intent).setup().get();
        // The crop circle is drawn in the middle of the laid-out picture.
        com.pellaza.lib.ui.view.crop.CropImageView cropView = cropper.findViewById(R.id.photo_crop_view);
        // The circle is centred on half of the crop view's laid-out width.
        assertEquals(cropView.getWidth() / 2, cropView.getParams().circle.centerX);
        // Pinched far out, the picture stops where the circle spans 200 of its pixels.
        int diameter = cropView.getParams().circle.radius * 2;
        // Pinching from 20 to 300 pixels of finger spacing zooms in fifteenfold. The scale then
        // stops at diameter / 200. For a 400-pixel diameter it stops at a scale of 2, so the
        // circle covers 200 picture pixels.
        pinch(cropView, 20, 300);
        assertEquals(diameter / 200f, app.crop.MatrixValues.fromMatrix(cropView.getImageMatrix()).scaleX, 0.001f);
        // The first click leaves a CropResultFragment under the tag crop.pic.src.uri. Only the
        // second click, after that fragment is there, leads to the target file being written.
        cropper.findViewById(R.id.fab).performClick();
        await("the crop result", () -> cropper.getSupportFragmentManager().findFragmentByTag("crop.pic.src.uri")
                instanceof com.pellaza.lib.ui.profile.PictureCropActivity.CropResultFragment);
        cropper.findViewById(R.id.fab).performClick();
        // The target file is the one the page itself named in crop.pic.target.uri.
        File target = new File(((android.net.Uri) crop.intent.getParcelableExtra("crop.pic.target.uri")).getPath());
        await("the cropped file", () -> target.length() > 0);
        // The crop screen's result code is passed back with no data, since the crop is already in
        // the page's target file.
        shadowOf(detail).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);

        // The returned file is what the upload test compares with the server's copy.
        return target;
    }

    /** Two fingers on the picture's middle, moved from the first spacing to the second, and lifted. */
    private static void pinch(View view, float from, float to) {
        // Both fingers sit on the view's middle row, spread evenly to either side of its centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        android.view.MotionEvent.PointerProperties[] fingers = {new android.view.MotionEvent.PointerProperties(), new android.view.MotionEvent.PointerProperties()};
        // Each finger needs its own pointer id. The first keeps the default 0.
        fingers[1].id = 1;
        // The events are: the first finger down, the second finger down at index 1, a move, and
        // the second finger up at index 1. The index shift encodes which pointer each event is
        // about.
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int step = 0; step < actions.length; step++) {
            // The first two events use the starting spacing and the last two use the final one.
            // For example, a spacing of 20 puts the fingers at centre x minus 10 and plus 10.
            float half = (step < 2 ? from : to) / 2;
            android.view.MotionEvent.PointerCoords[] at = {new android.view.MotionEvent.PointerCoords(), new android.view.MotionEvent.PointerCoords()};
            at[0].x = x - half; at[0].y = y; at[1].x = x + half; at[1].y = y;
            // The first event carries one pointer and the later ones carry two. The step number
            // serves as the event time.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, step, actions[step], step == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            // Each event is recycled after dispatch, because obtain takes it from a pool.
            event.recycle();
        }
    }

    /** Picks "gallery" from the avatar's menu, and gives the picker's request. */
    private static ShadowActivity.IntentForResult gallery(ProfileDetailActivity detail) throws Exception {
        // The overlay opens the picture menu, and its gallery item starts the picker for a result.
        detail.findViewById(R.id.avatar_overlay).performClick();
        await("the picture menu", () -> childDialog(detail, "pic") != null);
        childDialog(detail, "pic").findViewById(R.id.picture_edit_gallery).performClick();
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    /**
     * Clicking an editor row starts its detail page for a result. The recorded request is kept so
     * that the page's result can be routed back.
     */
    private static ShadowActivity.IntentForResult open(ProfileEditorActivity editor, View row) {
        row.performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Opens the editor's page for the row, as the editor does. */
    private static ProfileDetailActivity page(ProfileEditorActivity editor, View row) {
        // Building the page from the editor's intent lets it read the same extras the editor put
        // on it.
        return Robolectric.buildActivity(ProfileDetailActivity.class, open(editor, row).intent).setup().get();
    }

    /** Saves a page from its menu and hands its result back to the editor. */
    private static void save(ProfileEditorActivity editor, ShadowActivity.IntentForResult page, ProfileDetailActivity detail) {
        // The save menu item sets the page's result intent, and that intent is delivered to the
        // editor as RESULT_OK.
        shadowOf(detail).clickMenuItem(R.id.save);
        shadowOf(editor).receiveResult(page.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    /** Sets one of the account's stored values, in the account host's file. */
    private static void store(String name, String key, String value) throws Exception {
        // The whole file is read, one value is changed, and the file is written back, so every
        // other stored value is kept.
        Properties stored = account(name);
        stored.setProperty(key, value);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(LocalServers.dir(), "accounts/accounts/" + name + ".properties"))) {
            stored.store(out, null);
        }
    }

    /** The own profile's editor, opened as the profile screen opens it. */
    private static ProfileEditorActivity editor(String account, String id) throws Exception {
        // The password extra holds whatever the file contains at this moment. A later change to
        // the file does not reach an editor that is already open.
        ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class,
                new Intent().putExtra("profile.account", account).putExtra("profile.accountid", id)
                        .putExtra("profile.password", account(account).getProperty("password"))).setup().get();
        // The edited field stays null until the editor's own profile has loaded.
        await("the own profile", () -> editor.edited != null);
        return editor;
    }

    @Test
    public void theEmailChangesOnceTheMailedLinkConfirmsIt() throws Exception {
        confirmedAccount("eli", "5004");
        ProfileEditorActivity editor = editor("eli", "5004");
        // The e-mail page is opened from its editor row.
        ProfileDetailActivity email = page(editor, editor.emailView);
        ((android.widget.EditText) email.findViewById(R.id.email_input_text)).setText("Eli.Nueva@Outlook.com");
        email.findViewById(R.id.email_change_btn).performClick();

        // The change is only requested at this point. The link comes from the mail the servers
        // sent for the account.
        android.net.Uri link = LocalServers.mailedLink("eli", "/email/confirm");
        // The stored e-mail keeps its old value until the link is confirmed.
        assertEquals("eli@gmail.com", account("eli").getProperty("email"));
        com.pellaza.lib.ui.account.EmailConfirmActivity confirm = Robolectric.buildActivity(
                com.pellaza.lib.ui.account.EmailConfirmActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // Opening the link and signing in completes the change.
        LocalServers.submitCredentials(confirm, "eli", "clave123");
        // The new address is stored in lower case, although it was typed in mixed case.
        await("the new e-mail", () -> "eli.nueva@outlook.com".equals(account("eli").getProperty("email")));
    }

    @Test
    public void withoutAnIrcLoginThePasswordChangesOverTheApi() throws Exception {
        confirmedAccount("ivo", "5005");
        ProfileEditorActivity editor = editor("ivo", "5005");
        ProfileDetailActivity password = page(editor, editor.findViewById(R.id.editor_password));
        ((android.widget.EditText) password.findViewById(R.id.password_input_text)).setText("nueva789");
        // Once a new password has been typed, the change button is enabled.
        assertTrue(password.findViewById(R.id.password_change_btn).isEnabled());
        password.findViewById(R.id.password_change_btn).performClick();
        // With no chat login running, the change reaches the account's stored password.
        await("the new password", () -> "nueva789".equals(account("ivo").getProperty("password")));
    }

    @Test
    public void identifiedToNickServThePasswordChangesThere() throws Exception {
        String nick = LocalServers.registeredNick("nora");
        confirmedAccount(nick, "5006");
        // The running chat service keeps the account identified while the password is changed.
        org.robolectric.android.controller.ServiceController<com.pellaza.lib.irc.IRCService> controller =
                LocalServers.accountLogin(nick, "clave123");
        try {
            ProfileEditorActivity editor = editor(nick, "5006");
            ProfileDetailActivity password = page(editor, editor.findViewById(R.id.editor_password));
            ((android.widget.EditText) password.findViewById(R.id.password_input_text)).setText("nueva789");
            password.findViewById(R.id.password_change_btn).performClick();
            // A separate connection checks the change by identifying with the new password.
            try (LocalServers.Peer check = new LocalServers.Peer("comprobador")) {
                await("NickServ taking the new password", () -> {
                    // NickServ may not have taken the change yet, so each attempt waits half a
                    // second before it identifies again, until await accepts the answer.
                    Thread.sleep(500);
                    check.send("PRIVMSG NickServ :IDENTIFY " + nick + " nueva789");
                    return check.expect(line -> line.contains("NOTICE comprobador"), "NickServ's answer").contains("accepted");
                });
            }
            // The account's stored password stays the same, because this change went only to
            // NickServ.
            assertEquals("clave123", account(nick).getProperty("password"));
        } finally {
            // The chat service is destroyed in finally, so its connection ends even if the test
            // fails.
            controller.destroy();
        }
    }
}
