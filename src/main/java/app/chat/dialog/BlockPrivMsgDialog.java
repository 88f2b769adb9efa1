package app.chat.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.wonderchat1.R;

public class BlockPrivMsgDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The mode string is read from the arguments under this key. The builder calls indexOf on it, so it
		// must not be null.
		return new BlockPrivMsgBuilder(getActivity(), getArguments().getString("com.pellaza:BlockPrivMsgDialog.modes")).create();
	}

	public class BlockPrivMsgBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

		public final ModeChangeListener listener;
		
		public SwitchCompat blockSwitch;
		public View blockGroup;
		public RadioButton callerIdRadio, deafRadio;
		public boolean blocked=false, callerIdBlocked=false, deafBlocked=false;

		public BlockPrivMsgBuilder(Context context, String modes) {
			super(context);
			// The context must implement ModeChangeListener, or this cast throws.
			listener = (ModeChangeListener) context;

			// Check if +g or +D is active.
			callerIdBlocked = modes.indexOf('g') != -1; // +g
			deafBlocked = modes.indexOf('D') != -1; // +D
			blocked = callerIdBlocked || deafBlocked; // either +g or +D are enabled.

			setTitle(R.string.dlg_user_modes_title);

			final LayoutInflater inflater = BlockPrivMsgDialog.this.getActivity().getLayoutInflater();
			final View content = inflater.inflate(R.layout.dlg_block_privmsg, null);
			setView(content);

			// Retrieve all the necessary contents.
			blockSwitch = content.findViewById(R.id.dlg_block_privmsg_switch);
			blockGroup = content.findViewById(R.id.dlg_block_privmsg_blockrbgroup);
			callerIdRadio = content.findViewById(R.id.dlg_block_privmsg_callerid);
			deafRadio = content.findViewById(R.id.dlg_block_privmg_deaf);

			// The listener is attached before setChecked. The explicit onCheckedChanged call below
			// still runs for the unchecked case, where setChecked(false) leaves the state
			// unchanged and fires nothing.
			blockSwitch.setOnCheckedChangeListener(this);
			blockSwitch.setChecked(blocked);
			callerIdRadio.setChecked(callerIdBlocked);
			deafRadio.setChecked(deafBlocked);
			onCheckedChanged(blockSwitch, blocked);

			((TextView)content.findViewById(R.id.dlg_block_privmsg_desc)).setText(
					Html.fromHtml(BlockPrivMsgDialog.this.getString(
							!blocked ? R.string.dlg_block_privmsg_open :
								(deafBlocked?R.string.dlg_block_privmsg_blocked_deaf:R.string.dlg_block_privmsg_blocked_callerID)
					)));
			callerIdRadio.setText(Html.fromHtml(BlockPrivMsgDialog.this.getString(R.string.dlg_block_privmg_callerid_desc)));
			deafRadio.setText(Html.fromHtml(BlockPrivMsgDialog.this.getString(R.string.dlg_block_privmg_deaf_desc)));

			setPositiveButton(R.string.dlg_user_modes_positive_button /* OK */, this);
			setNegativeButton(R.string.dlg_user_modes_negative_button /* Cancel */, this);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if( !isChecked /* blocking not enabled; open mode. */) {
				blockGroup.setVisibility(View.GONE);
			} else
			{
				blockGroup.setVisibility(View.VISIBLE);
				if( !blocked /* Enable +g by default. */ )
					callerIdRadio.setChecked(true);
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if( which == DialogInterface.BUTTON_NEGATIVE /* Cancel */) BlockPrivMsgDialog.this.dismiss();
			else if(which == DialogInterface.BUTTON_POSITIVE /* OK */ ) {
				// Build a mode change string based on the user input.
				final StringBuilder mode = new StringBuilder(10);
				// Capacity 10 covers the longest output, four characters such as "+D-g".
				boolean applyChanges=false;
				final boolean on = blockSwitch.isChecked();

				if( !blocked && on ) { // Open  ----> +g/+D 
					/* Apply either +g or +D depending on radio.
					 * Both groups are basically the same, it's just a way to integrate both modes in a single dialog. */
					if( deafRadio.isChecked() )
						mode.append("+D");
					else
						mode.append("+g");
					applyChanges = true;
				} else if( blocked && on ) { // Blocked(+g/+D) or Deaf(+D) ----> Blocked(+g) or Deaf(+D,-g)
					// If both +g and +D are set, deafBlocked is true. Choosing the +g radio then
					// sends "+g-D", while keeping +D sends nothing.
					applyChanges = deafBlocked != deafRadio.isChecked(); // Check whether something changed.
					if( applyChanges ) {
						if( deafRadio.isChecked() ) {
							// Apply +D (deaf) mode.
							mode.append("+D").append("-g");
						} else {
							// Apply +g mode, remove +D.
							mode.append("+g").append("-D");
						}
					}
				} else if( blocked && !on ) { // Blocked(+g/+D) or Deaf(+D) ----> Open (apply -g/-D)
					// Each mode that is set is removed, so with both +g and +D set it sends "-D-g".
					if( deafBlocked ) mode.append("-D");
					if( callerIdBlocked ) mode.append("-g");
					applyChanges = true;
				}
				
				// Nothing is sent when the user was open and left the switch off, or changed no
				// radio.
				if( applyChanges ) listener.applyModeChange(mode.toString());
			}
		}
	}
	/*
	 * Interface that can be used to communicate a mode change back to the dialog's sender.
	 */
	public interface ModeChangeListener {
		void applyModeChange(String mode);
	}
}
