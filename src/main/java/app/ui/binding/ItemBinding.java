/*
 * Gives typed access to one list item's view tree, rooted at a FrameLayout. It stores five final
 * fields: the root, a date divider, an emoji-capable title, a loading ProgressBar and a container
 * frame for video. The constructor only copies references into these fields and does no inflation,
 * lookup or checking.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.emoji.widget.EmojiAppCompatTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View dateDivider;

  /**
   * Title view of the androidx emoji EmojiAppCompatTextView type, which renders emoji through that
   * library's compat support.
   */
  @NonNull
  public final EmojiAppCompatTextView tvTitle;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final FrameLayout videoContainer;

  /**
   * The arguments are positional, and many share a type (three Guideline, several LinearLayout and
   * TextView, two CardView). A caller that passes them out of order still compiles but binds the
   * wrong view, so keep the order exact when changing the layout or this signature.
   */
  public ItemBinding(@NonNull FrameLayout rootView, @NonNull Guideline guidePercentL,
      @NonNull Guideline guidePercentR, @NonNull EmojiAppCompatTextView channelStatus,
      @NonNull LinearLayout tags, @NonNull TextView linkTitle,
      @NonNull CardView extMiddleContainer, @NonNull CardView smallExtContainer,
      @NonNull View dateDivider, @NonNull ScrollView eventsScroll, @NonNull ImageView iconRight,
      @NonNull EmojiAppCompatTextView tvTitle, @NonNull CircleImageView userAvatar,
      @NonNull LinearLayout smallExtTags, @NonNull TextView smallExtTitle,
      @NonNull LinearLayout smallExtLinkContainer, @NonNull LinearLayout root,
      @NonNull TextView textViewLeft,
      @NonNull LinearLayout leftMessageContainer, @NonNull TextView textViewRight,
      @NonNull LinearLayout rightMessageContainer, @NonNull EmojiAppCompatTextView channelLink,
      @NonNull LinearLayout linkTags, @NonNull LinearLayout linkCard,
      @NonNull TextView tagItemText, @NonNull ProgressBar loadingProgressBar,
      @NonNull FrameLayout videoContainer, @NonNull Guideline guidePercent15) {
    // Each assignment stores the reference it is given, so the fields point at the same view
    // objects the caller built.
    this.rootView = rootView;
    this.dateDivider = dateDivider;
    this.tvTitle = tvTitle;
    this.loadingProgressBar = loadingProgressBar;
    this.videoContainer = videoContainer;
  }

}
