// Stand-in for androidx.emoji's EmojiCompat, which no registry serves: keeps the one config it is given;
// emoji are drawn by the system font.
package androidx.emoji.text;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    public final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    /**
     * Starts no font loading, unlike the library's init.
     */
    public static EmojiCompat init(Config config) {
        if (instance == null) instance = new EmojiCompat(config);
        return instance;
    }

    public abstract static class Config {
    }
}
