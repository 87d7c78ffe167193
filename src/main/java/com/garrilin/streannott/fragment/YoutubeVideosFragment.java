/*
 * Shows a reseller's YouTube videos in one grid, either as a list of categories or as video and
 * playlist tiles loaded from the YouTube Data API. onCreateView picks where to start from static
 * values set by newInstance: a chosen category, a playlist, or the reseller's full video list,
 * which splitVodsInCategories groups by "youtube" category id. populateYoutubeVideos(List) splits
 * entries into single videos and playlists and starts asynchronous requests. Their callbacks
 * append results to youtubeVideosFromWeb, and once both the single-video and playlist flags are
 * set, the no-argument populateYoutubeVideos draws the tiles. screenPosition records which view is
 * on screen so onBackPressed can step back from videos to categories.
 */
package com.garrilin.streannott.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.adapter.normal.CategoriesAdapter;
import com.garrilin.streannott.adapter.normal.YoutubeAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.Category;
import com.garrilin.streannott.domain.content.CategoryDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.reseller.YoutubeVideos;
import com.garrilin.streannott.domain.youtube.YoutubeResponse;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The grid view, the collected items and the two completion flags are shared by every request
 * callback, so each callback works on state that other requests and clicks may have changed
 * meanwhile.
 */
public class YoutubeVideosFragment extends BackHandledFragment {

    /**
     * onBackPressed acts only when the position is SCREEN_POSITION_VIDEOS;
     * populateYoutubeCategories sets it back to this value.
     */
    private static final int SCREEN_POSITION_CATEGORIES = 1;
    private static final int SCREEN_POSITION_VIDEOS = 2;

    private GridView fragment_youtube_grid_gridview;

    /**
     * getPlaylists and getSingleYoutubeVideo append to this list, getPlaylistVideos clears it
     * first, and the no-argument populateYoutubeVideos shows its whole content.
     */
    private ArrayList<YoutubeResponse.Items> youtubeVideosFromWeb;
    /**
     * Reseller categories of type "youtube", sorted by their order value; splitVodsInCategories
     * replaces this list on every run, so it is only valid after that method has run.
     */
    private List<Category> youtubeVideosCategories;
    /**
     * The two flags let whichever request group finishes second draw the grid: each callback sets
     * its own flag and draws only if the other is already set.
     */
    private boolean singleYoutubeVideosReceived;
    private boolean playlistYoutubeVideosReceived;
    private ResellerDTO resellerDTO;
    /**
     * Static, so the values written by newInstance belong to the class rather than to one
     * fragment, and the latest call to newInstance applies to every instance.
     */
    private static String selectedCategoryId;
    private static String playlistId;
    private static boolean showCategories;

    private int columns;
    /**
     * Playlist entries taken from the reseller list; the position of each entry is passed to
     * getPlaylists and decides which response marks all playlists as received.
     */
    private ArrayList<YoutubeVideos> youtubePlaylists;
    /**
     * Maps category id to its videos; it stays null until splitVodsInCategories first runs, and
     * showVideosByCategory uses that null to decide whether to build it.
     */
    private Map<String,List<YoutubeVideos>> videosByCategory;
    private int screenPosition = SCREEN_POSITION_CATEGORIES;

    /**
     * The arguments go into static fields instead of the fragment's arguments bundle; onCreateView
     * reads them back when the view is built.
     */
    public static YoutubeVideosFragment newInstance(boolean showCat, String selectedCatId, String plistId) {
        YoutubeVideosFragment youtubeVideosFragment = new YoutubeVideosFragment();

        showCategories = showCat;
        selectedCategoryId = selectedCatId;
        playlistId = plistId;

        return youtubeVideosFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("YoutubeVideosFragment onCreate ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_youtube, container, false);

        // Must run before the branches below, which read resellerDTO and the grid view that init
        // sets.
        init(rootView);

        Logger.log("YoutubeVideosFragment onCreateView selectedCategoryId=" + selectedCategoryId + ", playlistId=" + playlistId + ", resellerDTO: " + resellerDTO);

        // Priority order: a category id wins over a playlist id, which wins over the reseller
        // list; if all three are null nothing is loaded and the grid stays empty.
        if (selectedCategoryId != null) {
            showVideosByCategory(selectedCategoryId);
        } else if (playlistId != null) {
            getPlaylistVideos(playlistId);
        } else if (resellerDTO != null) {

            Logger.log("YoutubeVideosFragment " + resellerDTO.getYoutubeVideos());

            if (resellerDTO.getYoutubeVideos() != null && resellerDTO.getYoutubeVideos().size() > 0) {
                Logger.log("YoutubeVideosFragment " + resellerDTO.getYoutubeVideos().size());
                Logger.log("YoutubeVideosFragment showCategories " + showCategories);


                // splitVodsInCategories also refills youtubeVideosCategories, which is why that
                // list can be read right after it. With at least one category the category list is
                // shown; with none, every video is shown as one flat set.
                if(showCategories) {
                  videosByCategory = splitVodsInCategories(resellerDTO.getYoutubeVideos());

                    Logger.log("YoutubeVideosFragment videosByCategory.size " + videosByCategory.size());
                    Logger.log("YoutubeVideosFragment youtubeVideosCategories.size " + youtubeVideosCategories.size());

                    if (youtubeVideosCategories.size() > 0) {
                        populateYoutubeCategories(youtubeVideosCategories);
                    }
                    else {
                        populateYoutubeVideos(resellerDTO.getYoutubeVideos());
                    }
                } else if (selectedCategoryId != null) {
                    youtubeVideosFromWeb = new ArrayList<>();
                    youtubePlaylists = new ArrayList<>();
                    showVideosByCategory(selectedCategoryId);
                }
            } else {
                // The list is empty or missing: an alert is shown and its OK button's click
                // listener is replaced so that pressing it calls onBackPressed.
                Helper.showAlert(getActivity(), getString(R.string.youtube_list_empty_title), getString(R.string.youtube_list_empty_text), getString(R.string.ok))
                        .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Column count follows the reseller's category view setting: "grid" uses the grid calculation,
     * any other value the list calculation. Showing categories resets screenPosition, so back
     * handling starts over from here.
     */
    private void populateYoutubeCategories(List<Category> youtubeVideosCategories) {
            Logger.log("populateYoutubeCategories 1 ");

            if (resellerDTO.getYoutubeCategoryView().equals("grid")) {
                columns = Helper.calculateColumnsLayoutGrid(getActivity());
            } else {
                columns = Helper.calculateColumnsLayoutList(getActivity());
            }
            fragment_youtube_grid_gridview.setNumColumns(columns);

            Logger.log("populateYoutubeCategories" + youtubeVideosCategories.size());
            screenPosition = SCREEN_POSITION_CATEGORIES;

            CategoriesAdapter categoriesAdapter = new CategoriesAdapter(getActivity());
            categoriesAdapter.addAll(youtubeVideosCategories);
            fragment_youtube_grid_gridview.setAdapter(categoriesAdapter);


            fragment_youtube_grid_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fresh lists for each chosen category, so items and playlists collected for
                    // an earlier category are not shown again.
                    youtubeVideosFromWeb = new ArrayList<>();
                    youtubePlaylists = new ArrayList<>();
                    Category category = (Category) parent.getItemAtPosition(position);
                    Logger.log("fragment_youtube_grid_gridview item click: " + category);
                    showVideosByCategory(category.getId());
                }
            });

    }

    private void showVideosByCategory(String categoryId) {

        Logger.log("showVideosByCategory " + categoryId + ", videosByCategory: " + videosByCategory);
        // On the first call the map has not been built, so this branch builds it, then shows the
        // videos of categoryId, or the category list (or all videos) for an unknown category.
        if(videosByCategory!=null) {
            // Both flags start false; populateYoutubeVideos(List) sets one back to true when it
            // has no requests of that kind, so the grid waits only for requests actually sent.
            singleYoutubeVideosReceived = false;
            playlistYoutubeVideosReceived = false;

            List<YoutubeVideos> videos = null;
            // Keys in a map are unique, so at most one list matches and the loop stops at it.
            for (Map.Entry<String, List<YoutubeVideos>> entry : videosByCategory.entrySet()) {

                if (entry.getKey().equals(categoryId)) {
                    videos = entry.getValue();
                    Logger.log("showVideosByCategory videos.size " + videos.size());
                    break;
                }
            }

            // nothing to show when the category is not in the map
            if (videos != null) {
                populateYoutubeVideos(videos);
            }

        }else {

            // Reached when the fragment opens straight onto a category. The recursive call below
            // runs only once, since the map is no longer null and that call takes the first
            // branch.
            videosByCategory = splitVodsInCategories(resellerDTO.getYoutubeVideos());

            Logger.log("YoutubeVideosFragment videosByCategory.size " + videosByCategory.size());
            Logger.log("YoutubeVideosFragment youtubeVideosCategories.size " + youtubeVideosCategories.size());

            if (videosByCategory.containsKey(categoryId)) {
                showVideosByCategory(categoryId);
            } else if (youtubeVideosCategories.size() > 0) {
                populateYoutubeCategories(youtubeVideosCategories);
            } else {
                populateYoutubeVideos(resellerDTO.getYoutubeVideos());
            }
        }
    }

    /**
     * Access means only that a video with this reseller-side id is found in the data
     * SharedPreferencesHelper holds; no other check is made.
     */
    private boolean hasAccessToVideo(String id) {
        YoutubeVideos youtubeVideo = SharedPreferencesHelper.getYoutubeVideoById(id);

        if(youtubeVideo != null) {
            return true;
        }
        return false;
    }

    /**
     * Same lookup as hasAccessToVideo, but keyed by the YouTube id instead of the reseller-side
     * id.
     */
    private boolean hasAccessToYoutubeVideo(String youtubeId){
        YoutubeVideos youtubeVideo = SharedPreferencesHelper.getYoutubeVideoByYoutubeId(youtubeId);

        if(youtubeVideo != null){
            return true;
        }
        return false;
    }

    /**
     * Three cases by size. With none, only an alert is shown and screenPosition is left as it was.
     * With one, access is checked first, then a playlist is opened directly or a single video is
     * fetched. With more, requests for single videos and playlists run side by side.
     */
    private void populateYoutubeVideos(List<YoutubeVideos> videos) {
        if (videos.size() == 0) {
            Helper.showAlert(getActivity(), getString(R.string.youtube_list_empty_title), getString(R.string.youtube_list_empty_text), getString(R.string.ok));
        } else if (videos.size() == 1) {
                if(!hasAccessToVideo(videos.get(0).getId()))
                {
                    // The no-access text is filled with the reseller's web URL; the last argument
                    // tells the helper whether to show the voucher message.
                    Helper.showAlertNoAccess(getActivity(), getString(R.string.no_access_title), getString(R.string.no_access_text, resellerDTO.getWebURL()), getString(R.string.ok), resellerDTO.isShowMessageForVaucher());
                }
                else {
                    Logger.log("populateYoutubeVideos: " + videos.get(0).getType());
                    if (videos.get(0).getType().equals("playlist")) {
                        getPlaylistVideos(videos.get(0).getYoutubeId());
                    } else {
                        // Marked as received before the request, because no playlist is loaded in
                        // this case and the single-video callback must find the playlist half done
                        // to draw the grid.
                        playlistYoutubeVideosReceived = true;
                        getSingleYoutubeVideo(videos.get(0).getYoutubeId());
                    }
                }
        } else  {
            // Example: singleVideo ids "a" and "b" build "a,b,", and the trailing comma is cut so
            // one request asks for "a,b". Entries whose type is null or any other value are
            // skipped.
            String ids = "";

            // Created only when null; callers that start a new category replace it with an empty
            // list first.
            if (youtubePlaylists == null) {
                youtubePlaylists = new ArrayList<>();
            }

            for (YoutubeVideos youtubeVideo : videos) {
                if (youtubeVideo.getType() != null) {
                    if (youtubeVideo.getType().equals("playlist")) {
                        youtubePlaylists.add(youtubeVideo);
                    } else if (youtubeVideo.getType().equals("singleVideo")) {
                        ids += youtubeVideo.getYoutubeId() + ",";
                    }
                }
            }

            if(ids.length() > 0) {
                getSingleYoutubeVideo(ids.substring(0, ids.length() -1));
            } else {
                singleYoutubeVideosReceived = true;
            }

            if (youtubePlaylists != null && youtubePlaylists.size() > 0) {
                // One request per playlist; each is given its index so that the response for the
                // last index marks playlists as received.
                for (int j = 0; j < youtubePlaylists.size(); j++) {
                    getPlaylists(youtubePlaylists.get(j).getYoutubeId(), j, youtubePlaylists.get(j));
                }
            } else {
                playlistYoutubeVideosReceived = true;
            }

            // Set as soon as the requests are sent, before any response arrives, so back returns
            // to categories even while tiles are still loading.
            screenPosition = SCREEN_POSITION_VIDEOS;

        }

    }

    private void init(View view) {
        // resellerDTO is read from stored preferences each time the view is built, so it reflects
        // the latest saved reseller.
        fragment_youtube_grid_gridview = (GridView) view.findViewById(R.id.fragment_youtube_grid_gridview);

        youtubeVideosFromWeb = new ArrayList<>();
        resellerDTO = SharedPreferencesHelper.getFullReseller();
    }

    /**
     * Asks for up to "50" items with only title, thumbnail URLs and id. Each returned item is
     * tagged "playlist", and the reseller's non-blank name replaces its title; an image containing
     * "http" replaces its medium thumbnail.
     */
    private void getPlaylists(final String id, final int index, final YoutubeVideos video) {
        playlistYoutubeVideosReceived = false;
        Logger.log("getPlaylist " + id);
        AppController.getInstance().getApiYoutubeInterface().getPlaylists("snippet", "50", id,
                "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id",
                "YOUR_YOUTUBE_API_KEY")
                .enqueue(new Callback<YoutubeResponse>() {
                    @Override
                    public void onResponse(Call<YoutubeResponse> call, Response<YoutubeResponse> response) {
                        List<YoutubeResponse.Items> responseItems = new ArrayList<>();
                        responseItems.addAll(response.body().getItems());

                        for (int i = 0; i < responseItems.size(); i++) {
                            responseItems.get(i).setType("playlist");

                            if(video != null) {
                                if(video.getName() != null && !video.getName().trim().isEmpty()) {
                                    responseItems.get(i).getSnippet().setTitle(video.getName());
                                }

                                if(video.getImage() != null && video.getImage().contains("http")) {
                                    responseItems.get(i).getSnippet().getThumbnails().getMedium().setUrl(video.getImage());
                                }
                            }
                        }

                        youtubeVideosFromWeb.addAll(responseItems);

                        // Only the response whose index is the last position sets the flag; it
                        // draws the grid if single videos are already in.
                        if (index == youtubePlaylists.size() -1) {
                            playlistYoutubeVideosReceived = true;

                            if(singleYoutubeVideosReceived) {
                                populateYoutubeVideos();
                            }

                        }

                    }

                    // Nothing is done on failure, so the flag stays false and this load does not
                    // draw the grid.
                    @Override
                    public void onFailure(Call<YoutubeResponse> call, Throwable t) {
                    }

                });
    }

    /**
     * Clears the collected items and draws as soon as the response arrives, without checking
     * either flag, so the grid then shows only this playlist's videos.
     */
    private void getPlaylistVideos(String playlistId) {
        playlistYoutubeVideosReceived = false;
        Logger.log("getPlaylistVideos " + playlistId);
        AppController.getInstance().getApiYoutubeInterface().getPlaylistVideos("snippet", "50", playlistId, "YOUR_YOUTUBE_API_KEY")
                .enqueue(new Callback<YoutubeResponse>() {
                    @Override
                    public void onResponse(Call<YoutubeResponse> call, Response<YoutubeResponse> response) {
                        // The type of these items is not set here, so clicking them reaches
                        // playYoutubeVideo, which prefers the snippet's resourceId video id.
                        youtubeVideosFromWeb.clear();

                        List<YoutubeResponse.Items> responseItems = new ArrayList<>();
                        responseItems.addAll(response.body().getItems());

                        youtubeVideosFromWeb.addAll(responseItems);
                        populateYoutubeVideos();
                    }

                    @Override
                    public void onFailure(Call<YoutubeResponse> call, Throwable t) {
                    }

                });
    }

    private void populateYoutubeVideos() {
        // Callbacks can arrive after the fragment is detached; with no activity nothing is drawn
        // and screenPosition stays unchanged.
        if (getActivity() != null) {
            // Videos always use the grid column count, whatever the category view setting is.
            columns = Helper.calculateColumnsLayoutGrid(getActivity());
            fragment_youtube_grid_gridview.setNumColumns(columns);

            YoutubeAdapter youtubeAdapter = new YoutubeAdapter(getActivity());
            youtubeAdapter.addAll(youtubeVideosFromWeb);
            fragment_youtube_grid_gridview.setAdapter(youtubeAdapter);


            // Items tagged "playlist" open that playlist's videos in the same grid; every other
            // item is played.
            fragment_youtube_grid_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    YoutubeResponse.Items item = (YoutubeResponse.Items) parent.getItemAtPosition(position);

                    Logger.log("populateYoutubeVideos onItemClick " + item);
                    if (item.getType() == "playlist") {
                        getPlaylistVideos(item.getId());
                    } else {
                        playYoutubeVideo(item);
                    }

                }
            });

            screenPosition = SCREEN_POSITION_VIDEOS;
        }
    }

    /**
     * The id may be a comma-separated list built by populateYoutubeVideos(List), so one request
     * can return several videos, each tagged "video" below.
     */
    private void getSingleYoutubeVideo(String id) {
        singleYoutubeVideosReceived = false;
        Logger.log("getSingleYoutubeVideo " + id);

        AppController.getInstance().getApiYoutubeInterface().getSingleVideo("snippet", id,
                "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id",
                "YOUR_YOUTUBE_API_KEY")
                .enqueue(new Callback<YoutubeResponse>() {
                    @Override
                    public void onResponse(Call<YoutubeResponse> call, Response<YoutubeResponse> response) {
                        List<YoutubeResponse.Items> responseItems = new ArrayList<>();
                        responseItems.addAll(response.body().getItems());

                        for (int i = 0; i < responseItems.size(); i++) {
                            responseItems.get(i).setType("video");
                        }

                        youtubeVideosFromWeb.addAll(responseItems);
                        Logger.log("getSingleYoutubeVideo youtubeVideosFromWeb " + String.valueOf(youtubeVideosFromWeb));
                        Logger.log("getSingleYoutubeVideo playlistYoutubeVideosReceived " + playlistYoutubeVideosReceived);

                        singleYoutubeVideosReceived = true;
                        if(playlistYoutubeVideosReceived) {
                            populateYoutubeVideos();
                        }

                    }

                    @Override
                    public void onFailure(Call<YoutubeResponse> call, Throwable t) {
                    }

                });
    }

    private Map<String,List<YoutubeVideos>> splitVodsInCategories(List<YoutubeVideos> vods){
        // A TreeMap keeps the category ids in sorted key order. Example: video A in categories "1"
        // and "2" and video B in "2" give {"1":[A], "2":[A,B]}; categories whose type is not
        // "youtube" are ignored.
        Map<String,List<YoutubeVideos>> vodsLists = new TreeMap<>();

        // Reset on each call; with no videos the loop never runs, so the list stays empty and
        // callers fall back to showing the videos directly.
        youtubeVideosCategories = new ArrayList<>();
        Set<String> addedCatIds = new HashSet<>();

        if(vods != null){
            for(YoutubeVideos vod: vods){
                if(vod.getCategories() != null){
                    for (CategoryDTO category : vod.getCategories()){
                        if(category.getType().equals("youtube")) {
                        /* if category is in map we should add the vod in the list. Otherwise we should put this category in map and add the vod */
                            if (vodsLists.containsKey(category.getId())) {
                                vodsLists.get(category.getId()).add(vod);
                            } else {
                                List<YoutubeVideos> vodsForCategory = new ArrayList<YoutubeVideos>();
                                vodsForCategory.add(vod);
                                vodsLists.put(category.getId(), vodsForCategory);
                            }


                        }
                    }
                }

                // This pass sits inside the per-video loop, so it repeats for each video;
                // addedCatIds keeps every id once, giving the same list as one pass, re-sorted
                // each time. The list comes from the reseller's categories, not only those with
                // videos.
                if(resellerDTO.getCategories() != null) {
                    for (CategoryDTO category : resellerDTO.getCategories()) {
                        Logger.log(" category .getType " + category.getType());

                        if (category.getType().equals("youtube")
                                && !addedCatIds.contains(category.getId())
                                ) {

                            Logger.log("youtubeVideosCategories add " + category.getId());
                            Logger.log("youtubeVideosCategories addedCatIds  " + addedCatIds);
                            youtubeVideosCategories.add(new Category(category));
                            addedCatIds.add(category.getId());
                        }
                    }
                    if (youtubeVideosCategories.size() > 0) {
                        Collections.sort(youtubeVideosCategories, new Comparator<Category>() {
                            @Override
                            public int compare(Category object1, Category object2) {
                                // Sorts ascending by order value; for orders 3 and 1 the
                                // difference is 2, so the category with order 1 comes first.
                                return object1.getOrder() - object2.getOrder();
                            }
                        });
                    }
                }
            }
        }
        return  vodsLists;
    }

    public void playYoutubeVideo(YoutubeResponse.Items video) {
        // Playlist items carry the video id in snippet.resourceId, which replaces the item id when
        // present.
        String id = video.getId();
        if(video.getSnippet().getResourceId() != null) {
            id = video.getSnippet().getResourceId().getVideoId();
        }

        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity())
                .equals(YouTubeInitializationResult.SUCCESS)) {
            // Opens the standalone YouTube player at time 0 with autoplay on and lightbox mode
            // off; NO_HISTORY keeps the player off the back stack once the user leaves it.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_ANDROID_KEY", id, 0, true, false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
        else{
            // Without the YouTube service the watch page opens in WebViewActivity, which gets the
            // URL through the "intentWebURL" extra.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + id);
            startActivity(intent);
        }
    }

    @Override
    public String getTagText() {
        return null;
    }

    /**
     * Handled only in category mode while videos are shown and categories exist: the category list
     * is drawn again and true is returned. In every other case false is returned so the host
     * handles back.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        Logger.log("onBP youFrag " + screenPosition);
        if (showCategories && screenPosition == SCREEN_POSITION_VIDEOS
                && youtubeVideosCategories != null && youtubeVideosCategories.size() > 0) {
            populateYoutubeCategories(youtubeVideosCategories);
            handled = true;
        }

        return handled;
    }

}
