/*
 * Holds a completion function and an unstarted Retrofit location call. The call is built against
 * the geolocation URL, not the main server, and carries no payload.
 */
package app.network.request;

import com.eltenia.android.Background.Models.ModelLocation;

import app.config.AppUtils;
import app.network.api.ApiFactory;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import retrofit2.Call;

public final class LocationRequest
{
	public final Function0<Unit> onDone;
	public final Call<ModelLocation> call;
	
	public LocationRequest(Function0<Unit> onDone)
	{
	   this.onDone = onDone;
	   call = ApiFactory.createApiService(AppUtils.geoIpUrl).getLocation();
	}
}
