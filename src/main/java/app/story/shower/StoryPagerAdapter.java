/*
 * A pager adapter that builds one StoryShowerItemFragment per story, passing each the same
 * canFollow flag and callback. The page count is read from the list on every call, and the list is
 * the caller's own. So changes the caller makes to it change the count.
 */
package app.story.shower;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.eltenia.android.Background.Models.ModelStoryWall;
import com.eltenia.android.Foreground.StoryShower.StoryShowerAdapterCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoryPagerAdapter extends FragmentPagerAdapter {
    public int getCount() {
        return this.stories.size();
    }

    @NotNull
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position. Each call
        // appends to fragments, so that list keeps every fragment created here, in creation order.
        StoryShowerItemFragment fragment = new StoryShowerItemFragment((ModelStoryWall)this.stories.get(position), this.canFollow, this.callback);
        this.fragments.add(fragment);
        return (Fragment)fragment;
    }

    public StoryPagerAdapter(@NotNull List<ModelStoryWall> storyList, boolean canFollow, @Nullable StoryShowerAdapterCallback callback, @NonNull FragmentManager fragmentManager) {
        // Only the visible page reaches resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.stories = storyList;
        this.canFollow = canFollow;
        this.callback = callback;
        this.fragments = new ArrayList();
    }

    @NotNull
    public List<Fragment> fragments;
    public final List<ModelStoryWall> stories;
    public final boolean canFollow;
    public final StoryShowerAdapterCallback callback;
}
