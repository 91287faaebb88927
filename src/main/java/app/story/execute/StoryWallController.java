/*
 * Drives the story area of the wall screen through views found in the hosting Activity's window.
 * The constructor wires clicks on the create button, the store button and the own-story picture,
 * then resetViews hides the own-story panel, the create button and the premium note.
 * showCreateButton swaps the own-story panel for the create button, and updateViewCount writes
 * AppState.storyViewCount into its counter. A click on the picture opens StoryShowerFragment and
 * raises the count. A long press asks for confirmation and hands deletion to DeleteStoryListener,
 * which uses callback and context and calls showCreateButton on success.
 */
package app.story.execute;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Models.ModelStoryWall;
import com.eltenia.android.R;

import app.main.ViewIds;
import app.state.AppState;
import app.billing.StoreFragment;
import app.story.shower.StoryShowerFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StoryWallController implements View.OnClickListener, View.OnLongClickListener {
    public final View rootView;
    public final AppCallback callback;
    public final Context context;
    public boolean premiumActive;
    /**
     * Runs when the create button is tapped; the owner decides what creation involves.
     */
    public final Function0<Unit> onCreateClick;
    public boolean createEnabled;

    public StoryWallController(Context context, AppCallback appCallback, Function0<Unit> onCreateClick) {
        if (appCallback == null) {
            Intrinsics.checkParameterIsNotNull(appCallback, "appCallback");
            throw null;
        }
        this.context = context;
        callback = appCallback;
        this.onCreateClick = onCreateClick;
        // The context must be an Activity, or this cast throws. Views are looked up from the
        // window's decor root, so the story views must already be in the Activity's layout when
        // the controller is built.
        Window window = ((Activity) context).getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "(mContext as Activity).window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "(mContext as Activity).window.decorView");
        rootView = decorView.getRootView();
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        ((FrameLayout) mView.findViewById(ViewIds.storyWallCreateStoryButtonView)).setOnClickListener(this);
        mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        ((LinearLayout) mView.findViewById(ViewIds.storyWallCreatedStoryStoreButtonView)).setOnClickListener(this);
        mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        ((RelativeLayout) mView.findViewById(ViewIds.storyWallCreatedStoryImageBaseView)).setOnClickListener(this);
        mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        ((RelativeLayout) mView.findViewById(ViewIds.storyWallCreatedStoryImageBaseView)).setOnLongClickListener(this);
        // Every story panel starts hidden, so nothing shows until a caller such as
        // showCreateButton picks one.
        resetViews();
    }

    public final void updateViewCount() {
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        TextView storyViewCount = mView.findViewById(ViewIds.storyWallCreatedStoryViewCountView);
        Intrinsics.checkExpressionValueIsNotNull(storyViewCount, "mView.storyWallCreatedStoryViewCountView");
        // Reads the count from AppState on each call; for example, after onClick raises it from 3
        // to 4, the counter shows 4.
        storyViewCount.setText(String.valueOf(AppState.storyViewCount));
    }

    /**
     * Shows the create state: hides the own-story panel, makes the create button visible and
     * clickable, greys the promote icon with black_50 and sets the get-power promote text.
     */
    public final void showCreateButton() {
        View createButton = rootView;
        Intrinsics.checkExpressionValueIsNotNull(createButton, "mView");
        createButton = createButton.findViewById(ViewIds.storyWallCreatedStoryView);
        Intrinsics.checkExpressionValueIsNotNull(createButton, "mView.storyWallCreatedStoryView");
        createButton.setVisibility(View.GONE);
        createButton = rootView;
        Intrinsics.checkExpressionValueIsNotNull(createButton, "mView");
        createButton = createButton.findViewById(ViewIds.storyWallCreateStoryButtonView);
        Intrinsics.checkExpressionValueIsNotNull(createButton, "mView.storyWallCreateStoryButtonView");
        createButton.setVisibility(View.VISIBLE);
        createButton = rootView;
        Intrinsics.checkExpressionValueIsNotNull(createButton, "mView");
        createButton = createButton.findViewById(ViewIds.storyWallCreateStoryButtonView);
        Intrinsics.checkExpressionValueIsNotNull(createButton, "mView.storyWallCreateStoryButtonView");
        createButton.setClickable(true);
        createEnabled = false;
        // add colors
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        TextView allStoryPromoteIcon = mView.findViewById(ViewIds.storyWallCreatedStoryPromoteIconView);
        allStoryPromoteIcon.setTextColor(ContextCompat.getColor(context, R.color.black_50));
        // add text
        mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        TextView promoteTextView = mView.findViewById(ViewIds.storyWallCreatedStoryPromoteTextView);
        Intrinsics.checkExpressionValueIsNotNull(promoteTextView, "mView.storyWallCreatedStoryPromoteTextView");
        promoteTextView.setText(context.getString(R.string.story_wall_created_story_get_power_text));
        // check if user has active premium
        mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        TextView premiumActiveInfoText = mView.findViewById(ViewIds.storyWallPremiumActiveInfoText);
        Intrinsics.checkExpressionValueIsNotNull(premiumActiveInfoText, "mView.storyWallPremiumActiveInfoText");
        premiumActiveInfoText.setVisibility(View.GONE);
        // The premium note is hidden first and shown again only when premiumUntil is later than
        // currentTime. For example, 2000 against 1500 shows it, but 1500 against 1500 does not.
        if (AppState.premiumUntil > AppState.currentTime) {
            mView = rootView;
            Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
            premiumActiveInfoText = mView.findViewById(ViewIds.storyWallPremiumActiveInfoText);
            Intrinsics.checkExpressionValueIsNotNull(premiumActiveInfoText, "mView.storyWallPremiumActiveInfoText");
            premiumActiveInfoText.setVisibility(View.VISIBLE);
        }
        premiumActive = false;
    }

    @Override
    public void onClick(View view) {
        Integer viewId = null;
        if (view != null) {
            viewId = view.getId();
        }
        // Branches on view id: the create button runs onCreateClick, the store button opens
        // StoreFragment, and the own-story picture opens the story viewer. Any other id, or a null
        // view, does nothing.
        if (viewId == null || viewId != R.id.storyWallCreateStoryButtonView) {
            if (viewId == null || viewId != R.id.storyWallCreatedStoryStoreButtonView) {
                // The viewer gets a ModelStoryWall built from the AppState user and story fields,
                // with the premium flag computed from premiumUntil against currentTime. The view
                // count is then raised by one locally and redrawn.
                if (viewId != null && viewId == R.id.storyWallCreatedStoryImageBaseView) {
                    // show fragment
                    callback.onShowFragment(new StoryShowerFragment(true, false, new ModelStoryWall(
                            AppState.userId,
                            AppState.username,
                            AppState.userImage,
                            "",
                            true,
                            AppState.likeCount,
                            AppState.storyFrom,
                            AppState.storyType,
                            AppState.premiumUntil > AppState.currentTime,
                            AppState.lastStoryTimestamp
                    ), null), true, false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.STORY_SHOWER_FRAGMENT);
                    // add story view
                    AppState.storyViewCount++;
                    // update view count
                    updateViewCount();
                }
            } else {
                // show fragment
                callback.onShowFragment(new StoreFragment(), true, true, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.STORE_FRAGMENT);
            }
        } else {
            onCreateClick.invoke();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Integer viewId = null;
        if (view != null) {
            viewId = view.getId();
        }
        // Only the own-story picture has this listener. The dialog's positive button runs
        // DeleteStoryListener, the negative button just dismisses it, and setCancelable lets the
        // back key close it too.
        if (viewId != null && viewId == R.id.storyWallCreatedStoryImageBaseView) {
            // let user confirm to delete story
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setCancelable(true);
            alert.setMessage(context.getString(R.string.story_wall_created_story_delete_confirm_text));
            alert.setPositiveButton(context.getString(R.string.done_text), new DeleteStoryListener(this));
            alert.setNegativeButton(context.getString(R.string.cancel_text), null);
            alert.show();
        }
        // Returning true consumes the long press for every view, so no click follows it; this
        // stops a long press on the picture from also opening the viewer.
        return true;
    }

    /**
     * Hides the own-story panel, the create button and the premium note without changing any
     * AppState values.
     */
    public final void resetViews() {
        // reset every text views and icons, etc
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        LinearLayout storyWallCreatedStoryView = mView.findViewById(ViewIds.storyWallCreatedStoryView);
        Intrinsics.checkExpressionValueIsNotNull(storyWallCreatedStoryView, "mView.storyWallCreatedStoryView");
        storyWallCreatedStoryView.setVisibility(View.GONE);
        // create button
        mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        FrameLayout createButton = mView.findViewById(ViewIds.storyWallCreateStoryButtonView);
        Intrinsics.checkExpressionValueIsNotNull(createButton, "mView.storyWallCreateStoryButtonView");
        createButton.setVisibility(View.GONE);
        // premium info view
        mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        TextView premiumActiveInfoText = mView.findViewById(ViewIds.storyWallPremiumActiveInfoText);
        Intrinsics.checkExpressionValueIsNotNull(premiumActiveInfoText, "mView.storyWallPremiumActiveInfoText");
        premiumActiveInfoText.setVisibility(View.GONE);
    }
}
