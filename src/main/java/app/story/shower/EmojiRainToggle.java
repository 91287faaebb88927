/*
 * Two-argument callback for a story item. Called with true, it restarts the emoji rain view using
 * only the given emoji. Called with false, it marks the item's message as closed and lets the
 * pull-down layout take touches again.
 */
package app.story.shower;

import com.luolc.emojirain.EmojiRainLayout;

import app.main.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class EmojiRainToggle extends Lambda implements Function2 {
    public final StoryShowerItemFragment host;

    @Override
    public Object invoke(Object o1, Object o2) {
        boolean show = (Boolean)o1;
        int emoji = ((Number)o2).intValue();
        // clearEmojis runs first so emojis from an earlier drop don't mix into this one.
        if(show) {
            ((EmojiRainLayout) host.requireView().findViewById(ViewIds.storyShowerItemEmojiAnimView)).clearEmojis();
            ((EmojiRainLayout) host.requireView().findViewById(ViewIds.storyShowerItemEmojiAnimView)).addEmoji(emoji);
            ((EmojiRainLayout) host.requireView().findViewById(ViewIds.storyShowerItemEmojiAnimView)).startDropping();
        }
        else {
            host.isMessageOpened = false;
            host.callback.setPullDonwLayoutToucAble(true);
        }
        return Unit.INSTANCE;
    }

    public EmojiRainToggle(StoryShowerItemFragment fragment) {
        super(2);
        host = fragment;
    }
}
