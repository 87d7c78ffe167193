/*
 * Drives the home screen of a streaming app from the reseller, user services and application
 * layout stored in preferences. It shows either a channel grid or a tabbed screen whose main tab
 * is a RecyclerView of mixed content tiles, with optional VOD, shows, news and YouTube tabs hosted
 * as fragments. onCreate runs init to bind views and load stored data, then setupLayout and
 * prepareLayout to assemble the tile list and choose the grid manager.
 * populateApplicationLayoutContent then builds the adapter at once or after a YouTube lookup. Tile
 * taps reach layoutItemClick through onItemClick, which sends each content type to a player,
 * detail screen, web view or no-access dialog. A featured carousel timer, location updates,
 * pull-to-refresh and a token-refresh receiver run alongside.
 */
package com.garrilin.streannott.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.MainLayoutAdapter;
import com.garrilin.streannott.adapter.recycler.FeaturedAdapter;
import com.garrilin.streannott.adapter.recycler.ItemClickInterface;
import com.garrilin.streannott.adapter.recycler.MainLayoutRecAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.ImageDownloaderTask;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.BannerDTO;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.Radio;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.reseller.YoutubeVideos;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.domain.youtube.YoutubeResponse;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.FloatingPlayerFragment;
import com.garrilin.streannott.fragment.NewsFragment;
import com.garrilin.streannott.fragment.ShowsCategoriesFragment;
import com.garrilin.streannott.fragment.VodFragment;
import com.garrilin.streannott.fragment.YoutubeVideosFragment;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.services.KillingAppDetectorService;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;
import org.solovyev.android.views.llm.LinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the swipe-refresh callback, the fragment back-handling hook and the tile click
 * callback, so the adapters and fragments this activity creates report back to it.
 */
public class MainLayoutActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener,
        BackHandledFragment.BackHandlerInterface, ItemClickInterface {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * screenPosition takes one of these two values: NORMAL while the app-layout tiles are shown,
     * and CHANNELS after a channel category has replaced them. onBackPressed branches on it, and
     * populateRecyclerContent uses it to choose which adapter field receives a new adapter.
     */
    private static final int SCREEN_POSITION_NORMAL = 1;
    private static final int SCREEN_POSITION_CHANNELS = 2;

    private View main_submenu_vods_selector;
    private View main_submenu_shows_selector;
    private View main_submenu_news_selector;
    private View main_submenu_app_layout_selector;
    private View main_submenu_youtube_selector;

    private RelativeLayout main_submenu_vods_wrapper;
    private RelativeLayout main_submenu_shows_wrapper;
    private RelativeLayout channels_grid_gridview_wrapper;
    private RelativeLayout main_submenu_news_wrapper;
    private RelativeLayout main_submenu_app_layout_wrapper;
    private RelativeLayout main_submenu_youtube_wrapper;

    private ApplicationLayoutDTO applicationLayout;
    private UserServicesDTO servicesDTO;

    private LinearLayout main_vod_content_wrapper;
    private LinearLayout main_show_content_wrapper;
    private LinearLayout main_news_content_wrapper;
    private LinearLayout main_content_wrapper;
    private LinearLayout main_youtube_content_wrapper;

    private LinearLayout part_main_layout_submenu_wrapper;

    /**
     * Span weight given to each subscribed channel that prepareLayout turns into a tile. In the
     * weighted grid, 2 is half a portrait row of 4 spans or a quarter of a landscape row of 8.
     */
    private int weight = 2;
    private MainLayoutAdapter mainLayoutNormalAdapter;
    private RecyclerView featured_recycler_view;
    private LinearLayoutManager featuredLayoutManager;

    /**
     * Assigned only in onCreate, so a reseller resync during this activity's life does not change
     * the values read here until the activity is created again.
     */
    private ResellerDTO resellerDTO;

    private int screenPosition = SCREEN_POSITION_NORMAL;
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    private RecyclerView content_recycler_view;

    /**
     * Each flag makes its show method commit the fragment only on the first visit. Later visits
     * only toggle wrapper visibility, so the committed fragment and its state are kept.
     */
    private boolean vodFragmentAdded = false;
    private boolean showFragmentAdded = false;
    private boolean newsFragmentAdded = false;
    private boolean youtubeFragmentAdded = false;
    private SwipeRefreshLayout swipeView;

    /**
     * Column count handed to MainLayoutRecAdapter. setupRecyclerManagerAppLayout sets it on the
     * tabbed path, and Helper.calculateColumnsLayoutGrid sets it on the channel-grid path.
     */
    private int columns;
    private TextView main_submenu_youtube;

    /**
     * The tile list that the weighted span lookup and getLastWatched read. Each prepareLayout call
     * replaces it, with the continue-watching item first when one is stored.
     */
    private List<FeaturedContentDTO> applicationLayoutContent;
    /**
     * Two adapter fields, so a channel category can replace the main tiles while the main adapter
     * is kept for onBackPressed to restore.
     */
    private MainLayoutRecAdapter mainLayoutRecyclerAdapter, mainLayoutRecyclerAdapterForCategory;
    public String userAgent;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private LocationListener locationListener;
    private UserDTO userDTO;
    /**
     * Kept in a field because Picasso holds targets weakly; a target held only in a local variable
     * could be collected before the logo arrives.
     */
    private Target actionBarIconTarget;
    private AlertDialog gpsDialog;
    /**
     * handler and runnable drive the featured carousel. They stay null unless
     * populateFeaturedContent has run, and the null checks in onResume and onPause then skip them.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Captured in onCreateOptionsMenu so onResume can refresh the notification icon, which it
     * reads as the last menu item.
     */
    private Menu menu;
    /**
     * Latest server answer from getLastWatched, replayed by lastWatchedClick.
     */
    private FeaturedContentDTO lastWatchedFeatured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so that inflated layouts
        // and strings already use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resellerDTO = SharedPreferencesHelper.getFullReseller();

        final ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            // Without a logo the launcher icon is set at once. With one, Picasso loads it
            // asynchronously, and only onBitmapLoaded changes the icon; a failed load leaves the
            // current icon in place.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();

                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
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

                // A target width of 0 with height 100 lets Picasso scale the width to keep the
                // logo's aspect ratio. For example, a 400x200 image becomes 200x100.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }


        // init must run first: setupLayout, setUpListeners and the later calls read the views and
        // stored objects it assigns, and the token receiver it registers must exist before
        // refreshTokenIfNeeded can trigger a broadcast.
        init();
        setupLayout();

        // findUserLocation asks for fine-location permission when it is missing. initLocationApi
        // runs either way, and onRequestPermissionsResult calls it again after a grant.
        findUserLocation();
        initLocationApi();

        // Notifications are fetched only when the last sync is more than three hours old. For
        // example, a sync three and a half hours ago triggers a fetch, and one two hours ago does
        // not.
        if (SharedPreferencesHelper.getNotificationLastSyncTime() < (new Date().getTime() - DateTimeParser.hours(3))) {
            RetrofitTasks.getUserNotifications(this, null);
        }

        setUpListeners();
        refreshTokenIfNeeded();

        if (SharedPreferencesHelper.getToRevertUser()) {
            RetrofitTasks.revertUser();
        }

        // KillingAppDetectorService is started on each creation of this screen.
        startService(new Intent(this, KillingAppDetectorService.class));

        // The floating player is added only when the reseller asks for it and AppController holds
        // no floating view yet, so recreating this activity does not add a second player.
        View floating_player_view = AppController.getFloatingPLayerView();
        if (resellerDTO.isShowFloatingOnStart() && floating_player_view == null) {
            Fragment floatingPlayerFragment = new FloatingPlayerFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.activity_main_wrapper, floatingPlayerFragment);
            fragmentTransaction.commit();
        }


        // Focus is taken off the featured strip and given to the content list, so keyboard or
        // remote navigation starts on the tiles.
        if (featured_recycler_view != null) {
            featured_recycler_view.clearFocus();
        }

        content_recycler_view.requestFocus();
    }

    @Override
    protected void onResume() {
        // Returning to the screen always closes the slide-in side menu.
        if (main_menu_fragment != null && main_menu_fragment.getVisibility() == View.VISIBLE) {
            main_menu_fragment.setVisibility(View.GONE);
        }

        if (menu != null) {
            // The notification icon is the last menu item in both menu shapes built by
            // onCreateOptionsMenu.
            Helper.checkNotificationIcon(this, menu.getItem(menu.size() - 1));
        }

        Logger.log("onresume main screen: " + handler + " -- " + runnable);

        // Removing the callback before posting keeps exactly one pending carousel tick. A post
        // alone after a resume could leave two ticks running and make the carousel advance twice
        // as often.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3500);
        }

        Logger.log(" resellerDTO.isContinueWatching()  " + resellerDTO.isContinueWatching());

        // The last-watched lookup runs on every resume unless the user skipped login, so the
        // continue-watching tile can follow what was just played.
        if (resellerDTO != null && resellerDTO.isContinueWatching() && !SharedPreferencesHelper.getLoggedWithSkip()) {
            getLastWatched();
        }

        super.onResume();
    }

    /**
     * Binds every view used later, hides the side menu, and loads services, user and layout from
     * preferences. It also registers the token receiver, which stays registered until onDestroy.
     */
    private void init() {
        part_main_layout_submenu_wrapper = (LinearLayout) findViewById(R.id.part_main_layout_submenu_wrapper);

        main_submenu_vods_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_vods_wrapper);
        main_submenu_vods_selector = findViewById(R.id.main_submenu_vods_selector);

        main_submenu_shows_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_shows_wrapper);
        main_submenu_shows_selector = findViewById(R.id.main_submenu_shows_selector);

        main_submenu_news_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_news_wrapper);
        main_submenu_news_selector = findViewById(R.id.main_submenu_news_selector);

        main_submenu_youtube_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_youtube_wrapper);
        main_submenu_youtube_selector = findViewById(R.id.main_submenu_youtube_selector);
        main_submenu_youtube = (TextView) findViewById(R.id.main_submenu_youtube);

        main_submenu_app_layout_wrapper = (RelativeLayout) findViewById(R.id.main_submenu_app_layout_wrapper);
        main_submenu_app_layout_selector = findViewById(R.id.main_submenu_app_layout_selector);

        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The activity handles pull-to-refresh itself through onRefresh.
        swipeView.setOnRefreshListener(this);

        main_content_wrapper = (LinearLayout) findViewById(R.id.main_content_wrapper);
        main_vod_content_wrapper = (LinearLayout) findViewById(R.id.main_vod_content_wrapper);
        main_show_content_wrapper = (LinearLayout) findViewById(R.id.main_show_content_wrapper);
        main_news_content_wrapper = (LinearLayout) findViewById(R.id.main_news_content_wrapper);
        main_youtube_content_wrapper = (LinearLayout) findViewById(R.id.main_youtube_content_wrapper);

        main_menu_fragment = findViewById(R.id.main_main_menu_fragment);
        // The grid is looked up inside the side menu view; showOrHideMainMenu gives it focus when
        // the menu opens.
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
        main_menu_fragment.setVisibility(View.GONE);

        content_recycler_view = (RecyclerView) findViewById(R.id.content_recycler_view);

        servicesDTO = SharedPreferencesHelper.getUserServicesDTO();
        userDTO = SharedPreferencesHelper.getUser();
        applicationLayout = SharedPreferencesHelper.getApplicationLayout();

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Listens for the tokenBroadcastReceiverIntent action. TokenRefreshBroadcastReceiver acts
        // only on the refreshAllOnMain tag carried in its extras.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    /**
     * Chooses between two screens. With no layout, or a layout with no content and neither
     * subscribed-content flag, the channel-grid fallback with a horizontal featured strip is
     * shown. Otherwise the tab bar is built, the first enabled tab is opened, orientation may be
     * locked, the featured area is sized, and prepareLayout fills the tile list.
     */
    private void setupLayout() {
        Logger.log(" applicationLayout " + applicationLayout);

        // The banner ad is set up before the two paths split, so both screens show it.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        // The inner test means content is missing or empty and neither subscribed flag is set. For
        // example, an empty content list with ShowSubscribedContentOnTop true still takes the
        // tabbed path, because subscribed channels will supply tiles.
        if (applicationLayout == null || ((applicationLayout.getContent() == null || applicationLayout.getContent() != null && applicationLayout.getContent().size() == 0) && !applicationLayout.getShowSubscribedContentOnTop() && !applicationLayout.getShowSubscribedContentOnBottom())) {
            featured_recycler_view = (RecyclerView) findViewById(R.id.featured_recycler_view);
            featuredLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            featured_recycler_view.setHasFixedSize(true);
            featured_recycler_view.setLayoutManager(featuredLayoutManager);
            featured_recycler_view.setVisibility(View.VISIBLE);

            View part_channels_submenu = findViewById(R.id.part_channels_submenu);

            if (part_channels_submenu != null) {
                part_channels_submenu.setVisibility(View.VISIBLE);
            }

            // Only this path sizes columns from the screen; the tabbed path sets it later in
            // setupRecyclerManagerAppLayout.
            columns = Helper.calculateColumnsLayoutGrid(this);
        } else {
            View part_main_layout_submenu = findViewById(R.id.part_main_layout_submenu);

            // totalTabs counts the visible tabs for the weight sum, and firstTabLoaded ensures
            // that only the first enabled tab opens its content.
            int totalTabs = 0;
            boolean firstTabLoaded = false;
            if ("596cfe822cdc69dd96a7939e".equals("56b3765be4b0b76386bab72f")) {
                Logger.log("applicationLayoutapplicationLayout: " + applicationLayout);

                if ((applicationLayout.isShowVodTab() || applicationLayout.getShowShowsTab())
                        && part_main_layout_submenu_wrapper != null) {
                    part_main_layout_submenu_wrapper.removeView(main_submenu_vods_wrapper);
                    part_main_layout_submenu_wrapper.addView(main_submenu_vods_wrapper, 0);
                } else {
                    showAppLayout();
                    firstTabLoaded = true;
                }

                totalTabs++;
            } else {
                // The app-layout tab is opened and counted first. Because firstTabLoaded is then
                // true, the VOD, shows, news and YouTube checks below only reveal their tab
                // headers and never switch away from the tiles.
                showAppLayout();
                firstTabLoaded = true;

                totalTabs++;
            }

            if (applicationLayout.isShowVodTab()) {
                part_main_layout_submenu.setVisibility(View.VISIBLE);
                main_submenu_vods_wrapper.setVisibility(View.VISIBLE);

                totalTabs++;

                if (!firstTabLoaded) {
                    showVodsFragment();
                    firstTabLoaded = true;
                }
            } else {
                main_submenu_vods_wrapper.setVisibility(View.GONE);
            }

            if (applicationLayout.getShowShowsTab()) {
                totalTabs++;

                part_main_layout_submenu.setVisibility(View.VISIBLE);
                main_submenu_shows_wrapper.setVisibility(View.VISIBLE);

                if (!firstTabLoaded) {
                    showShowsFragment();
                    firstTabLoaded = true;
                }
            } else {
                main_submenu_shows_wrapper.setVisibility(View.GONE);
            }

            if (applicationLayout.getShowNewsTab()) {
                totalTabs++;

                part_main_layout_submenu.setVisibility(View.VISIBLE);
                main_submenu_news_wrapper.setVisibility(View.VISIBLE);

                if (!firstTabLoaded) {
                    showNewsFragment();
                    firstTabLoaded = true;
                }
            } else {
                main_submenu_news_wrapper.setVisibility(View.GONE);
            }

            // Both YouTube flags share one tab. Its label is the plain one when the regular flag
            // is set, and the plus label when only the news flag is.
            if (applicationLayout.isShowYoutubeTab() || applicationLayout.isShowYoutubeNewsTab()) {
                if (applicationLayout.isShowYoutubeTab()) {
                    main_submenu_youtube.setText(getString(R.string.youtube));
                } else {
                    main_submenu_youtube.setText(getString(R.string.youtube_plus));
                }
                totalTabs++;

                part_main_layout_submenu.setVisibility(View.VISIBLE);
                main_submenu_youtube_wrapper.setVisibility(View.VISIBLE);

                if (!firstTabLoaded) {
                    showYoutubeFragment();
                }
            } else {
                main_submenu_youtube_wrapper.setVisibility(View.GONE);
            }

            // The weight sum equals the visible tab count. For example, app layout, VOD and news
            // give 3.
            part_main_layout_submenu_wrapper.setWeightSum(totalTabs);

            // Portrait is forced on phones when landscape phones are disallowed, and on tablets
            // when landscape tablets are disallowed. A null flag leaves orientation free, and the
            // device kind read from preferences picks which check applies.
            if (applicationLayout.getAllowLandscapePhones() != null && !applicationLayout.getAllowLandscapePhones() && (SharedPreferencesHelper.getDevice().getKind().equals("phone"))) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (applicationLayout.getAllowLandscapeTablets() != null && !applicationLayout.getAllowLandscapeTablets() && (SharedPreferencesHelper.getDevice().getKind().equals("tablet"))) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // The featured strip is sized from the display: a third of the height in landscape and
            // half the width in portrait. For example, a portrait screen 1080 pixels wide gives a
            // strip 540 pixels tall.
            if (applicationLayout.getHasFeaturedContent()) {
                featured_recycler_view = (RecyclerView) findViewById(R.id.featured_recycler_view);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    featured_recycler_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 3));
                } else {
                    featured_recycler_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 2));
                }

                featuredLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                featured_recycler_view.setHasFixedSize(true);
                featured_recycler_view.setLayoutManager(featuredLayoutManager);
                featured_recycler_view.setVisibility(View.VISIBLE);

                // With featured scrolling enabled, this strip is hidden. The featured items
                // instead become the first row of the content list through the placeholder that
                // populateRecyclerContent inserts.
                if (resellerDTO != null && featured_recycler_view != null && resellerDTO.getFeaturedContents() != null) {
                    if (!resellerDTO.isEnableFeaturedContentScroll()) {
                        populateFeaturedContent();
                    } else {
                        featured_recycler_view.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without featured content, the tile list is stretched to fill the whole area.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                content_recycler_view.setLayoutParams(layoutParams);
            }

            Logger.log("setNumColumns(columns " + columns);

            // Runs last, after the tab, orientation and featured settings are in place, because it
            // builds the tile list and its grid manager.
            prepareLayout();
        }

    }

    /**
     * Builds the tile order: the continue-watching item, subscribed channels when they go on top,
     * layout content whose id is not already among those channels, then subscribed channels when
     * they go at the bottom.
     */
    private void prepareLayout() {

        List<FeaturedContentDTO> content = new ArrayList<>();
        List<String> contentIds = new ArrayList<>();

        // Each top channel becomes a tile of span weight 2, and its id goes into contentIds so the
        // later loops can skip duplicates.
        if (applicationLayout.getShowSubscribedContentOnTop() &&
                servicesDTO != null && servicesDTO.getChannels() != null) {
            for (ChannelDTO channelDTO : servicesDTO.getChannels()) {

                content.add(new FeaturedContentDTO(channelDTO, channelDTO.getImage(), weight));
                contentIds.add(channelDTO.getId());
            }
        }

        // Layout items whose id already appears among the top channels are skipped.
        if (applicationLayout.getContent() != null) {
            for (FeaturedContentDTO channelDTO : applicationLayout.getContent()) {

                if (!contentIds.contains(channelDTO.getId())) {

                    content.add(channelDTO);

                }
            }
        }

        // contentIds holds only the top channels. With both flags set nothing is added here. With
        // only the bottom flag, every subscribed channel is appended, even one that also appears
        // in the layout content.
        if (applicationLayout.getShowSubscribedContentOnBottom() &&
                servicesDTO != null && servicesDTO.getChannels() != null) {

            for (ChannelDTO channelDTO : servicesDTO.getChannels()) {

                if (!contentIds.contains(channelDTO.getId())) {
                    content.add(new FeaturedContentDTO(channelDTO, channelDTO.getImage(), weight));
                }
            }
        }

        // A new list is built on each call, so a refresh replaces the old tiles instead of
        // appending to them.
        applicationLayoutContent = new ArrayList<>();

        // The stored last-played item is tagged so the adapter draws it as the continue-watching
        // tile and getLastWatched can find and update it.
        if (resellerDTO.isContinueWatching()) {
            FeaturedContentDTO lastPlayedItem = SharedPreferencesHelper.getLastPlayedFeatured();

            if (lastPlayedItem != null) {
                lastPlayedItem.setAdapterItemType("continue_watching");
                applicationLayoutContent.add(lastPlayedItem);
            }
        }

        applicationLayoutContent.addAll(content);
        // The layout manager is set before populating because its span lookup reads
        // applicationLayoutContent, which was just rebuilt.
        setupRecyclerManagerAppLayout();
        populateApplicationLayoutContent(applicationLayoutContent, null, "prepareLayout");
    }

    /**
     * Downloads missing tile images in the background and collects YouTube video ids. If any ids
     * exist, it hands off to getSingleYoutubeVideo and returns, and the list is shown from that
     * callback. Otherwise the list is shown at once with the map passed in.
     */
    private void populateApplicationLayoutContent(List<FeaturedContentDTO> content, Map<String, YoutubeResponse.Items> youtubeSingleVideos, String from) {
        Logger.log("populateApplicationLayoutContent " + content.size() + " " + from);
        if (content != null) {
            String youtubeIds = "";

            for (FeaturedContentDTO featuredContentDTO : content) {
                if (featuredContentDTO != null && featuredContentDTO.getImage() != null) {
                    // ImageDownloaderTask receives the image URL and the file name derived from
                    // it. A tile whose file already exists is not downloaded again.
                    String imageName = Helper.getImageName(featuredContentDTO.getImage());

                    if (this != null && !Helper.imageExists(this, imageName)) {
                        ImageDownloaderTask imageDownloaderTask = new ImageDownloaderTask(this);

                        imageDownloaderTask.execute(new String[]{featuredContentDTO.getImage(), imageName});
                    }

                    // Ids are joined with commas for one batch request. For example, ids a and b
                    // become a,b after the trailing comma is cut below.
                    if (featuredContentDTO.getType().equals("youtube_video")) {
                        youtubeIds += featuredContentDTO.getId() + ",";
                    }
                }
            }

            Logger.log("populateApplicationLayoutContent" + content.size() + " " + from);
            if (youtubeIds.length() > 0) {
                youtubeIds = youtubeIds.substring(0, youtubeIds.length() - 1);

                // Returning here skips the synchronous populate step. populateRecyclerContent runs
                // later from the network callback with the fetched titles and thumbnails.
                getSingleYoutubeVideo(content, youtubeIds);
                return;
            } else {
                // The refresh handler refills mainLayoutNormalAdapter, which is created only on
                // this path, when no YouTube ids are present.
                mainLayoutNormalAdapter = new MainLayoutAdapter(this,
                        youtubeSingleVideos,
                        applicationLayout.isShowTitles(),
                        applicationLayout.isShowWatermark());
            }
        }
        populateRecyclerContent(content, youtubeSingleVideos);

    }

    /**
     * Builds the list given to MainLayoutRecAdapter. With featured scrolling on, an empty
     * placeholder tagged feature_content goes first, and the reseller's featured items are passed
     * alongside for it. The content tiles follow.
     */
    private void populateRecyclerContent(List<FeaturedContentDTO> content, Map<String, YoutubeResponse.Items> youtubeSingleVideos) {
        List<FeaturedContentDTO> featuredContentDTOs = new ArrayList<>();
        List<FeaturedContentDTO> featuredContentDTOList = new ArrayList<>();

        if (resellerDTO.isEnableFeaturedContentScroll()) {
            featuredContentDTOs = resellerDTO.getFeaturedContents();

            FeaturedContentDTO featuredContentDTO = new FeaturedContentDTO();
            featuredContentDTO.setAdapterItemType("feature_content");

            featuredContentDTOList.add(featuredContentDTO);
        }

        if (content != null) {
            featuredContentDTOList.addAll(content);

            Logger.log("content_recycler_view setAdapter bef : " + screenPosition);
            // After a category click, the new adapter goes into the separate category field, so
            // onBackPressed can put mainLayoutRecyclerAdapter back unchanged.
            if (screenPosition == SCREEN_POSITION_CHANNELS) {
                mainLayoutRecyclerAdapterForCategory = new MainLayoutRecAdapter(this,
                        featuredContentDTOList,
                        youtubeSingleVideos,
                        applicationLayout.isShowTitles(),
                        applicationLayout.isShowWatermark(),
                        this,
                        columns,
                        featuredContentDTOs);

                content_recycler_view.setAdapter(mainLayoutRecyclerAdapterForCategory);
            } else {
                mainLayoutRecyclerAdapter = new MainLayoutRecAdapter(this,
                        featuredContentDTOList,
                        youtubeSingleVideos,
                        applicationLayout.isShowTitles(),
                        applicationLayout.isShowWatermark(),
                        this,
                        columns,
                        featuredContentDTOs);

                content_recycler_view.setAdapter(mainLayoutRecyclerAdapter);
            }

            // The list and its swipe container are made visible only once an adapter has been
            // attached.
            content_recycler_view.setVisibility(View.VISIBLE);
            swipeView.setVisibility(View.VISIBLE);
            Logger.log("content_recycler_view setAdapter bef 3 ");
        }
    }

    /**
     * A missing reseller or flag leaves allowInfinityLoop false. The adapter is created with that
     * value, and the auto-scroll timer starts.
     */
    private void populateFeaturedContent() {
        boolean allowInfinityLoop = false;
        try {
            allowInfinityLoop = SharedPreferencesHelper.getFullReseller().getAllowInfinityLoop();
        } catch (Exception e) {
            Logger.logError("allowInfinityLoop ", e);
        }

        FeaturedAdapter adapter = new FeaturedAdapter(this, resellerDTO.getFeaturedContents(), allowInfinityLoop);

        featured_recycler_view.setAdapter(adapter);

        createTimer(adapter);
    }

    /**
     * Each tick scrolls the carousel one position every 3.5 seconds and wraps back to the start.
     * With 5 items it visits 1, 2, 3, 4, then 0, and then starts over.
     */
    private void createTimer(final FeaturedAdapter adapter) {
        handler = new Handler();

        runnable = new Runnable() {

            // The current position is kept in the runnable itself, so it survives pauses and
            // resumes, which repost the same runnable.
            public int i = 0;

            @Override
            public void run() {
                // Once featuredLayoutManager is null, the runnable stops rescheduling itself.
                if (featuredLayoutManager != null) {

                    // The carousel advances while a next item exists. When i plus 1 equals the
                    // count, the last item is showing, so the carousel jumps back to 0.
                    if (adapter.getItemCount() > i + 1) {
                        featured_recycler_view.smoothScrollToPosition(++i);
                    } else {
                        featured_recycler_view.smoothScrollToPosition(0);
                        i = 0;
                    }

                    handler.postDelayed(this, 3500);
                }
            }
        };


        handler.postDelayed(runnable, 3500);
    }

    /**
     * Sets the content grid from the layout type. list gives 1 column in portrait and 2 in
     * landscape, and grid gives 2 and 4. Any other type gives a weighted grid of 4 or 8 spans,
     * where each tile's weight is its span.
     */
    private void setupRecyclerManagerAppLayout() {

        if (applicationLayout.getType().equals("list")) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 2;
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, columns));
            } else {
                columns = 1;
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, columns));
            }
        } else if (applicationLayout.getType().equals("grid")) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 4;
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, columns));
            } else {
                columns = 2;
                content_recycler_view.setLayoutManager(new GridLayoutManager(this, columns));
            }
        } else {

            // In the weighted grid, columns is 2 or 4 for the adapter, while spanItems is 4 or 8
            // for the manager. A tile of weight 2 fills half a portrait row or a quarter of a
            // landscape row.
            int spanItems = 4;
            columns = 2;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 4;
                spanItems = 8;
            }

            if (applicationLayoutContent != null) {
                GridLayoutManager manager = new GridLayoutManager(this, spanItems);

                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Positions past the end of the list and tiles without a weight get the
                        // default of 4, which is a full portrait row or half a landscape row.
                        int i = 4;
                        if (position < applicationLayoutContent.size()) {
                            FeaturedContentDTO contentDTO = applicationLayoutContent.get(position);
                            if (contentDTO != null && contentDTO.getWeight() != null) {
                                i = contentDTO.getWeight();
                            }
                        }

                        return i;
                    }
                });

                content_recycler_view.setLayoutManager(manager);
            }
        }
    }

    /**
     * Each show method adds its fragment on first use, hides the other content wrappers and
     * selectors, and shows its own pair, so only one tab looks selected.
     */
    private void showVodsFragment() {
        if (!vodFragmentAdded) {
            Fragment newFragment = VodFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_vod_content_wrapper, newFragment).commit();

            vodFragmentAdded = true;
        }

        main_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);

        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);

        main_submenu_vods_selector.setVisibility(View.VISIBLE);
        main_vod_content_wrapper.setVisibility(View.VISIBLE);
    }

    private void showShowsFragment() {
        if (!showFragmentAdded) {
            Fragment newFragment = ShowsCategoriesFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_show_content_wrapper, newFragment).commit();

            showFragmentAdded = true;
        }

        main_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);
        main_vod_content_wrapper.setVisibility(View.GONE);

        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);

        main_submenu_shows_selector.setVisibility(View.VISIBLE);
        main_show_content_wrapper.setVisibility(View.VISIBLE);
    }

    private void showNewsFragment() {
        if (!newsFragmentAdded) {
            Fragment newFragment = NewsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_news_content_wrapper, newFragment).commit();
            newsFragmentAdded = true;
        }

        main_content_wrapper.setVisibility(View.GONE);
        main_vod_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);

        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);

        main_submenu_news_selector.setVisibility(View.VISIBLE);
        main_news_content_wrapper.setVisibility(View.VISIBLE);
    }

    private void showYoutubeFragment() {
        if (!youtubeFragmentAdded) {
            YoutubeVideosFragment fragment = YoutubeVideosFragment.newInstance(true, null, null);
            // This tab commits through getFragmentManager(), the platform manager, while the other
            // tabs use the support manager.
            android.app.FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.main_youtube_content_wrapper, fragment).commit();

            youtubeFragmentAdded = true;
        }

        main_content_wrapper.setVisibility(View.GONE);
        main_vod_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);

        main_submenu_app_layout_selector.setVisibility(View.INVISIBLE);
        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_news_selector.setVisibility(View.INVISIBLE);

        main_submenu_youtube_selector.setVisibility(View.VISIBLE);
        main_youtube_content_wrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Public view handler that replays the last watched item through layoutItemClick. It does
     * nothing until getLastWatched has stored an answer.
     */
    public void lastWatchedClick(View view) {
        if (lastWatchedFeatured != null) {
            layoutItemClick(null, lastWatchedFeatured);
        }
    }

    /**
     * Asks the server for the last watched item. On success it keeps the item for
     * lastWatchedClick, rewrites the id and type of the continue-watching tile so a tap opens the
     * new item, and redraws the main adapter. It also saves the item so the next prepareLayout
     * starts with it.
     */
    private void getLastWatched() {
        Logger.log("getLastWatched  called");

        AppController.getInstance().getApiInterface().
                getLastWatched(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<FeaturedContentDTO>() {
                    @Override
                    public void onResponse(Call<FeaturedContentDTO> call, Response<FeaturedContentDTO> response) {
                        Logger.log("getLastWatched  response " + String.valueOf(response.body()));
                        if (response.isSuccessful() && response.body() != null) {
                            lastWatchedFeatured = response.body();

                            Logger.log("getLastWatched  applicationLayoutContent " + String.valueOf(applicationLayoutContent));
                            // The tile is updated only once the main adapter and a non-empty tile
                            // list exist; on an earlier answer only the stored copy below changes.
                            if (mainLayoutRecyclerAdapter != null && applicationLayoutContent != null && !applicationLayoutContent.isEmpty()) {
                                // Only the first "continue watching" item is updated
                                for (FeaturedContentDTO featuredContentDTO : applicationLayoutContent) {
                                    if (featuredContentDTO.getAdapterItemType() != null &&
                                            featuredContentDTO.getAdapterItemType().equals("continue_watching")) {

                                        Logger.log("getLastWatched  featuredContentDTO " + featuredContentDTO.getId() + " -- " + lastWatchedFeatured.getId());

                                        featuredContentDTO.setId(response.body().getId());
                                        featuredContentDTO.setType(response.body().getType());

                                        mainLayoutRecyclerAdapter.notifyDataSetChanged();

                                        break;
                                    }


                                }
                            }


                            // The item is saved even when no tile was updated, so the next layout
                            // build includes it.
                            SharedPreferencesHelper.putLastPlayedFeatured(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<FeaturedContentDTO> call, Throwable t) {
                        Logger.log("getLastWatched error " + t.toString());
                    }
                });
    }

    /**
     * Loads the tiles of a channel category. Only a non-empty answer switches to the category
     * screen; an empty answer or an error leaves the current tiles in place and only logs.
     */
    private void getContentByCategory(String categoryId) {
        AppController.getInstance().getApiInterface().
                getContentByCategories(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), categoryId)
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getContentByCategories success " + call);
                            if (response.body().size() > 0) {
                                // screenPosition is set before populating, so
                                // populateRecyclerContent puts the new adapter in the category
                                // field and back navigation knows to restore the main tiles.
                                screenPosition = SCREEN_POSITION_CHANNELS;
                                setupRecyclerManagerChannels();
                                populateApplicationLayoutContent(response.body(), null, "getContentByCategory");

                            }
                        } else {
                            try {
                                Logger.log("getContentByCategories error 1 " + response.code() + " " + response.errorBody() + " " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                        Logger.logError("getContentByCategories error 2", t);
                    }
                });
    }

    /**
     * Category tiles use 1 column in portrait and 2 in landscape. The columns field keeps its
     * earlier value, and that value is what the category adapter receives.
     */
    private void setupRecyclerManagerChannels() {
        Logger.log("setupRecyclerManagerChannels error 2");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            content_recycler_view.setLayoutManager(new GridLayoutManager(this, 2));

        } else {
            content_recycler_view.setLayoutManager(new GridLayoutManager(this, 1));
        }
    }

    /**
     * @param itemAtPosition - Content that is clicked
     */
    private void layoutItemClick(Object itemAtPosition, FeaturedContentDTO lastWatchedFeatured) {
        // A ChannelDTO tile opens the live player directly. Anything else is read as a
        // FeaturedContentDTO, or the last watched item when itemAtPosition is null, and dispatched
        // on its type string. Types not listed below do nothing.
        FeaturedContentDTO featuredContentDTO;

        if (itemAtPosition != null && itemAtPosition instanceof ChannelDTO) {
            ChannelDTO channelDTO = (ChannelDTO) itemAtPosition;

            if (channelDTO != null) {
                Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromChannels");

                Channel channel = new Channel(channelDTO);
                intent.putExtra("intentChannel", channel);
                startActivity(intent);
            }

        } else {
            if (itemAtPosition != null) {
                featuredContentDTO = (FeaturedContentDTO) itemAtPosition;
            } else {
                featuredContentDTO = lastWatchedFeatured;
            }

            Logger.log("featuredContentDTO  " + featuredContentDTO);

            // A non-null loggedWithSkip marks a user who skipped login. When registration from the
            // app is allowed, such users see the create-account dialog instead of the voucher
            // alert.
            String loggedWithSkip = null;
            if (SharedPreferencesHelper.getLoggedWithSkip()) {
                loggedWithSkip = getString(R.string.skip_logged_text);
            }

            // Channels, radios, news, shows and YouTube items are looked up by id in stored data,
            // and a miss is treated as no access. The alert text mentions the shop only when shop
            // settings exist.
            if (featuredContentDTO.getType().equals("channel")) {
                ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(featuredContentDTO.getId());

                if (channelDTO != null) {
                    Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
                    intent.putExtra("from", "fromChannels");

                    Channel channel = new Channel(channelDTO);
                    intent.putExtra("intentChannel", channel);
                    startActivity(intent);
                } else if (SharedPreferencesHelper.haveShopSettings()) {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        // prepareVoucherCode may replace this alert's message and positive button
                        // with a voucher-code entry when the reseller enables vouchers.
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                } else {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text_without_shop,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                }
            } else if (featuredContentDTO.getType().equals("radio")) {
                RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(featuredContentDTO.getId());

                if (radioDTO != null) {
                    Radio radio = new Radio(radioDTO, null);
                    Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
                    intent.putExtra("from", "fromRadio");
                    // The radio stream URL is built from the radio id and its external stream
                    // type, and the radio itself is passed wrapped with Parceler.
                    String url = ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType());
                    intent.putExtra("URL", url);

                    intent.putExtra("intentRadio", Parcels.wrap(radio));
                    startActivity(intent);
                } else if (SharedPreferencesHelper.haveShopSettings()) {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                } else {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text_without_shop,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                }

            } else if (featuredContentDTO.getType().equals("vod")) {
                // For VOD, the no-access alert always uses the shop wording, with no shop-settings
                // check.
                VideoOnDemandDTO vod = SharedPreferencesHelper.getVodById(featuredContentDTO.getId());

                if (vod != null) {
                    Intent intent = new Intent(this, VodDetailsActivity.class);

                    // The first category is attached to the opened VOD; without categories, null
                    // is passed.
                    if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                        VideoOnDemand videoOnDemand = new VideoOnDemand(vod, vod.getCategories().get(0));
                        intent.putExtra("intentVod", videoOnDemand);
                    } else {
                        VideoOnDemand videoOnDemand = new VideoOnDemand(vod, null);
                        intent.putExtra("intentVod", videoOnDemand);
                    }

                    startActivity(intent);
                } else {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                }
            } else if (featuredContentDTO.getType().equals("news")) {
                VideoOnDemandDTO vod = SharedPreferencesHelper.getNewsById(featuredContentDTO.getId());

                if (vod != null) {
                    // News and shows both open VodActivityPager; the from extra, tvnews or
                    // tvshows, tells it which kind it received.
                    Intent intent = new Intent(this, VodActivityPager.class);

                    intent.putExtra("intentVod", vod);
                    intent.putExtra("from", "tvnews");
                    startActivity(intent);
                } else if (SharedPreferencesHelper.haveShopSettings()) {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                } else {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text_without_shop,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                }
            } else if (featuredContentDTO.getType().equals("show")) {
                ShowDTO vod = SharedPreferencesHelper.getShowById(featuredContentDTO.getId());

                if (vod != null) {
                    Intent intent = new Intent(this, VodActivityPager.class);
                    intent.putExtra("intentVod", vod);
                    intent.putExtra("from", "tvshows");

                    startActivity(intent);
                } else if (SharedPreferencesHelper.haveShopSettings()) {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                } else {
                    if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(loggedWithSkip);
                    } else {
                        prepareVoucherCode(Helper.showAlertNoAccess(this,
                                getString(R.string.no_access_title),
                                getString(R.string.no_access_text_without_shop,
                                        resellerDTO.getWebURL()),
                                getString(R.string.ok),
                                resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                    }
                }
            } else if (featuredContentDTO.getType().equals("banner")) {
                BannerDTO banner = SharedPreferencesHelper.getBannerById(featuredContentDTO.getId());

                if (banner != null) {

                    // A banner opens only when its action is web and its URL contains http; any
                    // other banner tap does nothing.
                    if (banner.getClickAction() != null && banner.getClickAction().equals("web") &&
                            banner.getClickUrl() != null && banner.getClickUrl().contains("http")) {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("intentWebURL", banner.getClickUrl());

                        startActivity(intent);
                    }
                }

            } else if (featuredContentDTO.getType().equals("application")) {
                Logger.log("featuredContentDTO " + featuredContentDTO.toString());
                // An installed app is launched through its launch intent. Otherwise a confirm
                // dialog offers its store page.
                boolean isInstalled = Helper.isApplicationInstalled(this, featuredContentDTO.getIdentifierAndroid());

                if (isInstalled) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(featuredContentDTO.getIdentifierAndroid());
                    startActivity(launchIntent);
                } else {
                    final FeaturedContentDTO dto = featuredContentDTO;
                    AlertDialog alertDialog = Helper.showAreYouSureDialog(this,
                            getString(R.string.external_application),
                            featuredContentDTO.getName() + " " + getString(R.string.is_not_installed));

                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The market scheme opens the store app. If no app handles it, the
                                // ActivityNotFoundException falls back to the web store page.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + dto.getIdentifierAndroid())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + dto.getIdentifierAndroid())));
                            }
                        }
                    });
                }
            } else if (featuredContentDTO.getType().equals("vast") ||
                    featuredContentDTO.getType().equals("local_video")) {

                // Both ad-video types play through the live player, and only when an inside ad is
                // attached.
                if (featuredContentDTO.getInsideAd() != null) {
                    Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
                    intent.putExtra("from", "fromVast");
                    intent.putExtra("insideAd", featuredContentDTO.getInsideAd());

                    startActivity(intent);
                }
            } else if (featuredContentDTO.getType().equals("youtube_video")) {
                // A YouTube tile without a video type does nothing. playlist opens
                // YoutubeActivity, singleVimeo opens a Vimeo web view, and any other type plays
                // one video.
                if (featuredContentDTO.getVideoType() != null) {
                    if (featuredContentDTO.getVideoType().equals("playlist")) {
                        YoutubeVideos vod = SharedPreferencesHelper.getYoutubeVideoByYoutubeId(featuredContentDTO.getId());

                        if (vod != null) {
                            Intent youtubeIntent = new Intent(this, YoutubeActivity.class);
                            youtubeIntent.putExtra("from", "fromAppLayout");
                            youtubeIntent.putExtra("playlistId", featuredContentDTO.getId());
                            startActivity(youtubeIntent);
                        } else if (SharedPreferencesHelper.haveShopSettings()) {
                            if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                                showNoAccessWithSkipDialog(loggedWithSkip);
                            } else {
                                prepareVoucherCode(Helper.showAlertNoAccess(this,
                                        getString(R.string.no_access_title),
                                        getString(R.string.no_access_text,
                                                resellerDTO.getWebURL()),
                                        getString(R.string.ok),
                                        resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                            }
                        } else {
                            if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                                showNoAccessWithSkipDialog(loggedWithSkip);
                            } else {
                                prepareVoucherCode(Helper.showAlertNoAccess(this,
                                        getString(R.string.no_access_title),
                                        getString(R.string.no_access_text_without_shop,
                                                resellerDTO.getWebURL()),
                                        getString(R.string.ok),
                                        resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                            }
                        }
                    } else if (featuredContentDTO.getVideoType().equals("singleVimeo")) {
                        Intent intent = new Intent(this, WebViewVimeoActivity.class);
                        intent.putExtra("videoId", featuredContentDTO.getId());
                        intent.putExtra("intentVideoName", featuredContentDTO.getName());

                        startActivity(intent);
                    } else {
                        YoutubeVideos vod = SharedPreferencesHelper.getYoutubeVideoByYoutubeId(featuredContentDTO.getId());
                        if (vod != null) {
                            // The standalone player is used only when the YouTube service reports
                            // success. Otherwise the watch page opens in a web view.
                            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {
                                Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, "YOUR_YOUTUBE_PLAYER_API_KEY", featuredContentDTO.getId(), 0, true, false);
                                startActivity(intent);
                            } else {

                                Intent intent = new Intent(this, WebViewActivity.class);
                                intent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + featuredContentDTO.getId());
                                startActivity(intent);
                            }
                        } else if (SharedPreferencesHelper.haveShopSettings()) {
                            if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                                showNoAccessWithSkipDialog(loggedWithSkip);
                            } else {
                                prepareVoucherCode(Helper.showAlertNoAccess(this,
                                        getString(R.string.no_access_title),
                                        getString(R.string.no_access_text,
                                                resellerDTO.getWebURL()),
                                        getString(R.string.ok),
                                        resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                            }
                        } else {
                            if (loggedWithSkip != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                                showNoAccessWithSkipDialog(loggedWithSkip);
                            } else {
                                prepareVoucherCode(Helper.showAlertNoAccess(this,
                                        getString(R.string.no_access_title),
                                        getString(R.string.no_access_text_without_shop,
                                                resellerDTO.getWebURL()),
                                        getString(R.string.ok),
                                        resellerDTO.isShowMessageForVaucher()), resellerDTO.isShowMessageForVaucher());
                            }
                        }
                    }
                }
            } else if (featuredContentDTO.getType().equals("youtube_category")) {
                Intent youtubeIntent = new Intent(this, YoutubeActivity.class);
                youtubeIntent.putExtra("from", "fromAppLayout");
                youtubeIntent.putExtra("categoryId", featuredContentDTO.getId());

                startActivity(youtubeIntent);
            } else if (featuredContentDTO.getType().equals("channel_category")) {
                // The user stays on this screen, and the tiles are replaced by the category's
                // content when the request returns.
                getContentByCategory(featuredContentDTO.getId());
            } else if (featuredContentDTO.getType().equals("singleVimeo")) {
                Intent intent = new Intent(this, WebViewVimeoActivity.class);
                intent.putExtra("videoId", featuredContentDTO.getId());

                startActivity(intent);
            } else if (featuredContentDTO.getType().equals("selfie_ads")) {
                Intent intent = new Intent(this, SelfieAdCreateActivity.class);

                startActivity(intent);
            }
        }
    }

    /**
     * Without the flag, the alert is left as Helper built it. With the flag, the message is
     * replaced, and the positive button dismisses the alert and submits the code from
     * alert_email_edittext when the field is not empty.
     */
    private void prepareVoucherCode(final AlertDialog alertDialog, boolean showMessageForVaucher) {

        if (showMessageForVaucher) {
            alertDialog.setMessage(getString(R.string.no_access_text_access_code, resellerDTO.getWebURL()));

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    EditText alert_email_edittext = (EditText) alertDialog.findViewById(R.id.alert_email_edittext);

                    if (alert_email_edittext.getText().length() > 0) {
                        RetrofitTasks.useCouponCodeVoucher(MainLayoutActivity.this, alert_email_edittext.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Each tab header switches to its tab, and the fragments are created on the first click.
     */
    private void setUpListeners() {
        main_submenu_vods_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVodsFragment();
            }
        });

        main_submenu_shows_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShowsFragment();
            }
        });

        main_submenu_youtube_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYoutubeFragment();
            }
        });

        main_submenu_news_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsFragment();
            }
        });


        main_submenu_app_layout_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppLayout();
            }
        });

    }

    /**
     * Does nothing without a stored token. An expired token triggers a refresh tagged
     * "refreshAllOnMain", which this screen's receiver answers with a full resync. Otherwise the
     * device is sent if it never was or if the last send was over 24 hours ago, and user,
     * services, reseller and layout are resynced if the last sync was over an hour ago.
     */
    private void refreshTokenIfNeeded() {
        Token token = SharedPreferencesHelper.getToken();

        if (token != null) {
            if (token.getExpires_at() < new Date().getTime()) {
                RetrofitTasks.refreshTokenIfExist(this, "refreshAllOnMain");
            } else {
                if ((SharedPreferencesHelper.getSentDeviceTime() < (new Date().getTime() - DateTimeParser.hours(24))) ||
                        !SharedPreferencesHelper.isSentDevice()) {
                    RetrofitTasks.sendUserDevice(this);
                }

                if (SharedPreferencesHelper.getLastSyncTime() < (new Date().getTime() - DateTimeParser.hours(1))) {
                    RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(this);
                }
            }
        }
    }

    /**
     * Shows the tile list and its selector and hides the other content wrappers.
     */
    private void showAppLayout() {
        main_vod_content_wrapper.setVisibility(View.GONE);
        main_show_content_wrapper.setVisibility(View.GONE);
        main_news_content_wrapper.setVisibility(View.GONE);
        main_youtube_content_wrapper.setVisibility(View.GONE);

        main_content_wrapper.setVisibility(View.VISIBLE);
        main_submenu_app_layout_selector.setVisibility(View.VISIBLE);

        main_submenu_vods_selector.setVisibility(View.INVISIBLE);
        main_submenu_shows_selector.setVisibility(View.INVISIBLE);
        main_submenu_youtube_selector.setVisibility(View.INVISIBLE);
    }

    /**
     * The positive button sends the user to LoginConnectActivity; this handler does not close the
     * dialog.
     */
    private void showNoAccessWithSkipDialog(String loggedWithSkip) {
        AlertDialog dialog = Helper.showAreYouSureDialog(this,
                getString(R.string.no_access_title),
                getString(R.string.create_account_message));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainLayoutActivity.this, LoginConnectActivity.class));
            }
        });
    }

    /**
     * Fetches the title, thumbnails and id for the comma-separated ids in one request and maps
     * them by id. Success, an empty answer and failure all end in populateRecyclerContent, so the
     * list is shown even when the lookup fails.
     */
    private void getSingleYoutubeVideo(final List<FeaturedContentDTO> content, String id) {
        Logger.log("getSingleYoutubeVideo " + id);
        AppController.getInstance().getApiYoutubeInterface().
                getSingleVideo("snippet", id,
                        "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id",
                        "YOUR_YOUTUBE_DATA_API_KEY")
                .enqueue(new Callback<YoutubeResponse>() {
                    @Override
                    public void onResponse(Call<YoutubeResponse> call, Response<YoutubeResponse> response) {
                        HashMap<String, YoutubeResponse.Items> youtubeSingleVideos = new HashMap<>();

                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getSingleYoutubeVideo response " + response);

                            if (response.body().getItems() != null && response.body().getItems().size() > 0) {

                                for (YoutubeResponse.Items item : response.body().getItems()) {
                                    youtubeSingleVideos.put(item.getId(), item);
                                }
                            }
                        }

                        populateRecyclerContent(content, youtubeSingleVideos);
                    }

                    @Override
                    public void onFailure(Call<YoutubeResponse> call, Throwable t) {
                        HashMap<String, YoutubeResponse.Items> youtubeSingleVideos = new HashMap<>();
                        populateRecyclerContent(content, youtubeSingleVideos);
                    }
                });
    }

    private void findUserLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Logger.log("findUserLocation OK");
        } else {
            Logger.log("findUserLocation NOT OK");
            // Request code 100 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only a grant restarts location setup; a denial leaves things as they are.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocationApi();
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener, shows the location-settings dialog when the last stored
     * location is more than 12 hours old, then registers for network and GPS updates.
     */
    private void initLocationApi() {
        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates. One granted later replaces the
        // listener of an earlier call, and onDestroy removes it.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            // Reverse-geocodes each fix to at most one address and stores its line, country, city,
            // coordinates as floats, and the time. When no address is found nothing is stored, and
            // a geocoder IOException is only printed.
            public void onLocationChanged(Location location) {

                try {
                    Logger.log("onLocationChanged " + location.toString());
                    Geocoder geocoder = new Geocoder(MainLayoutActivity.this, Locale.getDefault());

                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5

                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);

                        String add = address.getAddressLine(0);

                        SharedPreferencesHelper.putLastKnownAddress(address.getAddressLine(0));
                        SharedPreferencesHelper.putLastKnownCountry(address.getCountryName());
                        SharedPreferencesHelper.putLastKnownCity(address.getLocality());
                        SharedPreferencesHelper.putLastKnownLatitude((float) location.getLatitude());
                        SharedPreferencesHelper.putLastKnownLongitude((float) location.getLongitude());
                        SharedPreferencesHelper.putLastKnownLocationTime(new Date().getTime());

                        Logger.log("onLocationChanged Address " + add);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // For example, a location stored 13 hours ago opens the check, and one stored 11 hours ago
        // does not.
        if (SharedPreferencesHelper.getLastKnownLocationTime() + DateTimeParser.hours(12) < new Date().getTime()) {
            checkIfLocationServicesAreEnabled();
        }

        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Without either location permission, the method returns here, which also skips
                // the GPS registration below.
                return;
            }

            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000, 0, locationListener);
        }

        // Both providers use a two-minute minimum interval (2 * 60 * 1000 = 120000 ms) and a
        // minimum distance of 0, so fixes are not filtered by movement.
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 60 * 1000, 0, locationListener);

    }

    /**
     * A provider query that throws is treated as disabled.
     */
    private void checkIfLocationServicesAreEnabled() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }


        // The dialog appears only when both GPS and network are off. The stored location time is
        // updated so the dialog does not return for 12 hours, even if no fix arrives.
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(true);
            dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 1002 lets onActivityResult dismiss this dialog when the user
                    // comes back from the settings screen.
                    startActivityForResult(myIntent, 1002);
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            SharedPreferencesHelper.putLastKnownLocationTime(new Date().getTime());
            gpsDialog = dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from location settings closes the prompt, whatever the result code is.
        if (requestCode == 1002) {

            if (gpsDialog != null) {
                gpsDialog.dismiss();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(Object o) {
        Logger.log("onItemClick " + o);
        layoutItemClick(o, null);
    }

    /**
     * The notification icon's index depends on the search item: with search removed it is item 0,
     * otherwise it is item 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;

        Logger.log("resellerDTO.getHideSearchBar() " + resellerDTO.getHideSearchBar());
        if (resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Empty or null queries are ignored, and returning true stops the default
                    // search handling.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(MainLayoutActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }

                    return true;
                }
            });

            Helper.checkNotificationIcon(this, menu.getItem(1));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.action_menu) {
            showOrHideMainMenu();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Hides the keyboard first, then slides the side menu out or in. When the menu opens, focus
     * goes to its grid.
     */
    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = this.getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));

                if (main_menu_gridview != null) {
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 179:
                showOrHideMainMenu();
                break;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    //---------------------------------SELECTED FRAGMENT----------------------------------------------------------
    private BackHandledFragment selectedFragment;

    /**
     * Fragments register themselves here so back presses reach them first.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        this.selectedFragment = backHandledFragment;
    }

    /**
     * The selected fragment gets the first chance to handle back. If it does not, the normal
     * screen asks the user to confirm exit, and the category screen restores the main tiles and
     * grid.
     */
    @Override
    public void onBackPressed() {
        Logger.log("onBackPressed " + screenPosition);
        boolean isHandled = false;

        if (selectedFragment != null) {
            isHandled = selectedFragment.onBackPressed();
        }

        if (!isHandled) {
            Logger.log("onBackPressed 2 " + screenPosition);
            if (screenPosition == SCREEN_POSITION_NORMAL) {
                AlertDialog dialog = Helper.showAreYouSureDialog(this,
                        getString(R.string.are_you_sure_exit_title),
                        getString(R.string.are_you_sure_exit_text));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            } else if (screenPosition == SCREEN_POSITION_CHANNELS) {
                // The app-layout grid is rebuilt for the current orientation before the saved main
                // adapter is put back.
                setupRecyclerManagerAppLayout();

                content_recycler_view.setAdapter(mainLayoutRecyclerAdapter);
                screenPosition = SCREEN_POSITION_NORMAL;
            }
        }
    }

    /**
     * Stops the carousel while the screen is hidden; onResume reposts it.
     */
    @Override
    protected void onPause() {
        Logger.log("onPause ");
        if (runnable != null && handler != null) {
            Logger.log("onPause removeCallbacks");
            handler.removeCallbacks(runnable);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregister failures are ignored, so teardown continues either way, and location updates
        // are removed afterwards.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {}
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Runs one second after a refresh message. It reloads services and layout from preferences,
     * rebuilds the tiles with prepareLayout, refills the normal adapter when it exists, and stops
     * the spinner.
     */
    Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message message) {
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    servicesDTO = SharedPreferencesHelper.getUserServicesDTO();
                    applicationLayout = SharedPreferencesHelper.getApplicationLayout();

                    prepareLayout();

                    if (mainLayoutNormalAdapter != null) {
                        mainLayoutNormalAdapter.clear();
                        mainLayoutNormalAdapter.addAll(applicationLayoutContent);
                        mainLayoutNormalAdapter.notifyDataSetChanged();
                    }

                    swipeView.setRefreshing(false);
                }
            }, 1000);
        }
    };

    /**
     * Starts the layout and services requests and the last-watched lookup. If the list is visible,
     * it shows the spinner after 2 seconds and rebuilds one second later, about 3 seconds after
     * the pull, using whatever those requests have stored by then.
     */
    @Override
    public void onRefresh() {
        Logger.log("onRefreshonRefreshonRefresh");

        RetrofitTasks.getOnlyApplicationLayout(this);
        RetrofitTasks.getOnlyUserServices(this);

        if (resellerDTO.isContinueWatching() && !SharedPreferencesHelper.getLoggedWithSkip()) {
            getLastWatched();
        }

        if (content_recycler_view.getVisibility() == View.VISIBLE) {
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeView.setRefreshing(true);

                    handlerRefresh.sendEmptyMessage(0);
                }
            }, 2000);
        }


    }


    //---------------------------------BROADCAST RECEIVER FOR TOKEN REFRESH----------------------------------------------------------
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        /**
         * Acts only on the refreshAllOnMain tag sent for refreshTokenIfNeeded, answering it with a
         * full user, services, reseller and layout resync. Other tags, and intents without extras,
         * are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive2 " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null && intent.getExtras() != null) {
                if (intent.hasExtra("tokenBroadcastInfo") && intent.getStringExtra("tokenBroadcastInfo").equals("refreshAllOnMain")) {
                    RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(context);
                }
            }
        }
    }
    //---------------------------------BROADCAST RECEIVER FOR TOKEN REFRESH----------------------------------------------------------

}
