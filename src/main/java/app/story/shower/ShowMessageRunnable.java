/*
 * Runnable that makes the message fragment's base frame layout visible. When the cached view
 * lookup returns null, it throws a null pointer exception instead of returning quietly.
 */
package app.story.shower;

import android.view.View;
import android.widget.FrameLayout;

import app.main.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class ShowMessageRunnable implements Runnable {
    public final MessageFragment owner;

    public ShowMessageRunnable(MessageFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        FrameLayout frameLayout = ((FrameLayout) owner.findCachedView(ViewIds.storyShowerMessageBaseView));
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            return;
        }

        Intrinsics.throwNpe();
    }
}
