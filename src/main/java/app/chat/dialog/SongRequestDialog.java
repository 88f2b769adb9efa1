/*
 * Builds a song request from an artist, a title and an optional dedication, and hands it to the
 * activity as one command string. The builder casts its context to SongRequestListener, so the
 * activity must implement it. The nested builder inflates the form, attaches one SongFieldWatcher
 * per field and disables the positive button on show. Each watcher sets its own field's error on
 * every change, then re-checks all three fields to toggle the button. On a positive click the
 * fields are validated again, a "SONGREQ" line with Base64-encoded values is built, and the
 * fragment is dismissed whichever button was pressed.
 */
package app.chat.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import org.wonderchat1.R;

@SuppressLint("StaticFieldLeak")
public class SongRequestDialog extends DialogFragment {
    public interface SongRequestListener {
        void sendSongRequest(String sreq);
    }

    /**
     * Builds the song request dialog and hands the request to the listener when the
     * positive button is clicked.
     * Basic usage is new SongRequestBuilder(context, target(sreq recipient)).create().
     */
    @SuppressWarnings("WeakerAccess")
    public class SongRequestBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener {
        /* Text fields */
        public TextInputEditText artistInput, titleInput, dedicInput;

        /* Output elements */
        public AlertDialog dialog;
        public SongRequestListener listener = null;
        public final String where;

        /* Input Layouts */
        public TextInputLayout artistLayout, titleLayout, dedicLayout;

        public SongRequestBuilder(@NonNull Context context, String destination) {
            super(context);

            // Save this
            where = destination;

            // A context that does not implement SongRequestListener makes this cast throw
            // ClassCastException during construction.
            listener = (SongRequestListener) context;

            setTitle(R.string.dlg_request_song_title);
            setPositiveButton(R.string.dlg_request_song_title, this /* Listener */ );
            setNegativeButton(R.string.dlg_input_negative_button, this /* Listener */ );

            // Inflate our view...
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams")
            ScrollView v = (ScrollView) inflater.inflate(R.layout.dlg_request_song, null);
            setView(v);

            // Get inputs
            artistInput = v.findViewById(R.id.request_song_artist);
            titleInput = v.findViewById(R.id.request_song_title);
            dedicInput = v.findViewById(R.id.request_song_dedic);

            artistLayout = v.findViewById(R.id.request_song_artist_til);
            titleLayout = v.findViewById(R.id.request_song_title_til);
            dedicLayout = v.findViewById(R.id.request_song_dedic_til);

            // Set watchers

            // For artist
            Integer lim0 = 1 /* Minimum length */, lim1 = 50 /* Limit */;
            // Artist and title both require 1 to 50 trimmed characters. lim0 and lim1 are also the
            // numbers formatted into the limit message.
            SongFieldWatcher sfa0 = new SongFieldWatcher(artistLayout, SongRequestDialog.this.getString(R.string.dlg_request_song_error_limit_artist, lim0, lim1), SongRequestDialog.this.getString(R.string.dlg_request_song_error_empty_artist), lim0, lim1);
            artistInput.addTextChangedListener(sfa0);

            // For title
            SongFieldWatcher sfa1 = new SongFieldWatcher(titleLayout, SongRequestDialog.this.getString(R.string.dlg_request_song_error_limit_title, lim0, lim1), SongRequestDialog.this.getString(R.string.dlg_request_song_error_empty_title), lim0, lim1);
            titleInput.addTextChangedListener(sfa1);

            // For dedicatory
            SongFieldWatcher sfad = new SongFieldWatcher(dedicLayout, SongRequestDialog.this.getString(R.string.dlg_request_song_error_limit_dedic, lim1), 0, lim1 /* Dedicatory is optional */);
            dedicInput.addTextChangedListener(sfad);
        }

        @NonNull
        @Override
        public AlertDialog create() {
            // The dialog is kept in a field so the watchers and the show listener can reach its
            // positive button.
            dialog = super.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setEnabled(false);
                }
            });

            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Process
            if (i == DialogInterface.BUTTON_POSITIVE && listener != null) {
                // Get inputs
                String artist = artistInput.getText().toString().trim();
                String title = titleInput.getText().toString().trim();
                String dedic = dedicInput.getText().toString().trim();
                // These repeat the watchers' bounds on the trimmed values. For example, artist
                // "Queen" (5) with a 60-character title fails, and nothing is sent.
                int lenArtist = artist.length(), lenTitle = title.length(), lenDedic = dedic.length();
                // Validate before sending the request to the listener
                boolean valid = lenArtist > 0 && lenArtist <= 50 && lenTitle > 0 && lenTitle <= 50 && lenDedic <= 50;

                // Build request, if valid
                if (valid) {
                    String recipient;
                    // The destination is used only when it starts with '#'. Null, empty or any
                    // other value falls back to the fixed "Radio" target.
                    if ( where!=null &&
                            where.length()>0 &&
                            where.charAt(0)=='#' )
                        recipient = where;
                    else {
                        recipient = "Radio";
                    }

                    // The result is "SONGREQ <recipient> :H:<b64>;A:<b64>;T:<b64>;D:<b64 or
                    // empty>". With NO_WRAP and NO_PADDING each value is one line with no '=', so
                    // no value contains ';'. getBytes() uses the platform default charset.
                    String sReq = "SONGREQ " + recipient + " :" + // H: .. ;
                            "H:" + Base64.encodeToString("Android".getBytes(),
                            Base64.NO_CLOSE | Base64.NO_PADDING | Base64.NO_WRAP) + ";" +
                            "A:" + Base64.encodeToString(artist.getBytes(),
                            Base64.NO_CLOSE | Base64.NO_PADDING | Base64.NO_WRAP) + ";" +
                            "T:" + Base64.encodeToString(title.getBytes(),
                            Base64.NO_CLOSE | Base64.NO_PADDING | Base64.NO_WRAP) + ";" +
                            "D:" + (lenDedic > 0 ? Base64.encodeToString(dedic.getBytes(),
                            Base64.NO_CLOSE | Base64.NO_PADDING | Base64.NO_WRAP) : "") ;

                    // Fire!
                    listener.sendSongRequest(sReq);
                }
            }
            // Dismiss runs after every click, including a positive click whose input failed
            // validation.
            SongRequestDialog.this.dismiss();
        }

        public class SongFieldWatcher implements TextWatcher {
            public final String limitError, emptyError;
            public final int minLength;
            public final TextInputLayout layout;

            /**
             * Only the lower limit is stored; higherLimit is accepted but not kept.
             */
            public SongFieldWatcher(TextInputLayout layout, String limitError, String emptyError, int lowerLimit, int higherLimit) {
                this.layout = layout;
                this.limitError = limitError;
                this.emptyError = emptyError;
                this.minLength = lowerLimit;
            }

            public SongFieldWatcher(TextInputLayout layout, String boundsError, int lowerLimit, int higherLimit) {
                this.layout = layout;
                this.limitError = boundsError;
                this.emptyError = "";
                this.minLength = lowerLimit;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NOP
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Get length
                int len = charSequence.toString().trim().length();
                // Valid means a trimmed length from minLength to 50. With minLength 1, "" shows
                // emptyError and 51 characters show limitError. With minLength 0, only limitError
                // can appear.
                boolean valid = len >= minLength && len <= 50;

                // Set validation
                layout.setError(valid ? null:
                        ( (minLength > 0 && len < minLength) ? emptyError:limitError) );
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Check all
                int len0 = artistInput.getText().toString().trim().length();
                int len1 = titleInput.getText().toString().trim().length();
                int len2 = dedicInput.getText().toString().trim().length();
                // All three fields are read, not just the edited one, because the positive button
                // depends on all of them together.
                boolean valid = len0 > 0 && len0 <= 50 && len1 > 0 && len1 <= 50 && len2 <= 50;

                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setEnabled(valid);
            }
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        final String sendTo = b.getString("com.pellaza:RadioDialogFragment.where");

        // getActivity() serves as both the builder's context and, through the cast, its listener.
        return new SongRequestBuilder(getActivity(), sendTo).create();
    }
}
