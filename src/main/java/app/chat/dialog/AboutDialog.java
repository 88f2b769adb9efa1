/*
 * Builds a full-screen, title-less dialog that shows the app version when one is known and lets
 * three social buttons open their pages. One click listener serves all three buttons: it maps the
 * clicked view's id to a string resource holding a URI and starts a view intent for it.
 */
package app.chat.dialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellaza.lib.wonderchatApp;

import org.wonderchat1.R;

public class AboutDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle state) {
        final Dialog d = new Dialog(getActivity(), R.style.Theme_AboutDialog);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been added.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.about);
        TextView tv = d.findViewById(R.id.app_version_name);
        String s = wonderchatApp.getAppVersion();
        // With a null or empty version the text view keeps the visibility the layout gives it;
        // only a non-empty string makes it visible.
        if (s != null && !s.isEmpty()) {
            tv.setText(s);
            tv.setVisibility(View.VISIBLE);
        }
        Window w = d.getWindow();
        // setLayout stretches the window to fill the screen in both directions; getWindow may
        // return null, so the call is guarded.
        if (w != null) {
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Opens the social page that belongs to the clicked button.
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id;
                switch (v.getId()) {
                    case R.id.btn_social_facebook:
                        id = R.string.app_social_facebook_page;
                        break;
                    case R.id.btn_social_twitter:
                        id = R.string.app_social_twitter;
                        break;
                    case R.id.btn_social_instagram:
                        id = R.string.app_social_instagram;
                        break;

                    default:
                        // -1 marks a view with no mapped page, and the return below keeps
                        // getString from being called with it.
                        id = -1;
                }
                if (id == -1) return;
                final String uri = getString(id);
                // An empty resource string leaves its button in place but makes its click do
                // nothing.
                if (!uri.isEmpty()) {
                    // Launch failures, such as no app able to view the URI, go to
                    // FirebaseCrashlytics and do not leave the click handler.
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        };

        ((ImageButton) d.findViewById(R.id.btn_social_facebook)).setOnClickListener(oc);
        ((ImageButton) d.findViewById(R.id.btn_social_twitter)).setOnClickListener(oc);
        ((ImageButton) d.findViewById(R.id.btn_social_instagram)).setOnClickListener(oc);

        return d;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

    }

}
