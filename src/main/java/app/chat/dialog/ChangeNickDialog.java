/*
 * Shows a dialog that asks for a nickname and an optional password. Each field is checked as the
 * user types, and OK is enabled only while the nick is valid and, when the password box is ticked,
 * the password is valid too. Validation results are kept in the nickValid and passValid flags; the
 * text watcher refreshes one flag and then recomputes the button. On OK, the trimmed nick and the
 * password go to the hosting activity, which must implement NickChangeListener. The password is
 * null when the box is unticked.
 */
package app.chat.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.wonderchat1.R;

import app.irc.InputValidator;

public class ChangeNickDialog extends DialogFragment {
    public AlertDialog dialog;
    public TextInputEditText nickInput;
    public TextInputEditText passInput;
    public CheckBox hasPassCheck;
    public TextInputLayout nickLayout;
    public TextInputLayout passLayout;
    
    /**
     * Both flags start false, so OK stays disabled until a watcher or the restore path in onShow
     * validates the text.
     */
    public boolean nickValid = false;
    public boolean passValid = false;

    /**
     * The button is enabled when nickValid is true and either the box is unticked or passValid is
     * true. For example, with a valid nick, the box ticked and no password typed yet, passValid is
     * still false and OK stays disabled.
     */
    public static void updateOkButton( ChangeNickDialog d ) {
        boolean enabled=d.nickValid;
        if ( enabled ) {
            if ( d.hasPassCheck.isChecked() )
                enabled = d.passValid;
        }
        // -1: positive button
        d.dialog.getButton(-1).setEnabled( enabled );
    }

    /**
     * The nick is trimmed before it is checked, so surrounding spaces never make it invalid. The
     * validator writes its message into errorMsg; that message shows under the field, and a null
     * error clears it once the nick passes.
     */
    public static void validateNick( ChangeNickDialog d ) {
        String nick = d.nickInput.getText().toString().trim();
        StringBuilder errorMsg = new StringBuilder();
        d.nickValid = InputValidator.validateNickWithAccents(d.getContext(), errorMsg, nick);
        CharSequence error=null;
        if ( !d.nickValid ) {
            error=errorMsg;
        }
        d.nickLayout.setError( error );
    }

    /**
     * While the box is unticked, nothing is checked and passValid keeps its last value;
     * updateOkButton ignores it in that state. The password is checked untrimmed here, although it
     * is trimmed when sent.
     */
    public static void validatePass( ChangeNickDialog d ) {
        if ( d.hasPassCheck.isChecked() ) {
            String pass = d.passInput.getText().toString();
            StringBuilder errorMsg = new StringBuilder();
            d.passValid = InputValidator.validatePassword(d.getContext(), errorMsg, pass);
            CharSequence error=null;
            if ( !d.passValid ) {
                error=errorMsg;
            }
            d.passLayout.setError( error );
        }
    }

    /**
     * One watcher class serves both fields and decides what to validate from the id of the field
     * it was attached to.
     */
    public class NickTextWatcher implements TextWatcher {
        public final TextInputEditText editText;

        public NickTextWatcher( TextInputEditText editText) {
            this.editText = editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int id = editText.getId();
            if ( id == R.id.dlg_change_nick_nick ) {
                validateNick( ChangeNickDialog.this);
            }
            else if ( id == R.id.dlg_change_nick_pass ) {
                validatePass(
                        ChangeNickDialog.this);
            }
            // This runs after either field changes, so the button always follows the newest pair
            // of flags.
            updateOkButton(ChangeNickDialog.this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        boolean restored = false;
        // A non-null saved state means the fragment is being re-created, so the fields may already
        // hold text that no watcher has checked in this instance.
        if ( savedState!=null )
            restored=true;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inflaterLayout = inflater.inflate( R.layout.dlg_change_nick, null);
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.dlg_change_nick_title );
        builder.setPositiveButton(R.string.dlg_change_nick_positive_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button has this listener; the negative button just closes the
                // dialog.
                switch (which ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String nick=nickInput.getText().toString().trim();
                        String pass=null;
                        if ( hasPassCheck.isChecked() )
                            pass = passInput.getText().toString().trim();
                        // A nick that is empty after trimming sends nothing, but the dialog still
                        // closes.
                        if (!nick.isEmpty())
                            ((NickChangeListener) getActivity()).onNickChanged(nick, pass);
                        break;
                }

            }
        });
        builder.setNegativeButton(R.string.dlg_input_negative_button, null );
        builder.setView( inflaterLayout );
        this.dialog=builder.create();
        nickLayout = (TextInputLayout)inflaterLayout.findViewById( R.id.dlg_change_nick_inputlayout_nick );
        passLayout = (TextInputLayout)inflaterLayout.findViewById( R.id.dlg_change_nick_inputlayout_pass );
        nickInput=(TextInputEditText)inflaterLayout.findViewById( R.id.dlg_change_nick_nick );
        passInput=(TextInputEditText)inflaterLayout.findViewById( R.id.dlg_change_nick_pass );
        hasPassCheck=(CheckBox)inflaterLayout.findViewById( R.id.dlg_change_nick_haspass );
        nickInput.addTextChangedListener( new NickTextWatcher(nickInput) );
        passInput.addTextChangedListener( new NickTextWatcher(passInput ) );
        // The password field stays hidden until the box is ticked.
        passLayout.setVisibility(View.GONE);
        hasPassCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ) {
                    passLayout.setVisibility(View.VISIBLE);
                    passLayout.requestFocus();
                }
                else
                    passLayout.setVisibility(View.GONE);
                // Ticking the box does not recheck the password. If it was never validated,
                // passValid is false and OK stays disabled until the user types in the password
                // field.
                updateOkButton(ChangeNickDialog.this);
            }
        } );
        hasPassCheck.setChecked(false);
        // The restore flag is copied into a final local so the show listener below can read it.
        final boolean wasRestored = restored;

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow( DialogInterface dialog) {
                // A new instance starts with both flags false, so on restore both fields are
                // revalidated to match the text they already hold. Buttons are looked up here,
                // after the dialog is shown.
                if ( wasRestored ){
                    validateNick( ChangeNickDialog.this );
                    validatePass( ChangeNickDialog.this );
                }
                updateOkButton(ChangeNickDialog.this);
            }
        });
        return dialog;
    }

    public interface NickChangeListener {
        public void onNickChanged(String nick, String pass);
    }
}
