package api;

import config.AppConfig;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The radio server's API, through Retrofit on AppConfig.baseUrl.
 */
public interface ApiClient {

    /** Counts one play of the station; the trending list is ordered by these counts. */
    @GET("index.php/endpoint/radio/play/")
    Call<ResponseBody> reportPlay(@Query("id") String id, @Query("X-API-KEY") String apiKey);

    static ApiClient getInstance() {
        return new Retrofit.Builder().baseUrl(AppConfig.baseUrl).build().create(ApiClient.class);
    }
}
