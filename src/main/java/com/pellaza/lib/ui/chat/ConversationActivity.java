package com.pellaza.lib.ui.chat;

import android.content.ClipData;
import com.amulyakhare.textdrawable.TextDrawable;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pellaza.lib.irc.IRCService;
import com.pellaza.lib.ui.account.AccountCreateActivity;
import com.pellaza.lib.ui.preference.SettingsActivity;
import com.pellaza.lib.ui.profile.ProfileActivity;
import com.pellaza.lib.ui.view.MultiAutoCompleteTextView;
import com.pellaza.lib.wonderchatApp;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.chat.core.ImageLoader;
import app.command.Command;
import app.command.CommandRegistry;
import app.error.IrcException;
import app.chat.core.event.CannotListEvent;
import app.event.ChatMessage;
import app.event.ChatTargetChangedEvent;
import app.event.ChatTargetEvent;
import app.event.ClearEvent;
import app.event.ConnectEvent;
import app.event.JoinEvent;
import app.chat.core.event.KickEvent;
import app.event.NameEvent;
import app.event.NickEvent;
import app.event.NickServEvent;
import app.event.PairEvent;
import app.event.PartEvent;
import app.event.ReversedChatMessage;
import app.event.SessionEvent;
import app.event.SetStatusEvent;
import app.event.ShareEvent;
import app.event.TargetChangedEvent;
import app.event.TargetEvent;
import app.event.TargetMessageEvent;
import app.event.TextEvent;
import app.chat.core.event.TopicEvent;
import app.irc.Channel;
import app.irc.InputValidator;
import app.irc.IrcClient;
import app.irc.MessageList;
import app.irc.MessageSenderThread;
import app.irc.ServiceBinder;
import app.irc.User;
import app.irc.UserInfo;
import app.irc.UserRegistry;
import app.ignore.AppSettings;
import app.ignore.BlockList;
import app.ignore.BlockListStore;
import app.ignore.IrcSession;
import app.ignore.LastUsedPrefs;
import app.ignore.LineQueue;
import app.ignore.TextPair;
import app.message.Message;
import chat.target.ChannelTarget;
import chat.target.ChatTarget;
import chat.target.ChatTargetRegistry;
import chat.target.QueryTarget;
import chat.target.ServerTarget;
import app.account.FormattingPatterns;
import app.account.TypedValue;
import app.chat.dialog.AboutDialog;
import app.chat.dialog.AlertDialogFragment;
import app.chat.dialog.BlockPrivMsgDialog;
import app.chat.dialog.ChangeNickDialog;
import app.chat.dialog.ChannelBanListDialog;
import app.chat.dialog.ChannelListDialog;
import app.chat.dialog.ColorPickerDialog;
import app.chat.dialog.IgnoredUsersDialog;
import app.chat.dialog.JoinChannelDialog;
import app.chat.dialog.KickBanDialog;
import app.chat.dialog.MessageInfoDialog;
import app.chat.dialog.NickServDialog;
import app.chat.dialog.NoticeComposerDialog;
import app.chat.dialog.SelectedItemActionsDialog;
import app.chat.dialog.SongRequestDialog;
import app.chat.dialog.WebLinksDialog;
import app.chat.listeners.ConversationOpenClickListener;
import app.chat.listeners.ConversationResolutionListener;
import app.chat.listeners.DrawerPanelListener;
import app.chat.core.ui.listener.InputTextWatcher;
import app.chat.listeners.MessageSendThread;
import app.chat.listeners.NavigationItemListener;
import app.chat.listeners.OpenRadioPlayerRunnable;
import app.chat.listeners.SendButtonClickListener;
import app.chat.listeners.SendEditorActionListener;
import app.chat.pager.ConversationPagerAdapter;
import app.chat.pager.MessageListAdapter;
import app.chat.pager.ScrollToEndRunnable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.wonderchat1.R;

/**
 * This is the main application window.
 */
public final class ConversationActivity extends AppCompatActivity
        implements
        ServiceConnection,
        ChangeNickDialog.NickChangeListener,
        AlertDialogFragment.AlertDialogListener,
        NickServDialog.NickServListener,
        SongRequestDialog.SongRequestListener,
        IgnoredUsersDialog.UnignoreListener,
        ChannelBanListDialog.BanListListener,
        NoticeComposerDialog.NoticeListener,
        BlockPrivMsgDialog.ModeChangeListener,
        KickBanDialog.KickBanListener,
        SelectedItemActionsDialog.SelectedItemActionsListener,
        ChannelListDialog.ChannelListListener,
        JoinChannelDialog.JoinChannelListener {
    /**
     * Debug tag.
     */
    public static final String TAG = ConversationActivity.class.getSimpleName();

    /**
     * DateTimeFormatter for the 12 h format for time.
     */
    public DateTimeFormatter timeFormat12h;

    /**
     * DateTimeFormatter for the 24 h format for time.
     */
    public DateTimeFormatter timeFormat24h;

    /**
     * DateTimeFormatter for the 12 h format for time with seconds.
     */
    public DateTimeFormatter timeFormatSeconds12h;

    /**
     * DateTimeFormatter for the 24 h format for time with seconds.
     */
    public DateTimeFormatter timeFormatSeconds24h;

    /**
     * IRC application settings.
     */
    public AppSettings session;

    /**
     * Session state instance.
     */
    public IrcSession chatState;

    /**
     * Service connection instance.
     */
    public ServiceBinder serviceBinder;

    /**
     * History limit applied to the server conversation.
     */
    public int connectionId;

    /**
     * Pager view with current conversations.
     */
    public ViewPager pager;

    /**
     * Conversation pages adapter for {@link #pager}.
     */
    public ConversationPagerAdapter pagerAdapter;

    /**
     * Text watcher of the input field.
     */
    public TextWatcher inputWatcher;

    /**
     * Nick autocompletion adapter of the input field.
     */
    public NickAdapter nickAdapter;

    /**
     * Text field with IRC commands and chat messages.
     */
    public MultiAutoCompleteTextView inputField;

    /**
     * Tokenizer for {@link #inputField}.
     */
    public NickTokenizer tokenizer;

    /**
     * Chat line history.
     */
    public LineQueue inputHistory;

    /**
     * Instance of interstitial advertisement for activity.
     */
    public InterstitialAd interstitialAd;

    /**
     * True if the application should close after showing the interstitial advertisement.
     */
    public boolean pendingExit = false;

    /**
     * The chat messages send button.
     */
    public FloatingActionButton sendButton;

    /**
     * Root view reference for the activity.
     */
    public View contentView;

    /**
     * True if the application has side panel.
     */
    public boolean hasSidePanel = false;

    /**
     * Container for the tab layout with the current conversation tabs.
     */
    public TabLayout tabLayout;

    /**
     * Drawer state and page change listener.
     */
    public PagerDrawerListener drawerListener;

    /**
     * Helper class for the navigation items and menu.
     */
    public NavigationHelper navigationHelper;

    /**
     * Handles a click on an item of the start navigation drawer.
     *
     * @param activity the activity owning the drawer.
     * @param item the selected item.
     * @return always {@code false}.
     */
    public static boolean handleNavigatorItemSelected(ConversationActivity activity, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.disconnnect) {
            ServiceBinder binder = activity.serviceBinder;
            if (binder != null) {
                IRCService service = binder.service;
                if (service != null) {
                    service.disconnect();
                }
            }
            activity.startActivity(new Intent(activity, LoginActivity.class).setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER));
            activity.finishWithResult();
        } else if (itemId == R.id.terminate) {
            ServiceBinder binder = activity.serviceBinder;
            if (binder != null) {
                IRCService service = binder.service;
                if (service != null) {
                    service.disconnect();
                }
            }
            if (activity.interstitialAd.isLoaded()) {
                activity.pendingExit = true;
                activity.interstitialAd.show();
            } else {
                activity.finishWithResult();
            }
        } else if (itemId == R.id.listChannels) {
            if (activity.isConnected(true)) {
                activity.serviceBinder.service.getClient().queueLine("LIST");
            }
        } else if (itemId == R.id.ignoredUsers) {
            new IgnoredUsersDialog().show(activity.getSupportFragmentManager(), "IgnoredListDialog");
        } else if (itemId == R.id.blockPrivMsg) {
            if (activity.isConnected(true)) {
                HashSet<Character> modes = activity.serviceBinder.service.getClient().privateMessageModes;
                BlockPrivMsgDialog dialog = new BlockPrivMsgDialog();
                Bundle bundle = new Bundle();
                StringBuilder builder = new StringBuilder(modes.size() != 0 ? modes.size() : 10);
                for (Character mode : modes) {
                    builder.append(mode.charValue());
                }
                bundle.putString("com.pellaza:BlockPrivMsgDialog.modes", builder.toString());
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "BlockPrivateMessagesDialog");
            }
        } else if (itemId == R.id.changeOwnNick) {
            if (activity.isConnected(true)) {
                new ChangeNickDialog().show(activity.getSupportFragmentManager(), "ChangeNickDialog");
            }
        } else if (itemId == R.id.colorpicker) {
            new ColorPickerDialog().show(activity.getSupportFragmentManager(), "ColorPicker");
        } else if (itemId == R.id.radioListen) {
            activity.navigationHelper.navigationView.postDelayed(new OpenRadioPlayerRunnable(activity), 1000L);
        } else if (itemId == R.id.radioRequestSong) {
            if (activity.isConnected(true)) {
                ChatTarget current = activity.chatState.targetRegistry.getCurrent();
                String where = current instanceof QueryTarget ? current.displayName : "";
                SongRequestDialog dialog = new SongRequestDialog();
                Bundle bundle = new Bundle();
                bundle.putString("com.pellaza:RadioDialogFragment.where", where);
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "RequestSongDialog");
            }
        } else if (itemId == R.id.registerNick) {
            if (activity.isConnected(true)) {
                StringBuilder builder = new StringBuilder();
                IrcClient client = activity.serviceBinder.service.getClient();
                String nick = client.nick;
                User self = client.getSelfUser();
                if (client.nickRegistered) {
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(3, null);
                    dialog.titleId = R.string.dlg_register_nick_title;
                    dialog.message = Html.fromHtml(activity.getString(R.string.dlg_register_nick_already_registered, nick));
                    dialog.positiveButtonId = android.R.string.ok;
                    dialog.show(activity.getSupportFragmentManager(), "NickAlreadyRegisteredDialog");
                } else if (!InputValidator.validateNick(activity, builder, nick)) {
                    String reason = builder.toString();
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(2, null);
                    dialog.titleId = R.string.dlg_register_nick_title;
                    dialog.message = Html.fromHtml(activity.getString(R.string.dlg_register_nick_no_registable, nick, reason));
                    dialog.positiveButtonId = android.R.string.ok;
                    dialog.show(activity.getSupportFragmentManager(), "NickNotRegistrableDialog");
                } else if (self.hasAccount()) {
                    String account = self.account;
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(6, null);
                    dialog.titleId = R.string.dlg_register_nick_title;
                    dialog.positiveButtonId = R.string.dlg_groupnick_group;
                    dialog.negativeButtonId = R.string.dlg_groupnick_register;
                    dialog.message = Html.fromHtml(activity.getString(R.string.dlg_groupnick_message, account, nick));
                    dialog.show(activity.getSupportFragmentManager(), "NickServGroupDialog");
                } else {
                    activity.openAccountCreate(nick);
                }
            }
        } else if (itemId == R.id.close) {
            ChatTarget target = activity.pagerAdapter.getConversation(activity.pager.getCurrentItem());
            if (target instanceof QueryTarget && activity.isConnected(false)) {
                IrcClient client = activity.serviceBinder.service.getClient();
                client.queueLine("PART " + target.key);
            } else if (target instanceof ChannelTarget || target instanceof QueryTarget) {
                activity.chatState.targetRegistry.remove(target.key);
                activity.removeConversation(target.key);
            } else {
                activity.showSnackbar(R.string.close_server_window);
            }
        } else if (itemId == R.id.join) {
            if (activity.isConnected(true)) {
                new JoinChannelDialog().show(activity.getSupportFragmentManager(), "JoinChannelDialog");
            }
        } else if (itemId == R.id.about) {
            new AboutDialog().show(activity.getSupportFragmentManager(), "About");
        } else if (itemId == R.id.settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (itemId == R.id.navigation_view_info) {
            ChatTargetRegistry registry = activity.chatState.targetRegistry;
            if (registry.serverTarget != registry.getCurrent()) {
                activity.pager.setCurrentItem(0);
            }
        } else {
            ChatTarget target = activity.chatState.targetRegistry.getById(item.getItemId());
            if (target != null) {
                activity.pager.setCurrentItem(activity.pagerAdapter.indexOfConversation(target.key));
            }
        }
        return false;
    }

    /**
     * Send input from text field as chat message or as IRC command.
     *
     * @param activity the activity owning the input field.
     * @param message the message text.
     */
    public static void sendInput(final ConversationActivity activity, final Editable message) {
        // Lookup the message value and validate it.
        final String value = message.toString();

        if (value.equals("")) {
            return;
        }

        if (!activity.chatState.isConnected()) {
            final Message error = new Message.ModeMessage(activity.getString(R.string.message_not_connected), null);
            final ChatTargetRegistry registry = activity.chatState.targetRegistry;
            registry.getByName(registry.getCurrentName()).addLine(error);
            activity.flushPendingMessages(activity.chatState.targetRegistry.getCurrentName());
            return;
        }

        // Update recent buffer
        final LineQueue history = activity.inputHistory;
        history.lines.addLast(value);

        // Trim history buffer if it's grown to large
        if (history.lines.size() > 10) {
            history.lines.removeFirst();
        }

        // Get the current body of chat conversation.
        final ChatTarget selectedUser = activity.pagerAdapter.getConversation(activity.pager.getCurrentItem());

        if (selectedUser == null) {
            return;
        }

        if (!value.trim().startsWith("/")) {
            if (!(selectedUser instanceof ServerTarget)) {
                final String name = activity.serviceBinder.service.getClient().nick;
                final Message conversation = new Message.UserMessage(value, name, null);
                selectedUser.addLine(conversation);
                activity.serviceBinder.service.getClient().sendPrivmsg(selectedUser.key, conversation.text);
            } else {
                // Only can send from channel conversations
                selectedUser.addLine(new Message.ModeMessage(
                        activity.getString(R.string.chat_only_form_channel), null));
            }

            // Flush pending messages
            activity.flushPendingMessages(selectedUser.key);
        } else {
            final CommandRegistry registry;
            synchronized (CommandRegistry.class) {
                if (CommandRegistry.instance == null) {
                    CommandRegistry.instance = new CommandRegistry();
                }
                registry = CommandRegistry.instance;
            }
            final IrcSession state = activity.chatState;
            final IRCService service = activity.serviceBinder.service;

            final String[] terms = value.trim().substring(1).split(" ");
            final String identifier = terms[0];
            if (registry.commands.containsKey(identifier.toLowerCase())) {
                final Command command;
                if (registry.commands.containsKey(identifier.toLowerCase())) {
                    command = registry.commands.get(identifier.toLowerCase());
                } else {
                    command = null;
                }

                if (command != null) {
                    // Try to execute command.
                    try {
                        command.execute(terms, state, selectedUser, service);
                    } catch (final IrcException exception) {
                        // Let the exception message through
                        selectedUser.addLine(new Message.ModeMessage(
                                identifier + ": " + exception.getMessage(), null));

                        // Display the command usage syntax
                        selectedUser.addLine(new Message("Syntax: " + command.getUsage(), null));
                        EventBus.getDefault().post(new ChatTargetEvent(selectedUser));
                    }
                }
            }
        }
    }

    /**
     * Sets or update nickname, status and avatar in the navigation view.
     *
     * @param event the account event which can contain update for the nickname, status and avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventAccount(final ChatMessage event) {
        // Display account information for current user and avatar if available
        if (event.self) {
            navigationHelper.updateHeader(event);
        }

        // Match current conversation name with the account nick.
        if (chatState.targetRegistry.getCurrent().displayName.equalsIgnoreCase(event.nick)) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Sets or update current avatar in the navigation view.
     *
     * @param event the event which can contain update for the avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventAccountId(final ReversedChatMessage event) {
        if (event.self) {
            navigationHelper.updateHeader(event);
        }
    }

    /**
     * Reselects the current page if the bound channel is the current conversation.
     *
     * @param event the event with the name of the bound channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventBindChannel(final NameEvent event) {
        final String name = event.name;
        final ChatTarget target = chatState.targetRegistry.getCurrent();

        if (drawerListener != null &&
                target != null &&
                target instanceof QueryTarget &&
                target.displayName.equalsIgnoreCase(name)) {
            drawerListener.onPageSelected(pager.getCurrentItem());
        }
    }

    /**
     * Display channel ban list details.
     *
     * @param event the bus event containing the ban list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventChannelBanList(final TargetMessageEvent event) {
        final String channel = event.channel;
        final MessageList list = event.banList;
        final ChannelBanListDialog dialog = new ChannelBanListDialog();
        final Bundle bundle = new Bundle(2);
        bundle.putString("com.chatciduad.chanban.channel", channel);
        bundle.putParcelable("com.chatciduad.chanban.list", list);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "ChannelBanListDialog");
    }

    /**
     * Display the received list of channels.
     *
     * @param event the bus event containing the channel list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventChannelList(final SessionEvent event) {
        final BlockListStore channels = event.channels;
        final ChannelListDialog dialog = new ChannelListDialog();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("com.pellaza:ChannelListDialog.channels", channels);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "ChannelListDialog");
    }

    /**
     * Flush any pending message from the target text messages queue and add them to the
     * conversation page.
     *
     * @param event the conversation as a bus event message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventConversationMessage(final ChatTargetEvent event) {
        flushPendingMessages(event.target.displayName);
    }

    /**
     * Display the image from the keyboard in the chat conversation.
     *
     * @param event the bus event message containing the content and image uri(s).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventImageFromIME(final ShareEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String.join(", ", event.uris);
        }

        if (!chatState.isConnected()) {
            return;
        }

        final ChatTarget target = pagerAdapter.getConversation(pager.getCurrentItem());
        if (target != null && !(target instanceof ServerTarget)) {
            final Message.ImageMessage image = new Message.ImageMessage(chatState.connectionManager.ownIdentity.nick,
                    target.displayName, event.linkUri, null);
            target.addLine(image);
            flushPendingMessages(target.key);
            chatState.client.queueLine("@+image=" + image.imageUri + " TAGMSG " + image.label);
        }
    }

    /**
     * Add the new query tab and display the notification in the view.
     *
     * @param event the bus event message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventIncommingQueryMessage(final PairEvent event) {
        addTab(event.queryName);
        final ChatTarget incomming = pagerAdapter.getConversation(pagerAdapter.getCount() - 1);
        if (incomming == null) {
            return;
        }

        if (navigationHelper != null) {
            navigationHelper.addQueryMenuItem(incomming.getDisplayName(), incomming.targetId);
        }

        if (!event.sender.equalsIgnoreCase(event.queryName)
                && (!getSession().isNotificationsEnabled() || !getSession().isNotifyNewQuery())) {
            final Snackbar snackbar = Snackbar.make(contentView,
                    getString(R.string.snackbar_incomming_query_message, event.queryName),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.snackbar_incomming_query_action, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    pager.setCurrentItem(pagerAdapter.indexOfConversation(event.queryName));
                }
            });
            snackbar.show();
        }
    }

    /**
     * Removes the conversation and displays the kick reason dialog.
     *
     * @param event the bus event containing the kick details.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventKicked(final KickEvent event) {
        removeConversation(event.channel);

        final String channel = event.channel, kicker = event.kicker, reason = event.reason;
        final String replaceChannel = InputValidator.capitalize(channel);
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(7, null);
        dialog.title = getString(R.string.dlg_kicked_title, replaceChannel);
        // Display appropriate message or omit the optional reason part.
        dialog.message = Html.fromHtml(reason != null && !reason.isEmpty()
                ? getString(R.string.dlg_kicked_reason, replaceChannel, kicker, FormattingPatterns.format(reason))
                : getString(R.string.dlg_kicked_no_reason, replaceChannel, kicker));
        dialog.positiveButtonId = android.R.string.ok;
        dialog.show(getSupportFragmentManager(), "KickedDialog");
    }

    /**
     * Refreshes the options menu if the moderator status changed in the current channel.
     *
     * @param event the bus event with the channel name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventModeratorStatus(final NickEvent event) {
        final ChatTarget selected = chatState.targetRegistry.getCurrent();
        if (selected instanceof QueryTarget && event.channel.equalsIgnoreCase(selected.displayName)) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Add new conversation tab.
     *
     * @param event the bus event containing the new conversation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventNewConversation(final TargetChangedEvent event) {
        openNewConversation(event.target.displayName);
    }

    /**
     * Updates the navigation view header with the new nick.
     *
     * @param event the bus event for the server's response to a change nick command.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventNickChanged(final ConnectEvent event) {
        navigationHelper.setNick(event.nick);
    }

    /**
     * Prompt the user to identify with NickServ.
     *
     * @param event the bus event with the nick to identify.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventNickServPasswordNeeded(final NickServEvent event) {
        final String nick = event.nick;
        final NickServDialog dialog = new NickServDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("com.pellaza:NickServID.nick", nick);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "NickServIdDialog");
    }

    /**
     * Removes the conversation of the parted channel.
     *
     * @param event the bus event containing the channel name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventPart(final JoinEvent event) {
        removeConversation(event.channel);
    }

    /**
     * Sets the nick of the raw message source in the navigation view.
     *
     * @param event the bus event with the raw IRC message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventRawIrc(final SetStatusEvent event) {
        if (navigationHelper != null) {
            navigationHelper.setNick(event.message.prefix.nick);
        }
    }

    /**
     * Renames the matching conversation.
     *
     * @param event the bus event containing the conversation name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventRenameConversation(final PartEvent event) {
        final String name = event.name;
        final int index = pagerAdapter.indexOfConversation(name.toLowerCase());

        final ChatTarget selected = chatState.targetRegistry.getCurrent();

        // If the conversation name matches the current selection, reload the action bar title.
        if (index > -1 && selected.displayName.equals(name)) {
            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(selected.displayName);
            }
        }

        pagerAdapter.notifyDataSetChanged();

        if (navigationHelper != null) {
            final ChatTarget renamed = chatState.targetRegistry.byName.get(name.toLowerCase());
            final int id = renamed.targetId;
            final NavigationView navigationView = navigationHelper.navigationView;
            if (navigationView != null) {
                final MenuItem item = navigationView.getMenu().findItem(R.id.navigation_view_submenu_queries)
                        .getSubMenu().findItem(id);
                if (item != null) {
                    item.setTitle(name);
                }
            }
        }
    }

    /**
     * Updates the conversation buttons and reconnects if the connection has been lost.
     *
     * @param event the bus event sent on server connection changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventServer(final ClearEvent event) {
        if (inputField != null) {
            inputField.setEnabled(chatState.isConnected());
        }
        if (sendButton != null) {
            sendButton.setEnabled(chatState.isConnected());
        }

        if (!chatState.isConnected()) {
            final IrcSession state = chatState;
            final int current = state.state;
            if (current != 1 && current != 4) {
                final ServiceBinder binder = serviceBinder;
                if (binder != null) {
                    final IRCService service = binder.service;
                    if (service != null && service.settings != null && current == 0 && state.initialized) {
                        service.getClient().channelsToJoin = chatState.targetRegistry.getQueryNames();
                        chatState.setState(1);
                        serviceBinder.service.connect();
                    }
                }
            }
        }
    }

    /**
     * Sets the blocked user tag of the current query page.
     *
     * @param event the bus event with the new block entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventUserBlocked(final ChatTargetChangedEvent event) {
        event.block.toString();

        final ChatTarget selected = chatState.targetRegistry.getCurrent();

        if (selected != null && selected instanceof ChannelTarget) {
            final String displayName = selected.displayName;
            chatState.connectionManager.getUser(displayName);
            final View currentPage = pagerAdapter.getPage(pager.getCurrentItem()).view;

            if (currentPage.getTag(R.id.tag_conversation_user_blocked) == null) {
                currentPage.setTag(R.id.tag_conversation_user_blocked, displayName);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Displays the dialog for an incoming message of a caller-id blocked user.
     *
     * @param event the bus event containing the message sender.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventUserCalling(final TextEvent event) {
        final String sender = event.nick;
        final String message = getString(R.string.rpl_umodeg_dlg_message).replaceAll("\\$1", java.util.regex.Matcher.quoteReplacement(sender));

        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1, sender);
        dialog.titleId = R.string.rpl_umodeg_dlg_title;
        dialog.message = message;
        dialog.negativeButtonId = R.string.dlg_input_negative_button;
        dialog.positiveButtonId = R.string.rpl_umodeg_dlg_positive_button;
        dialog.show(getSupportFragmentManager(), "CallerIDIncommingMsgDlg");
    }

    /**
     * Resets the blocked user tag of the current query page.
     *
     * @param event the bus event with the removed block entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventUserUnblocked(final TargetEvent event) {
        event.block.toString();
        final ChatTarget selected = chatState.targetRegistry.getCurrent();

        if (selected != null && selected instanceof ChannelTarget) {
            wonderchatApp.getSettings();
            final String displayName = selected.displayName;
            final User user = chatState.connectionManager.getUser(displayName);

            boolean match = false;
            if (user != null) {
                match = event.block.matches(user);
            } else {
                final BlockList.BlockEntry block = event.block;
                if (block instanceof BlockList.NickBlock) {
                    match = block.matchesName(displayName);
                }
            }

            if (match) {
                invalidateOptionsMenu();
                pagerAdapter.getPage(pager.getCurrentItem()).view.setTag(R.id.tag_conversation_user_blocked, null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerListener.drawerLayout != null) {
            final ActionBarDrawerToggle drawerToggle = drawerListener.drawerToggle;
            if (drawerToggle != null) {
                // Pass any configuration change to the drawer toggle
                drawerToggle.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wonderchatApp.getPalette(true);

        timeFormat12h = DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault());
        timeFormat24h = DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault());
        timeFormatSeconds12h = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.getDefault());
        timeFormatSeconds24h = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.getDefault());

        // Session state instance.
        chatState = wonderchatApp.config;

        // Application settings.
        final AppSettings settings = new AppSettings(this);

        if (chatState == null) {
            finish();
            return;
        }

        // Configure the user interface.
        setTitle(getString(R.string.app_name));
        setContentView(R.layout.activity_conversations);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(ContextCompat.getColor(this,
                    android.R.color.transparent));
        }

        contentView = findViewById(R.id.conversation_maincontent);
        hasSidePanel = (findViewById(R.id.side_panel) != null);

        // Create and configure the application bar and the side navigation.
        final Toolbar toolbar = findViewById(R.id.conversation_toolbar);
        if (toolbar != null) {
            getDelegate().setSupportActionBar(toolbar);
            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle("wonderchat");
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeButtonEnabled(true);
            }
        }

        navigationHelper = new NavigationHelper();
        drawerListener = new PagerDrawerListener();

        // Configure the navigation drawer and drawer listener.
        drawerListener.drawerLayout = findViewById(R.id.drawer_layout);
        drawerListener.hasEndDrawer = findViewById(R.id.navigation_view_end) != null;
        drawerListener.drawerToggle = new ActionBarDrawerToggle(this,
                drawerListener.drawerLayout,
                R.string.drawer_desc_show,
                R.string.drawer_desc_hide);
        drawerListener.drawerToggle.setDrawerIndicatorEnabled(true);

        // Set the drawer listeners.
        drawerListener.drawerLayout.addDrawerListener(drawerListener.drawerToggle);
        drawerListener.drawerLayout.addDrawerListener(new DrawerPanelListener(drawerListener));

        // Find our drawer view
        navigationHelper.navigationView = findViewById(R.id.navigation_view_start);
        if (navigationHelper.navigationView != null) {

            // Set the navigation view header subviews
            final View headerLayout = navigationHelper.navigationView.getHeaderView(0);
            if (headerLayout != null) {
                navigationHelper.nickView = headerLayout.findViewById(R.id.navigation_header_nick);
                navigationHelper.accountView = headerLayout.findViewById(R.id.navigation_header_account);
                navigationHelper.avatarView = headerLayout.findViewById(R.id.navigation_header_avatar);
                navigationHelper.coverView = headerLayout.findViewById(R.id.profile_cover_image);
                navigationHelper.letterView = headerLayout.findViewById(R.id.navigation_header_letter_image);
            }

            // Set the navigation menu item listener.
            navigationHelper.navigationView.setNavigationItemSelectedListener(new NavigationItemListener(
                    navigationHelper));
        }

        final User identity = chatState.connectionManager.ownIdentity;
        navigationHelper.setNick(identity.nick);
        navigationHelper.updateHeader(new ChatMessage(identity.nick, identity.account,
                identity.realName, true));

        // Avatar click listener
        final ImageView avatarView = navigationHelper.avatarView;
        if (avatarView != null) {
            avatarView.setOnClickListener(new ConversationOpenClickListener(navigationHelper));
        }

        // Create and configure the current conversations pager.
        pager = findViewById(R.id.pager);
        final TypedArray styledAttributes = this.obtainStyledAttributes(
                new int[]{android.R.attr.listDivider});

        Drawable divider = styledAttributes.getDrawable(0);
        if (divider != null) {
            pager.setPageMarginDrawable(divider);
            pager.setPageMargin(divider.getIntrinsicHeight());
        }
        styledAttributes.recycle();

        pagerAdapter = new ConversationPagerAdapter(this, chatState);
        pager.setAdapter(pagerAdapter);

        // Create and configure the conversation tab layout.
        tabLayout = findViewById(R.id.conversation_tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
        }
        pager.addOnPageChangeListener(drawerListener);

        // Session configuration.
        final float scaledDensity = getResources().getDisplayMetrics().density;
        connectionId = settings.getHistorySize();

        if (chatState.state == 3) {
            // Clear session targets and the pages.
            chatState.targetRegistry.clear();
            pagerAdapter.pages = new LinkedList<>();
            chatState.targetRegistry.serverTarget.setHistoryLimit(connectionId);
        }
        // Add a page for every known conversation.
        for (final String name : (HashSet<String>) chatState.targetRegistry.getNames()) {
            addTab(name);
        }

        final String name = chatState.targetRegistry.getCurrentName();
        chatState.targetRegistry.getByName(name);

        // Select the current conversation page.
        final int index = pagerAdapter.indexOfConversation(name);
        pager.setCurrentItem(index);

        // Send message configuration.
        inputHistory = new LineQueue();

        // Configure the interstitial ad.
        final InterstitialAd ad = interstitialAd = new InterstitialAd(this);
        final String adUnitId = getString(R.string.ad_unit_main_activity_interstitial_id);
        ad.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();

                // Finish activity and application.
                finishWithResult();
            }
        });
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        ChatTarget target = chatState.targetRegistry.getCurrent();
        if (target instanceof ServerTarget) {
            getMenuInflater().inflate(R.menu.menu_conversation_server, menu);
        } else if (target instanceof QueryTarget) {
            getMenuInflater().inflate(R.menu.menu_conversation_channel, menu);

            final ServiceBinder binder = serviceBinder;
            if (binder != null) {
                final IRCService service = binder.service;
                if (service != null) {
                    final boolean op = service.getClient().getSelfUser()
                            .isOperatorIn(chatState.getTarget(target.displayName));
                    menu.findItem(R.id.menu_conversation_channel_banlist).setVisible(op);
                }
            }

            if (hasSidePanel) {
                menu.findItem(R.id.menu_conversation_channel_users).setVisible(false);
            }

        } else if (target instanceof ChannelTarget) {
            getMenuInflater().inflate(R.menu.menu_conversation_query, menu);

            // Configure the UI elements for the block and unblock menu item buttons.
            if (!isConnected(false)) {
                menu.findItem(R.id.menu_conversation_query_profile).setVisible(false);
                menu.findItem(R.id.menu_conversation_query_block).setVisible(false);
                menu.findItem(R.id.menu_conversation_query_unblock).setVisible(false);
            } else {
                final User user = chatState.connectionManager.getUser(target.key);
                if (user == null) {
                    menu.findItem(R.id.menu_conversation_query_profile).setVisible(false);
                    menu.findItem(R.id.menu_conversation_query_block).setVisible(false);
                    menu.findItem(R.id.menu_conversation_query_unblock).setVisible(false);
                } else {
                    menu.findItem(R.id.menu_conversation_query_profile).setVisible(user.hasAccount());
                    final boolean blocked = wonderchatApp.getSettings().isBlocked(user);
                    menu.findItem(R.id.menu_conversation_query_block).setVisible(!blocked);
                    menu.findItem(R.id.menu_conversation_query_unblock).setVisible(blocked);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_conversation_server, menu);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final InterstitialAd ad = interstitialAd;
        if (ad != null) {
            // Ensure reference is removed
            ad.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("com.pellaza.notifi.queryid")) {
            final int targetId = intent.getIntExtra("com.pellaza.notifi.queryid", -1);
            if (targetId == -1) {
                return;
            }

            final ChatTarget target = chatState.targetRegistry.getById(targetId);
            if (target != null && target instanceof ChannelTarget) {
                target.setState(2);
                pager.setCurrentItem(pagerAdapter.indexOfConversation(target.displayName));
                // A query that came while the screen was away gets its page in onResume, which then selects it.
                chatState.targetRegistry.currentTarget = target;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle the drawer toggle first
        final ActionBarDrawerToggle drawerToggle = drawerListener.drawerToggle;
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        try {
            final int itemId = item.getItemId();
            if (itemId == R.id.menu_conversation_query_unblock) {
                if (isConnected(true)) {
                    final ChatTarget target = chatState.targetRegistry.getCurrent();
                    if (target != null && target instanceof ChannelTarget
                            && !target.displayName.equalsIgnoreCase(chatState.connectionManager.ownIdentity.nick)) {
                        unblockUser(chatState.connectionManager.getUser(target.displayName));
                    }
                }
            } else if (itemId == R.id.menu_conversation_query_block) {
                if (isConnected(true)) {
                    final ChatTarget target = chatState.targetRegistry.getCurrent();
                    if (target instanceof ChannelTarget
                            && !target.displayName.equalsIgnoreCase(chatState.connectionManager.ownIdentity.nick)) {
                        blockUser(chatState.connectionManager.getUser(target.displayName));
                    }
                }
            } else if (itemId == R.id.menu_conversation_channel_banlist) {
                if (isConnected(true)) {
                    final ChatTarget target = chatState.targetRegistry.getCurrent();
                    if (target instanceof QueryTarget) {
                        sendCommand(String.format("MODE %1$s b", target.displayName));
                    }
                }
            } else if (itemId == R.id.menu_conversation_channel_topic) {
                final ChatTarget channelSender = chatState.targetRegistry.getCurrent();
                if (channelSender instanceof QueryTarget) {
                    final Channel channel = chatState.getTarget(channelSender.displayName);
                    if (channel != null) {
                        showTopicDialog(channel);
                    }
                }
            } else if (itemId == R.id.close) {
                final ChatTarget selectedTarget = pagerAdapter.getConversation(pager.getCurrentItem());
                if (selectedTarget instanceof QueryTarget) {
                    if (isConnected(false)) {
                        final IrcClient client = serviceBinder.service.getClient();
                        client.queueLine("PART " + selectedTarget.key);
                    } else {
                        // Remove conversation from target state
                        chatState.targetRegistry.remove(selectedTarget.key);
                        removeConversation(selectedTarget.key);
                    }
                } else if (selectedTarget instanceof ChannelTarget) {
                    chatState.targetRegistry.remove(selectedTarget.key);
                    removeConversation(selectedTarget.key);
                } else {
                    showSnackbar(R.string.close_server_window);
                }
            } else if (itemId == R.id.menu_conversation_channel_users) {
                if (drawerListener.hasEndDrawer && isConnected(true)) {
                    final DrawerLayout drawerLayout = drawerListener.drawerLayout;
                    if (drawerLayout != null) {
                        // Show the end drawer
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                }
            } else if (itemId == R.id.about) {
                new AboutDialog().show(getSupportFragmentManager(), "About");
            } else if (itemId == R.id.settings) {
                startActivity(new Intent(this, SettingsActivity.class));
            } else if (itemId == R.id.menu_conversation_query_profile) {
                final ChatTarget profileTarget = chatState.targetRegistry.getCurrent();
                if (profileTarget instanceof ChannelTarget) {
                    openProfile(chatState.connectionManager.getUser(profileTarget.displayName));
                }
            }
        } catch (final Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pendingExit) {
            pendingExit = false;
            finishWithResult();
            return;
        }

        // Set the new IRC activity state and unbind from background service
        chatState.closed = false;
        final ServiceBinder binder = serviceBinder;
        if (binder != null) {
            final IRCService service = binder.service;
            if (service != null) {
                service.onAppPaused();
            }
        }
        unbindService(this);

        // Cleanup of the input method
        final Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
        ImageLoader.invokeMethod(service, "windowDismissed", new TypedValue(
                getWindow().getDecorView().getWindowToken(), IBinder.class));
        ImageLoader.invokeMethod(service, "startGettingWindowFocus",
                new TypedValue(null, View.class));
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerListener.drawerLayout != null) {
            final ActionBarDrawerToggle drawerToggle = drawerListener.drawerToggle;
            if (drawerToggle != null) {
                drawerToggle.syncState();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Request an in-app review.
        final AppUpdateManager manager = AppUpdateManagerFactory.create(wonderchatApp.getContext());
        final Task<AppUpdateInfo> request = manager.getAppUpdateInfo();
        final ConversationResolutionListener listener = new ConversationResolutionListener(this, manager);
        request.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);

        if (pendingExit) {
            pendingExit = false;
            finishWithResult();
            return;
        }

        // Ensure that the service is started
        final Intent service = new Intent(this, IRCService.class);
        service.setAction("com.pellaza.service.foreground");
        startService(service);
        bindService(service, this, 0);

        if (inputField != null && sendButton != null) {
            final boolean isConnected = chatState.isConnected();
            inputField.setEnabled(isConnected);
            sendButton.setEnabled(isConnected &&
                    !inputField.getText().toString().trim().isEmpty());
        }

        // Move the queued messages of every conversation into its page.
        final HashSet<String> targets = (HashSet<String>) chatState.targetRegistry.getNames();
        for (final String chatTarget : targets) {
            final ChatTarget target = chatState.targetRegistry.getByName(chatTarget);

            final ConversationPagerAdapter.ConversationPage page =
                    pagerAdapter.getPage(pagerAdapter.indexOfConversation(chatTarget));
            final MessageListAdapter adapter = page != null ? page.adapter : null;
            if (adapter != null) {
                final LinkedList<Message> source = target.messages;
                final LinkedList<Message> backlog = adapter.messages;

                // Update backlog from the last entry to the first.
                for (int i = source.size() - 1; i > -1; i--) {
                    backlog.add(source.get(i));
                    if (backlog.size() > adapter.conversationIndex) {
                        // Drop the oldest line
                        final Message message = adapter.messages.remove(0);
                        adapter.spannedCache.remove(message);
                    }
                }

                adapter.notifyDataSetChanged();
                target.messages.clear();
            } else if (pagerAdapter.indexOfConversation(chatTarget) == -1) {
                openNewConversation(chatTarget);
            }

            if (navigationHelper != null) {
                if (target instanceof ChannelTarget) {
                    navigationHelper.addQueryMenuItem(target.getDisplayName(), target.targetId);
                } else if (target instanceof QueryTarget) {
                    navigationHelper.addChannelMenuItem(target.getDisplayName(), target.targetId);
                }
            }

            if (target.state == 2 && target.unreadCount > 0) {
                target.unreadCount = 0;
            }
        }

        // Remove pages without a conversation.
        int pageCount = pagerAdapter.getCount();
        if (pageCount > targets.size()) {
            for (int i = 0; i < pageCount; i++) {
                if (!targets.contains(pagerAdapter.getConversation(i).key)) {
                    pagerAdapter.pages.remove(i);
                    pagerAdapter.notifyDataSetChanged();
                    pageCount--;
                    i--;
                }
            }
        }

        // Select the page of the current conversation.
        final int index = pagerAdapter.indexOfConversation(chatState.targetRegistry.getCurrentName());
        pager.setCurrentItem(index);
        if (drawerListener != null) {
            drawerListener.onPageSelected(index);
        }

        chatState.closed = true;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        serviceBinder = (ServiceBinder) service;

        if (chatState.state == 3 && getIntent().hasExtra("connect")) {
            // Start and connect in the background
            chatState.setState(1);
            serviceBinder.service.connect();
        } else {
            // Configure the UI buttons with their initial values.
            onBusEventServer(new ClearEvent());
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        serviceBinder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // Create an instance of the nick adapter.
        if (nickAdapter == null) {
            nickAdapter = new NickAdapter(this);
        }

        // Configure the tokenizer used by the AutoCompleteTextView
        if (tokenizer == null) {
            tokenizer = new NickTokenizer();
        }

        // Configure the text watcher for the input field
        if (inputWatcher == null) {
            inputWatcher = new InputTextWatcher(this);
        }

        // Configure the UI elements for input and sending messages.
        if (inputField == null) {
            inputField = findViewById(R.id.conversation_input_control);
            inputField.setAdapter(nickAdapter);
            inputField.setTokenizer(tokenizer);
            inputField.setSupportImageFromIME(true);
            inputField.setEnabled(chatState.isConnected());
        }

        if (sendButton == null) {
            sendButton = findViewById(R.id.sendButton);
        }
        sendButton.setEnabled(!inputField.getText().toString().trim().isEmpty());
        sendButton.setOnClickListener(new SendButtonClickListener(this));

        // Set the value change and input listener
        inputField.addTextChangedListener(inputWatcher);
        inputField.setOnEditorActionListener(new SendEditorActionListener(this));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        // Torn down at stop, as onStart builds them again; a pause alone keeps the input wired.
        if (inputField != null) {
            inputField.removeTextChangedListener(inputWatcher);
            inputField.setOnEditorActionListener(null);

            // Reset the adapter and it's listeners.
            inputField.setAdapter(null);

            // Remove the tokenizer to stop the filter process
            inputField.setTokenizer(null);

            // Clean up the references for the next view instance.
            inputWatcher = null;
            inputField = null;
            sendButton = null;
            tokenizer = null;
        }

        // Clean up the references for the next view instance.
        final NickAdapter adapter = nickAdapter;
        if (adapter != null) {
            final Channel channel = adapter.channel;
            if (channel != null) {
                channel.removeListener(adapter);
                adapter.channel = null;
            }
            adapter.prefixIcons.clear();
            adapter.allItems.clear();
            adapter.visibleItems.clear();
            adapter.activityRef.clear();
            adapter.itemClickListener = null;
            adapter.filter.adapterRef.clear();
            adapter.filter = null;
            nickAdapter = null;
        }
        super.onStop();
    }

    /**
     * Opens the action dialog for the clicked message of the current conversation.
     *
     * @param view the clicked message view.
     */
    public void onConversationMessageClicked(final View view) {
        final ConversationPagerAdapter.ConversationPage page = pagerAdapter.getPage(
                pager.getCurrentItem());

        if (page != null) {
            final RecyclerView recyclerView = page.recyclerView;
            if (recyclerView != null) {
                final RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                if (viewHolder != null && viewHolder instanceof MessageListAdapter.MessageViewHolder) {
                    final MessageListAdapter.MessageViewHolder holder = (MessageListAdapter.MessageViewHolder) viewHolder;

                    final Object messageTag = holder.itemView.getTag(R.id.tag_message_item_msg);
                    final Message message = messageTag != null && messageTag instanceof Message ?
                            (Message) messageTag : null;

                    if (message == null) {
                        return;
                    }

                    holder.messageText.getText();

                    // Configure the behavior for the selection menu.
                    final ChatTarget target = chatState.targetRegistry.getCurrent();
                    final Channel channel;
                    if (target instanceof QueryTarget) {
                        channel = chatState.getTarget(target.displayName);
                    } else {
                        channel = null;
                    }

                    final PopupMenu menu = new PopupMenu(ConversationActivity.this, null);
                    final MenuBuilder menuBuilder = (MenuBuilder) menu.getMenu();

                    if (!message.hasSender()) {
                        menu.getMenuInflater().inflate(R.menu.message_selected_no_sender,
                                menuBuilder);
                    } else {
                        final User sender = chatState.connectionManager.getUser(message.senderName);
                        if (sender == null) {
                            menu.getMenuInflater().inflate(R.menu.message_selected_no_sender,
                                    menuBuilder);
                        } else {
                            // Determine if the current user is the sender of the message.
                            final User ownIdentity = chatState.connectionManager.ownIdentity;
                            final boolean ownMessage = ownIdentity == sender;

                            // Determine if the current user is an operator in the selected channel.
                            final boolean op = channel != null && ownIdentity.isOperatorIn(channel);
                            menu.getMenuInflater().inflate(op ? R.menu.message_selected_sender_op :
                                    R.menu.message_selected_sender, menuBuilder);

                            if (ownMessage) {
                                // Hide the user actions for own messages.
                                menuBuilder.findItem(R.id.message_selected_block).setVisible(false);
                                menuBuilder.findItem(R.id.message_selected_unblock).setVisible(false);
                                menuBuilder.findItem(R.id.message_selected_query).setVisible(false);
                                menuBuilder.findItem(R.id.message_selected_notice).setVisible(false);
                            } else {
                                final boolean blocked = wonderchatApp.getSettings().isBlocked(sender);

                                // Hide the block item if the nick is currently being blocked
                                menuBuilder.findItem(R.id.message_selected_block).setVisible(!blocked);

                                // Show the unblock item if the nick is currently being blocked.
                                menuBuilder.findItem(R.id.message_selected_unblock).setVisible(blocked);
                                menuBuilder.findItem(R.id.message_selected_query).setVisible(!(target instanceof ChannelTarget) &&
                                        !target.key.equals(sender.lowerNick));
                            }

                            menuBuilder.findItem(R.id.message_selected_view_profile).setVisible(sender.hasAccount());
                            if (op) {
                                final String modes = sender.getModeFor(channel);
                                final boolean voice = modes != null && modes.indexOf('+') != -1;
                                final boolean operator = modes != null && modes.indexOf('@') != -1;

                                // Show/hide the mode actions
                                menuBuilder.findItem(R.id.message_selected_voice).setVisible(!voice);
                                menuBuilder.findItem(R.id.message_selected_devoice).setVisible(voice);
                                menuBuilder.findItem(R.id.message_selected_op).setVisible(!operator);
                                menuBuilder.findItem(R.id.message_selected_deop).setVisible(operator);

                                // Show/hide the moderator actions
                                menuBuilder.findItem(R.id.message_selected_warn).setVisible(!ownMessage);
                                menuBuilder.findItem(R.id.message_selected_kick).setVisible(!ownMessage);
                                menuBuilder.findItem(R.id.message_selected_ban).setVisible(!ownMessage);
                                menuBuilder.findItem(R.id.message_selected_kickban).setVisible(!ownMessage);
                            }
                        }
                    }

                    // Configure available options based on if current selection has links or not.
                    final boolean hasLinks = message.hasLinks();
                    final ArrayList<String> links = message.urls;
                    final boolean isSingleLink = hasLinks && links != null &&
                            links.size() == 1;

                    // Show the links item if the message has more than one link
                    menuBuilder.findItem(R.id.message_selected_links).setVisible(hasLinks && !isSingleLink);

                    // Show the link specific options if the message has only one link.
                    menuBuilder.findItem(R.id.message_selected_link_copy).setVisible(isSingleLink);
                    menuBuilder.findItem(R.id.message_selected_link_open).setVisible(isSingleLink);

                    if (menuBuilder.hasVisibleItems()) {
                        SelectedItemActionsDialog.newInstance(menuBuilder,
                                channel != null ? channel.name : null,
                                message.senderName, message).
                                show(getSupportFragmentManager(), "SelectedMessageDialog");
                    }
                }
            }
        }
    }

    @Override
    public void onKickBanRequested(final String nick, final String host, final String reason, final KickBanDialog.KickBanType type) {
        final int ordinal = type.ordinal();
        final int mode;
        final int cMode;
        if (ordinal != 2 && ordinal != 3) {
            mode = 0;
            cMode = 0;
        } else {
            mode = '+';
            cMode = 'b';
        }

        final IrcClient client = serviceBinder.service.getClient();
        final IrcSession state = chatState;
        final Channel instance = state.getTarget(state.targetRegistry.getCurrentName());

        final String message;
        if (reason != null) {
            message = reason.replace("$chan", instance.name).
                    replace("$nick", nick).
                    replace("$me", client.nick);
        } else {
            message = null;
        }

        final int typeOrdinal = type.ordinal();
        String warningCommand = null;
        String kickCommand = null;

        if (typeOrdinal != 0) {
            if (typeOrdinal == 1 || typeOrdinal == 3) {
                final StringBuilder builder = new StringBuilder(100);
                builder.append("KICK ");
                builder.append(instance.name);
                builder.append(' ');
                builder.append(nick);

                if (message != null && message.length() > 0) {
                    builder.append(" :");
                    builder.append(message);
                }

                kickCommand = builder.toString();
            }
        } else {
            warningCommand = new StringBuilder(100).append("PRIVMSG ").append(instance.name)
                    .append(" :").append(message).toString();
        }

        String commandText = null;
        if (cMode != 0 && mode != 0) {
            final StringBuilder builder = new StringBuilder(100);
            builder.append("MODE ");
            builder.append(instance.name);
            builder.append(' ');
            builder.append((char) mode);
            builder.append((char) cMode);
            builder.append(' ');
            if (cMode == 'b') {
                builder.append(host);
            } else {
                builder.append(nick);
            }

            commandText = builder.toString();
        }

        if (commandText != null || kickCommand != null || warningCommand != null) {
            new MessageSendThread(this, "UserListActivity.doAction", warningCommand, client, kickCommand, commandText).
                    start();
        }

        if (warningCommand != null && message != null && message.length() > 0) {
            // Print warning message
            final ChatTarget tabTarget = chatState.targetRegistry.getByName(instance.lowerName);
            if (tabTarget != null) {
                tabTarget.addLine(new Message(message, client.nick, 0, null));
                flushPendingMessages(instance.lowerName);
            }
        }
    }

    @Override
    public void applyModeChange(final String modes) {
        if (modes != null && modes.length() > 0) {
            final IrcClient client = serviceBinder.service.getClient();
            client.queueLine(new StringBuilder("MODE ").append(client.nick).
                    append(' ').append(modes).toString());
        }
    }

    @Override
    public void applyUnignore(final Set<String> masks) {
        if (isConnected(false)) {
            new SilenceThread(this, "SilenceRemoveThread", masks).start();
        }
    }

    @Override
    public void identify(final String username, final String password) {
        identifyNickServ(username, password);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1005) {
            if (resultCode != RESULT_OK) {
                final ServiceBinder binder = serviceBinder;
                if (binder != null) {
                    final IRCService service = binder.service;
                    if (service != null) {
                        service.disconnect();
                    }
                }

                if (interstitialAd.isLoaded()) {
                    pendingExit = true;
                    interstitialAd.show();
                } else {
                    finishWithResult();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerListener != null) {
            boolean close = false;
            final DrawerLayout drawerLayout = drawerListener.drawerLayout;
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    // Close the drawer
                    drawerListener.drawerLayout.closeDrawer(GravityCompat.START);
                    close = true;
                } else if (drawerListener.hasEndDrawer &&
                        drawerListener.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    // Close the drawer
                    drawerListener.drawerLayout.closeDrawer(GravityCompat.END);
                    close = true;
                }
            }

            if (close) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onDialogButtonClick(final AlertDialogFragment.AlertBuilder builder, final int button) {
        final int dialogId = builder.dialogId;
        if (dialogId != 1) {
            if (dialogId == 6) {
                // Handle callback for the nick group dialog
                if (button == -1) {
                    if (isConnected(false) && serviceBinder.service.getClient().getSelfUser().hasAccount()) {
                        serviceBinder.service.getClient().queueLine("PRIVMSG NickServ :GROUP");
                    }
                } else if (button == -2 && isConnected(false)) {
                    openAccountCreate(serviceBinder.service.getClient().nick);
                }
            }
        } else if (button == -1) {
            // Accept messages of the caller-id blocked user
            final String tag = builder.dialogTag;
            if (tag != null && !tag.isEmpty()) {
                new Thread() {
                    @Override
                    public void run() {
                        serviceBinder.service.getClient().queueLine("ACCEPT +" + tag);
                    }
                }.start();
            }
        }
    }

    @Override
    public void onListItemClick(final AlertDialogFragment.AlertBuilder builder, final int position) {
    }

    @Override
    public void onNickChanged(final String newNick, final String nickserv) {
        if (!newNick.isEmpty() && isConnected(false)) {
            if (nickserv != null && !nickserv.isEmpty()) {
                // Identify with NickServ after changing the nick.
                identifyNickServ(newNick, nickserv);
            }

            serviceBinder.service.getClient().queueLine("NICK " + newNick);
        }
    }

    @Override
    public void onChannelSelected(String text) {
        if (text.length() > 1) {
            joinChannel(text);
        }
    }

    @Override
    public void onChannelEntered(final String name) {
        if (!isConnected(true)) {
            return;
        }

        if (name.isEmpty()) {
            return;
        }

        joinChannel(!name.startsWith("#") ? "#" + name : name);
    }

    @Override
    public ListAdapter getListAdapter(final int position) {
        return null;
    }

    @Override
    public void onActionSelected(final String poster, final String channelName, final int action, final Message selected) {
        WebLinksDialog linksDialog = null;

        final User sender;
        if (poster != null) {
            sender = chatState.connectionManager.users.get(poster.toLowerCase());
        } else {
            sender = null;
        }

        final Channel channel;
        if (channelName != null) {
            channel = chatState.getTarget(channelName);
        } else {
            channel = null;
        }

        if (action == R.id.message_selected_op) {
            sendModeChange(channel, sender, "+o");
        } else if (action == R.id.message_selected_deop) {
            sendModeChange(channel, sender, "-o");
        } else if (action == R.id.message_selected_voice) {
            sendModeChange(channel, sender, "+v");
        } else if (action == R.id.message_selected_devoice) {
            sendModeChange(channel, sender, "-v");
        } else if (action == R.id.message_selected_warn) {
            showKickBanDialog(channel, sender, KickBanDialog.KickBanType.WARNING);
        } else if (action == R.id.message_selected_kick) {
            showKickBanDialog(channel, sender, KickBanDialog.KickBanType.KICK);
        } else if (action == R.id.message_selected_ban) {
            showKickBanDialog(channel, sender, KickBanDialog.KickBanType.BAN);
        } else if (action == R.id.message_selected_kickban) {
            showKickBanDialog(channel, sender, KickBanDialog.KickBanType.KICK_BAN);
        } else if (action == R.id.message_selected_copy_text) {
            if (selected != null) {
                final String text = selected.text;
                if (text != null && !text.isEmpty()) {
                    if (selected.formattedText == null) {
                        final String source = selected.text;
                        if (source != null && !source.isEmpty()) {
                            selected.formattedText = FormattingPatterns.format(selected.text);
                        }
                    }
                    copyToClipboard(selected.formattedText);
                }
            }
        } else if (action == R.id.message_selected_link_copy) {
            if (selected != null && selected.hasLinks()) {
                final ArrayList<String> links = selected.urls;
                if (links != null) {
                    copyToClipboard(links.get(0));
                }
            }
        } else if (action == R.id.message_selected_link_open) {
            if (selected != null && selected.hasLinks()) {
                final ArrayList<String> links = selected.urls;
                if (links != null) {
                    openUrl(links.get(0));
                }
            }
        } else if (action == R.id.message_selected_links) {
            if (selected != null && selected.hasLinks()) {
                if (selected.hasLinks()) {
                    final ArrayList<String> links = selected.urls;
                    if (links != null && !links.isEmpty()) {
                        final Bundle args = new Bundle();
                        args.putParcelable("message", selected);
                        linksDialog = new WebLinksDialog();
                        linksDialog.setArguments(args);
                    }
                }

                if (linksDialog != null) {
                    linksDialog.show(getSupportFragmentManager(), "WebLinksDialog");
                }
            }
        } else if (action == R.id.message_selected_block) {
            blockUser(sender);
        } else if (action == R.id.message_selected_unblock) {
            unblockUser(sender);
        } else if (action == R.id.message_selected_view_profile) {
            openProfile(sender);
        } else if (action == R.id.message_selected_message_details) {
            if (selected != null) {
                final Bundle args = new Bundle();
                args.putParcelable("message", selected);
                final MessageInfoDialog dialog = new MessageInfoDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "MessageInfoDialog");
            }
        } else if (action == R.id.message_selected_notice) {
            if (isConnected(true) && sender != null) {
                final String nick = sender.nick;
                final NoticeComposerDialog dialog = new NoticeComposerDialog();
                final Bundle args = new Bundle();
                args.putString("NoticeComposerDialog.nick", nick);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "NoticeComposerDialog");
            }
        } else if (action == R.id.message_selected_query) {
            if (poster == null) {
                return;
            }
            if (isConnected(true)) {
                // Open a new query tab if it does not exist and switch to it
                ChatTarget target = chatState.targetRegistry.byName.get(poster.toLowerCase());
                final ChatTargetRegistry targetRegistry = chatState.targetRegistry;
                if (target != null) {
                    // If the selected user is not the current page, change page immediately.
                    if (target != targetRegistry.getCurrent()) {
                        pager.setCurrentItem(pagerAdapter.indexOfConversation(target.displayName));
                    }
                } else {
                    target = new ChannelTarget(poster);
                    target.setHistoryLimit(getSession().getHistorySize());
                    target.setState(2);
                    targetRegistry.add(target);

                    pagerAdapter.pages.add(pagerAdapter.new ConversationPage(target));
                    pagerAdapter.notifyDataSetChanged();

                    pager.setCurrentItem(pagerAdapter.getCount() - 1);
                }

                if (navigationHelper != null) {
                    navigationHelper.addQueryMenuItem(target.getDisplayName(), target.targetId);
                }
            }
        } else if (action == R.id.message_selected_mention) {
            if (poster != null && !poster.isEmpty()) {
                if (inputField != null && inputField.isEnabled()) {
                    final Editable curInput = inputField.getText();
                    final int inputLen = curInput.length();

                    final SpannableString style = new SpannableString("" + poster);
                    final UserRegistry registry = chatState.connectionManager;

                    final int len = style.length();
                    final boolean op = style.charAt(0) == '@';

                    final User user = registry.getUser(op ? style.subSequence(1, len).toString() : style.toString());
                    if (user != null) {
                        style.setSpan(new StyleSpan(Typeface.BOLD),
                                0,
                                len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (op) {
                            style.setSpan(new ForegroundColorSpan(wonderchatApp.getPalette(false).actionColor),
                                    0, 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        final int nickColor = user.getMsgNickColor();
                        if (nickColor != -1) {
                            style.setSpan(new ForegroundColorSpan(nickColor),
                                    op ? 1 : 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Check if the autocomplete text view already contains text
                    if (inputLen == 0) {
                        final CharSequence insert = TextUtils.concat(style, ": ");
                        inputField.setText(insert);
                        inputField.setSelection(insert.length());
                    } else {
                        final int start = Math.max(inputField.getSelectionStart(), 0);
                        final int end = Math.max(inputField.getSelectionEnd(), 0);

                        // If the cursor is at the end, check if the previous char is a white space and
                        // add based on that
                        if (start == end && start == inputLen) {
                            final CharSequence append;
                            if (!Character.isWhitespace(curInput.charAt(inputLen - 1))) {
                                append = TextUtils.concat(" ", style, " ");
                            } else {
                                append = TextUtils.concat(style, " ");
                            }

                            inputField.append(append);
                            inputField.setSelection(append.length() + inputLen);
                        } else {
                            inputField.getText().replace(Math.min(start, end),
                                    Math.max(start, end),
                                    style,
                                    0, style.length());
                        }
                    }

                    // Move the focus to the input control.
                    inputField.clearComposingText();
                    inputField.requestFocus();
                }
            }
        }
    }

    @Override
    public void sendSongRequest(final String text) {
        sendCommand(text);
    }

    @Override
    public void sendNotice(final String to, final String text, final boolean styledText) {
        if (!isConnected(true)) {
            return;
        }

        final StringBuilder noticeText = new StringBuilder(text.length());

        if (styledText) {
            final LastUsedPrefs lastUsed = wonderchatApp.prefs;
            final boolean bold = lastUsed.bold;
            final boolean underline = lastUsed.underline;
            final int foreground = lastUsed.textColor;

            // Check if formatting is used.
            if (bold || underline || foreground > -1) {
                // Append bold character
                if (bold) {
                    noticeText.append('\u0002');
                }

                // Append underline character
                if (underline) {
                    noticeText.append('\u001f');
                }

                // Append color codes
                if (foreground > -1) {
                    noticeText.append('\u0003');

                    if (foreground < 10) {
                        noticeText.append(0);
                    }

                    noticeText.append(foreground);
                    final int background = lastUsed.backColor;
                    if (background > -1) {
                        noticeText.append(',');

                        if (background < 10) {
                            noticeText.append(0);
                        }

                        noticeText.append(background);
                    }
                }
            }
        }

        final String value = noticeText.append(text).toString();

        sendCommand("NOTICE " + to + " :" + value);

        final ChatTarget target = chatState.targetRegistry.byName.get(to.toLowerCase());
        final ChatTarget tab = chatState.targetRegistry.getCurrent();

        // Create a notice message.
        final Message.OwnNoticeMessage notice = new Message.OwnNoticeMessage(
                chatState.connectionManager.ownIdentity.nick, to, value, null);

        if (target != null && target != tab) {
            target.addLine(notice);
            flushPendingMessages(target.displayName);
        }

        tab.addLine(notice);
        flushPendingMessages(tab.displayName);
    }

    @Override
    public void onBanListConfirmed(final String channel, final ArrayList<String> maskList) {
        if (!maskList.isEmpty() && isConnected(false)) {
            new Thread("Remove Ban List") {
                @Override
                public void run() {
                    final String modeBase = "MODE " + channel + " -";
                    final StringBuilder modes = new StringBuilder();
                    final StringBuilder modeMasks = new StringBuilder();
                    final ArrayList<String> lines = new ArrayList<>();

                    for (final String mask : maskList) {
                        // Break lines if they get too long.
                        final int len = modeBase.length() + 2 + modes.length() + modeMasks.length() + mask.length();
                        if (len > 510) {
                            lines.add(modeBase + modes + modeMasks);
                            modes.delete(0, modes.length());
                            modeMasks.delete(0, modeMasks.length());
                        }

                        modes.append('b');
                        modeMasks.append(' ').append(mask);
                    }

                    if (modes.length() > 0 && modeMasks.length() > 0) {
                        lines.add(modeBase + modes + modeMasks);
                    }

                    for (final String line : lines) {
                        serviceBinder.service.getClient().queueLine(line);
                    }
                }
            }.start();
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventCanNotList(final CannotListEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEventTopic(final TopicEvent event) {
    }

    /**
     * Adds the page of a known conversation to the pager.
     *
     * @param name the conversation name.
     */
    public void addTab(final String name) {
        final ConversationPagerAdapter adapter = this.pagerAdapter;
        final ChatTarget target = chatState.targetRegistry.byName.get(name.toLowerCase());
        adapter.pages.add(adapter.new ConversationPage(target));
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts text into the global clipboard.
     *
     * @param message the message content.
     */
    public void copyToClipboard(final String message) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, message));
    }

    /**
     * Moves the queued messages of a conversation into its page and scrolls the page.
     *
     * @param name the conversation name.
     */
    public final void flushPendingMessages(final String name) {
        final ChatTarget target = chatState.targetRegistry.byName.get(name.toLowerCase());
        if (target == null) {
            return;
        }

        final ConversationPagerAdapter.ConversationPage page =
                pagerAdapter.getPage(pagerAdapter.indexOfConversation(name));
        final MessageListAdapter messageAdapter = page != null ? page.adapter : null;

        // Take the pending messages from the end of the queue.
        while (target.messages.size() > 0) {
            final Message message = target.messages.get(target.messages.size() - 1);
            target.messages.remove(target.messages.size() - 1);

            if (messageAdapter != null && message != null) {
                messageAdapter.messages.add(message);

                if (messageAdapter.messages.size() > messageAdapter.conversationIndex) {
                    // Drop the oldest line
                    final Message oldMessage = messageAdapter.messages.remove(0);
                    messageAdapter.spannedCache.remove(oldMessage);
                }

                messageAdapter.notifyDataSetChanged();

                final ConversationPagerAdapter adapter = this.pagerAdapter;
                final int index = adapter.indexOfConversation(name);
                final ConversationPagerAdapter.ConversationPage current = adapter.pages.get(index);
                if (current != null) {
                    final RecyclerView recyclerView = current.recyclerView;
                    if (recyclerView != null) {
                        final ConversationPagerAdapter.ConversationPage scrollPage = adapter.getPage(index);
                        final MessageListAdapter scrollAdapter = scrollPage != null ? scrollPage.adapter : null;
                        if (scrollAdapter != null) {
                            recyclerView.post(new ScrollToEndRunnable(adapter, recyclerView, scrollAdapter));
                        }
                    }
                }
                target.setState(message.messageType != 1 ? 3 : 5);
            }
        }
    }

    /**
     * Adds the page of a new conversation and shows it or a notification about it.
     *
     * @param targetName the conversation name.
     */
    public final void openNewConversation(final String targetName) {
        addTab(targetName);
        final ChatTarget target = pagerAdapter.getConversation(pagerAdapter.getCount() - 1);
        if (target == null) {
            return;
        }

        if (navigationHelper != null) {
            if (target instanceof ChannelTarget) {
                navigationHelper.addQueryMenuItem(target.getDisplayName(), target.targetId);
            } else if (target instanceof QueryTarget) {
                navigationHelper.addChannelMenuItem(target.getDisplayName(), target.targetId);
            }
        }

        if (!(target instanceof ChannelTarget)) {
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
        } else if (!getSession().isNotificationsEnabled() || !getSession().isNotifyNewQuery()) {
            final Snackbar snackbar = Snackbar.make(contentView,
                    getString(R.string.snackbar_incomming_query_message, targetName),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.snackbar_incomming_query_action, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    pager.setCurrentItem(pagerAdapter.indexOfConversation(targetName));
                }
            });
            snackbar.show();
        }
    }

    /**
     * Removes the page of a conversation and its navigation menu item.
     *
     * @param name the conversation name.
     */
    public final void removeConversation(final String name) {
        final int index = pagerAdapter.indexOfConversation(name);
        if (index != -1) {
            final ChatTarget target = pagerAdapter.getConversation(index);

            pagerAdapter.pages.remove(index);
            pagerAdapter.notifyDataSetChanged();

            // Select the page now at the removed position, or the previous one.
            if (drawerListener != null) {
                if (pagerAdapter.getCount() == index) {
                    drawerListener.onPageSelected(index - 1);
                } else {
                    drawerListener.onPageSelected(index);
                }
            }

            if (navigationHelper != null && target != null) {
                if (target instanceof QueryTarget) {
                    final int id = target.targetId;
                    final NavigationView navigationView = navigationHelper.navigationView;
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.navigation_view_submenu_channels).getSubMenu().removeItem(id);
                    }
                } else if (target instanceof ChannelTarget) {
                    final int id = target.targetId;
                    final NavigationView navigationView = navigationHelper.navigationView;
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.navigation_view_submenu_queries).getSubMenu().removeItem(id);
                    }
                }
            }
        }
    }

    /**
     * Identifies the nick with the server's NickServ service.
     *
     * @param childName the nick to identify.
     * @param password the nick password.
     */
    public void identifyNickServ(final String childName, final String password) {
        if (isConnected(false)) {
            chatState.connectionManager.ownIdentity.pendingInfo = new TextPair(childName, password);
            serviceBinder.service.getClient().queueLine(String.format("PRIVMSG NickServ :IDENTIFY %1$s %2$s",
                    childName, password));
        }
    }

    /**
     * Returns the settings of the running service, or the settings of this activity.
     *
     * @return the current settings.
     */
    public AppSettings getSession() {
        final ServiceBinder binder = serviceBinder;
        final IRCService service;
        final AppSettings settings;
        if (binder != null && (service = binder.service) != null && (settings = service.settings) != null) {
            if (session == null || !session.equals(settings)) {
                session = settings;
            }
        } else if (session == null) {
            session = new AppSettings(this);
        }
        return session;
    }

    /**
     * Used to test if the connection to the server is established.
     *
     * @param notify if true, notifies the user with a snackbar if no connection is open.
     * @return {@code true} if a connection is established.
     */
    public final boolean isConnected(boolean notify) {
        final IrcSession state = chatState;
        final boolean connected = serviceBinder != null && state != null && state.pendingConnect;

        if (!connected && notify) {
            showSnackbar(R.string.warning_action_if_disconnected);
        }

        return connected;
    }

    /**
     * Switches to a known channel page and joins the channel if it is not joined.
     *
     * @param name the channel name.
     */
    public final void joinChannel(final String name) {
        final Channel channel = chatState.getTarget(name);
        final ChatTarget queryTarget = chatState.targetRegistry.byName.get(name.toLowerCase());

        if (queryTarget != null && queryTarget instanceof QueryTarget
                && queryTarget != chatState.targetRegistry.getCurrent()) {
            pager.setCurrentItem(pagerAdapter.indexOfConversation(queryTarget.displayName));
        }

        if (channel == null && isConnected(true)) {
            new Thread() {
                @Override
                public void run() {
                    serviceBinder.service.getClient().joinChannel(name);
                }
            }.start();
        }
    }

    /**
     * Displays the topic of a channel.
     *
     * @param channel the channel.
     */
    public final void showTopicDialog(final Channel channel) {
        final String topic = channel.topic;
        final CharSequence compiledTopic = topic != null && !topic.isEmpty() ?
                new Message(channel.topic, null).getStyledText(this) :
                getString(R.string.dlg_channel_topic_empty_topic, channel.getKey());

        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(8, null);
        dialog.title = getString(R.string.dlg_channel_topic_title, channel.getKey());
        dialog.message = compiledTopic;
        dialog.positiveButtonId = android.R.string.ok;
        dialog.show(getSupportFragmentManager(), "ChannelTopicDialog");
    }

    /**
     * Launches the profile activity of a user with an account.
     *
     * @param user the user to display.
     */
    public final void openProfile(final User user) {
        if (user == null) {
            return;
        }

        final String account = user.account;
        final String accountId = user.hasRealName() ? user.realName : null;

        if (account != null && !account.isEmpty()) {
            final Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("profile.account", account);
            intent.putExtra("profile.accountid", accountId);
            intent.putExtra("profile.nick", user.nick);

            // Add account source data if the user is the current identity
            final User.UserWithInfo self = chatState.connectionManager.ownIdentity;
            final String selfAccount = self.account;

            if (selfAccount != null && !selfAccount.isEmpty() && selfAccount.equalsIgnoreCase(user.account)) {
                intent.putExtra("profile.source", selfAccount);

                final TextPair info = self.info;
                if (info != null) {
                    intent.putExtra("profile.password", info.second);
                }
            }
            startActivity(intent);
        }
    }

    /**
     * Opens the account creation for a nick.
     *
     * @param nick the nick to register.
     */
    public final void openAccountCreate(final String nick) {
        final Intent intent = new Intent(getApplicationContext(),
                AccountCreateActivity.class);
        intent.putExtra("account.name", nick);

        try {
            startActivity(intent);
        } catch (final Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Blocks a user by nick, host and account with the help of the server's silence list.
     *
     * @param user the sender to block.
     */
    public void blockUser(final User user) {
        if (!isConnected(true)) {
            return;
        }
        if (user == null) {
            return;
        }

        final String account = user.hasAccount() ? user.account : null;
        final String host = user.host;
        final String nick = user.nick;

        final BlockList ignores = wonderchatApp.getSettings();
        final String nickMask = nick.toLowerCase() + "!*@*";
        if (!ignores.activeMasks.containsKey(nickMask)) {
            ignores.activeMasks.put(nickMask, ignores.new NickBlock(nick, account, Calendar.getInstance().getTime()));
        }
        sendCommand(String.format("SILENCE +%1$s!*@* d", nick));

        if (host != null && !host.isEmpty()) {
            final String hostNick = user.nick;
            final String userHost = user.host;
            final BlockList hostIgnores = wonderchatApp.getSettings();
            final String hostMask = "*!*@" + userHost.toLowerCase();
            if (!hostIgnores.activeMasks.containsKey(hostMask)) {
                hostIgnores.activeMasks.put(hostMask,
                        hostIgnores.new HostBlock(userHost, hostNick, account, Calendar.getInstance().getTime()));
            }
            sendCommand(String.format("SILENCE +*!*@%1$s d", userHost));
        }

        // Notify listeners of the account block if the user has an account
        if (account != null) {
            final String accountNick = user.nick;
            final BlockList accountIgnores = wonderchatApp.getSettings();
            synchronized (accountIgnores.accountBlocks) {
                if (!accountIgnores.accountBlocks.containsKey(account.toLowerCase())) {
                    final BlockList.AccountBlock block = accountIgnores.new AccountBlock(account, accountNick,
                            Calendar.getInstance().getTime());
                    EventBus.getDefault().post(new ChatTargetChangedEvent(block));
                }
            }
        }
    }

    /**
     * Removes the nick, host and account of a user from the block list.
     *
     * @param user the user to unblock.
     */
    public void unblockUser(final User user) {
        if (!isConnected(true)) {
            return;
        }
        if (user == null) {
            return;
        }

        final BlockList ignores = wonderchatApp.getSettings();
        final String account = user.hasAccount() ? user.account : null;
        final String host = user.host;

        if (account != null) {
            ignores.removeAccount(user.account);
        }

        // Collect the silence masks of the user
        final HashSet<String> removeMasks = new HashSet<>();
        final String lowerNick = user.lowerNick;
        final boolean hasNickMask;
        synchronized (ignores.activeMasks) {
            hasNickMask = ignores.activeMasks.containsKey(lowerNick.toLowerCase() + "!*@*");
        }
        if (hasNickMask) {
            removeMasks.add(user.lowerNick + "!*@*");
        }

        if (host != null) {
            final boolean hasHostMask;
            synchronized (ignores.activeMasks) {
                hasHostMask = ignores.activeMasks.containsKey("*!*@" + host.toLowerCase());
            }
            if (hasHostMask) {
                removeMasks.add("*!*@" + host.toLowerCase());
            }
        }

        // Remove the masks from the server.
        if (!removeMasks.isEmpty() && isConnected(false)) {
            new SilenceThread(this, "SilenceRemoveThread", removeMasks).start();
        }
    }

    /**
     * Opens an URL with a view intent.
     *
     * @param urlValue the url to open.
     */
    public void openUrl(final String urlValue) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue)));
        } catch (final Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
    }

    /**
     * Loads a new interstitial ad.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Sends a raw IRC command in a background thread.
     *
     * @param command the IRC command line.
     */
    public void sendCommand(final String command) {
        if (isConnected(true)) {
            final IRCService service = serviceBinder.service;
            if (service.getClient() != null) {
                new MessageSenderThread(service, "Send command thread", command).start();
            }
        }
    }

    /**
     * Sends the command with the selected mode and user name.
     *
     * @param channel the selected channel.
     * @param sender the target user.
     * @param modes the selected modes.
     */
    public final void sendModeChange(final Channel channel, final User sender, final String modes) {
        if (isConnected(true) && channel != null && sender != null) {
            sendCommand("MODE " + channel.name + " " + modes + " " + sender.nick);
        }
    }

    /**
     * Show an application message to the user with a snackbar view.
     *
     * @param stringId the message id.
     */
    public final void showSnackbar(final int stringId) {
        final String message = getString(stringId);
        Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the warn, kick or ban dialog for a user of a channel.
     *
     * @param channel the channel.
     * @param user the target user.
     * @param type the type of action.
     */
    public final void showKickBanDialog(final Channel channel, final User user, final KickBanDialog.KickBanType type) {
        if (isConnected(true) && channel != null && user != null) {
            if (!user.getChannels().contains(channel)) {
                final String message = getString(R.string.snackbar_user_not_in_channel,
                        user.nick, channel.getKey());
                Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show();
            }

            final KickBanDialog dialog = new KickBanDialog();
            final Bundle bundle = new Bundle();
            bundle.putString("com.pellaza:KickBanDialogFragment.type", type.name());
            bundle.putString("com.pellaza:KickBanDialogFragment.channel", channel.name);
            bundle.putString("com.pellaza:KickBanDialogFragment.source", chatState.connectionManager.ownIdentity.nick);
            bundle.putString("com.pellaza:KickBanDialogFragment.target", user.nick);
            bundle.putString("com.pellaza:KickBanDialogFragment.host", user.host);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "KickBanDialogFragment");
        }
    }

    /**
     * Finishes the activity with a successful result.
     */
    public final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Navigation drawer header and conversation menu items.
     */
    public class NavigationHelper {
        public final ConversationActivity activity = ConversationActivity.this;
        /**
         * Reference to the navigation view drawer.
         */
        public NavigationView navigationView;

        /**
         * Displays nick in the navigation view.
         */
        public TextView nickView;

        /**
         * Displays account in the navigation view.
         */
        public TextView accountView;

        /**
         * Displays avatar image in the navigation view.
         */
        public CircleImageView avatarView;

        /**
         * Display profile cover image.
         */
        public ImageView coverView;

        /**
         * Displays letter in the navigation view.
         */
        public ImageView letterView;

        /**
         * Adds a new channel sub menu item to the drawer navigation menu.
         *
         * @param displayName the item caption.
         * @param id the item identifier.
         */
        public void addChannelMenuItem(final String displayName, final int id) {
            if (navigationView != null) {
                final SubMenu channels = navigationView.getMenu().findItem(R.id.navigation_view_submenu_channels).getSubMenu();

                // Check if the ID has already been added to the menu
                if (channels.findItem(id) == null) {
                    channels.add(R.id.navigation_view_group_conversations,
                            id, 0, displayName).setIcon(R.drawable.ic_chat_bubble_black_24dp);
                }
            }
        }

        /**
         * Adds a new query sub menu item to the drawer navigation menu.
         *
         * @param displayName the item caption.
         * @param id the item identifier.
         */
        public void addQueryMenuItem(final String displayName, final int id) {
            if (navigationView != null) {
                final SubMenu queries = navigationView.getMenu().findItem(R.id.navigation_view_submenu_queries).getSubMenu();

                // Check if the ID has already been added to the menu
                if (queries.findItem(id) == null) {
                    queries.add(R.id.navigation_view_group_conversations,
                            id, 0, displayName).setIcon(R.drawable.ic_person_black_24dp);
                }
            }
        }

        /**
         * Update the header view in the navigation view.
         *
         * @param message the account event with the nick, account and avatar.
         */
        public void updateHeader(final ChatMessage message) {
            if (accountView == null) {
                return;
            }

            final String sender = message.nick, account = message.account,
                    avatar = message.accountId;

            if (account != null && !account.isEmpty()) {
                if (avatarView != null) {
                    avatarView.setVisibility(View.VISIBLE);
                }

                if (avatar != null && !avatar.isEmpty()) {
                    if (avatarView != null) {
                        ImageLoader.loadAvatar(avatarView, avatar);
                    }
                    ImageLoader.loadCover(coverView, avatar);
                }

                if (letterView != null) {
                    letterView.setVisibility(View.GONE);
                }

                accountView.setText(account);

                if (account.equalsIgnoreCase(nickView.getText().toString())) {
                    accountView.setVisibility(View.GONE);
                } else {
                    accountView.setVisibility(View.VISIBLE);
                }
            } else {
                accountView.setVisibility(View.GONE);
                if (avatarView != null) {
                    avatarView.setVisibility(View.GONE);
                }

                if (letterView != null && sender != null && !sender.isEmpty()) {
                    final User identity = chatState.connectionManager.ownIdentity;
                    letterView.setVisibility(View.VISIBLE);
                    final TextDrawable.IShapeBuilder builder = TextDrawable.builder();
                    final String letter = String.valueOf(sender.charAt(0)).toUpperCase();
                    final int nickColor = identity.getNickColor();
                    letterView.setImageDrawable(((TextDrawable.Builder) builder).buildRound(letter, nickColor));
                }
            }
        }

        /**
         * Update the nick in the navigation view.
         *
         * @param nick the current nick
         */
        public void setNick(final String nick) {
            if (nickView == null) {
                return;
            }

            nickView.setText(nick);

            final User identity = chatState.connectionManager.ownIdentity;

            if (identity.hasAccount()) {
                final String account = identity.account;
                if (!account.isEmpty()) {
                    if (account.equalsIgnoreCase(nick)) {
                        accountView.setVisibility(View.GONE);
                    } else {
                        accountView.setVisibility(View.VISIBLE);
                        accountView.setText(account);
                    }
                }
            } else {
                if (accountView != null) {
                    accountView.setVisibility(View.GONE);
                }

                if (avatarView != null) {
                    avatarView.setVisibility(View.GONE);
                }

                if (letterView != null) {
                    if (!nick.isEmpty()) {
                        letterView.setVisibility(View.VISIBLE);
                        final TextDrawable.IShapeBuilder builder = TextDrawable.builder();
                        final String letter = String.valueOf(nick.charAt(0)).toUpperCase();
                        final int nickColor = identity.getNickColor();
                        letterView.setImageDrawable(((TextDrawable.Builder) builder).buildRound(letter, nickColor));
                    } else {
                        letterView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Holds the drawer state and updates the current conversation when a page is selected.
     */
    public class PagerDrawerListener implements ViewPager.OnPageChangeListener {
        public final ConversationActivity activity = ConversationActivity.this;
        /**
         * Reference to the start drawer layout.
         */
        public DrawerLayout drawerLayout;

        /**
         * Reference to the navigation panels toggle button.
         */
        public ActionBarDrawerToggle drawerToggle;

        /**
         * True if the layout has an end drawer.
         */
        public boolean hasEndDrawer = false;

        /**
         * True if a page was selected while the end drawer was open.
         */
        public boolean pendingEndDrawerOpen = false;

        @Override
        public void onPageSelected(final int position) {
            invalidateOptionsMenu();

            final ConversationPagerAdapter.ConversationPage page = pagerAdapter.getPage(position);
            final ChatTarget user;
            if (page != null) {
                user = page.conversation;
            } else {
                user = null;
            }

            if (user != null) {
                final boolean open = chatState.targetRegistry.getCurrent().equals(user);

                user.setState(2);
                final ChatTargetRegistry registry = chatState.targetRegistry;
                registry.currentTarget = registry.byName.get(user.key.toLowerCase());

                // Update the title on the action bar.
                final String title = user.getDisplayName();
                final ActionBar supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(title);
                }

                final DrawerLayout layout = drawerLayout;
                if (layout != null) {
                    if (!hasSidePanel && layout.isDrawerOpen(GravityCompat.END) && !open) {
                        pendingEndDrawerOpen = true;
                    } else {
                        final ContextSensitiveSidePanel sidePanel =
                                (ContextSensitiveSidePanel) getSupportFragmentManager().findFragmentById(R.id.left_nav_fragment);
                        if (sidePanel != null) {
                            sidePanel.loadChannel(user.key);
                        }
                    }
                }

                // Set the channel of the page as the source of the autocomplete adapter
                final NickAdapter adapter = nickAdapter;
                if (adapter != null) {
                    final String name = user.key;
                    if (!wonderchatApp.config.isConnected()) {
                        adapter.channel = null;
                        adapter.allItems.clear();
                        adapter.visibleItems.clear();
                        adapter.notifyDataSetChanged();
                    } else if ((adapter.channel = wonderchatApp.config.getTarget(name)) == null) {
                        adapter.allItems.clear();
                        adapter.visibleItems.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.allItems.clear();
                        adapter.visibleItems.clear();
                        adapter.allItems.addAll(adapter.channel.getUserInfos());
                        adapter.notifyDataSetChanged();
                        adapter.channel.addListener(adapter);
                    }
                }
            }
        }

        /**
         * Hide the drawers.
         */
        public void closeDrawers() {
            drawerLayout.closeDrawers();
        }

        @Override
        public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    }

    /**
     * Inserts the clicked nick of the autocompletion drop-down as styled mention.
     */
    public static class AutoCompleteClickListener
            implements AdapterView.OnItemSelectedListener,
            AdapterView.OnItemClickListener,
            View.OnClickListener {
        /**
         * Reference to the activity instance.
         */
        public final WeakReference<ConversationActivity> activityRef;

        /**
         * Creates a new instance of the click listener.
         *
         * @param activityRef reference to the main activity instance.
         */
        public AutoCompleteClickListener(final WeakReference<ConversationActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onClick(final View view) {
            User user = null;
            final NickAdapter.NickViewHolder holder;
            if (view != null && view.getTag() != null && view.getTag() instanceof NickAdapter.NickViewHolder) {
                holder = (NickAdapter.NickViewHolder) view.getTag();
            } else {
                holder = null;
            }

            if (holder != null) {
                final String nick = holder.user.nick;
                if (nick != null && !nick.isEmpty() && activityRef.get() != null) {
                    final ConversationActivity activity = activityRef.get();
                    final String mention = "@" + nick;

                    final MultiAutoCompleteTextView inputField = activity.inputField;
                    if (inputField != null && activity.tokenizer != null) {
                        // Clear any composing text from previous value
                        inputField.clearComposingText();

                        final int end = activity.inputField.getSelectionEnd();
                        final int start = activity.tokenizer.findTokenStart(activity.inputField.getText(), end);
                        final Editable editable = activity.inputField.getText();

                        QwertyKeyListener.markAsReplaced(editable, start, end,
                                TextUtils.substring(editable, start, end));

                        final CharSequence text;
                        if (start == 0) {
                            text = mention;
                        } else {
                            text = activity.tokenizer.terminateToken(mention);
                        }

                        final boolean op = text.charAt(0) == '@';

                        // Get a highlight color for the target user
                        final IrcSession state = activity.chatState;
                        if (state != null) {
                            user = state.connectionManager.getUser(op ? mention.substring(1) : mention);
                        }

                        final int nickColor = user == null ? -1 : user.getMsgNickColor();

                        final SpannableString style = new SpannableString(text);
                        style.setSpan(new StyleSpan(Typeface.BOLD),
                                0,
                                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        int sub;
                        if (op) {
                            style.setSpan(new ForegroundColorSpan(wonderchatApp.getPalette(false).actionColor),
                                    0, 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sub = 1;
                        } else {
                            sub = 0;
                        }

                        if (nickColor != -1) {
                            style.setSpan(new ForegroundColorSpan(nickColor),
                                    sub,
                                    text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // Replace the token with the styled text
                        if (start == 0) {
                            editable.replace(start, end, TextUtils.concat(style, ": "));
                        } else {
                            editable.replace(start, end, style);
                        }

                        // Dismiss the drop-down list
                        activity.inputField.dismissDropDown();
                    }
                }
            }
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        }

        @Override
        public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        }

        @Override
        public void onNothingSelected(final AdapterView<?> adapterView) {
        }
    }

    /**
     * Nick autocompletion adapter for the users of the current channel.
     */
    public static class NickAdapter extends BaseAdapter implements Filterable, Channel.Listener {
        /**
         * All users of the current channel.
         */
        public final ArrayList<UserInfo> allItems = new ArrayList<>();

        /**
         * Result list from the filter.
         */
        public final ArrayList<UserInfo> visibleItems = new ArrayList<>();

        /**
         * Current channel, null if the current conversation is no joined channel.
         */
        public Channel channel = null;

        /**
         * Activity reference.
         */
        public final WeakReference<ConversationActivity> activityRef;

        /**
         * Channel status prefixes mapped to their icon drawables ID.
         */
        public final HashMap<Character, Integer> prefixIcons;

        /**
         * Filter object for auto completion.
         */
        public NickFilter filter;

        /**
         * Click listener for the autocompletion list items.
         */
        public AutoCompleteClickListener itemClickListener;

        /**
         * Creates the adapter for the activity.
         *
         * @param context the activity.
         */
        public NickAdapter(final Context context) {
            activityRef = new WeakReference<>((ConversationActivity) context);

            prefixIcons = new HashMap<>(6);
            prefixIcons.put('!', R.drawable.ic_star_y_24dp);
            prefixIcons.put('~', R.drawable.ic_star_q_24dp);
            prefixIcons.put('&', R.drawable.ic_star_a_24dp);
            prefixIcons.put('@', R.drawable.ic_star_o_24dp);
            prefixIcons.put('%', R.drawable.ic_star_h_24dp);
            prefixIcons.put('+', R.drawable.ic_star_v_24dp);

            filter = new NickFilter(this);
            itemClickListener = new AutoCompleteClickListener(activityRef);
        }

        @Override
        public UserInfo getItem(final int position) {
            return position < visibleItems.size() ? visibleItems.get(position) : null;
        }

        @Override
        public synchronized void onAdd(final String nick) {
            // Reload the users of the channel
            allItems.clear();
            final Channel current = channel;
            if (current != null) {
                allItems.addAll(current.getUserInfos());
            }
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public long getItemId(final int index) {
            return index < visibleItems.size() ? index : 0L;
        }

        @Override
        public View getView(final int index, final View oldView, final ViewGroup parent) {
            final NickViewHolder holder;

            if (!(oldView instanceof LinearLayout)) {
                final View v = activityRef.get().getLayoutInflater().inflate(R.layout.users_list_item, parent, false);

                v.setClickable(true);
                v.setLongClickable(true);
                v.setOnClickListener(itemClickListener);

                holder = new NickViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (NickViewHolder) oldView.getTag();
            }

            final UserInfo info = getItem(index);
            final User user = activityRef.get().chatState.connectionManager.getUser(info.nick);

            if (user != null) {
                holder.user = info;
                final String nick = user.nick;
                final String account = user.account;
                final boolean hasRealName = user.hasRealName();
                final boolean hasAccount = user.hasAccount() && !account.equalsIgnoreCase(nick);

                if (!hasRealName && !hasAccount) {
                    holder.accountText.setVisibility(View.GONE);
                    holder.nickText.setText(nick);
                } else {
                    holder.accountText.setVisibility(View.VISIBLE);
                    if (hasAccount && hasRealName && !nick.equalsIgnoreCase(account)) {
                        final TextView accountText = holder.accountText;
                        accountText.setText(Html.fromHtml(accountText.getContext()
                                .getString(R.string.user_list_item_account_and_nick, nick, account)));
                    } else {
                        holder.accountText.setText(!hasAccount ? nick : user.account);
                    }
                    holder.nickText.setText(!hasRealName ? nick : user.realName);
                }

                // Configure the channel's status view.
                final Channel current = channel;
                String statusMode;
                int channelStatus;
                if (current != null && (statusMode = user.channelModes.get(current)) != null
                        && !statusMode.isEmpty() && prefixIcons.containsKey(statusMode.charAt(0))) {
                    channelStatus = prefixIcons.get(statusMode.charAt(0)).intValue();
                } else {
                    channelStatus = -1;
                }

                if (channelStatus == -1) {
                    holder.channelStatus.setVisibility(View.GONE);
                } else {
                    holder.channelStatus.setVisibility(View.VISIBLE);
                    holder.channelStatus.setImageResource(channelStatus);
                }

                if (user.hasRealName()) {
                    holder.nickLetter.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(holder.avatar, user.realName);
                } else {
                    holder.nickLetter.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.GONE);
                    final int color = user.getNickColor();
                    if (color != -1) {
                        final TextDrawable.IShapeBuilder builder = TextDrawable.builder();
                        final String letter = String.valueOf(nick.charAt(0)).toUpperCase();
                        holder.nickLetter.setImageDrawable(((TextDrawable.Builder) builder).buildRound(letter, color));
                    }
                }
            }
            return holder != null ? holder.root : null;
        }

        @Override
        public void onClear() {
            final Channel current = channel;
            if (current != null) {
                current.removeListener(this);
                channel = null;
            }
            allItems.clear();
        }

        @Override
        public boolean isEmpty() {
            return visibleItems.isEmpty();
        }

        @Override
        public boolean isEnabled(final int index) {
            return index < visibleItems.size();
        }

        @Override
        public synchronized void onRemove(final String nick) {
            // Reload the users of the channel
            allItems.clear();
            final Channel current = channel;
            if (current != null) {
                allItems.addAll(current.getUserInfos());
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getItemViewType(final int position) {
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onUpdate(final String nick) {
        }

        /**
         * Filters the channel users by the typed nick or account prefix after an '@'.
         */
        public static class NickFilter extends Filter {
            /**
             * Reference to the parent adapter.
             */
            public final WeakReference<NickAdapter> adapterRef;

            /**
             * Creates a new instance of this auto completion filter.
             *
             * @param adapter the nick adapter.
             */
            public NickFilter(final NickAdapter adapter) {
                adapterRef = new WeakReference<>(adapter);
            }

            @Override
            public CharSequence convertResultToString(final Object resultValue) {
                if (resultValue instanceof UserInfo) {
                    // Use the account if known, else the nick
                    final UserInfo info = (UserInfo) resultValue;
                    final String account = info.account;
                    if (account != null && !account.isEmpty()) {
                        return info.account;
                    }
                    return info.nick;
                }
                return null;
            }

            @Override
            public FilterResults performFiltering(final CharSequence charSequence) {
                final FilterResults results = new FilterResults();

                if (charSequence != null && charSequence.length() > 0 && charSequence.charAt(0) == '@') {
                    final ArrayList<UserInfo> filteredItems = new ArrayList<>();
                    final String value = charSequence.subSequence(1, charSequence.length()).toString().toLowerCase();

                    final NickAdapter adapter = adapterRef.get();
                    final ArrayList<UserInfo> items;
                    synchronized (adapter) {
                        items = new ArrayList<>(adapter.allItems);
                    }

                    for (final UserInfo user : items) {
                        if (user != null) {
                            // Check if the nick or account value matches with the filter
                            if (!user.nick.toLowerCase().startsWith(value)) {
                                final String account = user.account;
                                if (account == null || !account.toLowerCase().startsWith(value)) {
                                    continue;
                                }
                            }
                            filteredItems.add(user);
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }

                return results;
            }

            @Override
            public void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                if (filterResults != null && filterResults.count > 0) {
                    final Object values = filterResults.values;
                    if (values instanceof ArrayList) {
                        final ArrayList<UserInfo> results = (ArrayList<UserInfo>) values;

                        if (adapterRef.get() != null) {
                            final NickAdapter adapter = adapterRef.get();

                            synchronized (adapter) {
                                adapter.visibleItems.clear();
                                adapter.visibleItems.addAll(results);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }

        /**
         * View cache for the autocompletion list items.
         */
        public static class NickViewHolder {
            /**
             * User shown by the item.
             */
            public UserInfo user;

            /**
             * View root for the item.
             */
            public final View root;

            /**
             * Text view with the user's nick.
             */
            public final TextView nickText;

            /**
             * Text view with the user's account name.
             */
            public final TextView accountText;

            /**
             * Avatar image of the user.
             */
            public final CircleImageView avatar;

            /**
             * Image with the first letter of the nick.
             */
            public final ImageView nickLetter;

            /**
             * Image view element for the user's channel status.
             */
            public final ImageView channelStatus;

            /**
             * Creates a new view holder and caches the subviews.
             *
             * @param view the item view.
             */
            public NickViewHolder(final View view) {
                root = view;
                nickText = (TextView) view.findViewById(R.id.users_list_item_nick);
                accountText = (TextView) view.findViewById(R.id.users_list_item_account);
                avatar = (CircleImageView) view.findViewById(R.id.users_list_item_avatar);
                nickLetter = (ImageView) view.findViewById(R.id.users_list_item_nick_letter);
                channelStatus = (ImageView) view.findViewById(R.id.users_list_item_channel_status);

                // Configure the defaults
                avatar.setVisibility(View.GONE);
                accountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tokenizer for the autocompletion text field, tokens are separated by white space.
     */
    public static class NickTokenizer implements android.widget.MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenEnd(final CharSequence text, final int cursor) {
            final int len = text.length();

            for (int i = cursor; i < len; i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    return i;
                }
            }
            return len;
        }

        @Override
        public int findTokenStart(final CharSequence text, final int cursor) {
            int start = cursor;

            // Move backwards until white space or the start is reached
            while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
                start--;
            }

            // Skip leading white space
            while (start < cursor && Character.isWhitespace(text.charAt(start))) {
                start++;
            }

            return start;
        }

        @Override
        public CharSequence terminateToken(final CharSequence text) {
            // Skip trailing white space.
            int i = text.length();

            while (i > 0 &&
                    Character.isWhitespace(text.charAt(i - 1))) {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text;
            }

            // Keep the formatting of spanned text
            if (text instanceof Spanned) {
                return TextUtils.concat(text, new SpannableString(" "));
            }
            return text + " ";
        }
    }
}
