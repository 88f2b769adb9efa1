package app.chat.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;


public class ErrorDialog extends DialogFragment implements
        DialogInterface.OnClickListener
{
    public interface ErrorDialogListener
    {
        void onErrorAcknowledged();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog;
        // A missing key yields a null title or text.
        Bundle args = getArguments();

        // Get title and text.
        String dlgTitle = args.getString("dlg.error.title");
        String dlgText = args.getString("dlg.error.text");

        // Create the dialog
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        AlertDialog.Builder params = builder;
        // Title, message and not cancelable.
        params.setTitle(dlgTitle);
        params.setMessage(dlgText);
        params.setCancelable(false);
        // OK routes to onClick below. It notifies only when the activity implements ErrorDialogListener;
        // otherwise the click does nothing further.
        builder.setPositiveButton(android.R.string.ok, this);
        dialog = builder.create();

        return dialog;
    }

    // This gets invoked only for the "ok" button being clicked.
    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        // Notify the listener that error has been recognized.
        if ((which == Dialog.BUTTON_POSITIVE) && (getActivity() instanceof ErrorDialogListener))
            ((ErrorDialogListener)getActivity()).onErrorAcknowledged();
    }
}
