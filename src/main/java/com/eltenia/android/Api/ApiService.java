/*
 * Declares the Retrofit calls to the server. One is a plain GET of the "json" path that returns
 * location data. The other five are form-encoded POSTs that each send one token field and return
 * system values, the story wall, user detail, followers or blocks.
 */
package com.eltenia.android.Api;

import com.eltenia.android.Background.Models.ModelBlock;
import com.eltenia.android.Background.Models.ModelFollower;
import com.eltenia.android.Background.Models.ModelLocation;
import com.eltenia.android.Background.Models.ModelStoryWall;
import com.eltenia.android.Background.Models.ModelSystem;
import com.eltenia.android.Background.Models.ModelUserDetail;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {

    @GET("json")
    Call<ModelLocation> getLocation();

    /**
     * Each POST sends the token as its only url-encoded form field, and its path is resolved
     * against the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST("AppMain/getData")
    Call<ModelSystem>getUserValues(@Field("token")String token);

    @FormUrlEncoded
    @POST("AppStoryWall/getData")
    Call<List<ModelStoryWall>>getStoryWallList(@Field("token")String token);

    @FormUrlEncoded
    @POST("AppUsers/getData")
    Call<ModelUserDetail>getUserDetail(@Field("token")String token);

    @FormUrlEncoded
    @POST("AppFollower/getData")
    Call<List<ModelFollower>>getFollowerList(@Field("token")String token);

    @FormUrlEncoded
    @POST("AppBlock/getData")
    Call<List<ModelBlock>>getBlockList(@Field("token")String token);


}
