// Stand-in for androidx.emoji's EmojiAppCompatTextView (androidx.emoji is not served here): a plain
// AppCompatTextView that shows emoji with the system font instead of the downloaded emoji font.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiAppCompatTextView extends AppCompatTextView {
    /**
     * Only this constructor exists here; the library also has the one- and three-argument ones.
     */
    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
