/*
 * Declares Retrofit calls to Instagram endpoints for user search, recent media by tag or by user,
 * and liking media. Each method returns an unsent Call, and Retrofit builds the URL from the path
 * placeholders and query arguments under the base URL's path.
 */
package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.domain.instagram.InstagramSearchResponse;
import com.garrilin.streannott.domain.instagram.InstagramTagsResponse;
import com.garrilin.streannott.domain.instagram.InstagramUserResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterfaceInstagram {

    @GET("users/search")
    Call<InstagramSearchResponse> searchUsers(@Query("q") final String q,
                                              @Query("access_token") final String accessToken);

    @GET("tags/{tag_name}/media/recent")
    Call<InstagramTagsResponse> getImagesByTag(@Path("tag_name") final String tag,
                                               @Query("access_token") final String accessToken);

    @GET("users/{user-id}/media/recent")
    Call<InstagramUserResponse> getUserById(@Path("user-id") final String userid,
                                            @Query("access_token") final String accessToken);

    /**
     * Unlike the GET calls, this sends the access token in a request header named access_token,
     * not in the query string.
     */
    @POST("media/{media_id}/likes")
    Call<Object> postLikeImage(@Path("media_id") final String imageId,
                                           @Header("access_token") final String accessToken);
}
