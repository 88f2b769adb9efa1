/*
 * Lets the user crop an image from a URI given in the launching intent, which also supplies a
 * target URI and a mode; if the intent or either URI is missing, the activity finishes with
 * RESULT_CANCELED. It first shows a CropActionFragment, which loads the source image into a crop
 * view whose shape depends on the mode. showCropResult then swaps in a CropResultFragment that
 * previews the cropped bitmap. Both fragments sit in R.id.content under the same tag,
 * "crop.pic.src.uri", so after recreation onCreate finds whichever one is current by that tag and
 * refills its public fields from the intent.
 */
package com.pellaza.lib.ui.profile;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.pellaza.lib.ui.view.crop.CropImageView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.account.DensityHolder;
import app.crop.CropShape;
import app.profile.editor.CropConfirmClickListener;
import app.profile.editor.CropSaveClickListener;

import app.chat.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import org.wonderchat1.R;

/**
 * Abre una URI de imagen y permite recortarla con la forma definida.
 */
public class PictureCropActivity extends AppCompatActivity {

    /**
     * Mode 0 gives a circular crop shape and, for a restored result fragment, a preview from
     * tempFile; any other mode gives a square shape and a preview from targetUri.
     */
    public static final int DEFAULT_CROP_MODE = 0;

    /**
     * Set in onCreate to images/crop.tmp under the cache directory; the directory is created on a
     * separate thread, so it is not guaranteed to exist when onCreate returns.
     */
    public File tempFile;
    public Bitmap bitmap;
    public Fragment currentFragment;
    /**
     * Kept as a field so a restored result fragment in a non-default mode can preview it.
     */
    public Uri targetUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend beneath the status bar and makes the bar transparent;
        // setStatusBarColor needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window wnd = this.getWindow();
            wnd.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            wnd.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
        final File imagesDir = new File(getCacheDir(), "images");
        tempFile = new File(imagesDir, "crop.tmp");
        new Thread() {
            @Override
            public void run() {
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
            }
        }.start();
        setContentView(R.layout.activity_picture_crop);

        // getIdentifier returns 0 when the platform has no such dimen, and DensityHolder.density
        // then keeps whatever value it already had.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            DensityHolder.density = this.getResources().getDimensionPixelSize(resourceId);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Push the toolbar content below the transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbar != null && (DensityHolder.density > 0)) {
            // The toolbar grows by the status bar height, and the same amount becomes top padding,
            // so its content keeps its original height. For example, a 56px toolbar with a 24px
            // bar becomes 80px tall with 24px of top padding.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toolbar.getLayoutParams());
            params.height += DensityHolder.density;
            toolbar.setLayoutParams(params);
            toolbar.setPadding(0, DensityHolder.density, 0, 0);
        }
        this.setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(null);
        }
        Intent intent = getIntent();
        if (intent == null) {
            finishWithResult(false);
            return;
        }
        Uri sourceUri = intent.getParcelableExtra("crop.pic.src.uri");
        targetUri = intent.getParcelableExtra("crop.pic.target.uri");
        // Falls back to DEFAULT_CROP_MODE (circle) when the extra is absent.
        int mode = intent.getIntExtra("crop.pic.mod", DEFAULT_CROP_MODE);
        if (sourceUri == null || targetUri == null) {
            finishWithResult(false);
            return;
        }
        // The fragment manager restores fragments after recreation, but not their public fields,
        // so they are refilled here from the intent. A restored result fragment has lost its
        // bitmap and gets a URI to preview instead.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().findFragmentByTag("crop.pic.src.uri");
            if (currentFragment instanceof CropActionFragment) {
                CropActionFragment actionFragment = (CropActionFragment) currentFragment;
                actionFragment.sourceUri = sourceUri;
                actionFragment.mode = mode;
            } else if (currentFragment instanceof CropResultFragment) {
                ((CropResultFragment)currentFragment).uri = mode == DEFAULT_CROP_MODE ? Uri.fromFile(tempFile) : targetUri;
            }
        } else {
            CropActionFragment actionFragment = new CropActionFragment();
            actionFragment.sourceUri = sourceUri;
            actionFragment.mode = mode;
            currentFragment = actionFragment;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The same tag is reused by showCropResult, which is what lets the lookup above find
            // either fragment type.
            transaction.replace(R.id.content, currentFragment, "crop.pic.src.uri");
            transaction.commit();
        }
    }

    /**
     * Replaces the crop screen in the same container, sliding the result in and the crop screen
     * out; the zeros mean no animation on back-stack pop.
     */
    public final void showCropResult(Bitmap bitmap) {
        CropResultFragment resultFragment = new CropResultFragment();
        resultFragment.bitmap = bitmap;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, 0, 0);
        transaction.replace(R.id.content, resultFragment, "crop.pic.src.uri");
        currentFragment = resultFragment;
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow cancels the crop and closes the activity.
        if (id == android.R.id.home) {
            finishWithResult(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void finishWithResult(boolean ok) {
        // Only ok == true yields RESULT_OK, and no data intent is attached, so the caller must
        // read the output from the target URI it supplied.
        setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    public static class CropActionFragment extends Fragment {

        public int mode;
        public Uri sourceUri;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_picture_crop_action, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            CropImageView cropView = view.findViewById(R.id.photo_crop_view);
            // The shape must be set on the crop view's params before the bitmap is assigned below.
            cropView.getParams().shape = mode == PictureCropActivity.DEFAULT_CROP_MODE ? CropShape.CIRCLE : CropShape.SQUARE;
            // The display size in pixels, used as the bounds for loading the scaled bitmap.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Bitmap bitmap = null;
            try {
                // If the URI cannot be opened, the exception is only printed, and the crop view
                // receives null.
                bitmap = ImageLoader.loadScaledBitmap(getContext(), sourceUri, size.x, size.y);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The save button's listener receives this fragment and the crop view.
            cropView.setImageBitmap(bitmap);

            ((ExtendedFloatingActionButton) view.findViewById(R.id.fab)).setOnClickListener(new CropSaveClickListener(this, cropView));
        }
    }

    public static class CropResultFragment extends Fragment {
        public Uri uri;
        public Bitmap bitmap;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_picture_crop_result, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            ImageView preview = view.findViewById(R.id.cropped_image);
            // A freshly created fragment holds the bitmap; after recreation only the URI is set;
            // with neither, the preview keeps its layout default.
            if (bitmap != null) {
                preview.setImageBitmap(bitmap);
            } else if (uri != null) {
                preview.setImageURI(uri);
            }
            ((FloatingActionButton) view.findViewById(R.id.fab)).setOnClickListener(new CropConfirmClickListener(this));
        }
    }
}
