/*
 * Asks the user for a channel name and passes it to the hosting activity. A text watcher checks
 * the trimmed input with InputValidator on every edit, shows any error under the field and enables
 * the positive button only while the input is valid. A show listener starts that button disabled.
 * The positive button hands the trimmed text to the activity through JoinChannelListener, hides
 * the soft keyboard and dismisses.
 */
package app.chat.dialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;


import app.irc.InputValidator;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.wonderchat1.R;

public class JoinChannelDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog;
        View dialogView;
        // Holds the validation message that is read back into the layout's error; one builder
        // serves every edit.
        StringBuilder errMsg;
        TextInputLayout inputLayout;
        TextInputEditText inputEditText;

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.input_dialog, null);

        final TextView description = (TextView) dialogView.findViewById(
                R.id.inputDialogDescription);
        inputLayout = (TextInputLayout) dialogView.findViewById(R.id.inputDialogInputLayout);
        inputEditText = (TextInputEditText) dialogView.findViewById(R.id.inputDialogInput);

        errMsg = new StringBuilder();
        inputLayout.setHint(getString(R.string.dlg_join_hint));

        // Set the html description.
        description.setText(Html.fromHtml(getString(R.string.dlg_join_description)));

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.dlg_join_title);
        AlertDialog.Builder params = builder;
        // Custom view without a layout resource.
        params.setView(dialogView);
        // A null listener means Cancel only closes the dialog, and nothing is sent to the
        // activity.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.dlg_join_positive_button,
                new DialogInterface.OnClickListener()
                {
                    // The cast assumes the activity implements JoinChannelListener, otherwise it throws
                    // ClassCastException. The channel is passed trimmed, which is the same string
                    // the watcher validated.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((JoinChannelListener)getActivity()).onChannelEntered(
                                inputEditText.getText().toString().trim());
                        // Hide the soft input.
                        try
                        {
                            // A failure to hide the keyboard is caught, so dismiss() below
                            // still runs.
                            InputMethodManager mgr = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
                            // explicitly.
                            mgr.hideSoftInputFromWindow(inputEditText.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e)
                        {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        dismiss();
                    }
                });
        dialog = builder.create();

        // At initialization by default there is no text in the input box so "OK" button is disabled.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // Runs each time the dialog is shown, so OK stays disabled until the watcher sees
                // valid text.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                boolean isValidInput;

                // The builder outlives each call, so it is emptied first; without this, text from
                // an earlier validation would stay in the message.
                if (errMsg.length() > 0) errMsg.delete(0, errMsg.length());
                isValidInput = InputValidator.validateChannel(getActivity(), errMsg,
                        inputEditText.getText().toString().trim(), false);
                // Valid input turns the error off and clears it with null. Invalid input turns the
                // error on with the collected message, and the lines below keep OK disabled.
                inputLayout.setErrorEnabled(!isValidInput);
                inputLayout.setError(isValidInput ? null : errMsg.toString());

                // Toggle the enabled status of "OK" button depending on the validity of user-entered text.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
                        isValidInput);
            }
        });

        return dialog;
    }

    /**
     * Implemented by the hosting activity. It receives the trimmed channel text, and only after
     * the watcher has enabled OK.
     */
    public interface JoinChannelListener
    {
        void onChannelEntered(String channelString);
    }

}
