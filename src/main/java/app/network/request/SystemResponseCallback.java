/*
 * Turns the sign-in answer into AppState and reports one account state per response. A failed
 * call, an unsuccessful status or a null body reports 4. A non-member reports 3 and leaves
 * AppState untouched. A member's profile, story, clock, ICE and list data are copied in before
 * ac_status is passed on. Each path invokes the request's callback exactly once.
 */
package app.network.request;

import com.eltenia.android.Background.Models.ModelSystem;

import java.util.ArrayList;
import java.util.List;

import app.config.AppUtils;
import app.state.AppState;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the sign-in answer into AppState and hands the request's callback the account state:
 * 1 frozen, 2 suspended, 3 not registered yet, 4 no answer, 0 ready.
 */
public final class SystemResponseCallback implements Callback<ModelSystem>
{
	public final SystemInfoRequest request;

	public SystemResponseCallback(SystemInfoRequest request)
	{
	   this.request = request;
	}

	@Override
	public void onFailure(Call<ModelSystem> call, Throwable t)
	{
	   request.callback.invoke((byte) 4);
	}

	@Override
	public void onResponse(Call<ModelSystem> call, Response<ModelSystem> response)
	{
	   ModelSystem body = response.body();
	   if (!response.isSuccessful() || body == null)
	   {
	      request.callback.invoke((byte) 4);
	      return;
	   }
	   if (!body.is_member())
	   {
	      request.callback.invoke((byte) 3);
	      return;
	   }

	   AppState.userId = body.getId();
	   AppState.username = body.getUsername();
	   AppState.userImage = body.getImage();
	   AppState.info = body.getInfo();
	   AppState.likeCount = body.getT_like();
	   AppState.followerCount = body.getT_follower();
	   AppState.premiumUntil = body.getPremium_datetime();
	   AppState.storyViewCount = body.getStory_views_count();
	   AppState.storyFrom = body.getStory_from();
	   AppState.storyType = body.getStory_type();
	   // createdTime and lastStoryTimestamp both take story_datetime.
	   AppState.createdTime = body.getStory_datetime();
	   AppState.lastStoryTimestamp = body.getStory_datetime();
	   AppState.registeredDate = body.getReg_date();
	   AppState.currentTime = body.getServer_datetime();
	   AppState.iceServersJson = body.getIce_server();
	   // toIds builds new lists, so these replace the previous lists rather than extend them.
	   AppState.blockIds = toIds(body.getBlock_list());
	   AppState.followedUserIds = toIds(body.getFollowed_list());

	   // Gallery image names, then an empty entry for the add-image slot while there is room.
	   List<String> images = new ArrayList<>();
	   // Splitting "" gives one empty string, which the check skips. An empty list therefore
	   // yields [""], and "a.jpg,b.jpg" yields ["a.jpg", "b.jpg", ""] while under the limit.
	   for (String name : body.getImage_list().split(","))
	   {
	      if (!name.isEmpty()) images.add(name);
	   }
	   // At or above the limit no slot is added, and a longer server list is kept whole.
	   if (images.size() < AppUtils.maxGalleryImages) images.add("");
	   AppState.images = images;

	   // ac_status: 0 active, 1 frozen, 2 suspended.
	   request.callback.invoke(body.getAc_status());
	}

	// "3,7,9" gives [3, 7, 9]; "" gives an empty list.
	private static List<Integer> toIds(String list)
	{
	   List<Integer> ids = new ArrayList<>();
	   for (String id : list.split(","))
	   {
	      // Entries must be plain integers; "3, 7" throws NumberFormatException out of onResponse
	      // before the callback runs.
	      if (!id.isEmpty()) ids.add(Integer.parseInt(id));
	   }
	   return ids;
	}
}
