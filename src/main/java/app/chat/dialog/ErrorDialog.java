package app.chat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

public class ErrorDialog extends c.o.b.c_2 implements
        DialogInterface.OnClickListener
{
    public interface ErrorDialogListener
    {
        void onErrorAcknowledged();
    }

    @Override
    public Dialog J0(Bundle savedInstanceState)
    {
        Dialog dialog;
        // A missing key yields a null title or text.
        Bundle args = f;

        // Get title and text.
        String dlgTitle = args.getString("dlg.error.title");
        String dlgText = args.getString("dlg.error.text");

        // Create the dialog
        c.b.c.j_2.a builder =
                new c.b.c.j_2.a(r());
        AlertController.b_2 params = builder.b;
        // Title, message and not cancelable.
        params.d = dlgTitle;
        params.f = dlgText;
        params.k = false;
        // OK routes to onClick below. It notifies only when o() implements ErrorDialogListener;
        // otherwise the click does nothing further.
        builder.c(android.R.string.ok, this);
        dialog = builder.a();

        return dialog;
    }

    // This gets invoked only for the "ok" button being clicked.
    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        // Notify the listener that error has been recognized.
        if ((which == Dialog.BUTTON_POSITIVE) && (o() instanceof ErrorDialogListener))
            ((ErrorDialogListener)o()).onErrorAcknowledged();
    }
}
