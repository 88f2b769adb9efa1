/*
 * Lists the user's ignore masks and account blocks in one swipeable list and applies removals only
 * when OK is pressed. onCreateDialog copies the keys of BlockList.activeMasks and the targets of
 * accountBlocks into ignoredNicks and blockedNicks. The adapter indexes masks first, then
 * accounts, and looks each entry up again in the BlockList when it binds a row. A swipe moves a
 * name out of a copied list into unignoreNicks or unblockNicks. OK hands the unignore set to the
 * activity and removes each account block directly; Cancel drops both sets.
 */
package app.chat.dialog;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.lib.wonderchatApp;

import app.ignore.BlockList;

import org.wonderchat1.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class IgnoredUsersDialog extends DialogFragment {

	/**
	 * Masks swiped away, held until OK.
	 */
	public HashSet<String> unignoreNicks;
	/**
	 * Account targets swiped away, held until OK.
	 */
	public HashSet<String> unblockNicks;
	/**
	 * Copied name lists; they stay null when the BlockList has no entries, and in that case no
	 * adapter is attached.
	 */
	public ArrayList<String> ignoredNicks=null, blockedNicks=null;

	public IgnoredUsersDialog() {
		unignoreNicks = new HashSet<>(32);
		unblockNicks = new HashSet<>();

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final BlockList blockList = wonderchatApp.getSettings();
		final LayoutInflater inflater = getActivity().getLayoutInflater();

		// Create the basic structure and elements for the dialog.
		final View svRoot = inflater.inflate(R.layout.ignored_list, null, false);
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
		String title = getContext().getResources().getString(R.string.dlg_ignored_users_title);

		dlgBuilder.setTitle(title);
		dlgBuilder.setView(svRoot);
		dlgBuilder.setCancelable(true);
		// Cancel has no listener, so dismissing this way discards every pending removal.
		dlgBuilder.setNegativeButton(android.R.string.cancel, null);
		dlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The activity must implement UnignoreListener. The live set is passed, holding
                        // every mask swiped away.
                        if (!unignoreNicks.isEmpty())
                            // One or more ignores were removed.
                            ((UnignoreListener) getActivity()).applyUnignore(unignoreNicks);

                        // Account unblocks go straight to the BlockList instead of through the
                        // activity.
                        if (!unblockNicks.isEmpty()) {
                            // One or more network blocks were removed.
                            for (String s : unblockNicks)
                                blockList.removeAccount(s);
                        }
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                    default:

                        return;
                }

            }
        });// Apply changes to the ignore list.

		TextView descText = svRoot.findViewById(R.id.ignoredDialogDescription);
		TextView fullDescText = svRoot.findViewById(R.id.dlg_ignoreduser_desc_full);
		RecyclerView recyclerView = svRoot.findViewById(R.id.ignoredUsersList);
		// With no entries at all, the list and the longer description are hidden and only the
		// empty-state text shows.
		if( blockList.entries.isEmpty() ) {
			// No blocks of any type have been added.
			descText.setText(R.string.dlg_ignored_list_desc_empty);
			recyclerView.setVisibility(View.GONE);
			fullDescText.setVisibility(View.GONE);
		} else {
			boolean show=false;
			synchronized (blockList.activeMasks) {
				// The longer description shows only when the number of active masks equals
				// blockList.initialCapacity.
				show = blockList.activeMasks.size() == blockList.initialCapacity;
			}
			fullDescText.setVisibility(show?View.VISIBLE:View.GONE);

			synchronized (blockList.activeMasks) {
				// The keys are copied under the map's lock, which gives the adapter a fixed list
				// to index even if the map changes later.
				ignoredNicks = new ArrayList<>(blockList.activeMasks.keySet());

			}

			synchronized (blockList.accountBlocks) {
				// Targets are copied in the map's value order, and each one is looked up again
				// through getAccountBlock when its row is bound.
				ArrayList<String> accounts = new ArrayList<>(blockList.accountBlocks.size());
				for (BlockList.AccountBlock b : blockList.accountBlocks.values())
					accounts.add(b.target);
				blockedNicks = accounts;
			}



			recyclerView.setAdapter(new IgnoredUsersAdapter());
			recyclerView.setHasFixedSize(true);
			// 1 is DividerItemDecoration.VERTICAL, which draws dividers between stacked rows.
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
			// A layout manager is created only if the layout did not already supply one.
			if(recyclerView.getLayoutManager() == null) {
				LinearLayoutManager manager = new LinearLayoutManager(getActivity());
				manager.setOrientation(LinearLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(manager);
			}

			// A single Paint is shared by every onChildDraw call.
			final Paint p = new Paint();
			// Swiping an entry left or right (12) marks it for removal.
			ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 12) {

				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
					// Returning false, together with the 0 drag flags, rules out reordering rows.
					return false;
				}

				@Override
				public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
					// The position spans both lists. Example: with 3 masks and 2 accounts,
					// position 4 is not below 3, so 4 - 3 = 1 selects the second account.
					int position = viewHolder.getAdapterPosition();
					if(position < ignoredNicks.size()) {
						unignoreNicks.add(ignoredNicks.remove(position));
						// Removing the name shrinks getItemCount, and a full refresh rebinds every
						// row so the indexes stay in step.
						recyclerView.getAdapter().notifyDataSetChanged();
					} else {
						position -= ignoredNicks.size();
						if(position < blockedNicks.size()) {
							unblockNicks.add(blockedNicks.remove(position));
							recyclerView.getAdapter().notifyDataSetChanged();
                        }
					}
				}

				@Override
				public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
					if(actionState == 1 /* swipe */){

						View itemView = viewHolder.itemView;
						// A swipe to the right paints a grey strip from the item's left edge to x
						// = dX.
						if(dX > 0) {
							p.setColor(Color.LTGRAY);
							canvas.drawRect((float) itemView.getLeft(), (float)itemView.getTop(), dX,(float) itemView.getBottom(), p);
						} else {
							p.setColor(Color.LTGRAY);
							// For a swipe to the left dX is negative, so the strip runs from right
							// + dX to the right edge.
							canvas.drawRect((float) itemView.getRight() + dX, (float)itemView.getTop(),(float) itemView.getRight(),(float) itemView.getBottom(), p);
						}
						// The default drawing, which moves the row, runs only inside the swipe
						// branch.
						super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
					}
				}

			});
			helper.attachToRecyclerView(recyclerView);


		}
		return dlgBuilder.create();
	}

	/**
	 * The three text fields stay null in the placeholder holder made for view type 0.
	 */
	public class IgnoredUsersViewHolder extends RecyclerView.ViewHolder {
		public TextView primaryText = null;
		public TextView nickText = null;
		public TextView whenText = null;
		public IgnoredUsersViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class IgnoredUsersAdapter extends RecyclerView.Adapter {
		@Override
		public int getItemCount() {
			return ignoredNicks.size() + blockedNicks.size();
		}

		@Override
		public int getItemViewType(int position) {
                // The view type is the entry's layout resource id, which onCreateViewHolder
                // inflates directly; 0 stands for an entry that is gone.
                BlockList.BlockEntry entry = getEntry(position);
               if(entry==null)return 0;
               return entry.getLayoutId();
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
			IgnoredUsersViewHolder v = (IgnoredUsersViewHolder)holder;
			BlockList.BlockEntry e = getEntry(p);
			// A row whose entry has left the BlockList is left blank.
			if (e==null) return;
			// Nick blocks fill only the main text; the other kinds also show who set the block.
			if (e instanceof BlockList.NickBlock) {
				v.primaryText.setText(Html.fromHtml(IgnoredUsersDialog.this.getString(R.string.dlg_blocked_users_nick_blocked, e.setBy)));
			}

		else		{



			v.nickText.setText(Html.fromHtml(IgnoredUsersDialog.this.getString(R.string.dlg_blocked_users_nick,e.setBy)));
			if (e instanceof BlockList.MaskBlock) {
				v.primaryText.setText(Html.fromHtml(IgnoredUsersDialog.this.getString(R.string.dlg_blocked_users_host_blocked,e.mask)));
			}
			else{
				v.primaryText.setText(Html.fromHtml(IgnoredUsersDialog.this.getString(R.string.dlg_blocked_users_account_blocked,e.target)));
				// The setter line is hidden when the account blocked and the setter match,
				// ignoring case.
				if(e.target.equalsIgnoreCase( e.setBy)) v.nickText.setVisibility(View.GONE);
				else v.nickText.setVisibility(View.VISIBLE);

			}
			}
			v.whenText.setText(Html.fromHtml(IgnoredUsersDialog.this.getString(R.string.dlg_blocked_users_when, e.dateText)));

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// A row whose entry left the BlockList gets an empty view, which binds nothing.
			if(viewType==0) return new IgnoredUsersViewHolder(new View(parent.getContext()));
			View v = IgnoredUsersDialog.this.getActivity().getLayoutInflater().inflate(viewType, parent, false);
			IgnoredUsersViewHolder ignoredViewHolder = new IgnoredUsersViewHolder(v);
			ignoredViewHolder.primaryText = v.findViewById(R.id.dlg_blocked_users_blocked);
			ignoredViewHolder.nickText = v.findViewById(R.id.dlg_blocked_users_nick);
			ignoredViewHolder.whenText = v.findViewById(R.id.dlg_blocked_users_when);
			return ignoredViewHolder;
		}
		/**
		 * The index is resolved against masks first and then accounts; it returns null past both
		 * lists or when a lookup finds nothing.
		 */
		public BlockList.BlockEntry getEntry(int index) {
			if (index < ignoredNicks.size()) {

				BlockList b = wonderchatApp.getSettings();
				String e = ignoredNicks.get(index);
				synchronized (b.activeMasks) {
					return b.activeMasks.get(e);
				}
			}
			index -= ignoredNicks.size();
			if (index < blockedNicks.size()) {
				return wonderchatApp.getSettings().getAccountBlock(blockedNicks.get(index));
			}
			return null;
		}
	}

	public interface UnignoreListener {
		/**
		 * Invoked when one or more hostmasks have been removed from the ignore list.
		 * @param set A Set containing all the ignore masks that were removed by the user.
		 */
		void applyUnignore(Set<String> set);
	}

}
