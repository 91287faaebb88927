/*
 * Builds an unstarted Retrofit call for the story wall. It is filtered by search text, a filter
 * byte and the block list currently held in AppState. Those parameters are merged with auth_code
 * and rnd_number into one JSON object, whose text goes through CompressMain.INSTANCE.encrypt. The
 * search text and filter are also kept on the instance, and StoryWallCallback reports through the
 * stored function.
 */
package app.network.request;

import com.eltenia.android.Api.ApiService;
import com.eltenia.android.Background.Compress.CompressMain;
import com.eltenia.android.Background.Models.ModelStoryWall;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.config.AppUtils;
import app.network.api.ApiFactory;
import app.state.AppState;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public final class StoryWallRequest
{
	public Call<List<ModelStoryWall>> call;
	public final Function2<? super Boolean, ? super List<ModelStoryWall>, Unit> callback;
	
	public final String searchText;
	public final byte filterValue;
	
	public StoryWallRequest(String isSearchText, byte filterValue, Function2<? super Boolean, ? super List<ModelStoryWall>, Unit> callback)
	{
	   this.searchText = isSearchText;
	   this.filterValue = filterValue;
	   this.callback = callback;
	
	   TreeMap<String, Object> params = new TreeMap<>();
	   params.put("search_val", isSearchText);
	   params.put("filter_val", filterValue);
	   // The ids are joined with commas and no limit, prefix or suffix. For example, [3, 7] gives
	   // "3,7" and an empty list gives "". The list is read at construction, so later changes to
	   // the block list need a new request.
	   params.put("block_list", CollectionsKt.joinToString(AppState.blockIds, ",", "", "", -1, "...", null));
	
	   ApiService service = ApiFactory.createApiService(AppUtils.serverUrl);
	   JSONObject json = new JSONObject();
	   try {
	   json.put("auth_code", AppState.authCode);
	   json.put("rnd_number", RangesKt.random(new IntRange(1000000, 10000000), Random.Default));
	   // The TreeMap yields block_list, filter_val, then search_val. With org.json, a null search
	   // text removes search_val rather than sending null.
	   if (!params.isEmpty())
	   {
	      for (Map.Entry<String, Object> entry : params.entrySet())
	      {
	         json.put(entry.getKey(), entry.getValue());
	      }
	   }
	   } catch (JSONException e) {
	      throw new IllegalStateException(e);
	   }
	
	   // The call is created here but not executed.
	   call = service.getStoryWallList(CompressMain.INSTANCE.encrypt(json.toString()));
	}
}
