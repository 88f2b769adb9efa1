/*
 * Exposes generated styleable attribute arrays for the colour code to index into; each table field
 * holds the very same array object as its attrs field, not a copy.
 */
package app;

import org.wonderchat1.R;

/**
 * The styleable attribute arrays that the colour code reads; their order is the index order used
 * by ColorPalette.
 */
public class ColorTables {
    public static final int[] chatMessageAttrs = R.styleable.ChatMessage;
    public static final int[] ircColorAttrs = R.styleable.IRCColorTheme;
    public static final int[] ircColorTable = ircColorAttrs;
    public static final int[] senderColorAttrs = R.styleable.ConversationSenderColors;
    public static final int[] senderColorTable = senderColorAttrs;
}
