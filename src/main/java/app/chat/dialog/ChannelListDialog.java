/*
 * Lists channels from a BlockListStore passed in the fragment arguments, showing each one's name,
 * user count and styled topic. A long press on a row reports that channel's name to the hosting
 * activity, a ChannelListListener, and closes the dialog. The adapter copies the store's entries
 * once, when it is built, and leaves out every entry whose enabled flag is set.
 */
package app.chat.dialog;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.lib.ui.chat.ConversationActivity;

import org.wonderchat1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.ignore.BlockListStore;
import app.message.Message;

public class ChannelListDialog extends DialogFragment {
	public ChannelListListener listener;
	public BlockListStore channels;
	public final static String TAG=ChannelListDialog.class.getSimpleName();

	public interface ChannelListListener {
		public void onChannelSelected(String channel );
	}

    public RecyclerView channelRecycler;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This must be read before the adapter is built further down, because the adapter's
		// constructor reads it.
		channels = getArguments().getParcelable(
				"com.pellaza:ChannelListDialog.channels");
		ConversationActivity activity = (ConversationActivity) getActivity();
		listener = (ChannelListListener) getActivity();
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        View view = layoutInflater.inflate(R.layout.channel_list, null, false);
        builder.setView( view);
        channelRecycler=(RecyclerView)view.findViewById(R.id.chanList);
		channelRecycler.setAdapter(new ChannelListAdapter() );
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
        channelRecycler.addItemDecoration(dividerItemDecoration);
        if (channelRecycler.getLayoutManager() == null ) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager( getActivity() );
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            channelRecycler.setLayoutManager(linearLayoutManager);
        }
		AppCompatDialog dialog=builder.create();
		dialog.setTitle( R.string.dlg_channel_list_title );
		return dialog;
	}

	public class ChannelViewHolder extends RecyclerView.ViewHolder{
		public TextView nameView;
		public TextView infoView;
		public TextView topicView;

        public ChannelViewHolder(View v) {
			super( v );
			nameView=(TextView)v.findViewById(R.id.channelName);
			infoView=(TextView)v.findViewById(R.id.channelExtraInfo);
			topicView=(TextView)v.findViewById(R.id.channelTopic);
        }
	}

	public class ChannelListAdapter extends RecyclerView.Adapter implements View.OnLongClickListener {
		public final LayoutInflater inflater;
		/**
		 * This is a snapshot taken at construction; later changes to the store do not reach it.
		 */
		public final ArrayList<BlockListStore.BlockItem> channels=new ArrayList<>();
		/**
		 * Styled topics are cached by channel name, so each topic is parsed only once however
		 * often its row is rebound.
		 */
		public final HashMap<String,SpannableString> topicCache=new HashMap<>();

		public ChannelListAdapter() {
			this.inflater=getActivity().getLayoutInflater();
			ArrayList<BlockListStore.BlockItem> channels1;
			// The copy is taken while holding the entries lock, and the filtering below runs on
			// the copy outside the lock.
			synchronized ( ChannelListDialog.this.channels.entries ) {
				channels1 = new ArrayList<>(ChannelListDialog.this.channels.entries);
			}
			for ( BlockListStore.BlockItem channel : channels1 ) {
				// Entries with enabled set are not listed.
				if (channel.enabled )
					continue;
				channels.add( channel );
			}
		}

		@Override
		public int getItemCount() {
			return channels.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
			try {
				BlockListStore.BlockItem blockItem = channels.get(position);
				holder.nameView.setText(blockItem.displayName);
				holder.infoView.setText(getString(R.string.dlg_channel_list_channel_info, blockItem.userCount));
				// Only an empty, non-null topic hides the topic view; a null topic takes the other
				// branch.
				if ( blockItem.topic !=null && blockItem.topic.length() < 1) {
					holder.topicView.setVisibility(View.GONE);
				}
				else {
					holder.topicView.setVisibility(View.VISIBLE);
					if (!topicCache.containsKey(blockItem.name)) {
						Message mensaje = new Message(blockItem.topic, null);
						holder.topicView.getLineHeight();
						topicCache.put(blockItem.name, mensaje.getStyledText(getActivity()));
					}
					holder.topicView.setText(topicCache.get(blockItem.name));
				}
			}
			catch( Exception e) {
				// a row that fails to bind is left as it is
			}
		}

		@Override
		public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.channel_list_item, parent, false);
			ChannelViewHolder holder = new ChannelViewHolder(v);
			// The adapter itself handles long presses for every row it creates.
			v.setOnLongClickListener(this);
			return holder;
		}

		@Override
		public boolean onLongClick(View v) {
			try {
				// The row's position is found from its view holder, so the press maps to the entry
				// currently bound to it.
				ChannelViewHolder holder = (ChannelViewHolder) channelRecycler.getChildViewHolder(v);
				BlockListStore.BlockItem blockItem = channels.get(holder.getAdapterPosition());
				final String channelName=blockItem.name;
				// A null name still closes the dialog, but it reports nothing.
				if ( channelName !=null )
					listener.onChannelSelected(channelName);
				ChannelListDialog.this.dismiss();
				return true;
			}
			catch( Exception e ) {
				// Any failure returns false, so the long press is not treated as handled.
				return false;
			}
		}
	}
}
