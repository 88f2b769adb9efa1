/*
 * Collects chat colors from theme styles. The constructor reads four message colors from the
 * ChatMessage style, loadIrcColors appends sixteen colors from the IRC color style to ircColors,
 * and loadSenderColors appends each color in the sender-color attribute set to senderColors. Theme
 * lookups fall back to a fixed value or a color resource when an attribute is unset, and each
 * TypedArray is recycled after use.
 */
package app.ignore;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.pellaza.lib.wonderchatApp;

import app.ColorTables;

import java.util.ArrayList;

import org.wonderchat1.R;

public class ColorPalette {

	public final int messageColor;
	public final int actionColor;
	public final int joinColor;
	public final int timestampColor;

	public ArrayList<Integer> senderColors = null;
	public ArrayList<Integer> ircColors = null;

	public ColorPalette() {
		Context context = wonderchatApp.getContext();

		Resources.Theme theme = context.getTheme();
		// The indexes passed to getColor are positions in ColorTables.chatMessageAttrs, not
		// attribute ids, so reordering that array changes which color each field gets.
		TypedArray defaultColors = theme.obtainStyledAttributes(R.style.ChatMessage, ColorTables.chatMessageAttrs);

		messageColor = defaultColors.getColor(3, 0xff0000ff);

		actionColor = defaultColors.getColor(1, 0xfff44336);

		joinColor = defaultColors.getColor(2, 0xff828282);

		timestampColor = defaultColors.getColor(0, 0xff111111);

		defaultColors.recycle();
	}

	public final void loadIrcColors() {
		Context context = wonderchatApp.getContext();
		Resources resources = context.getResources();
		Resources.Theme theme = context.getTheme();

		// The append order follows the mIRC color numbering (0 white, 1 black, 2 blue, and so on),
		// so a list position is the color code. The first number in each call is that color's
		// position in ColorTables.ircColorAttrs.
		TypedArray colors = theme.obtainStyledAttributes(R.style.IRCColorTheme, ColorTables.ircColorAttrs);

		ircColors.add(colors.getColor(14, resources.getColor(R.color.mIRCColor_White)));
		ircColors.add(colors.getColor(0, resources.getColor(R.color.mIRCColor_Black)));
		ircColors.add(colors.getColor(1, resources.getColor(R.color.mIRCColor_Blue)));
		ircColors.add(colors.getColor(4, resources.getColor(R.color.mIRCColor_Green)));
		ircColors.add(colors.getColor(13, resources.getColor(R.color.mIRCColor_Red)));
		ircColors.add(colors.getColor(2, resources.getColor(R.color.mIRCColor_Brown)));
		ircColors.add(colors.getColor(12, resources.getColor(R.color.mIRCColor_Purple)));
		ircColors.add(colors.getColor(10, resources.getColor(R.color.mIRCColor_Orange)));
		ircColors.add(colors.getColor(15, resources.getColor(R.color.mIRCColor_Yellow)));
		ircColors.add(colors.getColor(8, resources.getColor(R.color.mIRCColor_LightGreen)));
		ircColors.add(colors.getColor(3, resources.getColor(R.color.mIRCColor_Cyan)));
		ircColors.add(colors.getColor(7, resources.getColor(R.color.mIRCColor_LightCyan)));
		ircColors.add(colors.getColor(6, resources.getColor(R.color.mIRCColor_LightBlue)));
		ircColors.add(colors.getColor(11, resources.getColor(R.color.mIRCColor_Pink)));
		ircColors.add(colors.getColor(5, resources.getColor(R.color.mIRCColor_Grey)));
		ircColors.add(colors.getColor(9, resources.getColor(R.color.mIRCColor_LightGrey)));

		colors.recycle();
	}

	public final void loadSenderColors(Context context) {
		try {
			// Attributes are resolved against the given context's theme, with
			// ATTR_ConversationSenderColors as the default style. Unset entries read as 0, and an
			// exception during the lookup is ignored, which leaves whatever colors were appended
			// before it.
			TypedArray widgetColors = context.obtainStyledAttributes(null, ColorTables.senderColorAttrs, R.attr.ATTR_ConversationSenderColors, 0);
			for(int i = 0; i < widgetColors.length(); i++) {
				senderColors.add(widgetColors.getColor(i, 0));
			}

			widgetColors.recycle();
		} catch(Exception err) {

		}
	}
}
