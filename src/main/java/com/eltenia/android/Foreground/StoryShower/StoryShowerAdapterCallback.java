/*
 * Declares the calls an adapter makes for a finished story, a like change and pull-down touch
 * handling.
 */
package com.eltenia.android.Foreground.StoryShower;

public interface StoryShowerAdapterCallback {
    void storyFinish();
    void setLike(boolean action);
    void setPullDonwLayoutToucAble(boolean action);
}
