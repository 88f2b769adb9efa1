package app.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Alert dialog built from the public fields, where -1 marks an unset resource id. These fields go
 * into the saved state and are read back on re-creation. The dialog id and tag travel in the
 * argument bundle instead.
 */
public class AlertDialogFragment extends DialogFragment {

	public int rootViewId=-1, listViewId=-1, titleId=-1, messageId=-1, positiveButtonId=-1, negativeButtonId=-1;
	public CharSequence message=null;
	public String title=null;

	/**
	 * Create a new instance an initialise It with the specified arguments.
	 * @param dialogId The ID that the dialog should have.
	 * @param dialogTag The tag that is associated with the fragment instance.
	 * @return New dialog instance.
	 */
	public static AlertDialogFragment newInstance(int dialogId, String dialogTag) {
		// Only the id and tag are put into the arguments. Every other field must be set on the
		// returned instance before the dialog is built.
		final Bundle args = new Bundle();
		args.putInt("com.pellaza:AlertDialog.dialogid", dialogId);
		args.putString("com.pellaza:AlertDialog.dialogtag", dialogTag);

		final AlertDialogFragment f = new AlertDialogFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// On re-creation the saved values win. Each int falls back to its current field value when
		// its key is missing, but title and message become null.
		if( savedInstanceState != null ) {
			rootViewId = savedInstanceState.getInt("com.pellaza:AlertDialog.rootviewid", rootViewId);
			listViewId = savedInstanceState.getInt("com.pellaza:AlertDialog.listViewid", listViewId);
			titleId = savedInstanceState.getInt("com.pellaza:AlertDialog.titleid", titleId);
			title = savedInstanceState.getString("com.pellaza:AlertDialog.title");
			messageId = savedInstanceState.getInt("com.pellaza:AlertDialog.msgid", messageId);
			message = savedInstanceState.getCharSequence("com.pellaza:AlertDialog.msg");
			positiveButtonId = savedInstanceState.getInt("com.pellaza:AlertDialog.posbtn", positiveButtonId);
			negativeButtonId = savedInstanceState.getInt("com.pellaza:AlertDialog.negbtnid", negativeButtonId);
		}
		
		// The activity must implement AlertDialogListener, or this cast throws ClassCastException.
		final AlertDialogListener listener = (AlertDialogListener) getActivity();
		final AlertBuilder builder = new AlertBuilder(getActivity());

		@SuppressWarnings("ConstantConditions")
        final Bundle args = getArguments(); // args.
		// The id and tag are copied onto the builder so that every listener callback can tell
		// dialogs apart.
		builder.dialogId = args.getInt("com.pellaza:AlertDialog.dialogid");
		builder.dialogTag = args.getString("com.pellaza:AlertDialog.dialogtag");
		
		View rootView=null;
		if( rootViewId > -1 ) {
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			rootView = inflater.inflate(rootViewId, null, false);
			// The layout is inflated without a parent. If inflation gives null, the list setup
			// below is skipped as well.
			if( rootView != null ) { // View inflated successfully.
				builder.setView(rootView);
			}
		}
		
		if( listViewId > -1 && rootView != null ) { // A ListView requires to be set up (optionally from XML).
			ListView listView;
			// listViewId must name either the inflated root itself or a view inside it.
			if( rootView.getId() == listViewId ) listView = (ListView) rootView;
			else listView = rootView.findViewById(listViewId);
			listView.setAdapter(listener.getListAdapter(builder.dialogId));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Forward the event to the receiver.
					listener.onListItemClick(builder, position);
					AlertDialogFragment.this.dismiss();
				}
			});
		}

		// Optionally add a title to the dialog.
		if( title != null ) builder.setTitle(title);
		else if( titleId > -1 ) builder.setTitle(titleId);

		// Optionally add some text to display.
		if( message != null ) {
			// A literal message takes precedence over messageId.
			builder.setMessage(message);
		} else if( messageId > -1 ) {
			// Same path as the literal message, with the text taken from messageId.
			builder.setMessage(getString(messageId));
		}
		
		// Optionally create positive or negative buttons.
		if( negativeButtonId > -1 || positiveButtonId > -1 ) {
			// Button click event handler.
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// Both buttons share this listener. Callers tell them apart by which
					// (BUTTON_POSITIVE or BUTTON_NEGATIVE) and by the builder's dialogId.
					listener.onDialogButtonClick(builder, which);
				}
			};
			
			// Negative button.
			if( negativeButtonId > -1 ) {
				CharSequence btnTitle = getResources().getText(negativeButtonId);
				// A button is added only when its id is above -1, so a dialog may end up with
				// none, one or both.
				builder.setButton(DialogInterface.BUTTON_NEGATIVE, btnTitle, ocl);
			}
			
			// Positive button.
			if( positiveButtonId > -1 ) {
				CharSequence btnTitle = getResources().getText(positiveButtonId);
				builder.setButton(DialogInterface.BUTTON_POSITIVE, btnTitle, ocl);
			}
		}
		
		return builder;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Store current state.
		outState.putInt("com.pellaza:AlertDialog.rootviewid", rootViewId);
		// These keys must match the ones read back when the dialog is rebuilt, including their
		// mixed case ("listViewid", "posbtn").
		outState.putInt("com.pellaza:AlertDialog.listViewid", listViewId);
		outState.putInt("com.pellaza:AlertDialog.titleid", titleId);
		outState.putString("com.pellaza:AlertDialog.title", title);
		outState.putInt("com.pellaza:AlertDialog.msgid", messageId);
		outState.putCharSequence("com.pellaza:AlertDialog.msg", message);
		outState.putInt("com.pellaza:AlertDialog.posbtn", positiveButtonId);
		outState.putInt("com.pellaza:AlertDialog.negbtnid", negativeButtonId);
	}
	
	/**
	 * An interface that the activity containing the alert dialog must implement. 
	 *
	 */
	public interface AlertDialogListener {
		/**
		 * Called when a button in the dialog has been clicked.
		 * @param dialog The builder instance (catch the dialogId property in the builder to uniquely identify your dialogs).
		 * @param which The type of button that was clicked. Possible values are:
		 * <ul>
		 * 		<li>{@link DialogInterface#BUTTON_POSITIVE}</li>
		 * 		<li>{@link DialogInterface#BUTTON_NEGATIVE}</li>
		 * </ul>
		 */
		void onDialogButtonClick(AlertBuilder dialog,int which);
		
		/**
		 * The value that is returned by this method will be applied to the {@link ListView} contained in your layout.<br>
		 * If your dialog contains no list view, <i>null</i> can be returned safely.
		 * @param dialogId The ID that the dialog was created with.
		 * @return An adapter for the list in the dialog.
		 */
		ListAdapter getListAdapter(int dialogId);

		/**
		 * This method is called when the user clicks an item in the {@link ListView}.<br>
		 * If your dialog contains no list view, you may just leave this method empty. 
		 * @param dialog The builder instance (catch the dialogId property in the builder to uniquely identify your dialogs).
		 * @param index The 0-based index of the list item that was clicked.
		 */
		void onListItemClick(AlertBuilder dialog,int index);
	}
	
	/**
	 * A simple builder class that can be used to extend the host dialog with useful properties and methods.
	 *
	 */
	public class AlertBuilder extends AlertDialog {

		/** The custom ID that the dialog was associated with upon creation.*/
		public int dialogId;
		
		/** The tag that was assigned to the dialog when it was created. */
		public String dialogTag;
		
		public AlertBuilder(Context context) {
			super(context, 0);

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		/**
		 * Callback method used to save the state of the dialog.<br>
		 * Dialog state should be saved in a way similar to that of {@link android.app.Activity#onSaveInstanceState(Bundle)}.
		 * @return A {@link Bundle} containing all the necessary information to restore the dialog. 
		 */
		@Override
		public Bundle onSaveInstanceState() {
			final Bundle state = super.onSaveInstanceState();
			// Save the ID and tag so they can be restored upon re-creation.
			state.putInt("com.pellaza:AlertDialog.dialogid", dialogId);
			state.putString("com.pellaza:AlertDialog.dialogtag", dialogTag);
			return state;
		}
	}
}
