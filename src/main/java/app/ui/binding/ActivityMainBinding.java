/*
 * Gives typed, final access to the views of the main screen. These are a CoordinatorLayout root, a
 * toolbar, status, hint, footer and empty-state texts, nick and channel inputs with a join button,
 * and a message input with a send button. It also holds a NestedScrollView and a ProgressBar. The
 * constructor only copies its arguments into fields and does no lookup or inflation.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityMainBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final TextView inputHint;

  /**
   * Entry for the message text, whose Material TextInputLayout container is held separately in
   * messageInputLayout.
   */
  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final TextInputLayout messageInputLayout;

  @NonNull
  public final TextView nickLabel;

  /**
   * Entry for the nickname, with its layout in nickInputLayout. channelInput and
   * channelInputLayout follow the same pairing for the channel.
   */
  @NonNull
  public final TextInputEditText nickInput;

  @NonNull
  public final TextInputLayout nickInputLayout;

  @NonNull
  public final TextView channelLabel;

  @NonNull
  public final TextInputEditText channelInput;

  @NonNull
  public final TextInputLayout channelInputLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final Button joinButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Arguments are positional, so callers must pass views in exactly this order. Many share the
   * TextView type, so a swapped pair still compiles and wires the wrong view into a field.
   */
  public ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView statusText,
      @NonNull TextView connectStateLabel, @NonNull Button sendButton,
      @NonNull TextView inputHint,
      @NonNull TextView inputHintLabel, @NonNull TextInputEditText messageInput,
      @NonNull TextInputLayout messageInputLayout, @NonNull TextView nickLabel,
      @NonNull TextInputEditText nickInput, @NonNull TextView identBadge,
      @NonNull TextInputLayout nickInputLayout, @NonNull TextView channelLabel,
      @NonNull TextView channelHint, @NonNull TextInputEditText channelInput,
      @NonNull TextInputLayout channelInputLayout, @NonNull LinearLayout headerSection,
      @NonNull TextView footerText, @NonNull TextView emptyText, @NonNull Button joinButton,
      @NonNull NestedScrollView scrollView, @NonNull ProgressBar progressBar,
      @NonNull MaterialToolbar toolbar) {
    // Each assignment copies a reference only, since the binding never creates or inflates a view
    // itself.
    this.rootView = rootView;
    this.statusText = statusText;
    this.sendButton = sendButton;
    this.inputHint = inputHint;
    this.messageInput = messageInput;
    this.messageInputLayout = messageInputLayout;
    this.nickLabel = nickLabel;
    this.nickInput = nickInput;
    this.nickInputLayout = nickInputLayout;
    this.channelLabel = channelLabel;
    this.channelInput = channelInput;
    this.channelInputLayout = channelInputLayout;
    this.footerText = footerText;
    this.emptyText = emptyText;
    this.joinButton = joinButton;
    this.scrollView = scrollView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

}
