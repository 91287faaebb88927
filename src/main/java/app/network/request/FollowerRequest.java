/*
 * Creates a Retrofit call for one page of followers but does not start it. The matching
 * FollowerCallback reports through the callback kept here. Request values are gathered as a JSON
 * object of auth_code, rnd_number and page. The text of that object goes through
 * CompressMain.INSTANCE.encrypt and is passed as the call's argument.
 */
package app.network.request;

import com.eltenia.android.Api.ApiService;
import com.eltenia.android.Background.Compress.CompressMain;
import com.eltenia.android.Background.Models.ModelFollower;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.config.AppUtils;
import app.network.api.ApiFactory;
import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public final class FollowerRequest
{
	public final Function2<? super Boolean, ? super List<ModelFollower>, Unit> callback;
	public Call<List<ModelFollower>> call;
	
	public FollowerRequest(int page, Function2<? super Boolean, ? super List<ModelFollower>, Unit> callback)
	{
	   this.callback = callback;
	   
	   TreeMap<String, Object> params = new TreeMap<>();
	   params.put("page", page);
	   
	   // A service for the server URL is created each time a request is constructed.
	   ApiService service = ApiFactory.createApiService(AppUtils.serverUrl);
	   JSONObject json = new JSONObject();
	   try {
	   json.put("auth_code", AppState.authCode);
	   // The range includes both ends, so any value from 1000000 through 10000000 can be sent.
	   json.put("rnd_number", RangesKt.random(new IntRange(1000000, 10000000), Random.Default));
	   if (!params.isEmpty())
	   {
	      for (Map.Entry<String, Object> entry : params.entrySet())
	      {
	         json.put(entry.getKey(), entry.getValue());
	      }
	   }
	   } catch (JSONException e) {
	      // Wrapping the checked exception keeps the constructor free of a throws clause.
	      throw new IllegalStateException(e);
	   }
	   
	   // Nothing runs the call here. It must be enqueued, for example with a FollowerCallback
	   // built from this request.
	   call = service.getFollowerList(CompressMain.INSTANCE.encrypt(json.toString()));
	}
}
