/*
 * Base fragment for one profile detail page: a subclass supplies the layout and an optional
 * description string, and the base wires up an optional public/private toggle. Account values and
 * the starting visibility go from an Intent into the argument Bundle through loadFromIntent, are
 * read back into fields in onCreate, and seed the toggle in onCreateView. onSaveInstanceState
 * keeps the toggle state across recreation, and saveToIntent writes it out. hasVisibilityGroup
 * becomes true only when the inflated layout contains the toggle group, so all three visibility
 * writers and isVisibilityChanged do nothing about visibility for layouts without it.
 */
package app.profile.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.chat.dialog.AlertDialogFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import org.wonderchat1.R;

public abstract class ProfileDetailFragment extends Fragment {

    /**
     * Current toggle choice: true matches the "anyone" button and false matches "only me".
     */
    public boolean visibilityPublic;

    /**
     * Value read from the arguments in onCreate and compared with visibilityPublic to detect an
     * edit.
     */
    public boolean initialVisibilityPublic;
    public boolean hasVisibilityGroup;

    public String accountName, accountId;
    public String accountPassword;

    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * -1 means no description, and onCreateView then leaves the description view alone.
     */
    @StringRes
    public int getDescriptionRes() {
        return  -1;
    }

    public void onPreDetailShow() {}

    public void onDetailShow () {}

    public void onDetailHide () {}

    /**
     * Creates the Bundle on first use, so callers can write into the arguments without a null
     * check.
     */
    public Bundle getArgumentBundle () {
        if(getArguments() == null) {
            setArguments(new Bundle ());
        }

        return getArguments();
    }

    /**
     * Missing or empty account strings are not stored, so any earlier argument values stay. The
     * visibility flag is always stored and is false when the extra is absent.
     */
    public void loadFromIntent (Intent intent) {
        if(intent != null) {
            String account = intent.getStringExtra("profile.account");
            String accountid = intent.getStringExtra("profile.accountid");
            String pass = intent.getStringExtra("profile.password");

            if(account != null && !account.isEmpty()) {
                getArgumentBundle().putString("profile.account", account);
            }

            if(accountid != null && !accountid.isEmpty()) {
                getArgumentBundle().putString("profile.accountid", accountid);
            }

            if(pass != null && !pass.isEmpty()) {
                getArgumentBundle().putString("profile.password", pass);
            }

            boolean visibility = intent.getBooleanExtra("detail.visibility", false);
            getArgumentBundle().putBoolean("detail.visibility", visibility);
        }
    }

    /**
     * The extra is written only when the toggle exists, so a reader needs its own default.
     */
    public void saveToIntent (Intent intent) {
        if (hasVisibilityGroup) {
            intent.putExtra("detail.visibility", visibilityPublic);
        }
    }

    /**
     * Always false for layouts without the toggle group, whatever the two flags hold.
     */
    public boolean isVisibilityChanged () {
        return hasVisibilityGroup && initialVisibilityPublic != visibilityPublic;
    }

    public boolean isEditable () {
        return false;
    }

    /**
     * title is a string resource id, and the dialog is shown on the parent fragment manager.
     */
    public void showAlertDialog (int title, String msg, boolean success) {
        // dialog type: 101 for success, 102 for failure
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(success ? 101 : 102, null);
        alertDialog.message = msg;
        alertDialog.positiveButtonId = android.R.string.ok;
        alertDialog.titleId = title;

        alertDialog.show(getParentFragmentManager(), "alert.dialog");
    }

    /**
     * onCreate runs before onCreateView, so initialVisibilityPublic is ready when the toggle is
     * seeded. Missing keys give null account fields and a private starting visibility.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgumentBundle();

        accountName = args.getString("profile.account", null);
        accountId = args.getString("profile.accountid", null);
        accountPassword = args.getString("profile.password", null);
        initialVisibilityPublic = args.getBoolean("detail.visibility", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutRes = getLayoutRes();

        View rootView = inflater.inflate(layoutRes, container, false);

        int resource = getDescriptionRes();

        // The string is parsed as HTML so its markup renders, and a layout without the view is
        // skipped.
        if (resource != -1) {
            TextView tv = rootView.findViewById(R.id.detail_description);

            if (tv != null) {
                tv.setText(Html.fromHtml(getString(resource)));
            }
        }

        MaterialButtonToggleGroup visibilityGroup = rootView.findViewById(R.id.visibility_group);

        if (visibilityGroup != null) {
            hasVisibilityGroup = true;

            View visibilityInvis, visibilityVis;

            // Saved state takes priority over the arguments so an unsaved toggle survives
            // recreation. For example, with an initial value of false, picking "anyone" and
            // rotating restores true.
            if (savedInstanceState != null) {
                visibilityPublic = savedInstanceState.getBoolean("detail.visibility", false);
            } else {
                visibilityPublic = initialVisibilityPublic;
            }

            visibilityVis = rootView.findViewById(R.id.visibility_desc_visible);
            visibilityInvis = rootView.findViewById(R.id.visibility_desc_invisible);
            // Exactly one of the two description views is visible, and it matches the current
            // choice.
            visibilityInvis.setVisibility(visibilityPublic ? View.GONE : View.VISIBLE);
            visibilityVis.setVisibility(visibilityPublic ? View.VISIBLE : View.GONE);

            visibilityGroup.check(visibilityPublic ? R.id.visibility_anyone : R.id.visibility_only_me);

            // The listener is added after check(), so seeding the selection does not reach it.
            VisibilityToggleListener listener = new VisibilityToggleListener(this, visibilityVis, visibilityInvis);
            visibilityGroup.addOnButtonCheckedListener(listener);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // This mirrors the read in onCreateView, which falls back to false when the key is absent.
        if (hasVisibilityGroup) {
            outState.putBoolean("detail.visibility", visibilityPublic);
        }
    }
}
