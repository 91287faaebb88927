/*
 * Carries a FollowerFragment reference in a final field so another object can reach that screen
 * later.
 */
package app.follower;

/**
 * Holds the follower list screen whose empty view and loader ListRefreshRunnable (type 1)
 * updates once a page of followers has been handled.
 */
public final class ListControllerHolder {

    public final FollowerFragment fragment;

    public ListControllerHolder(FollowerFragment fragment) {
        this.fragment = fragment;
    }
}
