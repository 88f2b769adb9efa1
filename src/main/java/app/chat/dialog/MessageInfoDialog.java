package app.chat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import app.message.Message;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import org.wonderchat1.R;

/**
 * Shows information about a particular Message
 */
public class MessageInfoDialog extends DialogFragment {
    public final static int NONE = 0;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "message" argument may be absent. In that case the dialog still opens, but the text
        // view keeps its layout content.
        final Bundle b = getArguments();
        final Message message = b.getParcelable("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dlg_message_info, null, false);

        builder.setTitle(R.string.dlg_message_info_title);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setView(dialog);

        AlertDialog alertDialog = builder.create();

        // Do stuff with message info
        TextView textView = dialog.findViewById(R.id.message_info_text);
        // Info text is built only when the message, the text view and the activity are all present.
        // Otherwise the layout is shown untouched.
        if (message != null && textView != null && getActivity() != null) {
            Activity a = getActivity();
            String accName = null;
            String sInfo = "";

            // Do we know who wrote the message? If not, control what gets rendered
            if (message.hasSender() ) {
                accName = message.senderName;
                // Names are HTML-escaped because the whole string is parsed by Html.fromHtml at
                // the end. Without escaping, a sender called "<b>" would turn into markup.
                sInfo = a.getString(R.string.message_info_sender, Html.escapeHtml(accName)) +
                        "<br>";
            }

            // Do we know the actual hostname?
            if (message.hostName != null) {
                // Each line ends with "<br>" because the text is rendered as HTML, where plain
                // newlines would be collapsed.
                sInfo = new StringBuilder(sInfo).append(Html.escapeHtml(message.hostName)).append("<br>").toString();
            }

            if (message.isRead) {
                // "From bot"
                sInfo = new StringBuilder(sInfo).append(a.getString(R.string.message_info_from_bot)).append("<br>").toString();
            }

            if (message.isNotified) {
                // From Server?
                sInfo = new StringBuilder(sInfo).append(a.getString(R.string.message_info_from_server)).append("<br>").toString();
            }

            // If we know the sender's nick, did the account name differ it?
            if (message.nickName != null && accName != null) {
                // The account line is shown only when both names are known and differ ignoring
                // case. For example, "Ana" against "ana" adds nothing.
                if (!accName.equalsIgnoreCase(message.nickName)) {
                    sInfo = new StringBuilder(sInfo).append(a.getString(R.string.message_info_account, Html.escapeHtml(message.nickName))).append("<br>").toString();
                }
            }

            // Add time
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL);

            final ZonedDateTime ts = message.timestamp;
            final ZonedDateTime edit = message.editTime;
            // The edit time wins over the original timestamp, so at most one time line appears. It
            // is converted to the device zone before formatting. It is the last line, so it has no
            // trailing "<br>".
            if (edit != null)
                sInfo = new StringBuilder(sInfo).append(a.getString(R.string.message_info_time, formatter.format(edit.withZoneSameInstant(ZoneId.systemDefault())))).toString();
            else if (ts != null)
                sInfo = new StringBuilder(sInfo).append(a.getString(R.string.message_info_time, formatter.format(ts.withZoneSameInstant(ZoneId.systemDefault())))).toString();

            textView.setText(Html.fromHtml(sInfo));
        }

        /* Everything set up; if we are good, return our dialog */
        return alertDialog;
    }
}
