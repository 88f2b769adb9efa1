/*
 * Composes a notice for the nick from the "NoticeComposerDialog.nick" argument and sends it
 * through the activity's NoticeListener.sendNotice, with the text and the format switch state. The
 * switch starts from the shared noticeWithFormat preference. Text goes out either from the
 * keyboard's send action or from the image button. When the activity is a NoticeListener, both
 * paths trim the text, skip it if empty, hide the keyboard and dismiss. Only the button path
 * writes the switch back to prefs and saves it. The AlertDialog has no buttons of its own; sending
 * is handled entirely by the custom view.
 */
package app.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.pellaza.lib.wonderchatApp;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import org.wonderchat1.R;

public class NoticeComposerDialog extends DialogFragment {
    public interface NoticeListener {
        /**
         * At both call sites, the second argument receives the trimmed notice text.
         */
        void sendNotice(String destination, String id, boolean format);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        final String nick = b.getString("NoticeComposerDialog.nick");
        View parent = getActivity().getLayoutInflater().inflate(R.layout.dlg_notice_composer,
                null);
        final SwitchCompat switchCompat = parent.findViewById(R.id.notice_composer_apply_format);
        final MultiAutoCompleteTextView textView = parent.findViewById(R.id.conversation_input_control);
        final ImageButton imageButton = parent.findViewById(R.id.sendButton);

        // The send button starts disabled. The watcher enables it only for non-blank text: "  "
        // keeps it off, while " hi " turns it on.
        imageButton.setEnabled(false);
        switchCompat.setChecked(wonderchatApp.prefs.noticeWithFormat);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NOP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NOP
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Null is guarded so the trim below cannot throw.
                if (s==null)
                    return;
                imageButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is formatted with nick, which is null if the argument is missing.
        String title = getString(R.string.dlg_notice_composer_title, nick);
        AlertDialog.Builder params = builder;
        params.setTitle(title);
        params.setView(parent);
        // Create a new instance
        final AlertDialog dlg = builder.create();

        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the text view handles them as usual.
                if ( actionId == EditorInfo.IME_ACTION_SEND ) {
                    // A keyboard send always reaches dismiss(), even when the activity is null or not a
                    // NoticeListener. In that case nothing is sent.
                    if ( getActivity()!=null && getActivity() instanceof NoticeListener) {
                        String text = v.getText().toString().trim();

                        // Trigger method in containing activity
                        if (!text.isEmpty()) {
                            ((NoticeListener) getActivity()).sendNotice(nick, text,
                                    switchCompat.isChecked());
                        }

                        // HIDE_IMPLICIT_ONLY hides the keyboard only when the user did not open it
                        // explicitly, so here it may stay visible.
                        try {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        } catch ( Exception e ) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    dismiss();

                    return true;
                }
                return false;
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This matches the keyboard path: text is sent only to a NoticeListener activity,
                // and the keyboard-hide failure is only recorded.
                if ( getActivity()!=null && getActivity() instanceof NoticeListener) {
                    String text = textView.getText().toString().trim();

                    // Trigger method in containing activity
                    if (!text.isEmpty()) {
                        ((NoticeListener) getActivity()).sendNotice(nick, text,
                                switchCompat.isChecked());
                    }

                    // Stop this!
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS | InputMethodManager.SHOW_FORCED);
                    } catch ( Exception e ) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // Update preference, for future consultations
                wonderchatApp.prefs.noticeWithFormat = switchCompat.isChecked();
                // Saves the flag just assigned. This runs even when the activity is not a
                // NoticeListener. A keyboard send never reaches it, so that path leaves the stored
                // preference as it was.
                wonderchatApp.prefs.save();

                dismiss();
            }
        });

        /* Everything set up; if we are good, return our dialog */
        return dlg;
    }
}
