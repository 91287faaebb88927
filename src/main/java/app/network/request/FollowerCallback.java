/*
 * Retrofit callback that passes the outcome of a follower-list call to the function held by its
 * request, as a flag plus the list of followers.
 */
package app.network.request;

import com.eltenia.android.Background.Models.ModelFollower;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FollowerCallback implements Callback<List<ModelFollower>>
{
	public final FollowerRequest request;
	
	public FollowerCallback(FollowerRequest request)
	{
	   this.request = request;
	}
	
	@Override
	public void onFailure(Call<List<ModelFollower>> call, Throwable t)
	{
	   // A network or conversion failure reports false together with a null list.
	   request.callback.invoke(Boolean.FALSE, null);
	}
	
	@Override
	public void onResponse(Call<List<ModelFollower>> call, Response<List<ModelFollower>> response)
	{
	   // A non-success status returns without invoking the function at all.
	   if (response.isSuccessful())
	   {
	      List<ModelFollower> body = response.body();
	      if (body == null)
	      {
	         // A successful response whose body is null throws instead of reporting failure.
	         throw new NullPointerException();
	      }
	      request.callback.invoke(Boolean.TRUE, body);
	   }
	}
}
