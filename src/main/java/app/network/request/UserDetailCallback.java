/*
 * Retrofit callback that passes a user-detail response to its request's function as a success flag
 * and the detail object.
 */
package app.network.request;

import com.eltenia.android.Background.Models.ModelUserDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UserDetailCallback implements Callback<ModelUserDetail>
{
	public final UserDetailRequest request;
	
	public UserDetailCallback(UserDetailRequest request)
	{
	   this.request = request;
	}
	
	@Override
	public void onFailure(Call<ModelUserDetail> call, Throwable t)
	{
	   // A failed call reports false with a null detail.
	   request.callback.invoke(Boolean.FALSE, null);
	}
	
	@Override
	public void onResponse(Call<ModelUserDetail> call, Response<ModelUserDetail> response)
	{
	   // Only a success status invokes the function. Other statuses return silently.
	   if (response.isSuccessful())
	   {
	      ModelUserDetail body = response.body();
	      if (body == null)
	      {
	         // A successful response with no body throws instead of reporting false.
	         throw new NullPointerException();
	      }
	      request.callback.invoke(Boolean.TRUE, body);
	   }
	}
}
