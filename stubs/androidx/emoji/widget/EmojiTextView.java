// Stand-in for androidx.emoji's EmojiTextView, which no registry serves: a TextView; the system font draws emoji.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Only this constructor is given; the library's view also has one that takes just a context.
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
