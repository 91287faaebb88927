// Stand-in for the emoji-rain library, which no registry serves: a layout that, once told to
// drop, lets the emoji drawables it was given fall from its top edge to past its bottom for a
// few seconds, a handful at a time.
package com.luolc.emojirain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EmojiRainLayout extends FrameLayout {

    private static final long DROP_TIME_MS = 2400L;
    private static final long DROP_FREQUENCY_MS = 500L;
    private static final long FALL_TIME_MS = 2000L;
    private static final int EMOJIS_PER_DROP = 6;
    private static final int EMOJI_SIZE_DP = 36;

    private final List<Integer> emojis = new ArrayList<>();
    private final Random random = new Random();
    private long dropEndTime;

    public EmojiRainLayout(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to FrameLayout. The library's own XML attributes for how many
     * emojis fall per drop, how long the rain lasts and how often a drop comes are not read here.
     * The fixed constants above therefore always apply.
     */
    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoji(@DrawableRes int emoji) {
        emojis.add(emoji);
    }

    public void clearEmojis() {
        emojis.clear();
    }

    /** Starts the rain; it ends by itself after a few seconds. */
    public void startDropping() {
        removeCallbacks(dropTick);
        dropEndTime = System.currentTimeMillis() + DROP_TIME_MS;
        dropTick.run();
    }

    private final Runnable dropTick = new Runnable() {
        @Override
        public void run() {
            if (emojis.isEmpty() || System.currentTimeMillis() >= dropEndTime) {
                return;
            }
            for (int i = 0; i < EMOJIS_PER_DROP; i++) {
                dropOne();
            }
            postDelayed(this, DROP_FREQUENCY_MS);
        }
    };

    private void dropOne() {
        int size = Math.round(EMOJI_SIZE_DP * getResources().getDisplayMetrics().density);
        final ImageView emoji = new ImageView(getContext());
        emoji.setImageResource(emojis.get(random.nextInt(emojis.size())));
        addView(emoji, new LayoutParams(size, size));
        emoji.setTranslationX(getWidth() > size ? random.nextInt(getWidth() - size) : 0);
        emoji.setTranslationY(-size);
        emoji.animate()
                .translationY(getHeight() + size)
                .rotation(random.nextInt(360) - 180)
                .setStartDelay(random.nextInt((int) DROP_FREQUENCY_MS))
                .setDuration(FALL_TIME_MS + random.nextInt((int) (FALL_TIME_MS / 2)))
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removed after the frame, not while the layout draws its children.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                removeView(emoji);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(dropTick);
        super.onDetachedFromWindow();
    }
}
