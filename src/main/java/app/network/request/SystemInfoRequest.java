/*
 * Builds an unstarted Retrofit call that sends the device token, IP, country code and app version
 * to the server. These values are gathered with auth_code and rnd_number into JSON, and the JSON
 * text is passed through CompressMain.INSTANCE.encrypt. The Byte callback and the context are only
 * stored on the instance.
 */
package app.network.request;

import android.content.Context;

import com.eltenia.android.Api.ApiService;
import com.eltenia.android.Background.Compress.CompressMain;
import com.eltenia.android.Background.Models.ModelSystem;

import java.util.Map;
import java.util.TreeMap;

import app.config.AppUtils;
import app.network.api.ApiFactory;
import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public final class SystemInfoRequest
{
	public Call<ModelSystem> call;
	
	public final Function1<? super Byte, Unit> callback;
	public final Context context;
	
	public SystemInfoRequest(Context mContext, Function1<? super Byte, Unit> callback)
	{
	   this.context = mContext;
	   this.callback = callback;
	
	   // AppState values are read at this moment. If the token, IP or country code is null,
	   // org.json drops that key instead of sending null. So ip and country_code appear only after
	   // LocationCallback has stored them.
	   TreeMap<String, Object> params = new TreeMap<>();
	   params.put("gcm", AppState.token);
	   params.put("ip", AppState.ip);
	   params.put("country_code", AppState.countryCode);
	   params.put("app_version", AppUtils.INSTANCE.getAppVersionName(mContext));
	
	   ApiService service = ApiFactory.createApiService(AppUtils.serverUrl);
	   JSONObject json = new JSONObject();
	   try {
	   json.put("auth_code", AppState.authCode);
	   // Both ends of the range are included: 1000000 through 10000000.
	   json.put("rnd_number", RangesKt.random(new IntRange(1000000, 10000000), Random.Default));
	   if (!params.isEmpty())
	   {
	      for (Map.Entry<String, Object> entry : params.entrySet())
	      {
	         json.put(entry.getKey(), entry.getValue());
	      }
	   }
	   } catch (JSONException e) {
	      // Any JSON error is rethrown unchecked, so the constructor declares none.
	      throw new IllegalStateException(e);
	   }
	
	   call = service.getUserValues(CompressMain.INSTANCE.encrypt(json.toString()));
	}
}
