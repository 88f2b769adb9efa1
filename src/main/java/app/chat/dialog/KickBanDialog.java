/*
 * Builds a warning, kick, ban or kick-and-ban dialog for one target nick and reports the choice to
 * the hosting activity. The type read from the arguments decides which sections are visible, the
 * title, and which reason phrases are offered, loading the shared phrase tables on first use. A
 * ban-mask spinner offers a nick-based mask and a host-based mask. A reason spinner lists the
 * phrase keys plus a final custom entry, and it previews a chosen phrase with its placeholders
 * filled in. The positive button gathers the mask and phrase and calls KickBanListener.
 */
package app.chat.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import app.message.Message;

import com.pellaza.lib.wonderchatApp;

import org.wonderchat1.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KickBanDialog extends DialogFragment
{
    /**
     * NONE reaches the switch default, which shows neither section and offers no phrases.
     */
    public enum KickBanType
    {
        WARNING,
        KICK,
        BAN,
        KICK_BAN,
        NONE
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // valueOf throws if the stored type string is missing or names no constant, so callers
        // must store the exact enum name.
        KickBanType type = KickBanType.valueOf(args.getString("com.pellaza:KickBanDialogFragment.type"));
        String channel = args.getString("com.pellaza:KickBanDialogFragment.channel");
        String mNickname = args.getString("com.pellaza:KickBanDialogFragment.source");
        final String mName = args.getString("com.pellaza:KickBanDialogFragment.target");
        final String mHost = args.getString("com.pellaza:KickBanDialogFragment.host");

        // Kick or ban dialog
        boolean showBan, showKick;
        final HashMap<String, String> phrases;
        final HashMap<String, SpannableString> cached;

        // What kind of dialog should be opened?
        int titleId, positiveButtonId;

        // Both show flags are false for WARNING, yet it still uses the kick layout and reason
        // spinner, filled with the warning phrases.
        if (type == KickBanType.WARNING) {
            showKick = showBan = false;
            titleId = positiveButtonId = R.string.dlg_kickban_title_warning;
            // The table is loaded only while it is still null; the dialog then works on its own
            // HashMap copy of it.
            if (wonderchatApp.warningMessages == null)
                wonderchatApp.loadKickBanMessages();
            phrases = new HashMap<>(wonderchatApp.warningMessages);
        }
        else {
            switch (type) {
                case KICK:
                    showKick = true;
                    showBan = false;
                    titleId = positiveButtonId = R.string.dlg_kickban_title_kick;
                    if (wonderchatApp.kickMessages == null)
                        wonderchatApp.loadKickBanMessages();
                    phrases = new HashMap<>(wonderchatApp.kickMessages);
                    break;
                // BAN offers no phrases and its kick section stays hidden, but it shares the
                // kick-and-ban title.
                case BAN:
                    showKick = false;
                    showBan = true;
                    titleId = positiveButtonId = R.string.dlg_kickban_title_kickban;
                    phrases = new HashMap<>();
                    break;
                case KICK_BAN:
                    showKick = true;
                    showBan = true;
                    titleId = positiveButtonId = R.string.dlg_kickban_title_kickban;
                    if (wonderchatApp.kickMessages == null)
                        wonderchatApp.loadKickBanMessages();
                    phrases = new HashMap<>(wonderchatApp.kickMessages);
                    break;
                default:
                    showKick = false;
                    showBan = false;
                    titleId = positiveButtonId = R.string.dlg_kickban_title_kick;
                    phrases = new HashMap<>();
                    break;
            }
        }
        // Styled previews keyed by phrase key, filled lazily in onItemSelected so each phrase is
        // styled at most once per dialog.
        cached = new HashMap<>();

        // Get the view, inflate controls.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_kickban, null);
        View banLayout = view.findViewById(R.id.kickban_ban_layout);
        View kickLayout = view.findViewById(R.id.kickban_kick_layout);
        banLayout.setVisibility(showBan?View.VISIBLE:View.GONE);
        kickLayout.setVisibility(showKick || type == KickBanType.WARNING?View.VISIBLE:View.GONE);

        final Spinner banMaskSpinner = view.findViewById(R.id.kikban_mask_spinner);
        final Spinner kickReasonSpinner = view.findViewById(R.id.kickban_kick_spinner);
        final EditText customReasonText = view.findViewById(R.id.kickban_kick_msg);
        final TextView reasonView = view.findViewById(R.id.kickban_kick_readonly_msg);
        final KickBanType typeCopy = type;

        // Set up the ban mask spinner.
        if (showBan) {
            // Index 0 bans by nick with any user and host, and index 1 bans by host with any nick
            // and user. For target bob and host h1 the options are bob!*@* and *!*@h1, and 0 is
            // preselected.
            String[] banMaskOptions = new String[] {
                    mName + "!*@*",
                    "*!*@" + mHost
            };
            ArrayAdapter<String> maskAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, banMaskOptions);
            banMaskSpinner.setAdapter(maskAdapter);
            banMaskSpinner.setSelection(0);
        }

        // Set up the reason for kick spinner.
        if (showKick || (type == KickBanType.WARNING)) {
            // HashMap key order is unspecified, so the preset reasons appear in no fixed order.
            // The custom entry is always appended last, and the code finds it as count minus one.
            ArrayList<String> reasonSpinnerOptions = new ArrayList<>(phrases.keySet());
            reasonSpinnerOptions.add(getString(R.string.dlg_kickban_spinner_custom_kick_message));
            ArrayAdapter<String> reasonAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, reasonSpinnerOptions);
            kickReasonSpinner.setAdapter(reasonAdapter);
            // Selecting index phrases.size() picks the custom entry. With three phrases the items
            // are 0 to 2 and custom is at 3, which matches the custom text field made visible
            // below.
            kickReasonSpinner.setSelection(phrases.size());

            // Text view is initially hidden.
            reasonView.setVisibility(View.GONE);
            customReasonText.setVisibility(View.VISIBLE);
            kickReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                        long id)
                {
                    // The last position is the custom entry, so the free-text field replaces the
                    // read-only preview.
                    if (position == (kickReasonSpinner.getCount() - 1))
                    {
                        reasonView.setVisibility(View.GONE);
                        customReasonText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        reasonView.setVisibility(View.VISIBLE);
                        customReasonText.setVisibility(View.GONE);

                        String item = (String)kickReasonSpinner.getItemAtPosition(position);

                        // Check the cache first.
                        if (!cached.containsKey(item))
                        {
                            String text = phrases.get(item);

                            // $chan becomes the channel, $nick the target and $me the source nick,
                            // applied in that order before styling.
                            text = text.replace("$chan", channel)
                                    .replace("$nick", mName)
                                    .replace("$me", mNickname);
                            Message mMessage = new Message(text, null);

                            Context context = getContext();
                            reasonView.getLineHeight();
                            cached.put(item, mMessage.getStyledText(context));
                        }
                        reasonView.setText(cached.get(item));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });
        }

        // Now create the dialog.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        AlertDialog.Builder params = builder;
        // Custom view without a layout resource.
        params.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // The activity must implement KickBanListener, or the cast below throws. mName, not
                        // the source nick, is passed as the target.
                        if (which == Dialog.BUTTON_POSITIVE)
                        {
                            String key, phrase, mask = null;

                            // With no adapter set, as when the ban section is hidden,
                            // getSelectedItem returns null, so mask stays null for types that
                            // don't ban.
                            if (banMaskSpinner != null) mask = (String)banMaskSpinner.getSelectedItem();

                            phrase = null;
                            if (kickReasonSpinner != null)
                            {
                                int reasonPos = kickReasonSpinner.getSelectedItemPosition();

                                // When the kick spinner never got an adapter, as for BAN, the
                                // position is -1 and the count is 0. Since -1 equals 0 - 1, the
                                // custom field's text is sent.
                                if (reasonPos == (kickReasonSpinner.getCount() - 1))
                                    phrase = customReasonText.getText().toString();
                                else
                                {
                                    key = (String)kickReasonSpinner.getItemAtPosition(reasonPos);
                                    // The raw phrase with its $ placeholders is passed, not the
                                    // substituted preview.
                                    phrase = phrases.get(key);
                                }
                            }
                            ((KickBanListener)getActivity()).onKickBanRequested(mName, mask, phrase,
                                    typeCopy);
                        }
                        // Dismisses whether or not the positive branch ran.
                        dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * banMask is null unless the ban mask spinner was filled. phrase holds either a table phrase
     * with its placeholders or the custom text as typed.
     */
    public interface KickBanListener
    {
        void onKickBanRequested(String target, String banMask, String phrase,
                KickBanType kickbantype);

    }
}
