/*
 * Shows the nicks of one channel in a RecyclerView, with the toolbar title showing how many there
 * are. loadChannel hands the channel name to UserAdapter.load, which detaches from the previous
 * channel, looks up the new target, fills the shared users list and registers this fragment as the
 * channel's listener. Channel callbacks then post a rebuild of users from channel.getNicks() to
 * the list's UI thread. EventBus events received between onStart and onStop rebind every row. A
 * long press on a row builds an action menu, filtered by self, operator and blocked state, and
 * shows it in a SelectedItemActionsDialog.
 */
package com.pellaza.lib.ui.chat;

import android.os.Bundle;
import com.amulyakhare.textdrawable.TextDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.dialog.SelectedItemActionsDialog;
import app.event.ChatMessage;
import app.event.RefreshEvent;
import app.irc.Channel;
import app.irc.User;

import com.pellaza.lib.wonderchatApp;

import app.chat.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.wonderchat1.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContextSensitiveSidePanel extends Fragment implements Channel.Listener {
    public static final String TAG = ContextSensitiveSidePanel.class.getSimpleName();

    public RecyclerView recyclerView;

    public Toolbar toolbar;

    /**
     * Backing list for the adapter, read by position in getItemCount and onBindViewHolder; every
     * change clears it and refills it whole from the channel rather than editing single entries.
     */
    public final ArrayList<String> users = new ArrayList<>();

    /**
     * Written by load and onDestroyView and read inside posted runnables and row binding; null
     * means not connected, an unknown target, or no view.
     */
    public volatile Channel channel;

    /**
     * Null until onViewCreated and again after onDestroyView, so loadChannel and the callbacks do
     * nothing outside that window.
     */
    public UserAdapter adapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.users_list, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ConversationActivity activity = (ConversationActivity)getActivity();
        // On a wide landscape tablet the toolbar is hidden but stays assigned, so later setTitle
        // calls on it still work.
        boolean isWideTablet = getActivity().getResources().getBoolean(R.bool.is_wide_tablet_landscape);
        if (isWideTablet)
        {
            view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.users_list_list);

        // A layout manager is created only when the inflated layout did not already supply one.
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(RecyclerView.VERTICAL);
            llm.setReverseLayout(false);
            llm.setStackFromEnd(false);
            recyclerView.setLayoutManager(llm);
        }

        return view;
    }

    /**
     * Detaching and nulling the fields here makes runnables that were posted earlier, and later
     * callbacks, find a null adapter and skip their work.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (channel != null) {
            channel.removeListener(this);
            channel = null;
        }
        recyclerView = null;
        adapter = null;
        toolbar = null;
    }

    public void loadChannel(final String channelName) {
        if (adapter != null) {
            adapter.load(channelName);
        }
    }

    /**
     * The nick argument is not used; the whole list is re-read from the channel inside a runnable
     * posted to the RecyclerView, so the list and adapter change on the UI thread.
     */
    @Override public void onAdd(final String nick) {
        if (adapter != null && recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    // A run that comes after onDestroyView finds no list to update.
                    if (adapter == null) return;
                    users.clear();
                    if (channel != null) {
                        users.addAll(channel.getNicks());
                    }
                    adapter.notifyDataSetChanged();
                    adapter.updateTitle();
                }
            });
        }
    }

    /**
     * Only UserAdapter.load adds this listener again, so once paused no more channel callbacks
     * arrive until a channel is loaded.
     */
    @Override public void onPause() {
        super.onPause();
        if (channel != null) {
            channel.removeListener(this);
        }
    }

    /**
     * Detaches from the channel and empties the list without re-reading nicks, so the title goes
     * blank through updateTitle.
     */
    @Override public void onClear() {
        if (channel != null) {
            channel.removeListener(this);
        }
        if (adapter != null && recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    // A run that comes after onDestroyView finds no list to update.
                    if (adapter == null) return;
                    users.clear();
                    adapter.notifyDataSetChanged();
                    adapter.updateTitle();
                }
            });
        }
    }

    @Override public void onRemove(final String nick) {
        if (adapter != null && recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    // A run that comes after onDestroyView finds no list to update.
                    if (adapter == null) return;
                    users.clear();
                    if (channel != null) {
                        users.addAll(channel.getNicks());
                    }
                    adapter.notifyDataSetChanged();
                    adapter.updateTitle();
                }
            });
        }
    }

    /**
     * Same rebuild as onAdd and onRemove, but the title is left as it is.
     */
    @Override public void onUpdate(final String nick) {
        if (adapter != null && recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    // A run that comes after onDestroyView finds no list to update.
                    if (adapter == null) return;
                    users.clear();
                    if (channel != null) {
                        users.addAll(channel.getNicks());
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so the @Subscribe methods below run
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (channel != null) {
            channel.removeListener(this);
        }
    }

    /**
     * The adapter is created here, after onCreateView has set recyclerView and toolbar; with users
     * still empty, updateTitle sets a blank title.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
        adapter.updateTitle();
    }

    /**
     * Rebinding every row re-reads each user's host, account, mode and avatar data from the
     * connection manager.
     */
    public @Subscribe(threadMode = ThreadMode.MAIN) void onAccount(ChatMessage ev) {
        if (adapter != null && recyclerView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public @Subscribe(threadMode = ThreadMode.MAIN) void onDisplayName(RefreshEvent ev) {
        if (adapter != null && recyclerView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class UserAdapter
        extends RecyclerView.Adapter
        implements View.OnLongClickListener {
        /**
         * Maps the first character of a user's mode string in this channel to a status icon
         * drawable.
         */
        public final HashMap<Character, Integer> statusIcons = new HashMap<>(6);

        public UserAdapter() {
            statusIcons.put('!', R.drawable.ic_star_y_24dp);
            statusIcons.put('~', R.drawable.ic_star_q_24dp); // owner
            statusIcons.put('&', R.drawable.ic_star_a_24dp); // admin
            statusIcons.put('@', R.drawable.ic_star_o_24dp); // operator
            statusIcons.put('%', R.drawable.ic_star_h_24dp); // half-operator
            statusIcons.put('+', R.drawable.ic_star_v_24dp); // voice
        }

        @Override public int getItemCount() {
            return users.size();
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserViewHolder uvh = (UserViewHolder) holder;
            String nick = users.get(position);

            uvh.itemView.setTag(R.id.tag_user_list_item_nick, nick);

            User user = wonderchatApp.config.connectionManager.getUser(nick);

            // -1 means no icon. For example, mode string "@+" gives '@' and the operator icon; an
            // empty string or an unmapped first character leaves -1 and the icon hidden.
            int iconId = -1;
            if (channel != null && user != null) {
                String modeStr = user.getModeFor(channel);
                if (modeStr != null && !modeStr.isEmpty() && statusIcons.containsKey(modeStr.charAt(0))) {
                    iconId = statusIcons.get(modeStr.charAt(0));
                }
            }

            boolean hasHost = false;
            boolean hasAccount = false;
            if (user != null) {
                String account = user.account;
                hasHost = user.hasHost();
                // An account counts only when it differs from the nick ignoring case; nick "bob"
                // with account "Bob" gives hasAccount false.
                hasAccount = user.hasAccount() && !account.equalsIgnoreCase(nick);
            }

            // Both flags can only be true when user is non-null, so user is safe to dereference in
            // this branch.
            if (hasHost || hasAccount) {
                String host = user.account;
                uvh.account.setVisibility(View.VISIBLE);
                // With both a host and a distinct account, the account line shows the formatted
                // nick-and-account string. With only a host it shows the nick, and with only an
                // account it shows the account. The nick line shows the host when there is one.
                if (hasAccount && hasHost && !nick.equalsIgnoreCase(host)) {
                    uvh.account.setText(
                        Html.fromHtml(getString(R.string.user_list_item_account_and_nick, nick, host))
                    );
                } else {
                    uvh.account.setText(!hasAccount ? nick : host);
                }

                uvh.nick.setText(!hasHost ? nick : user.host);
            } else {
                uvh.account.setVisibility(View.GONE);
                uvh.nick.setText(nick);
            }

            if (iconId == -1) {
                uvh.channelStatus.setVisibility(View.GONE);
            } else {
                uvh.channelStatus.setVisibility(View.VISIBLE);
                uvh.channelStatus.setImageResource(iconId);
            }

            // A user with a real name gets an image avatar loaded from it over a placeholder.
            // Otherwise the round letter view is shown, and it stays empty when the user is
            // unknown or getNickColor returns -1.
            if (user != null && user.hasRealName()) {
                uvh.avatar.setVisibility(View.VISIBLE);
                uvh.nickLetter.setVisibility(View.GONE);
                uvh.avatar.setImageResource(R.drawable.avatar_placeholder);
                ImageLoader.loadAvatar(uvh.avatar, user.realName);
            } else {
                uvh.avatar.setVisibility(View.GONE);
                uvh.nickLetter.setVisibility(View.VISIBLE);
                uvh.nickLetter.setImageDrawable(null);
                if (user != null) {
                    int colour = user.getNickColor();
                    if (colour != -1) {
                        // The round letter is the nick's first character in upper case, drawn in
                        // the nick colour.
                        TextDrawable.IShapeBuilder letterBuilder = TextDrawable.builder();
                        uvh.nickLetter.setImageDrawable(
                            ((TextDrawable.Builder) letterBuilder).buildRound(String.valueOf(nick.charAt(0)).toUpperCase(), colour)
                        );
                    }
                }
            }
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.users_list_item, parent, false);
            UserViewHolder holder = new UserViewHolder(row);
            // The adapter itself handles long clicks for every row and finds the nick through the
            // tag set in onBindViewHolder.
            row.setOnLongClickListener(this);
            return holder;
        }

        /**
         * Detaching first stops the previous channel's callbacks from rebuilding the list with the
         * wrong channel's nicks.
         */
        public void load(String name) {
            // The channel shown before stops calling this panel.
            if (channel != null) {
                channel.removeListener(ContextSensitiveSidePanel.this);
            }
            // While disconnected, the panel is emptied and channel set to null.
            if (!wonderchatApp.config.isConnected()) {
                channel = null;
                users.clear();
                updateTitle();
                notifyDataSetChanged();
                return;
            }

            channel = wonderchatApp.config.getTarget(name);
            if (channel == null) {
                users.clear();
                updateTitle();
                notifyDataSetChanged();
            } else {
                users.clear();
                users.addAll(channel.getNicks());
                // Unlike updateTitle, this sets the count title even when the channel has no
                // nicks.
                toolbar.setTitle(getString(R.string.users_list_user_count, users.size()));
                notifyDataSetChanged();
                // The listener is added only after the list is filled, so later callbacks rebuild
                // from a populated state.
                channel.addListener(ContextSensitiveSidePanel.this);
            }
        }

        /**
         * toolbar must be non-null, which holds between onCreateView and onDestroyView.
         */
        public final void updateTitle() {
            if (users.isEmpty()) {
                toolbar.setTitle("");
            } else {
                toolbar.setTitle(getString(R.string.users_list_user_count, users.size()));
            }
        }

        /**
         * Returns false on every path, so the long click is never reported as consumed.
         */
        @Override public boolean onLongClick(View v) {
            if (getActivity() == null) {
                // just in case..
                return false;
            }

            Object tag = v.getTag(R.id.tag_user_list_item_nick);
            ConversationActivity activity = (ConversationActivity)getActivity();
            if (activity == null || channel == null || tag == null || !(tag instanceof String)) {
                return false;
            }
            String nick = (String) tag;
            if (nick.isEmpty()) {
                return false;
            }

            // A local copy keeps the menu on one channel even if the volatile field changes or is
            // cleared meanwhile.
            Channel chan = channel;
            String.format("User %1$s selected on channel %2$s", nick, chan.name);
            // Drawers are closed only when the activity has no permanent side panel.
            if (activity.drawerListener != null && !activity.hasSidePanel) {
                activity.drawerListener.closeDrawers();
            }

            // The users map is keyed by lower-case nick.
            User user = activity.chatState.connectionManager.users.get(nick.toLowerCase());

            if (activity.isConnected(false) && user != null) {
                PopupMenu menu = new PopupMenu(activity, null);
                Menu m = menu.getMenu();
                User self = activity.chatState.connectionManager.ownIdentity;
                // Reference comparison: the row is the own user only if it is the same User object
                // as ownIdentity.
                boolean isSelf = self == user;
                boolean isOp = self.isOperatorIn(chan);
                // The operator menu resource is chosen when the own user is an operator in this
                // channel.
                menu.getMenuInflater().inflate(isOp ? R.menu.user_list_selected_op : R.menu.user_list_selected, m);
                // For the own user, block, unblock, query and notice are hidden; for others, only
                // one of block or unblock is shown, depending on the blocked setting.
                if (isSelf) {
                    m.findItem(R.id.message_selected_block).setVisible(false);
                    m.findItem(R.id.message_selected_unblock).setVisible(false);
                    m.findItem(R.id.message_selected_query).setVisible(false);
                    m.findItem(R.id.message_selected_notice).setVisible(false);

                } else {
                    boolean isBlocked = wonderchatApp.getSettings().isBlocked(user);
                    m.findItem(R.id.message_selected_block).setVisible(!isBlocked);
                    m.findItem(R.id.message_selected_unblock).setVisible(isBlocked);
                }

                m.findItem(R.id.message_selected_view_profile).setVisible(user.hasAccount());

                // Items follow the target's channel modes: with modes "@", deop and voice are
                // shown while op and devoice are hidden. Warn, kick, ban and kickban are hidden
                // for the own user.
                if (isOp) {
                    String userModes = user.channelModes.get(chan);
                    boolean canVoice = userModes != null && userModes.indexOf('+') != -1;
                    boolean canOp = userModes != null && userModes.indexOf('@') != -1;

                    m.findItem(R.id.message_selected_voice).setVisible(!canVoice);
                    m.findItem(R.id.message_selected_devoice).setVisible(canVoice);

                    m.findItem(R.id.message_selected_op).setVisible(!canOp);
                    m.findItem(R.id.message_selected_deop).setVisible(canOp);

                    m.findItem(R.id.message_selected_warn).setVisible(!isSelf);
                    m.findItem(R.id.message_selected_kick).setVisible(!isSelf);
                    m.findItem(R.id.message_selected_ban).setVisible(!isSelf);
                    m.findItem(R.id.message_selected_kickban).setVisible(!isSelf);
                }

                // The dialog opens only if at least one menu item is still visible.
                if (m.hasVisibleItems()) {
                    SelectedItemActionsDialog dialog = SelectedItemActionsDialog.newInstance(
                        m, chan.name, nick, null
                    );

                    dialog.show(activity.getSupportFragmentManager(), "SelectedUserDialog");
                }
            }

            return false;
        }
    }

    /**
     * Holds a row's views so binding does not look them up again; avatar and account start hidden
     * and onBindViewHolder sets their visibility for each row.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView nick;
        public TextView account;
        public CircleImageView avatar;
        public ImageView nickLetter;
        public ImageView channelStatus;

        public UserViewHolder(View row) {
            super(row);

            avatar = (CircleImageView) row.findViewById(R.id.users_list_item_avatar);
            nick = (TextView) row.findViewById(R.id.users_list_item_nick);
            account = (TextView) row.findViewById(R.id.users_list_item_account);
            nickLetter = (ImageView) row.findViewById(R.id.users_list_item_nick_letter);
            channelStatus = (ImageView) row.findViewById(R.id.users_list_item_channel_status);

            avatar.setVisibility(View.GONE);
            account.setVisibility(View.GONE);
        }
    }
}
