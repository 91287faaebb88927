/*
 * Keeps one OkHttpClient for the whole app and builds Retrofit services on it. ApiRequest's raw
 * calls and every ApiService therefore share the same connection pool and dispatcher.
 */
package app.network.api;

import android.os.Handler;
import android.os.Looper;

import com.eltenia.android.Api.ApiService;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP client every request shares and the Retrofit service on a base URL, which calls
 * back on the main thread.
 */
public final class ApiFactory {

    /**
     * Created once when the class loads; both factory methods return this same instance.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private ApiFactory() {
    }

    public static OkHttpClient createHttpClient() {
        return client;
    }

    public static ApiService createApiService(String baseUrl) {
        // Each call builds a new Retrofit. Callbacks are posted to the main looper's Handler, so
        // they run on the UI thread.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
