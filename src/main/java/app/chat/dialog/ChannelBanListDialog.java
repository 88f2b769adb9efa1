/*
 * Shows a channel's ban list taken from the fragment arguments and lets the user swipe rows out of
 * it. Each swiped row moves from the ban list into a selected list. On OK, the masks (each tag's
 * name) of the selected rows are passed, in swipe order, to the hosting activity as a
 * BanListListener. When the list is missing or empty, the recycler is hidden and a message naming
 * the channel is shown instead.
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

import org.wonderchat1.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.irc.MessageList;

public class ChannelBanListDialog extends DialogFragment {

    public static final String TAG = ChannelBanListDialog.class.getSimpleName();

    public interface BanListListener {
       /**
        * The masks arrive in the order their rows were swiped.
        */
       public void onBanListConfirmed( String channel, ArrayList<String> selected);
    }

    public class BanViewHolder extends RecyclerView.ViewHolder
        {
        public TextView maskView=null;
        public TextView byView=null;
        public TextView whenView=null;

        public BanViewHolder(View itemView ) {
            super(itemView);
        }
    }

    /**
     * The adapter reads bans.items directly, so a row removed by a swipe disappears on the next
     * notify.
     */
    public class BanListAdapter extends RecyclerView.Adapter
    {
        public final MessageList bans;

        public BanListAdapter(MessageList bans) {
            super();
            this.bans = bans;
        }
        @Override
        public int getItemCount() {
            return bans.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            BanViewHolder myHolder = (BanViewHolder) holder;
            // Positions at or beyond the list size are skipped, which leaves the row as it is.
            if ( position < bans.size() ) {
                MessageList.Tag tag = bans.items.get(position);
                // A null entry collapses all three text views, so the row takes no space.
                if ( tag!=null ) {
                    myHolder.maskView.setVisibility(View.VISIBLE);
                    myHolder.byView.setVisibility(View.VISIBLE);
                    myHolder.whenView.setVisibility(View.VISIBLE);
                    // A tag holds the mask in name, who set the ban in value, and the ban time in
                    // detail.
                    myHolder.maskView.setText(Html.fromHtml(getString(R.string.dlg_chanbanlist_item_mask, tag.name)));
                    myHolder.byView.setText(Html.fromHtml(getString(R.string.dlg_chanbanlist_item_by, tag.value)));
                    String sWhen = "";
                    try {
                        // The detail field is read as seconds since the epoch and widened to long
                        // before multiplying, so the int never overflows. For example, "1000"
                        // gives 1,000,000 ms, which is 00:16:40 UTC on 1 January 1970, shown in
                        // the device time zone. Text that does not parse as an int, or a null
                        // value, leaves sWhen empty.
                        long millis = (long) Integer.parseInt(tag.detail) * 1000L;
                        Date oneWayTripDate = new Date(millis);
                        // Weekday and month names are written in Spanish.
                        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("EEEE, d MMMM yyyy HH:mm:ss", new Locale("es"));
                        sWhen = simpleDateFormat.format(oneWayTripDate);
                    } catch (Exception e) {
                        // an unreadable timestamp leaves the date empty
                    }
                    myHolder.whenView.setText(Html.fromHtml(getString(R.string.dlg_chanbanlist_item_when, sWhen)));
                }
                else {
                    myHolder.maskView.setVisibility(View.GONE);
                    myHolder.byView.setVisibility(View.GONE);
                    myHolder.whenView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public BanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.dlg_chanbanlist_item, parent, false);
            final BanViewHolder viewHolder = new BanViewHolder(v);
            viewHolder.maskView=(TextView)v.findViewById(R.id.dlg_chanbanlist_item_mask);
            viewHolder.byView=(TextView)v.findViewById(R.id.dlg_chanbanlist_item_by);
            viewHolder.whenView=(TextView)v.findViewById(R.id.dlg_chanbanlist_item_when);
            return viewHolder;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The swiped rows are kept in the arguments beside the list they left, so a re-created
        // dialog still confirms them.
        final MessageList kept = getArguments().getParcelable("com.chatciduad.chanban.selected");
        // On first creation there is no kept list, so an empty one is made. Storing it back lets
        // later re-creations find it.
        final MessageList selected = kept != null ? kept : new MessageList();
        getArguments().putParcelable("com.chatciduad.chanban.selected", selected);
        final String chan = getArguments().getString("com.chatciduad.chanban.channel");
        // The list may be absent; the null check further down handles that.
        final MessageList banList = getArguments().getParcelable( "com.chatciduad.chanban.list" );
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.dlg_chanbanlist, null, false);
        TextView description=(TextView)layout.findViewById(R.id.dlg_chanbanlist_desc);
        final RecyclerView list=(RecyclerView)layout.findViewById(R.id.dlg_chanbanlist_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dlg_chanbanlist_title, chan));
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null );
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            switch (which ) {
                case DialogInterface.BUTTON_POSITIVE:
                    // An empty selection sends nothing, and OK just closes the dialog.
                    if( !selected.items.isEmpty() ) {
                        BanListListener listener = (BanListListener) getActivity();
                        ArrayList<String> masks;
                        // The mask names are copied while holding the selected list's lock, so the
                        // listener gets its own list.
                        synchronized (selected) {
                            masks = new ArrayList<>(selected.items.size());
                            for (MessageList.Tag tag : selected.items) {
                                masks.add(tag.name);
                            }
                        }
                        // The activity must implement BanListListener, or the cast above throws.
                        listener.onBanListConfirmed(chan, masks);
                    }
                    break;
            }

            }
        });

        if ( banList!=null && !banList.items.isEmpty() ) {


            BanListAdapter adapter = new BanListAdapter(banList);
            list.setAdapter(adapter);
            // A fixed size tells the recycler that item changes do not resize it.
            list.setHasFixedSize(true);
            // The 1 is a vertical orientation, so a divider is drawn between the stacked rows.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
            list.addItemDecoration(dividerItemDecoration);
            // A layout manager is only added if the layout did not already supply one.
            if (list.getLayoutManager() == null ) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                list.setLayoutManager(linearLayoutManager);
            }
            // A single Paint is reused for every swipe frame instead of being made on each draw.
            final Paint paint = new Paint();

            // 12: swipe to the left or to the right
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 12) {
                // Rows cannot be dragged to reorder them; only swipes are handled.
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    //Remove swiped item from list and notify the RecyclerView
                    int pos=viewHolder.getAdapterPosition();
                    // A swipe removes the row from the ban list and appends it to selected, so it
                    // counts toward the OK result. The whole list is then redrawn.
                    if ( pos < banList.size() ) {
                        selected.items.add(banList.items.remove(pos));
                        list.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // 1: swipe action
                    if(actionState == 1){
                        View itemView = viewHolder.itemView;

                        // A gray rectangle fills the strip the row uncovers. For a left swipe on a
                        // row whose right edge is 1080 with dX of -120, the rectangle spans 960 to
                        // 1080.
                        if(dX > 0) {
                            paint.setColor(Color.LTGRAY);
                            c.drawRect(itemView.getLeft(), itemView.getTop(), dX,
                                    itemView.getBottom(), paint);
                        } else {
                            paint.setColor(Color.LTGRAY);
                            c.drawRect(itemView.getRight() + dX, itemView.getTop(),
                                    itemView.getRight(), itemView.getBottom(), paint);
                        }
                        // The default drawing slides the row by dX over the gray strip.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                }
            }).attachToRecyclerView(list);
        }
        else {
            // With nothing to show, the recycler is hidden and the description explains that the
            // channel has no bans.
            list.setVisibility(View.GONE);
            description.setText( getString(R.string.dlg_chanbanlist_empty, chan) );
        }
        return builder.create();
    }
}
