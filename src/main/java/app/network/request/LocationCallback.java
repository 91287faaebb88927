/*
 * Saves the IP and country code from a geolocation response into AppState. Then it signals
 * completion through the request's onDone function, on success, on a non-success status and on
 * failure alike.
 */
package app.network.request;

import com.eltenia.android.Background.Models.ModelLocation;

import app.state.AppState;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LocationCallback implements Callback<ModelLocation>
{
	public final LocationRequest request;
	
	public LocationCallback(LocationRequest request)
	{
	   this.request = request;
	}
	
	@Override
	public void onFailure(Call<ModelLocation> call, Throwable t)
	{
	   request.onDone.invoke();
	}
	
	@Override
	public void onResponse(
						  Call<ModelLocation> call,
						  Response<ModelLocation> response
					 )
	{
	   if (response.isSuccessful())
	   {
	      ModelLocation location = response.body();
	      if (location == null)
	      {
	         // A success with no body throws before onDone, so the completion function is not
	         // reached in that case.
	         throw new NullPointerException();
	      }
	
	      // SystemInfoRequest reads these AppState fields when it is constructed, so it can only
	      // send them if this has already run.
	      AppState.ip = location.getIp();
	      AppState.countryCode = location.getCountry_code();
	   }
	
	   request.onDone.invoke();
	}
}
