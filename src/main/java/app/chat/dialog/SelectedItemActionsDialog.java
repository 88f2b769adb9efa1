/*
 * Turns an Android Menu into a list dialog and reports the picked entry to the hosting activity.
 * newInstance copies the id and title of each visible item into two parallel lists. It stores them
 * in the fragment arguments together with the nickname, channel and message. onCreateDialog reads
 * them back, picks the title by whether a nickname is present, and maps the tapped row to its
 * stored id. Because the state lives in the arguments, the dialog can be rebuilt when the fragment
 * is recreated.
 */
package app.chat.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;


import app.message.Message;

import java.util.ArrayList;

import org.wonderchat1.R;

public class SelectedItemActionsDialog extends DialogFragment {

    /**
     * The hosting activity implements this. It receives the id of the chosen menu item along with
     * the nickname, channel and message given to newInstance.
     */
    public interface SelectedItemActionsListener {
        void onActionSelected(String nickname, String channel, int action, Message message);
    }

    public static SelectedItemActionsDialog newInstance(Menu menu, String channel, String nickname, Message message) {

        ArrayList<CharSequence> texts = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        // The two lists grow in lockstep, so index i in texts matches index i in ids. Hidden items
        // are left out of both lists, so a row index need not equal a menu position. For example,
        // with A visible, B hidden and C visible, row 0 is A and row 1 is C.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) { // Skip hidden items
                ids.add(item.getItemId());
                texts.add(item.getTitle());
            }
        }

        final Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateDialog; a key that differs there reads as null.
        args.putCharSequenceArrayList("SelectedItemActionsDialog.texts", texts);
        args.putIntegerArrayList("SelectedItemActionsDialog.ids", ids);
        args.putString("SelectedItemActionsDialog.nick", nickname);
        args.putString("SelectedItemActionsDialog.channel", channel);
        args.putParcelable("SelectedItemActionsDialog.msg", message);

        final SelectedItemActionsDialog dialog = new SelectedItemActionsDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        final ArrayList<CharSequence> texts = args.getCharSequenceArrayList("SelectedItemActionsDialog.texts");
        final ArrayList<Integer> ids = args.getIntegerArrayList("SelectedItemActionsDialog.ids");
        final String nick = args.getString("SelectedItemActionsDialog.nick");
        final String channel = args.getString("SelectedItemActionsDialog.channel");
        final Message msg = args.getParcelable("SelectedItemActionsDialog.msg");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null or empty nickname gives the generic message title; otherwise the nickname is
        // formatted into the user title.
        if (nick == null || nick.isEmpty()) {
            builder.setTitle(R.string.dlg_selected_message_title_message);
        } else {
            builder.setTitle(getString(R.string.dlg_selected_message_title_user, nick));
        }

        // With no visible items, no list is set, and the dialog shows only its title.
        if (texts != null && !texts.isEmpty()) {
            final CharSequence[] items = texts.toArray(new CharSequence[texts.size()]);
            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity must implement SelectedItemActionsListener or the cast
                    // throws ClassCastException; null means the choice is dropped.
                    final SelectedItemActionsListener listener = (SelectedItemActionsListener) getActivity();
                    if (listener == null) { return; } // Abort since there is no listener
                    // which is the tapped row index, so in the A/B/C example row 1 yields C's id.
                    listener.onActionSelected(nick, channel, ids.get(which), msg);
                }
            };
            final AlertDialog.Builder params = builder;
            params.setItems(items, clickListener);
        }

        return builder.create();
    }

}
