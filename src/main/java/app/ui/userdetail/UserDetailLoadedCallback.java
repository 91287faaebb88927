/*
 * Fills UserDetailFragment with a user detail once it has been loaded. It stores the detail, saves
 * its image to the local database, rebuilds the gallery name list, and sets the buttons, counts,
 * online status, info, registration date, image border and gallery placeholder. Gallery rows are
 * refreshed 300 ms later through NotifyAdapterRunnable, and canInteract is set only when every
 * step has run. A failed load shows the later-try error popup, and nothing happens once the
 * fragment's view is gone.
 */
package app.ui.userdetail;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Models.ModelUserDetail;
import com.eltenia.android.Libs.DateTimeCalculator;
import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;
import app.config.AppUtils;
import app.state.AppState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class UserDetailLoadedCallback extends Lambda<Unit> implements Function2<Boolean, ModelUserDetail, Unit> {
    public final UserDetailFragment fragment;

    public UserDetailLoadedCallback(final UserDetailFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Boolean isSuccess, ModelUserDetail userDetail) {
        // An answer that arrives after the view is destroyed is dropped, so no view lookup can hit
        // a missing layout.
        if (fragment.getView() != null) {
            // Unboxing the flag throws on null.
            if (isSuccess) {
                // Stored before anything else, so other fragment code such as FollowResultCallback
                // works on this detail.
                fragment.userDetail = userDetail;
                // run() executes the database update on the calling thread, so it finishes before
                // any view below is changed, and a failure there stops the whole update.
                new Thread(new SetUserImageRunnable(this, userDetail)).run();
                String galleryList = userDetail != null ? userDetail.getModImageGalleryList() : null;
                // Success with a null detail or a null gallery list falls to the else branch and
                // throws, which leaves canInteract unset.
                if (galleryList != null) {
                    // An empty string adds nothing. "a.jpg,b.jpg" adds two entries. Entries
                    // replace the ones of an earlier load.
                    fragment.imageNames.clear();
                    if (galleryList.length() > 0) {
                        // Splits on every comma with no limit and keeps empty pieces:
                        // "a.jpg,,b.jpg" gives three entries, and the middle one is empty.
                        List galleryImages = StringsKt.split(userDetail.getModImageGalleryList(), new String[]{","}, false, 0);
                        fragment.imageNames.addAll(galleryImages);
                    }

                    FrameLayout userDetailReportButtonView = (CardView) fragment.findCachedView(ViewIds.userDetailReportButtonView);
                    Intrinsics.checkNotNullExpressionValue(userDetailReportButtonView, "userDetailReportButtonView");
                    userDetailReportButtonView.setVisibility(View.GONE);
                    FrameLayout userDetailBlockButtonView = (CardView) fragment.findCachedView(ViewIds.userDetailBlockButtonView);
                    Intrinsics.checkNotNullExpressionValue(userDetailBlockButtonView, "userDetailBlockButtonView");
                    userDetailBlockButtonView.setVisibility(View.GONE);
                    TextView userDetailTypeIconView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailTypeIconView);
                    Intrinsics.checkNotNullExpressionValue(userDetailTypeIconView, "userDetailTypeIconView");
                    userDetailTypeIconView.setVisibility(View.GONE);

                    // Together with the hiding above, both buttons end up visible, and the type
                    // icon stays hidden unless the user is premium.
                    FrameLayout userDetailReportButtonView1 = (CardView) fragment.findCachedView(ViewIds.userDetailReportButtonView);
                    Intrinsics.checkNotNullExpressionValue(userDetailReportButtonView1, "userDetailReportButtonView");
                    userDetailReportButtonView1.setVisibility(View.VISIBLE);
                    FrameLayout userDetailBlockButtonView1 = (CardView) fragment.findCachedView(ViewIds.userDetailBlockButtonView);
                    Intrinsics.checkNotNullExpressionValue(userDetailBlockButtonView1, "userDetailBlockButtonView");
                    userDetailBlockButtonView1.setVisibility(View.VISIBLE);

                    // A non-premium user leaves the icon hidden and its text unchanged.
                    if (userDetail.getModIsPremium()) {
                        TextView userDetailTypeIconView1 = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailTypeIconView);
                        Intrinsics.checkNotNullExpressionValue(userDetailTypeIconView1, "userDetailTypeIconView");
                        userDetailTypeIconView1.setText(fragment.getString(R.string.premium_icon));
                        TextView userDetailTypeIconView2 = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailTypeIconView);
                        Intrinsics.checkNotNullExpressionValue(userDetailTypeIconView2, "userDetailTypeIconView");
                        userDetailTypeIconView2.setVisibility(View.VISIBLE);
                    }

                    TextView userDetailImageGalleryCountTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailImageGalleryCountTextView);
                    Intrinsics.checkNotNullExpressionValue(userDetailImageGalleryCountTextView, "userDetailImageGalleryCountTextView");
                    // The gallery count is the number of split entries, empty ones included, so it
                    // is 0 only for an empty list string.
                    userDetailImageGalleryCountTextView.setText(String.valueOf(fragment.imageNames.size()));
                    TextView userDetailFollowerCountTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailFollowerCountTextView);
                    Intrinsics.checkNotNullExpressionValue(userDetailFollowerCountTextView, "userDetailFollowerCountTextView");
                    // Shown through AppUtils.formatCount; the like count is written by the
                    // fragment's updateLikeCountText.
                    userDetailFollowerCountTextView.setText(AppUtils.INSTANCE.formatCount(Integer.valueOf(userDetail.getModFollowerCount())));
                    UserDetailFragment.updateLikeCountText(fragment);

                    // Online users get the online icon and the online_text string, and offline
                    // users get the elapsed-time text below.
                    if (userDetail.getModOnline()) {
                        RelativeLayout userDetailStatusIconView = (RelativeLayout) fragment.findCachedView(ViewIds.userDetailStatusIconView);
                        userDetailStatusIconView.setBackgroundResource(R.drawable.online_status_icon);
                        TextView userDetailStatusTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailStatusTextView);
                        Intrinsics.checkNotNullExpressionValue(userDetailStatusTextView, "userDetailStatusTextView");
                        userDetailStatusTextView.setText(fragment.getString(R.string.online_text));
                    } else {
                        RelativeLayout userDetailStatusIconView = (RelativeLayout) fragment.findCachedView(ViewIds.userDetailStatusIconView);
                        userDetailStatusIconView.setBackgroundResource(R.drawable.offline_status_icon);
                        TextView userDetailStatusTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailStatusTextView);
                        Intrinsics.checkNotNullExpressionValue(userDetailStatusTextView, "userDetailStatusTextView");
                        DateTimeCalculator.Companion companion = DateTimeCalculator.Companion;
                        Context context = fragment.getContext();
                        if (context == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.checkNotNullExpressionValue(context, "context!!");
                        DateTimeCalculator calculator = companion.get(context);
                        AppState appState = AppState.INSTANCE;
                        // Elapsed time since going offline: with currentTime 1000 and an offline
                        // stamp of 400, 600 is passed to the calculator, which picks the text.
                        String offlineText = calculator.getCalculateOfflineDateTime(AppState.currentTime - userDetail.getModOfflineDateTimeStamp());
                        userDetailStatusTextView.setText(offlineText);
                    }

                    TextView userDetailInfoTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailInfoTextView);
                    Intrinsics.checkNotNullExpressionValue(userDetailInfoTextView, "userDetailInfoTextView");
                    String infoText;
                    // Non-empty info goes through urlEncodeOrDecode with false, and empty info
                    // shows the app_info_text string instead. A null info throws on length().
                    if (userDetail.getModInfo().length() > 0) {
                        AppUtils appUtils = AppUtils.INSTANCE;
                        String info = userDetail.getModInfo();
                        infoText = appUtils.urlEncodeOrDecode(info, false);
                    } else {
                        infoText = fragment.getString(R.string.app_info_text);
                    }

                    userDetailInfoTextView.setText(infoText);
                    TextView userDetailRegDateTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailRegDateTextView);
                    Intrinsics.checkNotNullExpressionValue(userDetailRegDateTextView, "userDetailRegDateTextView");
                    // Shown as the registered_text string, a space, then the registration date as
                    // it stands.
                    userDetailRegDateTextView.setText(fragment.getString(R.string.registered_text) + " " + userDetail.getModRegDate());
                    ImageView userDetailImageView = (ImageView) fragment.findCachedView(ViewIds.userDetailImageView);
                    // The disabled border is set first so a reused view does not keep the enabled
                    // one. A story stamp later than currentTime, such as 2000 against 1000,
                    // switches it to enabled.
                    userDetailImageView.setBackgroundResource(R.drawable.image_corner_disabled);
                    if (userDetail.getModStoryDateTimeStamp() > AppState.currentTime) {
                        ImageView userDetailImageView1 = (ImageView) fragment.findCachedView(ViewIds.userDetailImageView);
                        userDetailImageView1.setBackgroundResource(R.drawable.image_corner_enabled);
                    }

                    if (!fragment.imageNames.isEmpty()) {
                        LinearLayout userDetailImageGalleryNullView = (LinearLayout) fragment.findCachedView(ViewIds.userDetailImageGalleryNullView);
                        Intrinsics.checkNotNullExpressionValue(userDetailImageGalleryNullView, "userDetailImageGalleryNullView");
                        userDetailImageGalleryNullView.setVisibility(View.GONE);
                        // The Handler uses the current thread's looper. After 300 ms the adapter
                        // is told that its whole data set changed, since the list was cleared and
                        // refilled.
                        new Handler().postDelayed(new NotifyAdapterRunnable(this), 300L);
                    } else {
                        // An empty gallery shows the placeholder, and the adapter is not notified.
                        LinearLayout userDetailImageGalleryNullView = (LinearLayout) this.fragment.findCachedView(ViewIds.userDetailImageGalleryNullView);
                        Intrinsics.checkNotNullExpressionValue(userDetailImageGalleryNullView, "userDetailImageGalleryNullView");
                        userDetailImageGalleryNullView.setVisibility(View.VISIBLE);
                    }

                    // Set only at the end of a full success, so it keeps its prior value after a
                    // failed or thrown load.
                    fragment.canInteract = true;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                // The failure path leaves the detail, the gallery and canInteract untouched.
                AppCallback callback = UserDetailFragment.requireAppCallback(this.fragment);
                String message = this.fragment.getString(R.string.later_error_text);
                Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.later_error_text)");
                callback.onPopupMessage(false, message);
            }
        }
        return Unit.INSTANCE;
    }
}
