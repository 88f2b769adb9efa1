/*
 * Explains why a permission is needed, using the string resource ID in "permission.message", and
 * offers to continue. The positive button gives the "permission.intent" Intent, along with this
 * fragment, to IntentForwardListener. The negative button has no listener, so declining only
 * closes the dialog. The arguments must be set, because getArguments() is used without a null
 * check.
 */
package app.chat.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import org.wonderchat1.R;

public class PermissionRequestDialog extends DialogFragment {
    public final static int NONE = 0;

    public interface PermissionResultListener {
        void launchIntent(Intent i);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        int msgId = b.getInt("permission.message");
        Intent i = b.getParcelable("permission.intent");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(R.string.permission_request_dialog_title);
        AlertDialog.Builder params = builder;
        params.setMessage(msgId);
        builder.setPositiveButton(R.string.permission_request_dialog_positive_btn, new IntentForwardListener(this, i));
        builder.setNegativeButton(R.string.permission_request_dialog_negative_btn, null);

        return builder.create();
    }
}
