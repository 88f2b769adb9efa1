// Stand-in for androidx.emoji's EmojiCompat (not served here): it loads no emoji font; emoji are
// drawn with the system font, and initialisation reports success at once.
package androidx.emoji.text;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    public static final int LOAD_STATE_SUCCEEDED = 1;

    private EmojiCompat() {
    }

    /**
     * Returns null before init here, whereas the library's get() throws IllegalStateException.
     */
    public static EmojiCompat get() {
        return instance;
    }

    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    /**
     * Every call replaces the instance here; the library keeps the one from its first init.
     */
    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat();
        for (InitCallback callback : config.callbacks) {
            callback.onInitialized();
        }
        return instance;
    }

    public abstract static class Config {
        final List<InitCallback> callbacks = new ArrayList<>();
        boolean replaceAll;
        boolean emojiSpanIndicatorEnabled;

        public Config registerInitCallback(InitCallback callback) {
            callbacks.add(callback);
            return this;
        }

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config setEmojiSpanIndicatorEnabled(boolean enabled) {
            this.emojiSpanIndicatorEnabled = enabled;
            return this;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }
}
