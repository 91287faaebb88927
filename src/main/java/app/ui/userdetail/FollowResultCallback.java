/*
 * Handles the server's answer to a follow or unfollow request for the user on UserDetailFragment.
 * On a 200 it reads isFollowing to decide the direction, updates AppState.followedUserIds, toggles
 * the state through setFollowState and moves the shown follower count by one. Any other status
 * shows the later-try error popup. Nothing is done, including hiding the loader, unless the
 * fragment still has its view.
 */
package app.ui.userdetail;

import android.widget.TextView;

import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Models.ModelUserDetail;
import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;
import app.state.AppState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FollowResultCallback extends Lambda<Unit> implements Function2<Integer, String, Unit> {
    public final UserDetailFragment fragment;

    public FollowResultCallback(final UserDetailFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Integer status, String resultBody) {
        // Unboxing throws on a null status; a null body throws in the else branch.
        int statusCode = status.intValue();
        if (resultBody != null) {
            if (fragment.getView() != null) {
                // The loader is hidden before the status is checked, so failures hide it too.
                UserDetailFragment.requireAppCallback(fragment).onLoader(false);
                if (statusCode == 200) {
                    // isFollowing is read here before it is toggled below, so it selects the
                    // direction of the change just confirmed.
                    if (fragment.isFollowing) {
                        AppState appState = AppState.INSTANCE;
                        Iterable followedIds = AppState.followedUserIds;
                        // Copies every id except this user's, so all copies of the id go; for
                        // example, [3, 7, 3] without 3 becomes [7].
                        ArrayList filteredIds = new ArrayList();
                        final Iterator iterator = followedIds.iterator();

                        Object element;
                        while (iterator.hasNext()) {
                            element = iterator.next();
                            int id = ((Number) element).intValue();
                            boolean isOtherUser = id != fragment.userId;
                            if (isOtherUser) {
                                filteredIds.add(element);
                            }
                        }

                        // A new mutable list replaces the shared one, so code holding the old list
                        // keeps the old contents.
                        AppState.followedUserIds = CollectionsKt.toMutableList((Collection) filteredIds);
                    } else {
                        AppState appState = AppState.INSTANCE;
                        // Following appends the id without checking for an existing copy.
                        AppState.followedUserIds.add(Integer.valueOf(fragment.userId));
                    }

                    // Passes the toggled value, and the branch below reads isFollowing again after
                    // this call to pick the count direction.
                    fragment.setFollowState(!fragment.isFollowing);
                    TextView userDetailFollowerCountTextView;
                    ModelUserDetail currentDetail;

                    if (fragment.isFollowing) {
                        ModelUserDetail detail = fragment.userDetail;
                        if (detail != null) {
                            // A count of 10 becomes 11 here and 9 in the other branch. The text is
                            // the plain number, and a missing userDetail throws.
                            detail.setModFollowerCount(detail.getModFollowerCount() + 1);
                            userDetailFollowerCountTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailFollowerCountTextView);
                            Intrinsics.checkNotNullExpressionValue(userDetailFollowerCountTextView, "userDetailFollowerCountTextView");
                            currentDetail = fragment.userDetail;
                            userDetailFollowerCountTextView.setText(String.valueOf(currentDetail != null ? currentDetail.getModFollowerCount() : null));
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        ModelUserDetail detail = fragment.userDetail;
                        if (detail != null) {
                            detail.setModFollowerCount(detail.getModFollowerCount() - 1);
                            userDetailFollowerCountTextView = (TextViewWithFont) fragment.findCachedView(ViewIds.userDetailFollowerCountTextView);
                            Intrinsics.checkNotNullExpressionValue(userDetailFollowerCountTextView, "userDetailFollowerCountTextView");
                            currentDetail = fragment.userDetail;
                            userDetailFollowerCountTextView.setText(String.valueOf(currentDetail != null ? currentDetail.getModFollowerCount() : null));
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                } else {
                    // Any non-200 status, with the loader already hidden, shows the error popup.
                    AppCallback callback = UserDetailFragment.requireAppCallback(fragment);
                    String message = fragment.getString(R.string.later_error_text);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.later_error_text)");
                    callback.onPopupMessage(false, message);
                }
            }

            return Unit.INSTANCE;
        } else {
            Intrinsics.checkNotNullParameter(resultBody, "<anonymous parameter 1>");
            throw null;
        }
    }
}
