/*
 * Supplies three fixed tabs to a pager: story wall, messages and profile. The fragments are
 * created once with the adapter, and the same instances are returned on every request.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.message.MessageFragment;
import app.profile.ProfileFragment;
import app.story.execute.StoryWallFragment;

import kotlin.jvm.internal.Intrinsics;

public final class MainPagerAdapter extends FragmentPagerAdapter {

    public final Context context;

    public final StoryWallFragment tabOne;
    public final MessageFragment tabTwo;
    public final ProfileFragment tabThree;

    public final View rootView;

    public MainPagerAdapter(final Context context, final FragmentManager fm) {
        // Only the visible tab reaches RESUMED; the other tabs are held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Window window = ((Activity) this.context).getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "(mContext as Activity).window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "(mContext as Activity).window.decorView");
        // Root of the window's decor view, captured once at construction.
        this.rootView = decorView.getRootView();
        this.tabOne = new StoryWallFragment();
        this.tabTwo = new MessageFragment();
        this.tabThree = new ProfileFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to the tabs in order; any other position falls back to the first
        // tab rather than throwing.
        switch (position) {
            case 0:
                return this.tabOne;
            case 1:
                return this.tabTwo;
            case 2:
                return this.tabThree;
            default:
                return this.tabOne;
        }
    }

}
