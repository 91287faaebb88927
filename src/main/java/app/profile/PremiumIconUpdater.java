/*
 * Runnable that keeps the owning profile fragment's premium status icon in line with AppState,
 * showing it while premiumUntil is later than currentTime and setting it to GONE otherwise.
 */
package app.profile;

import android.view.View;

import com.eltenia.android.Libs.TextViewWithFont;

import app.main.ViewIds;
import app.state.AppState;

public final class PremiumIconUpdater implements Runnable {
    public final ProfileFragment owner;

    @Override
    public final void run() {
        // The comparison is strict, so equal times count as not premium and hide the icon.
        // Visibility is written only when it changes between VISIBLE and GONE, so an INVISIBLE
        // icon is left as it is.
        if(AppState.premiumUntil > AppState.currentTime) {
            if(((TextViewWithFont)this.owner.findCachedView(ViewIds.profilePremiumStatusIconView)).getVisibility() == View.GONE) {
                ((TextViewWithFont)this.owner.findCachedView(ViewIds.profilePremiumStatusIconView)).setVisibility(View.VISIBLE);
            }
        }
        else if(((TextViewWithFont)this.owner.findCachedView(ViewIds.profilePremiumStatusIconView)).getVisibility() == View.VISIBLE) {
            ((TextViewWithFont)this.owner.findCachedView(ViewIds.profilePremiumStatusIconView)).setVisibility(View.GONE);
        }
    }

    public PremiumIconUpdater(ProfileFragment fragment) {
        owner = fragment;
    }
}
