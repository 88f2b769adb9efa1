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
import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.SwitchCompat;

import com.pellaza.lib.wonderchatApp;

import c.b.c.j_2;
import c.o.b.c_2;
import d.e.d.g.d_2;
import org.wonderchat1.R;

public class NoticeComposerDialog extends c_2 {
    public interface NoticeListener {
        void sendNotice(String destination, String id, boolean format);
    }

    @Override
    public @NonNull
    Dialog J0(Bundle savedInstanceState) {
        final Bundle b = f;
        final String nick = b.getString("NoticeComposerDialog.nick");
        View parent = o().getLayoutInflater().inflate(R.layout.dlg_notice_composer,
                null);
        final SwitchCompat switchCompat = parent.findViewById(R.id.notice_composer_apply_format);
        final MultiAutoCompleteTextView textView = parent.findViewById(R.id.conversation_input_control);
        final ImageButton imageButton = parent.findViewById(R.id.sendButton);

        // Send starts disabled. The watcher enables it only while the trimmed text is non-empty,
        // so a text of only spaces keeps it off.
        imageButton.setEnabled(false);
        // The format switch starts from the saved preference. Only the button path below writes it
        // back.
        switchCompat.setChecked(wonderchatApp.prefs.applyFormat);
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
                if (s==null)
                    return;
                imageButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });

        j_2.a builder = new j_2.a(o());
        String title = I(R.string.dlg_notice_composer_title, nick);
        AlertController.b_2 params = builder.b;
        params.d = title;
        params.r = parent;
        params.q = 0;
        // Create a new instance
        final j_2 dlg = builder.a();

        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is consumed. Any other action returns false, leaving
                // its default handling in place.
                if ( actionId == EditorInfo.IME_ACTION_SEND ) {
                    // A keyboard send always reaches I0, even when o() is null or not a
                    // NoticeListener. In that case nothing is sent.
                    if ( o()!=null && o() instanceof NoticeListener) {
                        // nick is passed as the destination, and the typed text goes into
                        // sendNotice's second parameter.
                        String text = v.getText().toString().trim();

                        // Trigger method in containing activity
                        if (!text.isEmpty()) {
                            ((NoticeListener) o()).sendNotice(nick, text,
                                    switchCompat.isChecked());
                        }

                        try {
                            InputMethodManager imm = (InputMethodManager) o().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        } catch ( Exception e ) {
                            d_2.a().b(e);
                        }
                    }
                    I0(false, false);

                    return true;
                }
                return false;
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same send-and-hide steps as the keyboard path. Unlike that path, a click also
                // stores the switch state in prefs, even when nothing was sent.
                if ( o()!=null && o() instanceof NoticeListener) {
                    String text = textView.getText().toString().trim();

                    // Trigger method in containing activity
                    if (!text.isEmpty()) {
                        ((NoticeListener) o()).sendNotice(nick, text,
                                switchCompat.isChecked());
                    }

                    // Stop this!
                    try {
                        InputMethodManager imm = (InputMethodManager) o().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS | InputMethodManager.SHOW_FORCED);
                    } catch ( Exception e ) {
                        d_2.a().b(e);
                    }
                }

                // Update preference, for future consultations
                wonderchatApp.prefs.applyFormat = switchCompat.isChecked();
                wonderchatApp.prefs.save();

                I0(false, false);
            }
        });

        /* Everything set up; if we are good, return our dialog */
        return dlg;
    }
}
