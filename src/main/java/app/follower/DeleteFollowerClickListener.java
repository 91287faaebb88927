/*
 * Confirm-button handler for removing a follower. It shows the loader and posts the follower's id
 * as target_id to AppFollower/setDelete. On a 200 reply it drops that id from the shared
 * followed-user list and then removes the row from the fragment; other statuses show a retry-later
 * popup.
 */
package app.follower;

import android.content.DialogInterface;

import com.eltenia.android.AppCallback;
import com.eltenia.android.R;

import app.network.api.ApiRequest;
import app.state.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

public final class DeleteFollowerClickListener implements DialogInterface.OnClickListener {

  public final FollowerFragment fragment;
  public final int position;

  public DeleteFollowerClickListener(FollowerFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int index) {

    fragment.setLoaderVisible(true);

    TreeMap<String, Object> requestParams = new TreeMap<>();
    // The id comes from the adapter row at the position captured when the listener was built; the
    // dialog's button index is ignored.
    requestParams.put("target_id", FollowerFragment.adapterOf(fragment).followers.get(position).getModId());

    new ApiRequest(requestParams, new Function2<Integer, String, Unit>() {
      @Override
      public Unit invoke(Integer status, String responseText) {
        // A response arriving after the view is gone is ignored, including the followed-list cleanup.
        if (fragment.getView() != null) {

          fragment.setLoaderVisible(false);

          if (status == 200) {
            AppState appState = AppState.INSTANCE;
            // Drop the removed follower from the followed list
            ArrayList<Object> seenIds = new ArrayList<>();
            for (Object userId : AppState.followedUserIds) {
              // Each stored id is compared with the follower still at position, so this filter
              // must finish before removeFollower shifts the rows. For example, ids [4, 7, 4] with
              // follower 4 leave [7], removing every duplicate.
              if (((Number) userId).intValue() != FollowerFragment.adapterOf(fragment).followers.get(position).getModId()) {
                seenIds.add(userId);
              }
            }
            // The shared list is replaced by a new mutable copy, not edited in place.
            AppState.followedUserIds = (List) CollectionsKt.toMutableList(seenIds);

            // Runs only after the followed list is rebuilt without this id.
            FollowerFragment.removeFollower(fragment, position);
          } else {
            AppCallback callback = FollowerFragment.appCallback(fragment);
            callback.onPopupMessage(false, fragment.getString(R.string.later_error_text));
          }
        }
        return Unit.INSTANCE;
      }
    }).execute("AppFollower/setDelete");
  }

}
