/*
 * Holds one compiled YouTube-link regex, anchored at both ends so it matches only a string that is
 * a link and nothing more.
 */
package app.account;

import java.util.regex.Pattern;

/**
 * Recognises YouTube links; group 5 is the video id.
 */
public class LinkMatcher {
    public static volatile LinkMatcher instance;

    public final Pattern pattern = Pattern.compile(
            "^(https?://)?((www|m)\\.)?(youtube\\.com/watch\\?(?:\\S*&)?v=|youtu\\.be/)([\\w-]{11})(\\S*)$");
}
