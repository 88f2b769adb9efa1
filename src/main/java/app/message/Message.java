package app.message;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.pellaza.lib.wonderchatApp;

import app.ColorTables;
import app.account.FormattingPatterns;
import app.account.LinkMatcher;
import app.ignore.AppSettings;
import app.ignore.ColorPalette;
import app.irc.message.MessageHandler;
import app.irc.message.MessageTagRegistry;
import app.irc.User;
import app.irc.UserRegistry;
import app.ui.links.LinkSpan;

import androidx.collection.SimpleArrayMap;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;

import org.wonderchat1.R;

public class Message implements Parcelable {
    public static ArrayList<Integer> nickColors;
    public final String senderName;
    public String accountName;
    public ZonedDateTime editTime;
    public String hostName;
    public boolean highlighted;
    public boolean hasLinkTitle; // one of the URLs matched the link pattern with a non-empty title group
    public boolean htmlSeparator; // use an HTML line break as the separator when building the prefix;
                                  // set to true for every type except ImageMessage
    public String linkTitle;
    public String nickName;
    public boolean plain;
    public ArrayList<String> urls = null;
    public String userName;
    public String channel;
    public String text;
    public int messageType;
    public String formattedText;
    public int defaultColor;
    public SpannableString styledText;
    public ZonedDateTime timestamp;
    public boolean isRead;
    public boolean isNotified;
    public String messageId;
    public Message(final String text, SimpleArrayMap<String, String> tags) {
        this(text, null, 0, tags);
    }

    public Message(
            final String text,
            final String senderName,
            final int messageType,
            SimpleArrayMap<String, String> tags) {
        this.highlighted = false;
        this.defaultColor = -1;
        this.messageType = -1;
        this.htmlSeparator = true;
        this.text = text;
        this.senderName = senderName;
        this.timestamp = ZonedDateTime.now(ZoneOffset.UTC);
        this.messageType = messageType;
        if (tags != null && !tags.isEmpty()) {
            MessageTagRegistry registry = MessageTagRegistry.getInstance();
            Objects.requireNonNull(registry);
            for (int i = 0; i < tags.size(); ++i) {
                final String tagKey = tags.keyAt(i);
                if (registry.tagClasses.containsKey(tagKey)) {
                    Class<?> tagClass = registry.tagClasses.get(tagKey);
                    if (tagClass != null) {
                        final String tagValue = tags.valueAt(i);
                        try {
                            MessageHandler handler =
                                    (MessageHandler) tagClass.getConstructor(String.class, String.class)
                                            .newInstance(tagKey, tagValue);
                            handler.dispatch(this);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    public Message(final Parcel source) {
        this.highlighted = false;
        this.defaultColor = -1;
        this.messageType = -1;
        this.htmlSeparator = true;
        this.urls = source.createStringArrayList();
        this.senderName = source.readString();
        this.text = source.readString();
        this.highlighted = source.readByte() != 0;
        this.defaultColor = source.readInt();
        this.messageType = source.readInt();
        String timestampText = source.readString();
        if (timestampText != null && !timestampText.isEmpty()) {
            try {
                this.timestamp = ZonedDateTime.parse(timestampText);
            } catch (Exception ignored) {
            }
        } else {
            this.timestamp = null;
        }
        this.isRead = source.readByte() != 0;
        this.isNotified = source.readByte() != 0;
        this.userName = source.readString();
        this.nickName = source.readString();
        this.hostName = source.readString();
        this.accountName = source.readString();
        String editTimestampText = source.readString();
        if (editTimestampText != null && !editTimestampText.isEmpty()) {
            try {
                this.editTime = ZonedDateTime.parse(editTimestampText);
            } catch (Exception ignored) {
            }
        } else {
            this.editTime = null;
        }
    }

    public int colorForNick(Context context, String nickname) {
        if (nickname == null) {
            return wonderchatApp.getPalette(false).timestampColor;
        }
        User user = wonderchatApp.config.connectionManager.users.get(nickname.toLowerCase());
        int nicknameColor = -1;
        if (user != null) {
            nicknameColor = user.getMsgNickColor();
        }
        if (nicknameColor != -1) {
            return nicknameColor;
        }
        if (Message.nickColors == null) {
            ColorPalette session = wonderchatApp.getPalette(false);
            if (session.senderColors == null) {
                session.senderColors = new ArrayList<>(ColorTables.senderColorTable.length);
                session.loadSenderColors(context);
            }
            Message.nickColors = session.senderColors;
        }
        // pick a palette color from the sum of the nickname's characters
        int calc = 0;
        for (int i = 0; i < nickname.length(); ++i) {
            calc += nickname.charAt(i);
        }
        final int colorIndex = calc % Message.nickColors.size();
        return Message.nickColors.get(colorIndex);
    }

    public boolean hasLinks() {
        return this.urls != null && !this.urls.isEmpty();
    }

    public boolean hasSender() {
        return this.senderName != null && !this.senderName.isEmpty();
    }

    public SpannableString getStyledText(final Context context) {
        if (this.styledText != null) {
            return this.styledText;
        }
        final AppSettings settings = new AppSettings(context);
        final Spannable prefix = this.buildPrefix(context, settings);
        this.styledText = new SpannableString(prefix);
        if (this.plain) {
            this.decorate(context);
            return this.styledText;
        }
        // turn the IRC control codes of the text into spans
        final SpannableString rawText = new SpannableString(this.text);
        final ColorPalette palette = wonderchatApp.getPalette(false);
        if (palette.ircColors == null) {
            palette.ircColors = new ArrayList<>(ColorTables.ircColorTable.length);
            palette.loadIrcColors();
        }
        final ArrayList<Integer> ircColors = palette.ircColors;
        final SpannableStringBuilder builder = new SpannableStringBuilder(rawText);
        FormattingPatterns.applySpan(
                FormattingPatterns.boldPattern.matcher(builder), builder, new StyleSpan(Typeface.BOLD));
        FormattingPatterns.applySpan(
                FormattingPatterns.underlinePattern.matcher(builder), builder, new UnderlineSpan());
        FormattingPatterns.applySpan(
                FormattingPatterns.italicPattern.matcher(builder), builder, new StyleSpan(Typeface.ITALIC));
        FormattingPatterns.applySpan(
                FormattingPatterns.reversePattern.matcher(builder),
                builder,
                new BackgroundColorSpan(ircColors.get(0) | 0xff000000));
        BackgroundColorSpan[] backgroundSpans =
                builder.getSpans(0, builder.length(), BackgroundColorSpan.class);
        for (int i = 0; i < backgroundSpans.length; ++i) {
            builder.setSpan(
                    new ForegroundColorSpan(ircColors.get(1) | 0xff000000),
                    builder.getSpanStart(backgroundSpans[i]),
                    builder.getSpanEnd(backgroundSpans[i]),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // color codes: group 1 is the foreground, group 2 the optional background
        Matcher colorMatcher = FormattingPatterns.colorPattern.matcher(builder);
        while (colorMatcher.find()) {
            int start = colorMatcher.start();
            int end = colorMatcher.end();
            Integer foreground = Integer.parseInt(colorMatcher.group(1));
            int codeLength = colorMatcher.group(1).length() + 1;
            if (foreground <= 15 && foreground >= 0) {
                builder.setSpan(
                        new ForegroundColorSpan(ircColors.get(foreground) | 0xff000000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (colorMatcher.group(2) != null) {
                Integer background = Integer.parseInt(colorMatcher.group(2));
                if (background <= 15 && background >= 0) {
                    builder.setSpan(
                            new BackgroundColorSpan(ircColors.get(background) | 0xff000000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                codeLength = colorMatcher.group(2).length() + codeLength + 1;
            }
            builder.delete(start, codeLength + start);
            colorMatcher.reset(builder);
        }
        // remove the remaining codes, last match first
        ArrayList<int[]> ranges = new ArrayList<>();
        Matcher strayMatcher = FormattingPatterns.strayCodesPattern.matcher(builder);
        while (strayMatcher.find()) {
            ranges.add(0, new int[] {strayMatcher.start(), strayMatcher.end()});
        }
        for (int[] range : ranges) {
            builder.delete(range[0], range[1]);
        }
        this.styledText =
                new SpannableString(
                        TextUtils.concat(this.styledText, new SpannableString(builder)));
        Matcher urlMatcher = LinkSpan.getInstance().urlPattern.matcher(this.styledText.toString());
        ArrayList<String> foundUrls = null;
        while (urlMatcher.find()) {
            if (foundUrls == null) {
                foundUrls = new ArrayList<>();
            }
            foundUrls.add(
                    this.styledText.subSequence(urlMatcher.start(), urlMatcher.end()).toString());
            this.styledText.setSpan(new LinkSpan(), urlMatcher.start(), urlMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.urls = foundUrls;
        if (this.urls != null && !this.urls.isEmpty()) {
            for (String url : this.urls) {
                if (LinkMatcher.instance == null) {
                    synchronized (LinkMatcher.class) {
                        if (LinkMatcher.instance == null) {
                            LinkMatcher.instance = new LinkMatcher();
                        }
                    }
                }
                Matcher matcher = LinkMatcher.instance.pattern.matcher(url);
                String groupText =
                        matcher.find() && matcher.groupCount() > 5 ? matcher.group(5) : null;
                if (groupText != null && !groupText.isEmpty()) {
                    this.hasLinkTitle = true;
                    this.linkTitle = groupText;
                    break;
                }
            }
            if (!this.hasLinkTitle) {
                int imageUrlIndex = -1;
                for (int i = 0, urlsSize = this.urls.size(); i < urlsSize; ++i) {
                    String url = this.urls.get(i);
                    if (LinkSpan.getInstance().imagePattern.matcher(url).matches()) {
                        imageUrlIndex = i;
                        break;
                    }
                }
                if (imageUrlIndex != -1) {
                    this.plain = true;
                    // move the first image URL to the front
                    if (imageUrlIndex > 0) {
                        String temp = this.urls.get(0);
                        this.urls.set(0, this.urls.get(imageUrlIndex));
                        this.urls.set(imageUrlIndex, temp);
                    }
                }
            }
        }
        UserRegistry userRegistry = wonderchatApp.config.connectionManager;
        Spannable specialFormattedText = this.styledText;
        Matcher matcher2 = userRegistry.linkPattern.matcher(specialFormattedText);
        int linkGroup = 1;
        int messageForeground;
        while (matcher2.find()) {
            if (matcher2.groupCount() >= linkGroup) {
                User user = userRegistry.getUser(matcher2.group(linkGroup));
                if (user != null) {
                    specialFormattedText.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            matcher2.start(),
                            matcher2.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageForeground = wonderchatApp.getPalette(false).messageColor;
                    specialFormattedText.setSpan(
                            new ForegroundColorSpan(messageForeground),
                            matcher2.start(),
                            matcher2.start() + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageForeground = user.getMsgNickColor();
                    if (messageForeground != -1) {
                        specialFormattedText.setSpan(
                                new ForegroundColorSpan(messageForeground),
                                matcher2.start() + 1,
                                matcher2.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        if (this.defaultColor != -1) {
            ForegroundColorSpan[] spans =
                    this.styledText.getSpans(
                            0, this.styledText.length(), ForegroundColorSpan.class);
            java.util.Arrays.sort(spans, (a, b) -> this.styledText.getSpanStart(a) - this.styledText.getSpanStart(b));
            int lastStart = 0;
            for (int j = 0; j < spans.length; ++j) {
                int spanStart = this.styledText.getSpanStart(spans[j]);
                if (lastStart < spanStart) {
                    this.styledText.setSpan(
                            new ForegroundColorSpan(this.defaultColor),
                            lastStart,
                            spanStart,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastStart = Math.max(lastStart, this.styledText.getSpanEnd(spans[j]));
            }
            this.styledText.setSpan(
                    new ForegroundColorSpan(this.defaultColor),
                    lastStart,
                    this.styledText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.decorate(context);
        return this.styledText;
    }

    public Spannable buildPrefix(final Context context, final AppSettings settings) {
        final boolean hasHostName = this.hostName != null && !this.hostName.isEmpty();
        final boolean hasSender = this.hasSender();
        final boolean hasNickName = this.nickName != null && !this.nickName.isEmpty();
        final boolean shouldAppendNick = hasNickName && hasSender && !this.nickName.equalsIgnoreCase(this.senderName);
        final String prefixText =
                (hasHostName || hasSender)
                        ? new StringBuilder()
                                .append((hasHostName) ? this.hostName : this.senderName)
                                .append((hasHostName) ? " " : context.getString(R.string.irc_privmsg_sender_text_separator))
                                .toString()
                        : "";
        final SpannableString spannedPrefix = new SpannableString(prefixText);
        if (!prefixText.isEmpty()) {
            int start = 0;
            int end = start + prefixText.length();
            spannedPrefix.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedPrefix.setSpan(
                    new ForegroundColorSpan(
                            this.colorForNick(context, this.senderName)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (hasHostName || shouldAppendNick) {
                String textPost =
                            new StringBuilder()
                                    .append(shouldAppendNick ? this.nickName : this.senderName)
                                    .append(
                                            this.htmlSeparator
                                                    ? (Object) Html.fromHtml("<br>")
                                                    : (Object) context.getString(
                                                            R.string
                                                                    .irc_privmsg_sender_text_separator))
                                    .toString();
                final SpannableString nickSpan = new SpannableString(textPost);
                final int spanStart = 0;
                final int spanEnd = textPost.length();
                nickSpan.setSpan(new StyleSpan(Typeface.ITALIC), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nickSpan.setSpan(
                        new ForegroundColorSpan(
                                wonderchatApp.getPalette(false)
                                        .joinColor),
                        spanStart,
                        spanEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return new SpannableStringBuilder()
                        .append(spannedPrefix)
                        .append(" ")
                        .append(nickSpan);
            }
        }
        return spannedPrefix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void decorate(final Context context) {}

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeStringList(this.urls);
        dest.writeString(this.senderName);
        dest.writeString(this.text);
        dest.writeByte((byte) (this.highlighted ? 1 : 0));
        dest.writeInt(this.defaultColor);
        dest.writeInt(this.messageType);
        dest.writeString((this.timestamp == null) ? null : this.timestamp.toString());
        dest.writeByte((byte) (this.isRead ? 1 : 0));
        dest.writeByte((byte) (this.isNotified ? 1 : 0));
        dest.writeString(this.userName);
        dest.writeString(this.nickName);
        dest.writeString(this.hostName);
        dest.writeString(this.accountName);
        dest.writeString((this.editTime == null) ? null : this.editTime.toString());
    }

    public static class UserMessage extends Message {
        public UserMessage(String text, final String senderName, SimpleArrayMap<String, String> tags) {
            super(text, senderName, 0, null);
            final boolean writeBold = wonderchatApp.prefs.bold;
            final boolean writeUnderline = wonderchatApp.prefs.underline;
            final boolean writeItalic = wonderchatApp.prefs.italic;
            final int foreground = wonderchatApp.prefs.textColor;
            final int background = wonderchatApp.prefs.backColor;
            // prepend the IRC control codes of the chosen formatting
            if (writeBold || writeUnderline || writeItalic || foreground > -1) {
                final StringBuffer buffer = new StringBuffer(text.length());
                if (writeBold) {
                    buffer.append('\u0002');
                }
                if (writeUnderline) {
                    buffer.append('\u001f');
                }
                if (writeItalic) {
                    buffer.append('\u001d');
                }
                if (foreground > -1) {
                    buffer.append('\u0003');
                    if (foreground < 10) {
                        buffer.append(0);
                    }
                    buffer.append(foreground);
                    if (background > -1) {
                        buffer.append(',');
                        if (background < 10) {
                            buffer.append(0);
                        }
                        buffer.append(background);
                    }
                }
                text = buffer.append(text).toString();
            }
            this.text = text;
            final User ownUser = wonderchatApp.config.connectionManager.ownIdentity;
            this.nickName =
                    (ownUser.hasAccount()) ? ownUser.account : null;
            this.userName =
                    (ownUser.hasRealName()) ? ownUser.realName : null;
            this.hostName =
                    (ownUser.hasHost()) ? ownUser.host : null;
        }
    }

    public static class TopicMessage extends Message {
        public TopicMessage(
                final String topic, final String author, SimpleArrayMap<String, String> tags) {
            super(topic, null, 0, tags);
            if (author == null) {
                this.text = wonderchatApp.getContext().getString(R.string.message_topic, topic);
            } else {
                this.text =
                        wonderchatApp
                                .getContext()
                                .getString(R.string.message_topic_set, author, topic);
            }
        }
    }

    public static class LabelledMessage extends Message {
        public final String label;
        public LabelledMessage(final String senderHostmask, final String label, SimpleArrayMap<String, String> tags) {
            super("", senderHostmask, 0, tags);
            this.label = label;
        }
    }

    public static class ImageMessage extends LabelledMessage {
        public final Uri imageUri;
        public String caption;
        public ImageMessage(final String senderHostmask, final String label, final Uri imageUri, SimpleArrayMap<String, String> tags) {
            super(senderHostmask, label, withImageTag(imageUri, tags));
            this.imageUri = imageUri;
            this.plain = true;
            this.text =
                    senderHostmask + " "
                            + wonderchatApp
                                    .getContext()
                                    .getString(R.string.message_image_info);
            this.htmlSeparator = false;
        }

        /**
         * Puts the image tag into the tags map, creating the map if null, and returns it.
         */
        private static SimpleArrayMap<String, String> withImageTag(
                final Uri imageUri, SimpleArrayMap<String, String> tags) {
            final String imageUrl = imageUri.toString();
            if (tags == null) {
                tags = new SimpleArrayMap<>();
            }
            tags.put("+image", imageUrl);
            return tags;
        }

        @Override
        public void decorate(final Context context) {
            if (this.urls == null) {
                this.urls = new ArrayList<>();
            }
            this.urls.add(0, this.imageUri.toString());
            this.styledText =
                    new SpannableString(
                            TextUtils.concat(
                                    this.styledText,
                                    context.getString(R.string.message_image_info)));
            this.styledText.setSpan(
                    new StyleSpan(Typeface.ITALIC), 0, this.styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static class ServerMessage extends Message {
        public ServerMessage(final String text, SimpleArrayMap<String, String> tags) {
            super(text, null, 0, tags);
            this.defaultColor = wonderchatApp.getPalette(false).joinColor;
        }
    }

    public static class OwnNoticeMessage extends Message {

        public final String recipient;

        public OwnNoticeMessage(
                final String senderName,
                final String target,
                final String text,
                SimpleArrayMap<String, String> tags) {
            super(text, senderName, 0, null);
            this.recipient = target;
        }

        @Override
        public Spannable buildPrefix(final Context context, AppSettings settings) {
            final String pre = context.getString(R.string.irc_own_notice_message_pre);
            final String post = context.getString(R.string.irc_own_notice_message_post);
            final SpannableString spannedPrefix =
                    new SpannableString(pre + this.recipient + post);
            final int start = 0;
            final int nickEnd = start +
                    pre.length() +
                    this.recipient.length();
            final int end = nickEnd +
                    post.length();
            spannedPrefix.setSpan(new StyleSpan(Typeface.BOLD), pre.length(), nickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedPrefix.setSpan(
                    new ForegroundColorSpan(
                            this.colorForNick(context, this.recipient)),
                    pre.length(),
                    nickEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedPrefix.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannedPrefix;
        }
    }

    public static class NoticeMessage extends Message {
        public NoticeMessage(
                final String text, final String sender, SimpleArrayMap<String, String> tags) {
            super(text, sender, 0, tags);
        }

        @Override
        public Spannable buildPrefix(final Context context, final AppSettings settings) {
            final String pre = context.getString(R.string.irc_notice_message_pre);
            final String post = context.getString(R.string.irc_notice_message_post);
            final SpannableString spannedPrefix =
                    new SpannableString(pre + this.senderName + post);
            final int start = 0;
            final int nickEnd = start +
                    pre.length() +
                    this.senderName.length();
            final int end = nickEnd +
                    post.length();
            spannedPrefix.setSpan(new StyleSpan(Typeface.BOLD), pre.length(), nickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedPrefix.setSpan(
                    new ForegroundColorSpan(
                            this.colorForNick(context, this.senderName)),
                    pre.length(),
                    nickEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedPrefix.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannedPrefix;
        }
    }

    public static class ModeMessage extends Message {
        public ModeMessage(
                final String modeChanges,
                SimpleArrayMap<String, String> tags) {
            super(modeChanges, null, 0, tags);
            this.defaultColor = wonderchatApp.getPalette(false).actionColor;
        }
    }

    public static class ActionMessage extends Message {
        public ActionMessage(
                final String text, final String sender, SimpleArrayMap<String, String> tags) {
            super(text, sender, 0, tags);
        }

        @Override
        public Spannable buildPrefix(final Context context, AppSettings settings) {
            final String pre = context.getString(R.string.irc_action_message_pre);
            final String post = context.getString(R.string.irc_action_message_post);
            final SpannableString spannedPrefix =
                    new SpannableString(pre + this.senderName + post);
            final int start = 0;
            final int nickEnd = start +
                    pre.length() +
                    this.senderName.length();
            final int end = nickEnd +
                    post.length();
            spannedPrefix.setSpan(new StyleSpan(Typeface.BOLD), pre.length(), nickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedPrefix.setSpan(
                    new ForegroundColorSpan(
                            this.colorForNick(context, this.senderName)),
                    pre.length(),
                    nickEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannedPrefix;
        }
    }

    public static final Creator<Message> CREATOR =
            new Creator<Message>() {
                @Override
                public Message createFromParcel(final Parcel in) {
                    return new Message(in);
                }

                @Override
                public Message[] newArray(final int size) {
                    return new Message[size];
                }
            };

}
