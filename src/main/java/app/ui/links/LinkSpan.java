/*
 * A shared clickable span for chat text. When tapped inside a ConversationActivity, it opens the
 * text it covers as a URI with an ACTION_VIEW intent. It draws that text underlined in the
 * palette's message color. getInstance creates the single instance lazily, checking again under
 * the class lock.
 */
package app.ui.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pellaza.lib.ui.chat.ConversationActivity;
import com.pellaza.lib.wonderchatApp;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Pattern;

public class LinkSpan extends ClickableSpan {

  public static LinkSpan instance;
  public final Pattern urlPattern = Pattern.compile("https?://\\S+");
  public final Pattern imagePattern = Pattern.compile("(https?:\\/\\/.*\\.(?:png|jpg|jpeg|gif|webp|bmp))", Pattern.CASE_INSENSITIVE);

  public static LinkSpan getInstance() {
    if (instance == null) {
      synchronized (LinkSpan.class) {
        if (instance == null) {
          instance = new LinkSpan();
        }
      }
    }
    return instance;
  }

  /**
   * Performs the click action associated with this span.
   */
  @Override
  public void onClick(View view) {

    Context context = view.getContext();
    ConversationActivity act = null;
    if (context != null && context instanceof ConversationActivity) {
      act = (ConversationActivity) context;
    }
    // A click from a view whose context is not a ConversationActivity does nothing.
    if (act == null) {
      return;
    }

    // The view must be a TextView holding Spanned text; the URL is exactly the range this span
    // covers.
    Spanned s = (Spanned) ((TextView) view).getText();
    String url = s.subSequence(s.getSpanStart(this), s.getSpanEnd(this)).toString();

    if (url.length() > 0) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // handle case where we don't have a browser or other app to handle this intent
        act.startActivity(intent);
      } catch (Exception anfe) {
        // Any launch failure is recorded to Crashlytics and the click is dropped.
        FirebaseCrashlytics.getInstance().recordException(anfe);
      }
    }
  }

  /**
   * Makes the text underlined and in the link color.
   */
  @Override
  public void updateDrawState(TextPaint ds) {
    // The color is read from getPalette(false) on every draw pass rather than stored.
    ds.setColor(wonderchatApp.getPalette(false).messageColor);
    ds.setUnderlineText(true);
  }

}
