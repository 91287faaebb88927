/*
 * Retrofit callback that hands a story-wall result to its request's function as a success flag and
 * the list of entries.
 */
package app.network.request;

import com.eltenia.android.Background.Models.ModelStoryWall;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StoryWallCallback implements Callback<List<ModelStoryWall>>
{
	public final StoryWallRequest request;
	
	public StoryWallCallback(StoryWallRequest request)
	{
	   this.request = request;
	}
	
	@Override
	public void onFailure(Call<List<ModelStoryWall>> call, Throwable t)
	{
	   // Failure of the call itself reports false with a null list.
	   request.callback.invoke(Boolean.FALSE, null);
	}
	
	@Override
	public void onResponse(Call<List<ModelStoryWall>> call, Response<List<ModelStoryWall>> response)
	{
	   // Responses with a non-success status end here without invoking the function.
	   if (response.isSuccessful())
	   {
	      List<ModelStoryWall> body = response.body();
	      if (body == null)
	      {
	         // An empty body on a successful response throws rather than calling the function.
	         throw new NullPointerException();
	      }
	      request.callback.invoke(Boolean.TRUE, body);
	   }
	}
}
