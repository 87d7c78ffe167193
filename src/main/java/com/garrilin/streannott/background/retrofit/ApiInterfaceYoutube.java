/*
 * Declares Retrofit GET calls to the YouTube Data API v3 for playlists, single videos and playlist
 * items. Each returns an unsent Call whose query string Retrofit builds from the arguments, with
 * the API key sent as key.
 */
package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.domain.youtube.YoutubeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterfaceYoutube {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path in the
     * base URL is dropped.
     */
    @GET("/youtube/v3/playlists")
    Call<YoutubeResponse> getPlaylists(@Query("part") String part,
                                      @Query("maxResults") String maxResults,
                                      @Query("id") String ids,
                                      @Query("fields") String fields,
                                      @Query("key") String apikey);

    @GET("/youtube/v3/videos")
    Call<YoutubeResponse> getSingleVideo(@Query("part") String part,
                                        @Query("id") String id,
                                        @Query("fields") String fields,
                                        @Query("key") String apikey);

    /**
     * There is no fields argument, so the response carries every field of the requested parts.
     */
    @GET("/youtube/v3/playlistItems")
    Call<YoutubeResponse> getPlaylistVideos(@Query("part") String part,
                                           @Query("maxResults") String maxResults,
                                           @Query("playlistId") String id,
                                           @Query("key") String apikey);
}
