/*
 * Static checks for channel names, nicks, passwords and email addresses, plus capitalize, which
 * turns a name into a display title. Each validator returns whether the input passes. When given a
 * Context and a StringBuilder, it appends at most one localized message for the first rule broken.
 * Rules are checked in order and the first failure returns at once.
 */
package app.irc;

import android.content.Context;

import java.util.Set;
import java.util.regex.Pattern;

import org.wonderchat1.R;

public class InputValidator {
  /**
   * Built on the first validateEmail call and reused afterwards.
   */
  public static Set<String> emailDomains;
  public static Pattern passwordPattern;

  /**
   * Strips one leading '#' when more follows, turns each run of '-' or '_' into one space, trims,
   * and uppercases the first char: "#my-chan__x" gives "My chan x". When nothing is left after
   * cleaning, as with "#--", the input comes back unchanged.
   */
  public static String capitalize(String string) {
    if (string.isEmpty()) {
      return string;
    } else {
      StringBuilder builder = new StringBuilder(string);
      if (builder.length() > 1 && builder.charAt(0) == '#') {
        builder.deleteCharAt(0);
      }

      String cleaned = builder.toString().replaceAll("(\\-|\\_)+", " ").trim();
      if (!cleaned.isEmpty()) {
        string = cleaned.length() > 1 ? cleaned.substring(0, 1).toUpperCase() + cleaned.substring(1) : cleaned.substring(0, 1).toUpperCase();
      }

      return string;
    }
  }

  /**
   * Length must be 1 to 64. With requireChannelNamePrefix the first char must be code 35 and be
   * followed by at least one more char, and the scan then starts after it.
   */
  public static boolean validateChannel(Context context, StringBuilder s, String channel, boolean requireChannelNamePrefix) {
    if (channel.isEmpty()) {
      if (context != null && s != null) {
        s.append(context.getString(R.string.error_channel_empty));
      }

      return false;
    } else if (channel.length() > 64) {
      if (context != null && s != null) {
        s.append(context.getString(R.string.error_channel_too_long));
      }

      return false;
    } else {
      int start;
      if (requireChannelNamePrefix) {
        if (channel.charAt(0) != 35) {
          if (context != null && s != null) {
            s.append(context.getString(R.string.error_channel_firstchar));
          }

          return false;
        }

        if (channel.length() == 1) {
          if (context != null && s != null) {
            s.append(context.getString(R.string.error_channel_firstcharandmore));
          }

          return false;
        }

        start = 1;
      } else {
        start = 0;
      }

      for (int i = start; i < channel.length(); ++i) {
        char ch = channel.charAt(i);
        int codePoint = channel.codePointAt(i);
        // Code points 7 and 32 give the space message and 44 gives the bad-char message naming
        // that char; every other char passes.
        switch (codePoint) {
          case 7:
          case 32:
            if (context != null && s != null) {
              s.append(context.getString(R.string.error_channel_space));
            }

            return false;
          case 44:
            if (context != null && s != null) {
              s.append(context.getString(R.string.error_channel_badchar, new Object[]{Character.valueOf(ch)}));
            }

            return false;
        }
      }

      return true;
    }
  }

  /**
   * Length must be 1 to 32. Code points 65 to 125 pass at any index, while 48 to 57 and 45 pass
   * only after index 0, so "a9" passes and "9a" fails at its first char.
   */
  public static boolean validateNick(Context context, StringBuilder s, String nick) {
    int len = nick.length();
    if (len < 1) {
      if (context != null && s != null) {
        s.append(context.getString(R.string.error_nick_empty));
      }

      return false;
    } else if (len > 32) {
      if (context != null && s != null) {
        s.append(context.getString(R.string.error_nick_too_long));
      }

      return false;
    } else {
      for (int i = 0; i < len; ++i) {
        char ch = nick.charAt(i);
        int codePoint = nick.codePointAt(i);
        // Digits and '-' are allowed anywhere but at the start
        if ((codePoint < 65 || codePoint > 125) &&
            ((codePoint < 48 || codePoint > 57) && codePoint != 45 || i <= 0)) {

          if (context != null && s != null) {
            // Whitespace gets its own message; any other rejected char is named in the message.
            if (Character.isWhitespace(ch)) {
              s.append(context.getString(R.string.error_nick_invalid_space));
            } else {
              s.append(context.getString(R.string.error_nick_invalid_char, new Object[]{ch}));
            }
          }

          return false;
        }
      }

      return true;
    }
  }

  public static boolean validatePassword(Context context, StringBuilder s, String password) {
    // The limits apply after trimming, so "  abcd  " counts as 4 chars and is too short.
    password = password.trim();
    int len = password.length();
    if (len < 5) {
      if (context != null && s != null) {
        s.append(context.getString(R.string.error_password_too_short));
      }

      return false;
    } else if (len > 35) {
      if (context != null && s != null) {
        s.append(context.getString(R.string.input_error_password_too_long));
      }

      return false;
    } else {
      // Compiled lazily on first use and checked again under the class lock.
      if (passwordPattern == null) {
        synchronized (InputValidator.class) {
          if (passwordPattern == null) {
            passwordPattern = Pattern.compile("\\S+");
          }
        }
      }

      // Trimming removed only outer whitespace, so this rejects inner whitespace, as in "ab cd e".
      if (!passwordPattern.matcher(password).matches()) {
        if (context != null && s != null) {
          s.append(context.getString(R.string.input_error_password_space));
        }

        return false;
      } else {
        return true;
      }
    }
  }

  public static boolean validateEmail(Context context, StringBuilder s, String email) {
    int atInd = email.indexOf('@');
    // No '@', or an '@' at index 0, fails without appending a message.
    if (atInd <= 0) {
      return false;
    } else {
      String domain = email.substring(atInd + 1);
      if (domain != null && !domain.isEmpty()) {
        if (emailDomains == null) {

          emailDomains = new androidx.collection.ArraySet<>(0);
//noinspection SpellCheckingInspection
          emailDomains.add("gmail.com");
//noinspection SpellCheckingInspection
          emailDomains.add("outlook.com");
//noinspection SpellCheckingInspection
          emailDomains.add("hotmail.com");
//noinspection SpellCheckingInspection
          emailDomains.add("live.com");
        }

        if (emailDomains.contains(domain.toLowerCase())) {
          return true;
        } else {
          if (context != null && s != null) {
            s.append(context.getString(R.string.invalid_email_domain, new Object[]{domain}));
          }

          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Uses the same rules as validateNick, except that the chars in the literal list below are
   * allowed at any index, including the first. Messages are appended whenever context is non-null,
   * so s must then be non-null too.
   */
  public static boolean validateNickWithAccents(Context context, StringBuilder s, String nick) {
    int length = nick.length();
    if (length < 1) {
      if (context != null) {
        s.append(context.getString(R.string.error_nick_empty));
      }

      return false;
    } else if (length > 32) {
      if (context != null) {
        s.append(context.getString(R.string.error_nick_too_long));
      }

      return false;
    } else {
      for (int i = 0; i < length; ++i) {
        char c = nick.charAt(i);
        int codePoint = nick.codePointAt(i);
        if ((codePoint < 65 || codePoint > 125) &&
            (!"\u00e1\u00c1\u00e9\u00c9\u00ed\u00cd\u00f3\u00d3\u00fa\u00da\u00fc\u00dc\u00f1\u00d1".contains(String.valueOf(c)) &&
            ((codePoint < 48 || codePoint > 57) && codePoint != 45 || i <= 0))) {

          if (context != null) {
            if (Character.isWhitespace(c)) {
              s.append(context.getString(R.string.error_nick_invalid_space));
            } else {
              s.append(context.getString(R.string.error_nick_invalid_char, c));
            }
          }

          return false;
        }
      }

      return true;
    }
  }

}
