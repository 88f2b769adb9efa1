/*
 * RecyclerView adapter that renders one conversation's messages. Each row shows styled text, plus
 * an optional timestamp, inline image and video thumbnail. The constructor snapshots the
 * conversation's history into the adapter's own list. onBindViewHolder rereads display preferences
 * from the activity's session on every bind, so a changed setting shows up as rows are rebound.
 * Styled text is built once per message and cached. Thumbnail taps open the video in an app chosen
 * by device type, and long presses are passed to the activity.
 */
package app.chat.pager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;

import com.pellaza.lib.ui.chat.ConversationActivity;
import com.pellaza.lib.wonderchatApp;

import app.ignore.AppSettings;
import app.message.Message;
import chat.target.ChatTarget;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import org.wonderchat1.R;

public class MessageListAdapter extends RecyclerView.Adapter {
    /**
     * Shared by all instances. A value of -1 means the stock text size, in pixels, has not been
     * measured yet, and the first constructor call fills it in.
     */
    public static float defaultTextSize = -1.0f;
    public final ConversationActivity activity;
    public int conversationIndex;
    public final MessageLongClickListener longClickListener;
    public final LinkedList<Message> messages;
    /**
     * Keyed by Message, so each message is styled only on its first bind. Entries stay for the
     * adapter's lifetime.
     */
    public final Map<Message, SpannableString> spannedCache;

    
    /**
     * Holds a row's views and also acts as the play-button click handler. It reads the video id
     * that binding stores as a tag on the thumbnail.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView messageDate;
        public final ImageView messageImage;
        public final TextView messageText;
        public final FrameLayout youtubeContainer;
        public final ImageView youtubeImage;
        public final ImageView youtubePlayButton;

        public MessageViewHolder(View view) {
            super(view);
            this.messageText = (TextView) view.findViewById(R.id.message_text);
            this.messageDate = (TextView) view.findViewById(R.id.message_date);
            this.messageImage = (ImageView) view.findViewById(R.id.message_image);
            this.youtubeContainer = (FrameLayout) view.findViewById(R.id.message_youtube_container);
            this.youtubePlayButton = (ImageView) view.findViewById(R.id.message_youtube_play_button);
            this.youtubeImage = (ImageView) view.findViewById(R.id.message_youtube);
            // Lets links inside the styled text respond to taps.
            this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void onClick(View v) {
            Object tag = this.youtubeImage.getTag();
            // A missing or non-String tag ends the click with no action.
            if (!(tag instanceof String)) {
                return;
            }
            String videoId = (String) tag;
            if (videoId != null && !videoId.isEmpty()) {
                Context context = v.getContext();
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=" + videoId);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                PackageManager manager = context.getPackageManager();
                // Leanback devices target the TV package, other TV devices a second package, and
                // all other devices the phone package. Because the intent names a package, it does
                // not fall back to another app.
                if (manager.hasSystemFeature("android.software.leanback")) {
                    intent.setPackage("com.google.android.youtube.tv");
                } else if (manager.hasSystemFeature("com.google.android.tv")) {
                    intent.setPackage("com.google.android.youtube.googletv");
                } else {
                    intent.setPackage("com.google.android.youtube");
                }
                intent = intent.putExtra("force_fullscreen", false);
                intent = intent.putExtra("finish_on_ended", true);
                // If the chosen app is absent, the launch exception is caught and the tap has no
                // effect.
                try {
                    v.getContext().startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public class MessageLongClickListener implements View.OnLongClickListener {
        public MessageLongClickListener() {
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed, so the framework can still apply
            // its default long-click handling.
            MessageListAdapter.this.activity.onConversationMessageClicked(view);
            return false;
        }
    }

    public MessageListAdapter(ChatTarget conversation, ConversationActivity activity) {
        this.spannedCache = new HashMap();
        this.longClickListener = new MessageLongClickListener();
        // History is copied entry by entry into a new list. Entries added to the conversation's
        // history later appear only after the adapter is rebuilt.
        LinkedList<Message> linkedList = new LinkedList<>();
        LinkedList<Message> messageHistory = conversation.history;
        int size = messageHistory.size();
        for (int i = 0; i < size; i++) {
            linkedList.add(messageHistory.get(i));
        }
        // Only the conversation's messages list is emptied, and its history is left intact.
        conversation.messages.clear();
        this.messages = linkedList;
        this.activity = activity;
        this.conversationIndex = conversation.historyLimit;
        // Measured once per class load from a fresh text view themed by the activity. Rows without
        // a custom size are reset to this value.
        if (defaultTextSize == -1.0f) {
            defaultTextSize = new AppCompatTextView(activity, null).getTextSize();
        }
    }


    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
        Message message = this.messages.get(i);
        // The message is stored on the row view, and that view is what the long-click listener
        // passes to the activity.
        messageViewHolder.itemView.setTag(R.id.tag_message_item_msg, message);
        SpannableString cached = this.spannedCache.get(message);
        if (cached == null) {
            messageViewHolder.messageText.getLineHeight();
            cached = message.getStyledText(this.activity);
            this.spannedCache.put(message, cached);
        }
        messageViewHolder.messageText.setText(cached);
        AppSettings session = this.activity.getSession();
        // Timestamp preferences are reread on every bind, and resource defaults apply when a
        // preference is unset.
        if (session.prefs.getBoolean(session.resources.getString(R.string.key_show_timestamp), session.resources.getBoolean(R.bool.default_show_timestamp))) {
            messageViewHolder.messageDate.setVisibility(View.VISIBLE);
            // Converted to the device's current zone before formatting, so the stored instant is
            // shown as local time.
            ZonedDateTime time = message.timestamp.withZoneSameInstant(ZoneId.systemDefault());
            AppSettings formatSettings = this.activity.getSession();
            boolean use24h = formatSettings.prefs.getBoolean(formatSettings.resources.getString(R.string.key_24h_format), formatSettings.resources.getBoolean(R.bool.default_24h_format));
            String date;
            // Four formatters on the activity cover 24h and 12h, each with or without seconds. For
            // example, 24h on and seconds off uses timeFormat24h.
            if (use24h) {
                date = this.activity.getSession().isShowTimestampSeconds() ? this.activity.timeFormatSeconds24h.format(time) : this.activity.timeFormat24h.format(time);
            } else {
                date = this.activity.getSession().isShowTimestampSeconds() ? this.activity.timeFormatSeconds12h.format(time) : this.activity.timeFormat12h.format(time);
            }
            messageViewHolder.messageDate.setText(date);
        } else {
            messageViewHolder.messageDate.setVisibility(View.GONE);
        }
        // The custom size comes from a string preference. An unparsable value such as "abc" makes
        // Float.valueOf throw, and the integer resource default is used instead.
        if (session.prefs.getBoolean(session.resources.getString(R.string.key_fontsize_use_custom), session.resources.getBoolean(R.bool.default_fontsize_use_custom))) {
            TextView textView = messageViewHolder.messageText;
            float fontSize;
            try {
                fontSize = Float.valueOf(session.prefs.getString(session.resources.getString(R.string.key_fontsize), String.valueOf(session.resources.getInteger(R.integer.default_fontsize))));
            } catch (Exception exc) {
                fontSize = session.resources.getInteger(R.integer.default_fontsize);
            }
            // The single-argument setTextSize treats the value as scaled sp units.
            textView.setTextSize(fontSize);
        } else {
            // Reapplies the pixel size measured in the constructor, so a recycled row that had a
            // custom size goes back to the stock size.
            messageViewHolder.messageText.setTextSize(0, defaultTextSize);
        }
        // When plain is set, the first URL is loaded as an inline image, so urls must then hold at
        // least one entry.
        if (message.plain) {
            messageViewHolder.messageImage.setVisibility(View.VISIBLE);
            Objects.requireNonNull(this.activity, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            // Shows a placeholder while loading and a broken-image icon if the load fails.
            Glide.with(this.activity).load(message.urls.get(0)).placeholder(R.drawable.ic_baseline_image_24).error(R.drawable.ic_baseline_broken_image_24).into(messageViewHolder.messageImage);
        } else {
            messageViewHolder.messageImage.setVisibility(View.GONE);
        }
        // The linkTitle value is built into the thumbnail URL and stored as the thumbnail's tag
        // for the play-button handler.
        if (message.hasLinkTitle && message.linkTitle != null) {
            String videoId = message.linkTitle;
            messageViewHolder.youtubeContainer.setVisibility(View.VISIBLE);
            messageViewHolder.youtubeImage.setTag(videoId);
            Context context = this.activity;
            if (context == null) {
                context = wonderchatApp.getContext();
            }
            Glide.with(context).load("https://img.youtube.com/vi/"+videoId+"/hqdefault.jpg").into(messageViewHolder.youtubeImage);
            messageViewHolder.youtubePlayButton.setOnClickListener(messageViewHolder);
            // Returning here skips the hide below, so only rows without a video reach it.
            return;
        }
        // A recycled row may have shown a video before, so the container is hidden explicitly.
        messageViewHolder.youtubeContainer.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MessageViewHolder messageViewHolder = new MessageViewHolder(this.activity.getLayoutInflater().inflate(R.layout.conversation_message_list_item, viewGroup, false));
        // One shared long-click listener serves every row.
        messageViewHolder.itemView.setOnLongClickListener(this.longClickListener);
        return messageViewHolder;
    }
}
