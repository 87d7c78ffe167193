/*
 * Shows content search results for the query passed in the "searchQuery" intent extra, and opens
 * the matching player or detail screen when a result is tapped. A search is sent through the
 * Retrofit API interface with the stored access tokens. The callback either fills the grid, shows
 * a "nothing found" or server-error alert, or, on a 401, asks for a token refresh. The refresh is
 * answered by a broadcast that this activity's receiver catches to repeat the last query stored in
 * paramsSearch. Later searches come from the action bar SearchView, and a slide-in main menu can
 * be toggled from the menu item or by key code 179.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.SearchContentAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.SearchedContent;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {
    /**
     * Results grid; its column count is set once in init from Helper.calculateColumnsLayoutGrid.
     */
    private GridView search_gridview;
    private GridView main_menu_gridview;
    /**
     * Container of the main menu grid; it starts GONE and only showOrHideMainMenu changes its
     * visibility.
     */
    private View main_menu_fragment;
    /**
     * Registered in init and unregistered in onDestroy; it repeats the search after a token
     * refresh.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Created only in onCreate when a query is present; the callbacks check it for null because
     * searches started from the SearchView can run when it was never created.
     */
    private ProgressDialog pd;
    /**
     * Last query sent by searchContent, kept so the token-refresh receiver can resend the same
     * search.
     */
    private String paramsSearch;
    /**
     * Reseller settings read once in init; may be null, and every use below checks for that.
     */
    private ResellerDTO resellerDTO;
    /**
     * Fragment given first chance at the back key through setSelectedFragment.
     */
    private BackHandledFragment selectedFragment;
    /**
     * Kept in a field because Picasso holds targets by weak reference; a target held only in a
     * local variable could be collected before the logo finishes loading.
     */
    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView so the layout and strings
        // inflate in the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // init runs before the search so the grid, receiver and reseller data exist when the
        // callback arrives.
        init();

        String search = getIntent().getStringExtra("searchQuery");

        // A missing or empty query sends no request and only shows the "nothing found" alert.
        if (search == null || search.isEmpty()) {
            Helper.showAlert(SearchActivity.this, "", getString(R.string.nothing_found),
                    getString(R.string.ok));
        } else {
            searchContent(search);
            // The dialog is created after enqueue, but Retrofit on Android delivers callbacks on
            // the main thread, so onCreate finishes and pd is set before any callback can run.
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.searching));
            // Not cancelable, so only the callback paths that dismiss it can close it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        search_gridview = (GridView) findViewById(R.id.search_gridview);
        // Column count depends on the screen, computed by the helper.
        search_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(this));
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Matches the action string of the broadcast that answers
        // RetrofitTasks.refreshTokenIfExist.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null){
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // With a reseller logo URL the logo replaces the launcher icon once loaded; otherwise
            // the launcher icon is set directly.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        // The loaded bitmap is wrapped with the activity resources so it scales
                        // for the screen density.
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        actionbar.setIcon(d);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Logger.log("onBitmapLoaded onBitmapFailed " + errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log("onBitmapLoaded onPrepareLoad " + placeHolderDrawable);
                    }
                };
                // A width of 0 tells Picasso to keep the aspect ratio, so the logo is scaled to
                // 100 pixels high with width following.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // Banner ads are shown only when the reseller enables them, using the reseller's own AdMob
        // app and unit ids.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    private void searchContent(String search) {
        // Stored before the request so a retry after a token refresh resends this exact query.
        paramsSearch = search;
        Logger.log("searchContent ");
        // Both stored tokens go with the query; a rejected token leads to the 401 branch below.
        Call call = AppController.getInstance().getApiInterface().searchContent(SharedPreferencesHelper.getFullAccessToken(),SharedPreferencesHelper.getXAuthToken(), search);
        call.enqueue(new Callback<List<SearchedContent>>() {
            @Override
            public void onResponse(Call<List<SearchedContent>> call, Response<List<SearchedContent>> response) {
                // A successful response with a null body falls into the error branch, where its
                // 2xx code leads to the server-error alert.
                if (response.isSuccessful() && response.body()!=null) {
                    Logger.log("searchContent success " + response);
                    if (pd != null) {
                        // Dismissed before either outcome so the alert or grid is not hidden
                        // behind the dialog.
                        pd.dismiss();
                    }
                    // An empty list is reported as "nothing found", the same alert a 404 gives.
                    if (response.body() != null && response.body().size() > 0 && SearchActivity.this!=null) {
                        populateGridView(response.body());
                    } else {
                        Helper.showAlert(SearchActivity.this, "", getString(R.string.nothing_found),
                                getString(R.string.ok));
                    }
                } else
                {
                    try {
                        // A 401 with an error body starts a token refresh tagged "searchContent".
                        // The receiver below matches that tag and repeats the search, so the
                        // progress dialog is left open on this path.
                        if (response != null && response.errorBody() != null
                                && response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                            // The tag string must match the one the receiver compares against, or
                            // the retry never runs.
                            RetrofitTasks.refreshTokenIfExist(SearchActivity.this, "searchContent");
                        } else {
                            // Any other failed response: a 404 is treated as an empty result, and
                            // any other code is treated as a server error.
                            if (response.code() == HttpsURLConnection.HTTP_NOT_FOUND){
                                Helper.showAlert(SearchActivity.this, "", getString(R.string.nothing_found),
                                        getString(R.string.ok));
                                if (pd != null) {
                                    pd.dismiss();
                                }
                            }else{
                                Helper.showAlert(SearchActivity.this, getString(R.string.server_error),
                                        getString(R.string.server_error_try_again),
                                        getString(R.string.ok));
                                if (pd != null) {
                                    pd.dismiss();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the error response still closes the dialog
                        // and shows a server-error alert.
                        Helper.showAlert(SearchActivity.this, getString(R.string.server_error),
                                getString(R.string.server_error_try_again),
                                getString(R.string.ok));
                        if (pd != null) {
                            pd.dismiss();
                        }
                        Logger.logError(" searchContent exception ", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SearchedContent>> call, Throwable t) {
                // The progress dialog is not cancelable, so it must be closed here
                if (pd != null) {
                    pd.dismiss();
                }
                // Reached on network failure or when the response cannot be converted; the dialog
                // is closed before the alert.
                Logger.logError(" searchContent failure ", t);
                Helper.showAlert(SearchActivity.this, getString(R.string.server_error),
                        getString(R.string.server_error_try_again),
                        getString(R.string.ok));
            }
        });

    }

    /**
     * A new adapter is built on each search, so a later search replaces the previous results
     * instead of appending to them.
     */
    private void populateGridView(List<SearchedContent> content) {
        Logger.log("populateGridView " + content);

        SearchContentAdapter adapter = new SearchContentAdapter(SearchActivity.this);
        adapter.addAll(content);
        search_gridview.setAdapter(adapter);
        search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped result's type string picks the branch: "channel", "radio", "vod",
                // "news", "show" or "youtube". Any other type does nothing.
                SearchedContent featuredContentDTO = (SearchedContent) parent.getItemAtPosition(position);
                Logger.log("SearchedContent  " + featuredContentDTO.toString());
                if (featuredContentDTO.getType().equals("channel")) {
                    // The id is looked up in the locally stored channel list; a null result means
                    // the user has no access, which shows an alert instead of playing.
                    ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(featuredContentDTO.getId());
                    if (channelDTO != null) {
                        Intent intent = new Intent(SearchActivity.this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromChannels");
                        intent.putExtra("intentChannel", new Channel(channelDTO));
                        startActivity(intent);
                    } else {
                        // With shop settings the no-access text points to the shop; otherwise the
                        // variant without a shop is used. Both insert the reseller web URL, or an
                        // empty string when no reseller is stored.
                        if (SharedPreferencesHelper.haveShopSettings()) {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        } else {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text_without_shop, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        }
                    }
                } else if (featuredContentDTO.getType().equals("radio")) {
                    // A non-null lookup only decides whether the radio screen opens; RadioActivity
                    // is started without extras.
                    RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(featuredContentDTO.getId());
                    if (radioDTO != null) {
                        Intent intent = new Intent(SearchActivity.this, RadioActivity.class);
                        startActivity(intent);
                    } else {
                        if (SharedPreferencesHelper.haveShopSettings()) {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        } else {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text_without_shop, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        }
                    }
                } else if (featuredContentDTO.getType().equals("vod")) {
                    VideoOnDemandDTO vod = SharedPreferencesHelper.getVodById(featuredContentDTO.getId());
                    if (vod != null) {
                        // The "from" extra tells VodActivityPager the source section: "movies"
                        // here, "tvnews" for news and "tvshows" for shows.
                        Intent intent = new Intent(SearchActivity.this, VodActivityPager.class);
                        intent.putExtra("intentVod", vod);
                        intent.putExtra("from", "movies");
                        startActivity(intent);
                    } else {
                        if (SharedPreferencesHelper.haveShopSettings()) {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        } else {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text_without_shop, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        }
                    }
                } else if (featuredContentDTO.getType().equals("news")) {
                    // News items are looked up by id separately from movies but open the same
                    // pager with a VideoOnDemandDTO.
                    VideoOnDemandDTO vod = SharedPreferencesHelper.getNewsById(featuredContentDTO.getId());
                    if (vod != null) {
                        Intent intent = new Intent(SearchActivity.this, VodActivityPager.class);
                        intent.putExtra("intentVod", vod);
                        intent.putExtra("from", "tvnews");
                        startActivity(intent);
                    } else {
                        if (SharedPreferencesHelper.haveShopSettings()) {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        } else {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text_without_shop, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        }
                    }
                } else if (featuredContentDTO.getType().equals("show")) {
                    ShowDTO show = SharedPreferencesHelper.getShowById(featuredContentDTO.getId());
                    if (show != null) {
                        Intent intent = new Intent(SearchActivity.this, VodActivityPager.class);
                        intent.putExtra("intentVod", show);
                        intent.putExtra("from", "tvshows");
                        startActivity(intent);
                    } else {
                        if (SharedPreferencesHelper.haveShopSettings()) {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        } else {
                            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text_without_shop, resellerDTO != null ? resellerDTO.getWebURL() : ""),
                                    getString(R.string.ok));
                        }
                    }
                } else if (featuredContentDTO.getType().equals("youtube")) {
                    // The standalone YouTube player is used only when the YouTube API service
                    // reports SUCCESS; any other result falls back to the web page.
                    if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(SearchActivity.this).equals(YouTubeInitializationResult.SUCCESS)) {
                        // Arguments after the key are the video id, a start time of 0 ms, autoplay
                        // on and lightbox mode off.
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                                SearchActivity.this,
                                "YOUR_YOUTUBE_API_KEY",
                                featuredContentDTO.getId(), 0, true, false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
                        // The fallback builds the watch URL from the result id and opens it in the
                        // in-app web view.
                        intent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + featuredContentDTO.getId());
                        startActivity(intent);
                    }

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The search view starts collapsed to its icon.
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a non-empty submitted query starts a new search; no progress dialog is
                // created on this path.
                if (query != null && !query.equals("")) {
                    searchContent(query);
                }
                // Returning true marks the submit as handled, so the SearchView does not start its
                // default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        // Passes the menu item at index 1 to the helper that sets the notification icon.
        Helper.checkNotificationIcon(this, menu.getItem(1));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        // Handle item selection
        int id = item.getItemId();

        // The menu item toggles the side menu and consumes the event; every other item goes to
        // super.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            returnValue = true;
        } else if (id == android.R.id.home) {
            Intent homeIntent = new Intent(SearchActivity.this, MainLayoutActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
        if (returnValue) {
            return returnValue;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing if the menu view was not found. The keyboard is hidden first so it does not
     * cover the menu.
     */
    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                // Hiding uses the slide-out animation and showing uses the slide-in animation.
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_in_from_right));

                if (main_menu_gridview != null) {
                    // Moves focus into the menu grid as it opens, so key navigation starts inside
                    // the menu.
                    main_menu_gridview.requestFocus();
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 179 toggles the side menu like the menu item; the event is still passed to
            // super afterwards.
            case 179:
                showOrHideMainMenu();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            // Only broadcasts carrying a "tokenBroadcastInfo" extra equal to "searchContent"
            // trigger a retry, so refreshes requested by other screens are ignored here.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                if (intent.getStringExtra("tokenBroadcastInfo").equals("searchContent")) {
                    // Resends the stored query. The progress dialog left open on the 401 path is
                    // closed by this new request's callback.
                    searchContent(paramsSearch);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps that from stopping super.onDestroy.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Fragments register themselves here so the back key reaches them first.
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The activity handles back itself only when no fragment is selected or the fragment
        // returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }
}
