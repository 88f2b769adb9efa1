/*
 * Holds the header's root LinearLayout, its text label and its progress spinner. The constructor
 * parameters label and spinner are stored as headerLabel and headerSpinner.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class HeaderBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView headerLabel;

  @NonNull
  public final ProgressBar headerSpinner;

  public HeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView label,
      @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.headerLabel = label;
    this.headerSpinner = spinner;
  }

}
