/*
 * Editing page for display name, bio, avatar and cover picture, built on the detail base.
 * onViewCreated reads the stored profile from the arguments into the saved* fields. It then fills
 * the working fields from those values or from saved instance state, and shows each picture from a
 * local URI, from a remote image loaded with Glide, or as a placeholder. A picture edit is a chain
 * of activity results: camera or gallery, then a storage permission step if needed, then a crop
 * activity whose result sets avatarUri or coverUri. isVisibilityChanged compares the working
 * values against the saved ones, and saveToIntent writes the edits out.
 */
package app.profile.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.chat.dialog.PermissionRequestDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.bumptech.glide.Glide;
import com.pellaza.lib.ui.profile.PictureCropActivity;
import com.pellaza.lib.wonderchatApp;
import com.google.android.material.textfield.TextInputEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import org.wonderchat1.R;

import java.io.File;

public class ProfileEditorFragment extends ProfileDetailFragment implements PictureEditDialog.PictureEditListener,
        PermissionRequestDialog.PermissionResultListener {

    /**
     * Working text values, refreshed from the input fields by getDisplayText and getBioText. Null
     * stands for empty or whitespace-only input.
     */
    public String displayText, bioText;
    /**
     * avatarUri and coverUri hold the current pictures. The saved* URIs are the values from the
     * arguments and serve as the baseline for change detection.
     */
    public Uri avatarUri, coverUri, savedAvatarUri, savedCoverUri;
    public String savedDisplayName, savedBio;
    /**
     * Whether the account already has a remote picture. This decides whether the remote image is
     * loaded and whether a removal is flagged.
     */
    public boolean hasAvatar, hasCover;
    public boolean avatarRemoved, coverRemoved;
    public TextInputEditText displayField, bioField;
    public CircleImageView avatarView;
    public ImageView coverView;
    /**
     * Crop intent held while a permission request is in flight. onRequestPermissionsResult
     * consumes it and clears it.
     */
    public Intent pendingIntent;

    /**
     * The capture URIs are FileProvider content URIs handed to the camera app. The temp URIs are
     * file URIs to the same cache files and serve as the crop source. The target URIs are the
     * per-account files the crop writes to.
     */
    public Uri coverCaptureUri, avatarCaptureUri;
    public Uri avatarTempUri, coverTempUri;
    public Uri avatarTargetUri, coverTargetUri;

    /**
     * Extras are copied even when missing, so absent values become null or false in the arguments.
     * The base, by contrast, skips empty account strings.
     */
    @Override
    public void loadFromIntent (Intent intent) {
        super.loadFromIntent(intent);

        if(intent != null) {
            Bundle arguments = getArgumentBundle();
            arguments.putString("profile.display", intent.getStringExtra("profile.display"));
            arguments.putString("profile.bio", intent.getStringExtra("profile.bio"));
            arguments.putParcelable("profile.avatar.uri", intent.getParcelableExtra("profile.avatar.uri"));
            arguments.putParcelable("profile.cover.uri", intent.getParcelableExtra("profile.cover.uri"));
            arguments.putBoolean("profile.avatar.has", intent.getBooleanExtra("profile.avatar.has", false));
            arguments.putBoolean("profile.cover.has", intent.getBooleanExtra("profile.cover.has", false));
        }
    }

    /**
     * This repeats the base visibility write instead of calling super, then adds the profile
     * fields. The removal flags are added only when true.
     */
    @Override
    public void saveToIntent (Intent intent) {
        if (hasVisibilityGroup) {
            intent.putExtra("detail.visibility", visibilityPublic);
        }

        // The fields are re-read so text that was typed but not yet stored is included.
        displayText = getDisplayText();
        bioText = getBioText();

        intent.putExtra("profile.display", displayText);
        intent.putExtra("profile.bio", bioText);
        intent.putExtra("profile.avatar.uri", avatarUri);
        intent.putExtra("profile.cover.uri", coverUri);

        if (avatarRemoved) {
            intent.putExtra("profile.avatar.removed", true);
        }

        if (coverRemoved) {
            intent.putExtra("profile.cover.removed", true);
        }
    }

    /**
     * Reports whether anything differs from the stored profile: visibility, name, bio, removals or
     * picture URIs, checked in that order. It stops at the first difference found. For example, a
     * saved name "Ann" and a field holding "Ann " trim to equal values, so there is no change,
     * while clearing the field gives null against "Ann", which is a change.
     */
    @Override
    public boolean isVisibilityChanged () {
        boolean changed;
        changed = super.isVisibilityChanged();

        if(changed) {
            return true;
        }

        displayText = getDisplayText();
        // Null-aware comparison: both values null counts as unchanged, and exactly one null counts
        // as changed.
        changed = (savedDisplayName == null && displayText != null) || (savedDisplayName != null &&
                displayText == null) || (savedDisplayName != null && displayText != null && !savedDisplayName.equals(displayText));

        if(!changed) {
            bioText = getBioText();
            changed = (savedBio == null && bioText != null) || (savedBio != null && bioText == null) ||
                    (savedBio != null && bioText != null && !savedBio.equals(bioText));
        }

        if(!changed) {
            changed = avatarRemoved || coverRemoved;
        }

        if(!changed) {
            changed = (avatarUri == null && savedAvatarUri != null) || (avatarUri != null && savedAvatarUri == null) ||
                    (avatarUri != null && savedAvatarUri != null && !avatarUri.equals(savedAvatarUri));
        }

        if(!changed) {
            changed = (coverUri == null && savedCoverUri != null) || (coverUri != null && savedCoverUri == null) ||
                    (coverUri != null && savedCoverUri != null && !coverUri.equals(savedCoverUri));
        }

        return changed;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave every field as it was, including an earlier picture.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 6/8: camera capture, 5/7: gallery pick, 9/10: crop result (avatar/cover); crop mode 0 avatar, 1 cover
        if (requestCode == 6) {
            // The camera wrote through the content URI to the temp file, and the crop reads that
            // same file through its file URI.
            startCrop(avatarTempUri, avatarTargetUri, 0, 9);
        } else if(requestCode == 8) {
            startCrop(coverTempUri, coverTargetUri, 1, 10);
        } else if (requestCode == 5) {
            // The picked URI is in data, and reading it may first need the storage permission.
            if (data != null) {
                launchCropWithPermission(data, avatarTargetUri, 0, 9);
            }
        } else if (requestCode == 7) {
            if (data != null) {
                launchCropWithPermission(data, coverTargetUri, 1, 10);
            }
        } else if (requestCode == 9) {
            // reset first so the view reloads the same URI
            avatarView.setImageURI(null);
            avatarView.setImageURI(avatarTargetUri);

            // avatarUri changes only after a successful crop, so a cancelled crop keeps the
            // previous picture.
            avatarUri = avatarTargetUri;
        } else if (requestCode == 10) {
            // reset first so the view reloads the same URI
            coverView.setImageURI(null);
            coverView.setImageURI(coverTargetUri);

            coverUri = coverTargetUri;
        }
    }

    /**
     * Same extras as startCrop plus the request code, so the code can be read back from a stored
     * intent once the permission is granted.
     */
    public final Intent buildCropIntent (Uri srcUri, Uri targetUri, int mod, int requestCode) {
        return new Intent(requireContext(), PictureCropActivity.class).putExtra("crop.pic.src.uri", srcUri)
                .putExtra("crop.pic.target.uri", targetUri).putExtra("crop.pic.mod", mod)
                .putExtra("crop.request.code", requestCode);
    }

    /**
     * This must run after the base onCreate because the per-account directory uses accountId. For
     * example, accountId "42" gives the avatar target cache/profiles/self/42/avatar.jpg.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File rootDir, imageDir;
        File avatarTmpFile, coverTmpFile;
        File profilePicDir, avatarTargetFile, coverTargetFile;
        Context context = requireContext();

        boolean result = true;
        rootDir = context.getCacheDir();

        imageDir = new File(rootDir, "images");

        avatarTmpFile = new File(imageDir, "avatar.tmp");
        coverTmpFile = new File(imageDir, "cover.tmp");

        profilePicDir = new File(rootDir, "profiles/self/" + accountId);
        avatarTargetFile = new File(profilePicDir,"avatar" + ".jpg");
        coverTargetFile = new File(profilePicDir, "cover" + ".jpg");

        // create the directories
        try {
            // result holds the outcome of the last mkdirs that ran, and stays true when both
            // directories already exist.
            if (!imageDir.exists()) {
                result = imageDir.mkdirs();
            }

            if (!profilePicDir.exists()) {
                result = profilePicDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If creation fails, every URI stays null, and onCameraRequested then starts nothing.
        if (result) {
            avatarCaptureUri = FileProvider.getUriForFile(context,
                    getString(R.string.app_fileprovider), avatarTmpFile);
            coverCaptureUri = FileProvider.getUriForFile(context,
                    getString(R.string.app_fileprovider), coverTmpFile);

            avatarTempUri = Uri.fromFile(avatarTmpFile);
            coverTempUri = Uri.fromFile(coverTmpFile);

            avatarTargetUri = Uri.fromFile(avatarTargetFile);
            coverTargetUri = Uri.fromFile(coverTargetFile);
        }
    }

    /**
     * If the picker granted read access through the result's flags, the crop starts at once.
     * Otherwise the storage permission decides: when granted the crop starts, when a rationale is
     * due a dialog carries the prepared crop intent, and otherwise the intent is kept in
     * pendingIntent while the permission is requested.
     */
    public final void launchCropWithPermission (Intent data, Uri targetUri, int mod, int requestCode) {
        int permState;
        Uri uri;

        int perms = data.getFlags();
        uri = data.getData();

        if ((perms & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) {
            permState = ContextCompat.checkSelfPermission(wonderchatApp.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permState == PackageManager.PERMISSION_GRANTED) {
                startCrop(uri, targetUri, mod, requestCode);
            } else {
                // launchIntent, this fragment's listener callback, stores a given intent and
                // requests the same permission, so the dialog path rejoins the direct path.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = buildCropIntent(uri, targetUri, mod, requestCode);

                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putInt("permission.message", R.string.permission_request_dialog_read_external_storage_msg);
                    dialogArgs.putParcelable("permission.intent", intent);

                    PermissionRequestDialog permDialog = new PermissionRequestDialog();
                    permDialog.setArguments(dialogArgs);
                    permDialog.show(getChildFragmentManager(), "RequestPermission");
                } else {
                    pendingIntent = buildCropIntent(uri, targetUri, mod, requestCode);

                    String[] perm = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(perm, 108);
                }
            }
        } else {
            startCrop(uri, targetUri, mod, requestCode);
        }
    }

    /**
     * A failure to launch is recorded to Crashlytics rather than thrown, so the edit simply stops.
     */
    public final void startCrop (Uri srcUri, Uri targetUri, int mod, int requestCode) {
        Intent intent = new Intent(requireContext(), PictureCropActivity.class).putExtra("crop.pic.src.uri", srcUri)
                .putExtra("crop.pic.target.uri", targetUri).putExtra("crop.pic.mod", mod);

        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns null before the view exists. Otherwise it trims the text, maps empty to null and
     * stores the result in bioText as a side effect.
     */
    public final String getBioText () {
        if(bioField == null) {
            return null;
        }

        Editable text = bioField.getText();
        String s = null;

        if(text != null) {
            s = text.toString().trim();
        }

        bioText = s == null || s.isEmpty() ? null : s;

        return bioText;
    }

    /**
     * Same rules as getBioText, applied to the display field and stored in displayText.
     */
    public final String getDisplayText () {
        if(displayField == null) {
            return null;
        }

        Editable text = displayField.getText();
        String s = null;

        if(text != null) {
            s = text.toString().trim();
        }

        displayText = s == null || s.isEmpty() ? null : s;

        return displayText;
    }

    @Override
    public void onPictureRemove(int viewId) {
        // The placeholder is shown at once. A remote picture is only flagged for the receiver of
        // saveToIntent, and nothing is deleted here.
        if (viewId == R.id.avatar_overlay) {
            avatarView.setImageResource(R.drawable.avatar_placeholder);

            // A picture that exists on the server is also flagged as removed for the receiver. A
            // picture picked locally has its URI dropped either way.
            if (hasAvatar) {
                avatarRemoved = true;
            }
            avatarUri = null;
        } else if (viewId == R.id.cover_overlay) {
            coverView.setImageResource(R.drawable.ic_baseline_image_24);

            if (hasCover) {
                coverRemoved = true;
            }
            coverUri = null;
        }
    }

    @Override
    public void onCameraRequested (int viewId) {
        Intent intent;
        Uri cameraUri = null;
        // Request codes 6 and 8 lead to a crop in onActivityResult. Any other view id leaves
        // cameraUri null, and nothing starts.
        int requestCode = -1;

        if (viewId == R.id.avatar_overlay) {
            cameraUri = avatarCaptureUri;
            requestCode = 6;
        } else if (viewId == R.id.cover_overlay) {
            cameraUri = coverCaptureUri;
            requestCode = 8;
        }

        if (cameraUri != null) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onGalleryRequested (int viewId) {
        Intent intent = null;
        // Codes 5 and 7 route the picked URI through launchCropWithPermission. Any other view id
        // starts nothing.
        int requestCode = -1;

        if (viewId == R.id.avatar_overlay) {
            requestCode = 5;
        } else if (viewId == R.id.cover_overlay) {
            requestCode = 7;
        }

        if (requestCode != -1) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        // The crop resumes only for this request code when the first permission is storage read
        // and it was granted. pendingIntent is cleared in every case, including denials and other
        // codes.
        if (requestCode == 108) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingIntent != null) {
                        startCrop((Uri) pendingIntent.getParcelableExtra("crop.pic.src.uri"),
                                (Uri) pendingIntent.getParcelableExtra("crop.pic.target.uri"),
                                pendingIntent.getIntExtra("crop.pic.mod", 0),
                                pendingIntent.getIntExtra("crop.request.code", 0));
                    }
                }
            }
        }

        pendingIntent = null;
    }

    @Override
    public void launchIntent (Intent intent) {
        pendingIntent = intent;

        String[] perm = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
        requestPermissions(perm, 108);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Working values are stored so onViewCreated restores them instead of the argument values
        // after recreation.
        if (hasVisibilityGroup) {
            outState.putBoolean("detail.visibility", visibilityPublic);
        }

        displayText = getDisplayText();
        bioText = getBioText();

        outState.putString("profile.display", displayText);
        outState.putString("profile.bio", bioText);
        outState.putParcelable("profile.avatar.uri", avatarUri);
        outState.putParcelable("profile.cover.uri", coverUri);
        outState.putBoolean("profile.avatar.removed", avatarRemoved);
        outState.putBoolean("profile.cover.removed", coverRemoved);
    }

    /**
     * Runs after onCreateView has inflated the subclass layout. The saved* baseline always comes
     * from the arguments, so change detection keeps comparing against the profile as first passed
     * in, even after recreation.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        avatarView = view.findViewById(R.id.avatar);
        coverView = view.findViewById(R.id.cover);
        displayField = view.findViewById(R.id.display_text);
        bioField = view.findViewById(R.id.bio_text);

        TextView tv = view.findViewById(R.id.display_name_desc);

        tv.setText(Html.fromHtml(getString(R.string.profile_editor_detail_display_name_desc)));

        Bundle args = getArgumentBundle();
        savedDisplayName = args.getString("profile.display", null);
        savedBio = args.getString("profile.bio", null);
        savedAvatarUri = args.getParcelable("profile.avatar.uri");
        savedCoverUri = args.getParcelable("profile.cover.uri");
        hasAvatar = args.getBoolean("profile.avatar.has", false);
        hasCover = args.getBoolean("profile.cover.has", false);

        if(savedInstanceState != null) {
            displayText = savedInstanceState.getString("profile.display", null);
            bioText = savedInstanceState.getString("profile.bio", null);
            avatarUri = savedInstanceState.getParcelable("profile.avatar.uri");
            coverUri = savedInstanceState.getParcelable("profile.cover.uri");
            avatarRemoved = savedInstanceState.getBoolean("profile.avatar.removed", false);
            coverRemoved = savedInstanceState.getBoolean("profile.cover.removed", false);
        } else {
            displayText = savedDisplayName;
            bioText = savedBio;
            avatarUri = savedAvatarUri;
            coverUri = savedCoverUri;
            avatarRemoved = false;
            coverRemoved = false;
        }

        // Null or empty values leave the field empty instead of setting text.
        if(displayText != null && !displayText.isEmpty()) {
            displayField.setText(displayText);
        }

        if(bioText != null && !bioText.isEmpty()) {
            bioField.setText(bioText);
        }

        // Each picture is chosen in this order: a local URI, then the remote image if the account
        // has one and it was not removed, then the placeholder.
        if(avatarUri != null) {
            avatarView.setImageURI(avatarUri);
        } else {
            if(hasAvatar && !avatarRemoved) {
               // The remote location is built from accountId, so it depends on accountId being
               // present in the arguments.
               String avatarUrl = "https://au.media.example/usercontent/" + accountId + "/avatar.jpg";

                Glide.with(requireContext()).load(avatarUrl).placeholder(R.drawable.avatar_placeholder).
                        error(R.drawable.avatar_placeholder).into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.avatar_placeholder);
            }
        }

        if(coverUri != null) {
            coverView.setImageURI(coverUri);
        } else {
            if(hasCover && !coverRemoved) {
                String coverUrl = "https://au.media.example/usercontent/" + accountId + "/cover.jpg";

                Glide.with(requireContext()).load(coverUrl).placeholder(R.drawable.navigation_header).
                        error(R.drawable.navigation_header).into(coverView);
            } else {
                coverView.setImageResource(R.drawable.ic_baseline_image_24);
            }
        }

        // One listener serves both overlays. The overlay ids are the same ones that
        // onPictureRemove, onCameraRequested and onGalleryRequested branch on.
        PictureEditClickListener clickListener = new PictureEditClickListener(this);
        view.findViewById(R.id.avatar_overlay).setOnClickListener(clickListener);
        view.findViewById(R.id.cover_overlay).setOnClickListener(clickListener);
    }

    @Override
    public int getDescriptionRes() {
        // The base places this string in detail_description. The same string is also set on
        // display_name_desc in onViewCreated.
        return R.string.profile_editor_detail_display_name_desc;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_editor_detail_bio_pics;
    }
}
