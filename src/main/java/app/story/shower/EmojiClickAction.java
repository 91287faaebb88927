/*
 * A zero-argument callback that tells a MessageFragment's host which emoji was sent. It maps
 * emojiIndex 0 to 7 onto the drawables emoji_1 to emoji_8 and passes (true, drawable) to the
 * owner's callback. MessageFragment.sendMessage runs it after the emoji message has been stored
 * and emitted.
 */
package app.story.shower;

import com.eltenia.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EmojiClickAction extends Lambda implements Function0 {
    /**
     * Zero-based: emoji button N is built with N - 1. For example, the third button uses 2 and
     * reports emoji_3.
     */
    public final int emojiIndex;
    /**
     * Must be a MessageFragment, because invoke casts it to read its callback field.
     */
    public final Object owner;

    public final Object invoke() {
        Unit result;
        switch(this.emojiIndex) {
            case 0:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_1);
                result = Unit.INSTANCE;
                break;
            case 1:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_2);
                result = Unit.INSTANCE;
                break;
            case 2:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_3);
                result = Unit.INSTANCE;
                break;
            case 3:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_4);
                result = Unit.INSTANCE;
                break;
            case 4:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_5);
                result = Unit.INSTANCE;
                break;
            case 5:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_6);
                result = Unit.INSTANCE;
                break;
            case 6:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_7);
                result = Unit.INSTANCE;
                break;
            case 7:
                ((MessageFragment)this.owner).callback.invoke(true, R.drawable.emoji_8);
                result = Unit.INSTANCE;
                break;
            default:
                throw null;
        }

        return result;
    }

    public EmojiClickAction(int emojiIndex, Object owner) {
        // Arity 0, matching Function0.
        super(0);
        this.emojiIndex = emojiIndex;
        this.owner = owner;
    }

}
