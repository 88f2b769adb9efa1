package app.account;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mIRC formatting codes: \u0002 bold, \u001f underline, \u001d italic, \u0016 reverse, \u0003 colour
 * (foreground[,background]) and \u000f reset. Each pattern matches a code and the text it styles.
 */
public class FormattingPatterns {
    public static final Pattern boldPattern = Pattern.compile("\u0002[^\u0002\u000f]*");
    public static final Pattern underlinePattern = Pattern.compile("\u001f[^\u001f\u000f]*");
    public static final Pattern italicPattern = Pattern.compile("\u001d[^\u001d\u000f]*");
    public static final Pattern reversePattern = Pattern.compile("\u0016[^\u0016\u000f]*");
    public static final Pattern colorPattern = Pattern.compile("\u0003(\\d{1,2})(?:,(\\d{1,2}))?[^\u0003\u000f]*");
    public static final Pattern strayCodesPattern = Pattern.compile("[\u0002\u0003\u000f\u0016\u001d\u001f]");

    public static void applySpan(Matcher matcher, SpannableStringBuilder builder, Object span) {
        boolean first = true;
        while (matcher.find()) {
            // A span object can be set only once, so each further match gets a copy of its kind.
            Object each = first ? span : copyOf(span);
            first = false;
            builder.setSpan(each, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static Object copyOf(Object span) {
        if (span instanceof android.text.style.StyleSpan) {
            return new android.text.style.StyleSpan(((android.text.style.StyleSpan) span).getStyle());
        } else if (span instanceof android.text.style.BackgroundColorSpan) {
            return new android.text.style.BackgroundColorSpan(((android.text.style.BackgroundColorSpan) span).getBackgroundColor());
        }
        return new android.text.style.UnderlineSpan();
    }

    /** The text without colour codes (with their numbers) and other formatting codes. */
    public static String format(String text) {
        return strayCodesPattern.matcher(text.replaceAll("\u0003\\d{1,2}(,\\d{1,2})?", "")).replaceAll("");
    }
}
