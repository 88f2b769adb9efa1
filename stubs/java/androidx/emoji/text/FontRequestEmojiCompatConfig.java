// Stand-in for androidx.emoji's FontRequestEmojiCompatConfig (not served here): it keeps the
// request and fetches nothing.
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    public final FontRequest request;

    /**
     * The context is ignored here, unlike the library, which uses it to fetch the font.
     */
    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        this.request = request;
    }
}
