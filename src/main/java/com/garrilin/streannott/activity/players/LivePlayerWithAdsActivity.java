/*
 * Plays one item chosen by the "from" extra and keeps ads, guide and social panels around it.
 * onCreate registers a token-refresh receiver, init binds the views and the player listeners,
 * readExtras turns the extras into fields, and startContent starts playback and the ad request for
 * that kind. Video plays in a VideoView and radio in its own MediaPlayer; the flags adShowing,
 * pausedByLifecycle, radioPrepared, seekable and resumePosition are shared by the ad callbacks and
 * the lifecycle methods so that content is paused and resumed by one of them at a time. Ads arrive
 * through onAdReceivedInterface, are timed on one handler and report their start and end back from
 * the ad page's script through WebAppInterface.
 */
package com.garrilin.streannott.activity.players;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.CellularDataActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SearchActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.adapter.normal.ChannelListAdapter;
import com.garrilin.streannott.adapter.normal.ChannelsMainAdapter;
import com.garrilin.streannott.adapter.normal.EpgRightAdapter;
import com.garrilin.streannott.adapter.normal.InstagramTagsAdapter;
import com.garrilin.streannott.adapter.normal.InstagramUserTimelineAdapter;
import com.garrilin.streannott.adapter.normal.InstagramUsersAdapter;
import com.garrilin.streannott.adapter.normal.TwitterAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.EpgDownloadTask;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.content.Radio;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.instagram.InstagramSearchResponse;
import com.garrilin.streannott.domain.instagram.InstagramTagsResponse;
import com.garrilin.streannott.domain.instagram.InstagramUserResponse;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.domain.user.UserVideoDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.FloatingPlayerFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.interfaces.TwitterHashtagClickedInterface;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.SocialAuthorization;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import twitter4j.Query;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * The one player of the app. The "from" extra picks what it plays:
 * fromChannels (or no extra, from the menu) a live channel with the channel list and the guide,
 * fromRadio a radio stream, fromVod a movie, episode or (with intentIsVodTrailer) a trailer,
 * fromRecording one of the user's recordings, fromTvProgram a programme from the TV archive and
 * fromVast an inside ad picked on the home screen. Campaign ads of the reseller play inside the
 * content at most once per insideAdsPlayerIntervalInMinutes. Channels, radios and videos with
 * social profiles show their Facebook, Twitter, Instagram and mail tiles.
 */
public class LivePlayerWithAdsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface, OnAdReceivedInterface,
        EpgDownloadTask.OnEpgDownloadedListener, TwitterHashtagClickedInterface {

    /**
     * Values of the "from" extra; readExtras treats a missing extra as FROM_CHANNELS.
     */
    private static final String FROM_CHANNELS = "fromChannels";
    private static final String FROM_RADIO = "fromRadio";
    private static final String FROM_VOD = "fromVod";
    private static final String FROM_RECORDING = "fromRecording";
    private static final String FROM_TV_PROGRAM = "fromTvProgram";
    private static final String FROM_VAST = "fromVast";

    /**
     * Side-menu overlay: hidden by init and again in onResume, toggled by the menu item and by one
     * key code in onKeyDown.
     */
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    /**
     * Fragment that gets the first say on back, set through the BackHandledFragment callback.
     */
    private BackHandledFragment selectedFragment;
    private Target actionBarIconTarget;

    private View player_video_wrapper;
    private VideoView player_video_view;
    private ImageView player_radio_image;
    private ProgressBar player_progress;
    private TextView player_message;
    private WebView player_ads_webview;
    private TextView player_ad_close;
    private TextView player_ad_learn_more;
    private LinearLayout player_info_wrapper;
    private TextView player_title;
    private TextView player_subtitle;
    private LinearLayout player_tabs_wrapper;
    private Button player_channels_button;
    private Button player_guide_button;
    private Button player_channels_view_toggle;
    private View player_panel_wrapper;
    private ListView player_channels_listview;
    private GridView player_channels_gridview;
    private ListView player_guide_listview;
    private TextView player_guide_empty;
    private ScrollView player_description_scroll;
    private TextView player_description;
    private WebView player_banner_webview;
    private LinearLayout ads_banner;

    /**
     * The full reseller stored after sign-in. When it is null there is no logo, no banner, no
     * player ad request, and the search item stays in the menu.
     */
    private ResellerDTO resellerDTO;
    /**
     * One of the FROM_ constants once readExtras has run; most branches of the screen compare
     * against it.
     */
    private String from;
    /**
     * The address now playing. playVideo overwrites it each time, so after a channel switch
     * resumeContent reloads the new channel's stream.
     */
    private String streamURL;
    /**
     * readExtras sets only the item that matches "from"; the others stay null, and code that reads
     * one first checks "from" or null.
     */
    private Channel currentChannel;
    private Radio currentRadio;
    private VideoOnDemand currentVod;
    private boolean isVodTrailer;
    private UserVideoDTO recording;
    private TvProgramDTO tvProgram;
    private InsideAds vastAd;

    /**
     * Non-null only between playRadio and stopRadio; pauseContent and resumeContent test it to
     * tell radio from video.
     */
    private MediaPlayer radioPlayer;
    /**
     * True once prepareAsync has finished; start, pause and isPlaying are called on the radio only
     * after that.
     */
    private boolean radioPrepared;
    /**
     * True for movies, recordings and programmes, which get a media controller and resume at their
     * saved position; false for live streams and local video ads.
     */
    private boolean seekable;
    /**
     * Video position in milliseconds saved by pauseContent and given to seekTo in resumeContent.
     */
    private int resumePosition;
    /**
     * Set in onPause and cleared in onResume. While it is set, a radio that finishes preparing in
     * the background does not start.
     */
    private boolean pausedByLifecycle;
    /**
     * Stays false when readExtras fails, so on that path onPause and onResume never touch
     * playback.
     */
    private boolean contentStarted;

    /**
     * Channels of the user's services in list order; positions here match both channel adapters
     * and zapChannel.
     */
    private List<ChannelDTO> channels = new ArrayList<>();
    private ChannelListAdapter channelListAdapter;
    private ChannelsMainAdapter channelsMainAdapter;
    private EpgRightAdapter epgRightAdapter;
    /**
     * Receivers the guide adapter registered on this activity, caught by the registerReceiver
     * overrides so they can all be unregistered together.
     */
    private final List<BroadcastReceiver> epgReceivers = new ArrayList<>();
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Record flag of the guide adapter now in use; null until the first adapter is built.
     */
    private Boolean epgAdapterCanRecord;
    private EpgDatabaseHelper epgDatabaseHelper;
    /**
     * Picks the logo grid (true) or the name list (false) in the channels panel; it starts as
     * false.
     */
    private boolean showChannelLogos;

    /**
     * Main-thread handler that carries every delayed ad runnable; onDestroy drops all of them at
     * once with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();
    /**
     * The campaign ad received last, or the home-screen ad being played. Its id is sent as the
     * impression when the ad page starts.
     */
    private InsideAds activeInsideAd;
    /**
     * True between the ad page's startAd and stopAd. While it is set, onPause, onResume and the
     * radio's onPrepared leave the content alone.
     */
    private boolean adShowing;
    /**
     * Each runnable is kept so that a newer request, start or close can cancel the older one still
     * pending on the handler.
     */
    private Runnable adStartRunnable;
    private Runnable adRequestRunnable;
    private Runnable adCloseRunnable;
    /**
     * Timer returned for an interstitial ad; onDestroy cancels it.
     */
    private CountDownTimer interstitialTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player_with_ads);
        // The display stays on for as long as this screen is shown, not only while something is
        // playing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Kept in a field so that onDestroy can unregister the same instance.
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Paired with the unregister in onDestroy; a refreshed token posts what is playing again.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        // init runs even when nothing can be played, because onResume and onDestroy use the views
        // it binds.
        init();

        // On failure the screen stays open behind the alert until it is dismissed; contentStarted
        // stays false, so pausing and resuming do nothing.
        if (!readExtras()) {
            Helper.showAlert(this, getString(R.string.player_nothing_to_play_title), getString(R.string.player_nothing_to_play_text),
                    getString(R.string.player_ok)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }

        // The full player takes the sound over from the floating player of the home screen.
        FloatingPlayerFragment.removeFloatingPlayer(this);

        // The layout for the starting orientation is applied here; later turns arrive through
        // onConfigurationChanged.
        applyOrientation(getResources().getConfiguration());
        // The instruction image lies over the player while playback already starts behind it.
        if (SharedPreferencesHelper.showInstructions()) {
            showInstructions();
        }
        startContent();
    }

    /**
     * The instruction image, picked as InstructionActivity picks it, over the player. A tap closes
     * it for good, until Settings -> Instructions switches the instructions on again.
     */
    private void showInstructions() {
        final ImageView instructions = (ImageView) findViewById(R.id.player_instructions_image);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // "ES" selects the Spanish images; any other language uses the default ones.
        boolean spanish = SharedPreferencesHelper.getSelectedLanguage().equals("ES");
        instructions.setImageResource(landscape ? (spanish ? R.drawable.instruction_1_landscape_es : R.drawable.instruction_1_landscape)
                : (spanish ? R.drawable.instruction_1_portrait_es : R.drawable.instruction_1_portrait));
        instructions.setVisibility(View.VISIBLE);
        instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructions.setVisibility(View.GONE);
                SharedPreferencesHelper.putInstructions(false);
            }
        });
    }

    /**
     * Binds every view, wires the VideoView listeners, sets the reseller's logo and banner, and
     * prepares the social panel. readExtras and startContent rely on all of these.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        player_video_wrapper = findViewById(R.id.player_video_wrapper);
        player_video_view = (VideoView) findViewById(R.id.player_video_view);
        player_radio_image = (ImageView) findViewById(R.id.player_radio_image);
        player_progress = (ProgressBar) findViewById(R.id.player_progress);
        player_message = (TextView) findViewById(R.id.player_message);
        player_ads_webview = (WebView) findViewById(R.id.player_ads_webview);
        player_ad_close = (TextView) findViewById(R.id.player_ad_close);
        player_ad_learn_more = (TextView) findViewById(R.id.player_ad_learn_more);
        player_info_wrapper = (LinearLayout) findViewById(R.id.player_info_wrapper);
        player_title = (TextView) findViewById(R.id.player_title);
        player_subtitle = (TextView) findViewById(R.id.player_subtitle);
        player_tabs_wrapper = (LinearLayout) findViewById(R.id.player_tabs_wrapper);
        player_channels_button = (Button) findViewById(R.id.player_channels_button);
        player_guide_button = (Button) findViewById(R.id.player_guide_button);
        player_channels_view_toggle = (Button) findViewById(R.id.player_channels_view_toggle);
        player_panel_wrapper = findViewById(R.id.player_panel_wrapper);
        player_channels_listview = (ListView) findViewById(R.id.player_channels_listview);
        player_channels_gridview = (GridView) findViewById(R.id.player_channels_gridview);
        player_guide_listview = (ListView) findViewById(R.id.player_guide_listview);
        player_guide_empty = (TextView) findViewById(R.id.player_guide_empty);
        player_description_scroll = (ScrollView) findViewById(R.id.player_description_scroll);
        player_description = (TextView) findViewById(R.id.player_description);
        player_banner_webview = (WebView) findViewById(R.id.player_banner_webview);
        ads_banner = (LinearLayout) findViewById(R.id.ads_banner);

        // The field takes whatever prepareWebView returns before the script bridge is added to it.
        player_ads_webview = Helper.prepareWebView(player_ads_webview);
        // The ad page's script reaches startAd, stopAd, sound and learnMore through the global
        // object named Android.
        player_ads_webview.addJavascriptInterface(new WebAppInterface(), "Android");

        player_video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.log("player onPrepared " + streamURL);
                player_progress.setVisibility(View.GONE);
                // For a home-screen video ad, the moment the video is ready counts as its
                // impression and starts the close-button timer.
                if (FROM_VAST.equals(from)) {
                    onVastVideoStarted();
                }
            }
        });
        player_video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not called for it.
                Logger.log("player onError " + what + " " + extra + " " + streamURL);
                showPlayerMessage(getString(R.string.player_stream_error));
                return true;
            }
        });
        player_video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log("player onCompletion " + from);
                // Movies, recordings, programmes and ads close at their end; a live stream that
                // stops only says so and keeps the channel list open.
                if (seekable || FROM_VAST.equals(from)) {
                    finish();
                } else {
                    showPlayerMessage(getString(R.string.player_stream_ended));
                }
            }
        });

        //changing the actionbar icon
        resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            // Without a full reseller or a logo, the launcher icon set in onCreate stays.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();

                // Kept in a field: Picasso holds its targets weakly.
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
                // The logo is scaled to 100 pixels high with its width following the aspect ratio.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            }
        }

        //showing the banner ads
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            // The banner only appears when the full reseller switches banner ads on.
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        // The social views are bound here, because startContent and playChannel call
        // showSocialTiles.
        initSocialPanels();
    }

    /**
     * Reads what to play from the extras. Returns false when there is nothing to play.
     */
    private boolean readExtras() {
        Intent intent = getIntent();
        // "URL" is optional for radio and trailers, whose addresses can be built, and required for
        // recordings and programmes.
        from = intent.getStringExtra("from");
        streamURL = intent.getStringExtra("URL");
        // The menu's "live" item starts the player with no extras at all.
        if (from == null) {
            from = FROM_CHANNELS;
        }
        Logger.log("LivePlayerWithAdsActivity from " + from + " URL " + streamURL);

        if (FROM_CHANNELS.equals(from)) {
            // The channel comes as a Serializable extra; without it the start channel is taken
            // from the stored services.
            currentChannel = (Channel) intent.getSerializableExtra("intentChannel");
            if (currentChannel == null) {
                currentChannel = findStartChannel();
            }
            // No channel passed and none stored means there is nothing to play.
            return currentChannel != null;
        } else if (FROM_RADIO.equals(from)) {
            Parcelable wrappedRadio = intent.getParcelableExtra("intentRadio");
            if (wrappedRadio != null) {
                // The radio comes wrapped by Parceler and is unwrapped back into the object.
                currentRadio = Parcels.unwrap(wrappedRadio);
            }
            // An explicit "URL" extra wins over the address built from the radio's id and stream
            // type.
            if (currentRadio != null && streamURL == null) {
                streamURL = ConnectionHelper.getRadioURL(currentRadio.getId(), currentRadio.getExternalStreamType());
            }
            return currentRadio != null && streamURL != null;
        } else if (FROM_VOD.equals(from)) {
            currentVod = (VideoOnDemand) intent.getSerializableExtra("intentVod");
            isVodTrailer = intent.getBooleanExtra("intentIsVodTrailer", false);
            // The trailer is started without a URL; it is found by the movie's id.
            if (currentVod != null && isVodTrailer) {
                // For a trailer, the address built from the movie's id replaces any "URL" extra.
                streamURL = ConnectionHelper.getVodTrailerURL(currentVod.getId());
            }
            return currentVod != null && streamURL != null;
        } else if (FROM_RECORDING.equals(from)) {
            recording = (UserVideoDTO) intent.getSerializableExtra("recording");
            // Recordings and programmes need both the item and a "URL" extra; the item only
            // supplies the texts and the ad's data id.
            return recording != null && streamURL != null;
        } else if (FROM_TV_PROGRAM.equals(from)) {
            tvProgram = (TvProgramDTO) intent.getSerializableExtra("intentTvProgram");
            return tvProgram != null && streamURL != null;
        } else if (FROM_VAST.equals(from)) {
            vastAd = (InsideAds) intent.getSerializableExtra("insideAd");
            // A home-screen ad needs a type and an address of its own; the "URL" extra is not
            // used.
            return vastAd != null && vastAd.getType() != null && vastAd.getUrl() != null;
        }
        // Any other "from" value counts as nothing to play.
        return false;
    }

    /**
     * The last watched channel while the user still has it, otherwise the first of the services.
     */
    private Channel findStartChannel() {
        // The stored last channel is checked against the user's services by id, so a channel the
        // user no longer has falls through to the first channel.
        Channel lastPlayedChannel = SharedPreferencesHelper.getLastPlayedChannel();
        if (lastPlayedChannel != null && lastPlayedChannel.getId() != null) {
            ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(lastPlayedChannel.getId());
            if (channelDTO != null) {
                return new Channel(channelDTO);
            }
        }
        return SharedPreferencesHelper.getFirstChannel();
    }

    /**
     * Starts what readExtras chose: the channel path builds the lists and the guide, and every
     * other path hides them and shows the description instead. Each path that plays content asks
     * for a campaign for that content.
     */
    private void startContent() {
        contentStarted = true;
        if (FROM_CHANNELS.equals(from)) {
            // In landscape the tabs stay hidden, matching applyOrientation.
            player_tabs_wrapper.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? View.GONE : View.VISIBLE);
            player_description_scroll.setVisibility(View.GONE);
            // The EPG helper is created only on the channel path; nowPlaying and populateGuide
            // need it, and onEpgDownloaded checks it for null.
            epgDatabaseHelper = new EpgDatabaseHelper(this);
            // The channels must be listed before playChannel so that markPlayingChannel can find
            // the position. The channels panel is opened first, so populateGuide, seeing the guide
            // tab unselected, leaves it as it is.
            populateChannels();
            showChannelsPanel();
            playChannel(currentChannel);
            requestPlayerAd("channel", currentChannel.getId());
            // When a newer database has been imported, onEpgDownloaded reads the guide and the
            // programme on air again.
            EpgDownloadTask.startIfNewer(this, resellerDTO, this);
        } else {
            player_tabs_wrapper.setVisibility(View.GONE);
            player_channels_listview.setVisibility(View.GONE);
            player_channels_gridview.setVisibility(View.GONE);
            player_guide_listview.setVisibility(View.GONE);
            player_guide_empty.setVisibility(View.GONE);
            player_description_scroll.setVisibility(View.VISIBLE);

            if (FROM_RADIO.equals(from)) {
                // A radio without info gets an empty title and no description.
                String name = currentRadio.getRadioInfo() != null ? currentRadio.getRadioInfo().getName() : "";
                String info = currentRadio.getRadioInfo() != null ? currentRadio.getRadioInfo().getInfoMessage() : null;
                setInfo(name, getString(R.string.player_radio_live), info);
                showSocialTiles(currentRadio.getFacebookProfile(), currentRadio.getTwitterProfile(), currentRadio.getInstagramProfile());
                playRadio();
                requestPlayerAd("radio", currentRadio.getId());
                RetrofitTasks.putLastWatched(this, "radio", currentRadio.getId());
            } else if (FROM_VOD.equals(from)) {
                String title = "";
                String description = null;
                if (currentVod.getVideoOnDemandInfo() != null) {
                    title = currentVod.getVideoOnDemandInfo().getTitle();
                    description = currentVod.getVideoOnDemandInfo().getDescription();
                }
                setInfo(title, isVodTrailer ? getString(R.string.player_trailer) : null, description);
                showSocialTiles(currentVod.getFacebookProfile(), currentVod.getTwitterProfile(), currentVod.getInstagramProfile());
                // VOD is seekable, so it gets a media controller and resumes where it was paused.
                playVideo(streamURL, true);
                // A trailer is itself a promotion, so no campaign runs inside it.
                if (!isVodTrailer) {
                    requestPlayerAd("vod", currentVod.getId());
                    // movies and episodes are videos; the continue-watching card draws no news item
                    if (SharedPreferencesHelper.getNewsById(currentVod.getId()) == null) {
                        RetrofitTasks.putLastWatched(this, "vod", currentVod.getId());
                    }
                }
            } else if (FROM_RECORDING.equals(from)) {
                // A recording without a programme falls back to a generic title with no time and
                // no description.
                TvProgramDTO program = recording.getTvProgram();
                if (program != null) {
                    setInfo(program.getTitle(), programTime(program), program.getDescription());
                } else {
                    setInfo(getString(R.string.player_recording), null, null);
                }
                playVideo(streamURL, true);
                requestPlayerAd("recording", recording.getId());
            } else if (FROM_TV_PROGRAM.equals(from)) {
                setInfo(tvProgram.getTitle(), programTime(tvProgram), tvProgram.getDescription());
                playVideo(streamURL, true);
                requestPlayerAd("tvProgram", tvProgram.getId());
            } else if (FROM_VAST.equals(from)) {
                setInfo(vastAd.getName(), getString(R.string.player_advertisement), null);
                playVastContent();
            }
        }
    }

    /**
     * Gives the day text and the time text of the programme's start, joined by a space. It returns
     * null for a programme without id (a guide day header) and when parsing throws.
     */
    private String programTime(TvProgramDTO program) {
        if (program.getId() == null) {
            return null;
        }
        try {
            return DateTimeParser.parseStartTimeEEEEMMMMdd(program.getStartDateTime()) + " "
                    + DateTimeParser.parseStartTimeHHmmAMPM(program.getStartDateTime());
        } catch (Exception e) {
            Logger.logError("programTime ", e);
            return null;
        }
    }

    /**
     * A blank subtitle hides its line; a null title or description becomes empty text.
     */
    private void setInfo(String title, String subtitle, String description) {
        player_title.setText(title != null ? title : "");
        if (subtitle != null && !subtitle.trim().equals("")) {
            player_subtitle.setText(subtitle);
            player_subtitle.setVisibility(View.VISIBLE);
        } else {
            player_subtitle.setVisibility(View.GONE);
        }
        player_description.setText(description != null ? description : "");
    }

    // ---------------------------------------------------------------- playback

    /**
     * Offline, nothing plays. On mobile data, playback needs the user's consent from the cellular
     * data settings.
     */
    private boolean canPlayOnThisConnection() {
        // Offline, both the network dialog and the in-player message are shown, and the callers
        // return before touching any player.
        if (!ConnectionHelper.isConnectedToInternet(this)) {
            ConnectionHelper.showNetworkProblemDialog(this);
            showPlayerMessage(getString(R.string.player_no_connection));
            return false;
        }
        // When the connection type is "3G" and the cellular-playback setting is off, playback is
        // refused; with that setting on, it goes on.
        if (!SharedPreferencesHelper.getUseCellularDataForPlayback() && Helper.getConnectionType(this).equals("3G")) {
            showPlayerMessage(getString(R.string.player_cellular_text));
            AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.player_cellular_title),
                    getString(R.string.player_cellular_text), getString(R.string.player_cancel), getString(R.string.player_open_settings));
            // The positive button's listener is replaced so that it opens the cellular data
            // settings; the null check covers a dialog without that button.
            if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                final AlertDialog settingsDialog = dialog;
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                        startActivity(new Intent(LivePlayerWithAdsActivity.this, CellularDataActivity.class));
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * Loads the address into the VideoView. The flags and the address are stored before the
     * connection check, so resumeContent can try the same address again after a refused start.
     */
    private void playVideo(String url, boolean seekableContent) {
        // A radio is stopped first, so only one player makes sound.
        stopRadio();
        seekable = seekableContent;
        streamURL = url;
        player_radio_image.setVisibility(View.GONE);
        player_video_view.setVisibility(View.VISIBLE);
        player_message.setVisibility(View.GONE);
        if (!canPlayOnThisConnection()) {
            return;
        }
        Logger.log("playVideo " + url);
        player_progress.setVisibility(View.VISIBLE);
        // Only seekable content gets a controller; live streams and local video ads show no pause
        // or seek bar.
        if (seekableContent) {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(player_video_view);
            player_video_view.setMediaController(mediaController);
        } else {
            player_video_view.setMediaController(null);
        }
        // The progress bar shown above stays until onPrepared or an error message hides it.
        player_video_view.setVideoURI(Uri.parse(url));
        player_video_view.requestFocus();
        player_video_view.start();
    }

    /**
     * Makes the channel current and records it as the last played channel, for the floating player
     * and as last watched. It then shows its texts and tiles, plays its stream and rebuilds the
     * guide and the list selection.
     */
    private void playChannel(Channel channel) {
        currentChannel = channel;
        SharedPreferencesHelper.putLastPlayedChannel(channel);
        // The home screen's floating player goes on with the live content opened here last.
        SharedPreferencesHelper.putFloatingPlayerContentType("channel");
        SharedPreferencesHelper.putFloatingPlayerContentId(channel.getId());
        RetrofitTasks.putLastWatched(this, "channel", channel.getId());

        // nowPlaying reads the EPG database, which may still hold an older import; onEpgDownloaded
        // rewrites the subtitle after a newer one.
        setInfo(channel.getName(), nowPlaying(channel), channel.getDescription());
        showSocialTiles(channel.getFacebookProfile(), channel.getTwitterProfile(), channel.getInstagramProfile());

        // The stream type stays null when the channel has no publishing point, and getChannelURL
        // receives it that way.
        String externalStreamType = null;
        if (channel.getPublishingPoint() != null) {
            externalStreamType = channel.getPublishingPoint().getExternalStreamType();
        }
        // Live channels are not seekable, so after a pause they restart at the live point.
        playVideo(ConnectionHelper.getChannelURL(channel.getId(), externalStreamType), false);

        populateGuide(channel);
        markPlayingChannel();
    }

    /**
     * "Now playing" with the channel's programme on air, or null when the guide has none.
     */
    private String nowPlaying(Channel channel) {
        TvProgramDTO currentProgram = epgDatabaseHelper.getCurrentProgramsByChannel(channel);
        return currentProgram != null ? getString(R.string.player_now_playing, currentProgram.getTitle()) : null;
    }

    /**
     * Picking the channel that is already playing does nothing, so a tap on it neither restarts
     * the stream nor asks for another ad.
     */
    private void switchChannel(Channel channel) {
        if (channel == null || (currentChannel != null && channel.getId().equals(currentChannel.getId()))) {
            return;
        }
        Logger.log("switchChannel " + channel.getId());
        // The old stream is stopped before playChannel loads the new address.
        player_video_view.stopPlayback();
        playChannel(channel);
        // Each real switch asks for an ad; requestPlayerAd cancels any request still pending, so
        // fast zapping leaves only one behind.
        requestPlayerAd("channel", channel.getId());
    }

    /**
     * Radio hides the video and shows the station picture, then streams through its own
     * MediaPlayer.
     */
    private void playRadio() {
        player_video_view.stopPlayback();
        player_video_view.setVisibility(View.GONE);
        player_message.setVisibility(View.GONE);
        player_radio_image.setVisibility(View.VISIBLE);
        String image = currentRadio.getImagePlayer() != null ? currentRadio.getImagePlayer() : currentRadio.getImageLightBg();
        // Only an image address containing "http" is loaded; anything else shows the launcher
        // icon.
        if (image != null && image.contains("http")) {
            Picasso.with(this).load(image).into(player_radio_image);
        } else {
            player_radio_image.setImageResource(R.mipmap.ic_launcher);
        }
        // The picture and texts are set even when the connection refuses playback.
        if (!canPlayOnThisConnection()) {
            return;
        }
        // Any earlier radio player is released before a new one is built.
        stopRadio();
        player_progress.setVisibility(View.VISIBLE);
        try {
            radioPrepared = false;
            radioPlayer = new MediaPlayer();
            radioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation is asynchronous. onPrepared starts playback only when no ad is showing
            // and the screen is not paused; otherwise resumeContent starts it later.
            radioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.log("radio onPrepared " + streamURL);
                    radioPrepared = true;
                    player_progress.setVisibility(View.GONE);
                    if (!adShowing && !pausedByLifecycle) {
                        mp.start();
                    }
                }
            });
            radioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.log("radio onError " + what + " " + extra);
                    showPlayerMessage(getString(R.string.player_stream_error));
                    return true;
                }
            });
            // setDataSource or prepareAsync can throw; the catch shows the stream error, and the
            // streaming radio and floating-player data are stored only when both succeed.
            radioPlayer.setDataSource(streamURL);
            radioPlayer.prepareAsync();
            SharedPreferencesHelper.putStreamingRadio(currentRadio.getId());
            SharedPreferencesHelper.putFloatingPlayerContentType("radio");
            SharedPreferencesHelper.putFloatingPlayerContentId(currentRadio.getId());
        } catch (Exception e) {
            Logger.logError("playRadio ", e);
            showPlayerMessage(getString(R.string.player_stream_error));
        }
    }

    /**
     * stop can throw when the player never got prepared; the error is logged and release still
     * runs, and the fields are cleared.
     */
    private void stopRadio() {
        if (radioPlayer != null) {
            try {
                radioPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.logError("stopRadio ", e);
            }
            radioPlayer.release();
            radioPlayer = null;
            radioPrepared = false;
        }
    }

    private void showPlayerMessage(String message) {
        player_progress.setVisibility(View.GONE);
        player_message.setText(message);
        player_message.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses whichever player is in use: the radio when one exists, otherwise the video, whose
     * position is saved for resumeContent.
     */
    private void pauseContent() {
        if (radioPlayer != null) {
            if (!radioPrepared) {
                // onPrepared starts it only when neither an ad nor a pause is in the way.
                return;
            }
            try {
                if (radioPlayer.isPlaying()) {
                    radioPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Logger.logError("pauseContent ", e);
            }
        } else if (player_video_view.isPlaying()) {
            resumePosition = player_video_view.getCurrentPosition();
            player_video_view.pause();
        }
    }

    /**
     * Undoes pauseContent for each kind of content, and restarts playback where none could start
     * before.
     */
    private void resumeContent() {
        // For a home-screen ad only a local video resumes, at its saved position; other ad kinds
        // live in the ad page and are left alone.
        if (FROM_VAST.equals(from)) {
            if (vastAd.getType().equals("local_video")) {
                player_video_view.seekTo(resumePosition);
                player_video_view.start();
            }
            return;
        }
        // An unprepared radio is left to its onPrepared, which starts it once the flags allow.
        if (radioPlayer != null) {
            if (!radioPrepared) {
                return;
            }
            try {
                radioPlayer.start();
            } catch (IllegalStateException e) {
                Logger.logError("resumeContent ", e);
            }
        } else if (FROM_RADIO.equals(from)) {
            playRadio();
        } else if (seekable) {
            player_video_view.seekTo(resumePosition);
            player_video_view.start();
        } else if (streamURL != null) {
            // A live stream goes back to "now" rather than where it was paused.
            playVideo(streamURL, false);
        }
    }

    // ---------------------------------------------------------------- channels and guide

    private void populateChannels() {
        // The list is rebuilt from the stored services, so a missing services object gives empty
        // lists.
        channels = new ArrayList<>();
        UserServicesDTO userServicesDTO = SharedPreferencesHelper.getUserServicesDTO();
        if (userServicesDTO != null && userServicesDTO.getChannels() != null) {
            channels.addAll(userServicesDTO.getChannels());
        }

        channelListAdapter = new ChannelListAdapter(this);
        channelsMainAdapter = new ChannelsMainAdapter(this);
        for (int i = 0; i < channels.size(); i++) {
            ChannelDTO channelDTO = channels.get(i);
            // The list shows the light-background logo when it is not blank, otherwise the channel
            // image; each entry also carries its position.
            String logo = channelDTO.getLogoLightBg() != null && !channelDTO.getLogoLightBg().trim().equals("")
                    ? channelDTO.getLogoLightBg() : channelDTO.getImage();
            channelListAdapter.add(new FeaturedContentDTO(channelDTO, logo, i));
        }
        // The grid adapter holds the same channels in the same order as the list.
        channelsMainAdapter.addAll(channels);
        player_channels_listview.setAdapter(channelListAdapter);
        player_channels_gridview.setAdapter(channelsMainAdapter);

        player_channels_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both views switch by id through switchToChannel.
                switchToChannel(((FeaturedContentDTO) parent.getItemAtPosition(position)).getId());
            }
        });
        player_channels_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchToChannel(((ChannelDTO) parent.getItemAtPosition(position)).getId());
            }
        });

        player_guide_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TvProgramDTO program = (TvProgramDTO) parent.getItemAtPosition(position);
                // A programme row opens or closes its reminder and record actions; day headers
                // have no id and no actions.
                if (program != null && program.getId() != null) {
                    View actions = view.findViewById(R.id.programs_additional_wrapper);
                    // Each action's word follows its icon, which the adapter hides for ended
                    // programmes and for channels the user cannot record.
                    view.findViewById(R.id.programs_additional_reminder_label).setVisibility(
                            view.findViewById(R.id.programs_additional_reminder).getVisibility());
                    view.findViewById(R.id.programs_additional_record_label).setVisibility(
                            view.findViewById(R.id.programs_additional_record).getVisibility());
                    // Each tap toggles the row's action area open or closed.
                    actions.setVisibility(actions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    // A programme with a non-blank description replaces the description text;
                    // otherwise the previous text stays.
                    if (program.getDescription() != null && !program.getDescription().trim().equals("")) {
                        player_description.setText(program.getDescription());
                    }
                }
            }
        });

        player_channels_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelsPanel();
            }
        });
        player_guide_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuidePanel();
            }
        });
        player_channels_view_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between logos and names and redraws the panel.
                showChannelLogos = !showChannelLogos;
                showChannelsPanel();
            }
        });
    }

    /**
     * The lists only hold channels of the user's services; the look-up confirms the access the
     * other screens check before opening the player.
     */
    private void switchToChannel(String channelId) {
        ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(channelId);
        if (channelDTO != null) {
            switchChannel(new Channel(channelDTO));
        }
    }

    /**
     * Shows the channel list or the logo grid, according to showChannelLogos, and marks the
     * channels tab as selected.
     */
    private void showChannelsPanel() {
        player_guide_listview.setVisibility(View.GONE);
        player_guide_empty.setVisibility(View.GONE);
        player_channels_listview.setVisibility(showChannelLogos ? View.GONE : View.VISIBLE);
        player_channels_gridview.setVisibility(showChannelLogos ? View.VISIBLE : View.GONE);
        player_channels_view_toggle.setVisibility(View.VISIBLE);
        // The toggle's label names the view it switches to.
        player_channels_view_toggle.setText(showChannelLogos ? R.string.player_show_list : R.string.player_show_logos);
        player_channels_button.setSelected(true);
        player_guide_button.setSelected(false);
    }

    private void showGuidePanel() {
        player_channels_listview.setVisibility(View.GONE);
        player_channels_gridview.setVisibility(View.GONE);
        player_channels_view_toggle.setVisibility(View.GONE);
        // A missing or empty guide shows the empty text instead of the list.
        boolean empty = epgRightAdapter == null || epgRightAdapter.getCount() == 0;
        player_guide_listview.setVisibility(empty ? View.GONE : View.VISIBLE);
        player_guide_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        player_channels_button.setSelected(false);
        player_guide_button.setSelected(true);
    }

    /**
     * A position of -1 leaves both views unmarked; otherwise the list also scrolls to the playing
     * channel.
     */
    private void markPlayingChannel() {
        int position = playingChannelPosition();
        if (position >= 0) {
            player_channels_listview.setItemChecked(position, true);
            player_channels_listview.setSelection(position);
            player_channels_gridview.setItemChecked(position, true);
        }
    }

    /**
     * The playing channel's place in the channel list, or -1 when it is not listed.
     */
    private int playingChannelPosition() {
        // Linear search by id; currentChannel must be set.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() != null && channels.get(i).getId().equals(currentChannel.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills the guide from the EPG database, with a header row (a programme without id) at the
     * start of each day, and scrolls to the programme on air.
     */
    private void populateGuide(Channel channel) {
        // The user may record when the reseller offers recordings and the channel allows it.
        boolean canRecord = SharedPreferencesHelper.haveMyRecordingsSettings()
                && channel.getPublishingPoint() != null && channel.getPublishingPoint().isUserCanRecord();
        // The adapter is rebuilt only when the record flag changes, for example when switching
        // from a recordable channel to one that is not. The old adapter's receivers are
        // unregistered first, since they would outlive it.
        if (epgRightAdapter == null || epgAdapterCanRecord == null || epgAdapterCanRecord != canRecord) {
            unregisterEpgReceivers();
            epgRightAdapter = new EpgRightAdapter(this, canRecord);
            epgAdapterCanRecord = canRecord;
            player_guide_listview.setAdapter(epgRightAdapter);
        }

        // Rows follow the order in which the database returns the programmes.
        List<TvProgramDTO> programs = epgDatabaseHelper.getProgramsForRightEPGByChannel(channel);
        List<TvProgramDTO> rows = new ArrayList<>();
        String lastDay = null;
        int onAirRow = -1;
        long now = new Date().getTime();
        for (TvProgramDTO program : programs) {
            // A header row goes in whenever the parsed day differs from the previous programme's.
            // For example, programmes p1 and p2 on one day and p3 on the next give the rows
            // header, p1, p2, header, p3.
            String day = DateTimeParser.parseStartTimeEEEEMMMMdd(program.getStartDateTime());
            if (!day.equals(lastDay)) {
                rows.add(new TvProgramDTO(program.getStartDateTime()));
                lastDay = day;
            }
            // onAirRow is the row index of the first programme that has not yet ended. In the
            // example, with p1 over and p2 still running, it is 2.
            if (onAirRow < 0 && program.getEndDateTime() > now) {
                onAirRow = rows.size();
            }
            rows.add(program);
        }
        Logger.log("populateGuide " + channel.getId() + " rows " + rows.size());

        epgRightAdapter.clear();
        epgRightAdapter.addAll(rows);
        epgRightAdapter.notifyDataSetChanged();
        // Selecting onAirRow - 1 puts the row just above the programme on air at the top, which is
        // the day header when that programme opens the day. Row 0 is always a header, so only -1
        // (every programme ended) is excluded, and the scroll is then left unchanged.
        if (onAirRow > 0) {
            player_guide_listview.setSelection(onAirRow - 1);
        }
        // When the guide tab is open, it is shown again so the switch between the empty text and
        // the list follows the new rows.
        if (player_guide_button.isSelected()) {
            showGuidePanel();
        }
    }

    /**
     * After the reseller's newer EPG database was imported, the guide and the programme on air
     * are read again.
     */
    @Override
    public void onEpgDownloaded(boolean imported) {
        // This acts only after a real import, on a channel screen (the only path that creates the
        // EPG helper), while the screen is open.
        if (imported && !isFinishing() && currentChannel != null && epgDatabaseHelper != null) {
            String now = nowPlaying(currentChannel);
            if (now != null) {
                player_subtitle.setText(now);
                player_subtitle.setVisibility(View.VISIBLE);
            }
            populateGuide(currentChannel);
        }
    }

    /**
     * The guide adapter registers its token-refresh receiver on this activity and never removes
     * it. The player keeps those receivers, so that they go when their adapter is replaced or the
     * screen closes.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Every registration passes through here, including this activity's own; trackEpgReceiver
        // keeps only the guide adapter's.
        trackEpgReceiver(receiver);
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        trackEpgReceiver(receiver);
        return super.registerReceiver(receiver, filter, flags);
    }

    /**
     * Matches by receiver type, so the player's own TokenRefreshBroadcastReceiver is not kept here
     * and onDestroy unregisters it separately.
     */
    private void trackEpgReceiver(BroadcastReceiver receiver) {
        if (receiver instanceof EpgRightAdapter.TokenRefreshBroadcastReceiver) {
            epgReceivers.add(receiver);
        }
    }

    private void unregisterEpgReceivers() {
        // IllegalArgumentException means the receiver was already unregistered; the list is
        // cleared either way.
        for (BroadcastReceiver receiver : epgReceivers) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.logError("unregisterEpgReceivers ", e);
            }
        }
        epgReceivers.clear();
    }

    // ---------------------------------------------------------------- social panels

    private GridView player_social_gridview;
    /**
     * Reuses ChannelsMainAdapter with placeholder channels whose ids are the network names.
     */
    private ChannelsMainAdapter socialTilesAdapter;
    private View player_social_panel;
    private TextView player_social_title;
    private TextView player_social_message;
    private View player_instagram_search_wrapper;
    private EditText player_instagram_search;
    private ListView player_social_listview;
    /**
     * Profiles of the item now playing, kept for the tile clicks and replaced at each
     * showSocialTiles.
     */
    private String facebookProfile;
    private String twitterProfile;
    private String instagramProfile;

    /**
     * Binds the panel's views and wires the tiles, the close button, the Instagram search and the
     * list taps.
     */
    private void initSocialPanels() {
        player_social_gridview = (GridView) findViewById(R.id.player_social_gridview);
        player_social_panel = findViewById(R.id.player_social_panel);
        player_social_title = (TextView) findViewById(R.id.player_social_title);
        player_social_message = (TextView) findViewById(R.id.player_social_message);
        player_instagram_search_wrapper = findViewById(R.id.player_instagram_search_wrapper);
        player_instagram_search = (EditText) findViewById(R.id.player_instagram_search);
        player_social_listview = (ListView) findViewById(R.id.player_social_listview);

        socialTilesAdapter = new ChannelsMainAdapter(this);
        player_social_gridview.setAdapter(socialTilesAdapter);
        player_social_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSocialTile(((ChannelDTO) parent.getItemAtPosition(position)).getId());
            }
        });
        findViewById(R.id.player_social_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player_social_panel.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.player_instagram_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text is trimmed before searchInstagram looks at its first character.
                searchInstagram(player_instagram_search.getText().toString().trim());
            }
        });
        player_social_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped Instagram picture is liked; tweets and found users have no action.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof InstagramUserResponse.InstagramUserTimeLine) {
                    likeInstagramImage(((InstagramUserResponse.InstagramUserTimeLine) item).getId());
                } else if (item instanceof InstagramTagsResponse.InstagramTags) {
                    likeInstagramImage(((InstagramTagsResponse.InstagramTags) item).getId());
                }
            }
        });
    }

    /**
     * Tiles for the playing item's profiles (a blank profile has none), with the mail tile after
     * them. A panel of the item played before closes.
     */
    private void showSocialTiles(String facebook, String twitter, String instagram) {
        facebookProfile = facebook;
        twitterProfile = twitter;
        instagramProfile = instagram;
        // The panel is closed first so that a panel of the earlier item does not stay open over
        // the new profiles.
        player_social_panel.setVisibility(View.GONE);
        socialTilesAdapter.clear();
        // Tiles keep the order facebook, twitter, instagram. For example, a blank Facebook
        // profile, Twitter "news" and a null Instagram profile give the tiles twitter, then email.
        String[][] tiles = {{"facebook", facebook}, {"twitter", twitter}, {"instagram", instagram}};
        for (String[] tile : tiles) {
            if (tile[1] != null && !tile[1].trim().equals("")) {
                socialTilesAdapter.add(socialTile(tile[0]));
            }
        }
        // The mail tile comes only with at least one profile tile; with none, the whole grid
        // hides.
        if (!socialTilesAdapter.isEmpty()) {
            socialTilesAdapter.add(socialTile("email"));
        }
        player_social_gridview.setVisibility(socialTilesAdapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * ChannelsMainAdapter draws its own icon for these ids.
     */
    private ChannelDTO socialTile(String id) {
        ChannelDTO tile = new ChannelDTO();
        tile.setId(id);
        return tile;
    }

    /**
     * Opens the tapped network. Twitter and Instagram first run the sign-in when no token is
     * stored, and the panel opens once it succeeds.
     */
    private void openSocialTile(String id) {
        Logger.log("openSocialTile " + id);
        if (id.equals("facebook")) {
            // The Facebook profile is the page's address.
            Intent intent = new Intent(this, WebViewActivity.class);
            // The trimmed profile is used directly as the page address.
            intent.putExtra("intentWebURL", facebookProfile.trim());
            startActivity(intent);
        } else if (id.equals("twitter")) {
            // The Twitter token and the secret must both be stored; if either is missing, sign-in
            // runs first.
            if (SharedPreferencesHelper.getTwitterToken() == null || SharedPreferencesHelper.getTwitterSecret() == null) {
                requestTwitterSignIn();
            } else {
                showTwitter(null);
            }
        } else if (id.equals("instagram")) {
            if (SharedPreferencesHelper.getInstagramAccessToken().equals("")) {
                requestInstagramSignIn();
            } else {
                showInstagramProfile();
            }
        } else if (id.equals("email")) {
            mailAboutContent();
        }
    }

    /**
     * Without a stored Twitter token the network's sign-in runs first; the panel opens once the
     * token is stored.
     */
    private void requestTwitterSignIn() {
        // The user id, name and token passed to the callback are not used here; showTwitter opens
        // the panel once sign-in is done.
        SocialAuthorization.authorizeTwitter(this, new SocialSignInListener() {
            @Override
            public void onAuthorized(String userId, String username, String accessToken) {
                showTwitter(null);
            }
        });
    }

    /**
     * Without a stored Instagram token the network's sign-in runs first, as for Twitter.
     */
    private void requestInstagramSignIn() {
        SocialAuthorization.authorizeInstagram(this, new SocialSignInListener() {
            @Override
            public void onAuthorized(String userId, String username, String accessToken) {
                showInstagramProfile();
            }
        });
    }

    /**
     * A closed sign-in page leaves the player as it was; a refused sign-in is told in the panel.
     */
    private abstract class SocialSignInListener implements SocialAuthorization.AuthorizationListener {
        /**
         * Each sign-in listener only adds onAuthorized; cancelling and failing are handled the
         * same for both networks.
         */
        @Override
        public void onCancel() {
            Logger.log("social sign-in cancelled");
        }

        @Override
        public void onError() {
            openSocialPanel(getString(R.string.social_login_failed_title), false);
            showSocialMessage(getString(R.string.player_social_error));
        }
    }

    /**
     * Clears the list and shows the loading message until results or an error arrive. The search
     * field shows only for Instagram.
     */
    private void openSocialPanel(String title, boolean instagramSearch) {
        player_social_title.setText(title);
        player_instagram_search_wrapper.setVisibility(instagramSearch ? View.VISIBLE : View.GONE);
        player_social_listview.setAdapter(null);
        showSocialMessage(getString(R.string.player_social_loading));
        player_social_panel.setVisibility(View.VISIBLE);
    }

    /**
     * A message above the panel's list; null hides it.
     */
    private void showSocialMessage(String message) {
        player_social_message.setText(message);
        player_social_message.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

    /**
     * An adapter without items shows the empty message instead of the list.
     */
    private void showSocialItems(ArrayAdapter<?> adapter) {
        player_social_listview.setAdapter(adapter);
        showSocialMessage(adapter.isEmpty() ? getString(R.string.player_social_empty) : null);
    }

    /**
     * The profile's timeline, or with a hashtag the tweets that carry it.
     */
    private void showTwitter(String hashtag) {
        // The title is the hashtag, or "@" with the trimmed profile; a profile " news " gives
        // "@news".
        openSocialPanel(hashtag != null ? hashtag : "@" + twitterProfile.trim(), false);
        // The task receives the screen name first and the hashtag, or null, second.
        new TwitterTask().execute(twitterProfile.trim(), hashtag);
    }

    @Override
    public void clickOnTwitterHashtag(String hashtag) {
        Logger.log("clickOnTwitterHashtag " + hashtag);
        showTwitter(hashtag);
    }

    /**
     * twitter4j calls block, so they run off the main thread. Params: the screen name and the
     * hashtag to search, or null for the timeline. (Status is twitter4j's, not AsyncTask's.)
     */
    private class TwitterTask extends AsyncTask<String, Void, List<twitter4j.Status>> {

        @Override
        protected List<twitter4j.Status> doInBackground(String... params) {
            try {
                Twitter twitter = AppController.getInstance().getTwitter();
                // With no hashtag, the timeline of the screen name is fetched; with one, a search
                // for it, and the screen name goes unused.
                return params[1] == null ? twitter.getUserTimeline(params[0]) : twitter.search(new Query(params[1])).getTweets();
            } catch (TwitterException e) {
                Logger.logError("TwitterTask error ", e);
                // null tells onPostExecute to show the error message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<twitter4j.Status> statuses) {
            if (statuses == null) {
                showSocialMessage(getString(R.string.player_social_error));
                return;
            }
            TwitterAdapter adapter = new TwitterAdapter(LivePlayerWithAdsActivity.this, LivePlayerWithAdsActivity.this);
            adapter.addAll(statuses);
            showSocialItems(adapter);
        }
    }

    private void showInstagramProfile() {
        openSocialPanel(getString(R.string.player_instagram_title), true);
        // The trimmed profile is used as the user id of the lookup.
        AppController.getInstance().getApiInstagramInterface().getUserById(instagramProfile.trim(), SharedPreferencesHelper.getInstagramAccessToken())
                .enqueue(new InstagramCallback<InstagramUserResponse>() {
                    @Override
                    void onItems(InstagramUserResponse body) {
                        InstagramUserTimelineAdapter adapter = new InstagramUserTimelineAdapter(LivePlayerWithAdsActivity.this);
                        adapter.addAll(body.getData());
                        showSocialItems(adapter);
                    }
                });
    }

    /**
     * "#tag" finds the tag's pictures, any other text the users it names.
     */
    private void searchInstagram(String text) {
        // Text that is empty or made only of '#' characters, such as "##", does nothing.
        if (text.replace("#", "").equals("")) {
            return;
        }
        openSocialPanel(text, true);
        String token = SharedPreferencesHelper.getInstagramAccessToken();
        // "#cats" asks for the pictures tagged "cats"; "cats" searches for users.
        if (text.startsWith("#")) {
            AppController.getInstance().getApiInstagramInterface().getImagesByTag(text.substring(1), token)
                    .enqueue(new InstagramCallback<InstagramTagsResponse>() {
                        @Override
                        void onItems(InstagramTagsResponse body) {
                            InstagramTagsAdapter adapter = new InstagramTagsAdapter(LivePlayerWithAdsActivity.this);
                            adapter.addAll(body.getData());
                            showSocialItems(adapter);
                        }
                    });
        } else {
            AppController.getInstance().getApiInstagramInterface().searchUsers(text, token)
                    .enqueue(new InstagramCallback<InstagramSearchResponse>() {
                        @Override
                        void onItems(InstagramSearchResponse body) {
                            InstagramUsersAdapter adapter = new InstagramUsersAdapter(LivePlayerWithAdsActivity.this);
                            adapter.addAll(body.getData());
                            showSocialItems(adapter);
                        }
                    });
        }
    }

    /**
     * A refused or failed Instagram call leaves the panel's error message.
     */
    private abstract class InstagramCallback<T> implements Callback<T> {

        /**
         * Runs only for a successful answer with a body; every other outcome shows the error
         * message.
         */
        abstract void onItems(T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            Logger.log("Instagram " + call.request().url() + " isSuccessful: " + response.isSuccessful());
            if (response.isSuccessful() && response.body() != null) {
                onItems(response.body());
            } else {
                showSocialMessage(getString(R.string.player_social_error));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            Logger.logError("Instagram error ", t);
            showSocialMessage(getString(R.string.player_social_error));
        }
    }

    /**
     * The answer is shown only as a short toast; the list stays as it is.
     */
    private void likeInstagramImage(final String imageId) {
        AppController.getInstance().getApiInstagramInterface().postLikeImage(imageId, SharedPreferencesHelper.getInstagramAccessToken())
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        Logger.log("postLikeImage " + imageId + " isSuccessful: " + response.isSuccessful());
                        Toast.makeText(LivePlayerWithAdsActivity.this, response.isSuccessful()
                                ? R.string.player_instagram_liked : R.string.player_instagram_like_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Logger.logError("postLikeImage error ", t);
                        Toast.makeText(LivePlayerWithAdsActivity.this, R.string.player_instagram_like_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A mail about what is playing, written in the user's mail app.
     */
    private void mailAboutContent() {
        String title = player_title.getText().toString();
        // A mailto: address with no recipient lets the user choose one, and ACTION_SENDTO limits
        // the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // The subject and body take the title now shown on the player.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.player_mail_subject, title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.player_mail_text, title, getString(R.string.app_name)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logError("mailAboutContent no mail app ", e);
        }
    }

    // ---------------------------------------------------------------- ads

    /**
     * Asks for a campaign for this content when the reseller's interval since the last player ad
     * has passed; otherwise asks again once it has.
     */
    private void requestPlayerAd(final String dataType, final String dataId) {
        // Without a full reseller there is no interval, so no player ad is requested.
        if (resellerDTO == null) {
            return;
        }
        // For example, an interval of 10 minutes is 600000 ms; with the last ad 4 minutes ago,
        // sinceLastAd is 240000, so the request runs after 360000 ms. An interval of 0 asks at
        // once.
        long interval = resellerDTO.getInsideAdsPlayerIntervalInMinutes() * 60000L;
        long sinceLastAd = new Date().getTime() - SharedPreferencesHelper.getLastPlayedAdTime();
        // A request still pending for the earlier content is cancelled, so only the newest content
        // is asked about.
        if (adRequestRunnable != null) {
            handler.removeCallbacks(adRequestRunnable);
        }
        adRequestRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.log("requestPlayerAd " + dataType + " " + dataId);
                // The answer comes back through onAdReceivedInterface.
                RetrofitTasks.getActiveCampaign(LivePlayerWithAdsActivity.this, dataType, dataId, "player", SharedPreferencesHelper.getUserId());
            }
        };
        if (sinceLastAd >= interval) {
            adRequestRunnable.run();
        } else {
            handler.postDelayed(adRequestRunnable, interval - sinceLastAd);
        }
    }

    /**
     * The next campaign of a long session is asked for one interval after this ad.
     */
    private void scheduleNextAd() {
        // With an interval of 0 or less, or no request made yet, nothing is scheduled; the same
        // runnable asks again about the same content.
        if (resellerDTO == null || adRequestRunnable == null || resellerDTO.getInsideAdsPlayerIntervalInMinutes() <= 0) {
            return;
        }
        handler.removeCallbacks(adRequestRunnable);
        handler.postDelayed(adRequestRunnable, resellerDTO.getInsideAdsPlayerIntervalInMinutes() * 60000L);
    }

    @Override
    public void onAdReceivedInterface(InsideAds ad) {
        Logger.log("onAdReceivedInterface " + ad);
        if (isFinishing() || ad == null || ad.getType() == null) {
            return;
        }
        // The ad is kept for the impression and for the ad page address built later.
        activeInsideAd = ad;

        // These kinds play through the ad page. A local image without an http address matches no
        // branch, and no other branch handles it.
        if (ad.getType().equals("vast") || ad.getType().equals("local_video") || ad.getType().equals("selfie_ad")
                || (ad.getType().equals("local_image") && ad.getUrl() != null && ad.getUrl().contains("http"))) {
            if (adStartRunnable != null) {
                handler.removeCallbacks(adStartRunnable);
            }
            // The ad page reports through WebAppInterface when it really starts and stops.
            adStartRunnable = new Runnable() {
                @Override
                public void run() {
                    String url = Helper.prepareWebViewAdURL(LivePlayerWithAdsActivity.this, activeInsideAd);
                    Logger.log("player ad page " + url);
                    if (url != null) {
                        player_ads_webview.loadUrl(url);
                    }
                }
            };
            // The page loads after the ad's start delay, for example 30 seconds gives 30000 ms.
            // The impression and the last-ad time wait for the page's startAd.
            handler.postDelayed(adStartRunnable, ad.getStartAfterSeconds() * 1000L);
        } else if (ad.getType().equals("affiliate_banners")) {
            // An affiliate banner counts as shown at once, so the impression, the last-ad time and
            // the next request are all set here.
            player_banner_webview.setVisibility(View.VISIBLE);
            Helper.setupAmazonWebView(this, player_banner_webview);
            player_banner_webview.loadUrl(ad.getUrl());
            RetrofitTasks.putInsideAdImpression(ad.getId());
            SharedPreferencesHelper.putLastPlayedAdTime(new Date().getTime());
            scheduleNextAd();
        } else if (ad.getType().equals("interstitial")) {
            // The timer is kept so that onDestroy can cancel it.
            interstitialTimer = Helper.requestInterstitial(this, ad);
            SharedPreferencesHelper.putLastPlayedAdTime(new Date().getTime());
            scheduleNextAd();
        }
    }

    /**
     * An inside ad opened from the home screen is the content itself: a local video plays in the
     * player, every other kind through the ad page.
     */
    private void playVastContent() {
        activeInsideAd = vastAd;
        if (vastAd.getType().equals("local_video")) {
            // A local video ad plays as non-seekable video, and its onPrepared runs
            // onVastVideoStarted.
            playVideo(vastAd.getUrl(), false);
        } else {
            String url = Helper.prepareWebViewAdURL(this, vastAd);
            Logger.log("player vast page " + url);
            if (url != null) {
                player_progress.setVisibility(View.VISIBLE);
                player_ads_webview.setVisibility(View.VISIBLE);
                player_ads_webview.loadUrl(url);
            } else {
                // With no ad page address there is nothing to show, so the player closes.
                finish();
            }
        }
    }

    /**
     * The local video ad counts as seen when it starts; its close button appears after the ad's
     * delay and a learn-more link when it has a web address.
     */
    private void onVastVideoStarted() {
        RetrofitTasks.putInsideAdImpression(vastAd.getId());
        SharedPreferencesHelper.putLastPlayedAdTime(new Date().getTime());

        if (adCloseRunnable != null) {
            handler.removeCallbacks(adCloseRunnable);
        }
        adCloseRunnable = new Runnable() {
            @Override
            public void run() {
                player_ad_close.setVisibility(View.VISIBLE);
            }
        };
        // For example, a delay of 5 seconds shows the close button after 5000 ms; tapping it ends
        // the screen.
        handler.postDelayed(adCloseRunnable, vastAd.getShowCloseButtonAfterSeconds() * 1000L);
        player_ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String clickActionURL = vastAd.getClickActionURL();
        // The learn-more link appears only for an address containing "http".
        if (clickActionURL != null && clickActionURL.contains("http")) {
            player_ad_learn_more.setVisibility(View.VISIBLE);
            player_ad_learn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LivePlayerWithAdsActivity.this, WebViewActivity.class);
                    intent.putExtra("intentWebURL", clickActionURL);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Runs on the main thread through WebAppInterface.startAd. adShowing is set before the content
     * pauses, so the lifecycle methods leave the content alone under the ad.
     */
    private void onAdPageStarted() {
        Logger.log("onAdPageStarted " + activeInsideAd);
        adShowing = true;
        pauseContent();
        player_progress.setVisibility(View.GONE);
        player_ads_webview.setVisibility(View.VISIBLE);
        if (activeInsideAd != null) {
            // The impression and the last-ad time are written when the page reports its start, not
            // when it was loaded.
            RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());
        }
        SharedPreferencesHelper.putLastPlayedAdTime(new Date().getTime());
    }

    private void onAdPageStopped() {
        Logger.log("onAdPageStopped " + from);
        adShowing = false;
        player_ads_webview.setVisibility(View.GONE);
        // Loading about:blank unloads the ad page and its script.
        player_ads_webview.loadUrl("about:blank");
        // A home-screen ad ends the screen; any other content resumes and the next request is
        // scheduled one interval later.
        if (FROM_VAST.equals(from)) {
            finish();
        } else {
            resumeContent();
            scheduleNextAd();
        }
    }

    /**
     * Called by the ad page's script.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void startAd() {
            Logger.log("JavascriptInterface startAd");
            // Bridge methods run on a WebView thread, not the main one, so the view work is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAdPageStarted();
                }
            });
        }

        @JavascriptInterface
        public void stopAd() {
            Logger.log("JavascriptInterface stopAd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAdPageStopped();
                }
            });
        }

        @JavascriptInterface
        public void sound(int hasSound) {
            // The sound report is only logged.
            Logger.log("JavascriptInterface sound " + hasSound);
        }

        @JavascriptInterface
        public void learnMore(String url) {
            Logger.log("JavascriptInterface learnMore " + url);
            Intent intent = new Intent(LivePlayerWithAdsActivity.this, WebViewActivity.class);
            intent.putExtra("intentWebURL", url);
            startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- screen

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes arrive here, and the layout is switched without recreating the
        // player.
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    /**
     * Landscape shows the picture alone on the whole screen; portrait shows the lists under it.
     */
    private void applyOrientation(Configuration configuration) {
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape fills the screen with the video, turns on the fullscreen flag and hides the
        // action bar; portrait uses the dimen height and shows it again.
        ViewGroup.LayoutParams params = player_video_wrapper.getLayoutParams();
        if (landscape) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } else {
            params.height = getResources().getDimensionPixelSize(R.dimen.player_video_height);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        }
        player_video_wrapper.setLayoutParams(params);
        // The info, the lists and the banner hide in landscape.
        int panels = landscape ? View.GONE : View.VISIBLE;
        player_info_wrapper.setVisibility(panels);
        player_panel_wrapper.setVisibility(panels);
        ads_banner.setVisibility(panels);
        // Tabs show only on channel screens in portrait.
        player_tabs_wrapper.setVisibility(!landscape && FROM_CHANNELS.equals(from) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While an ad shows, onAdPageStarted has already paused the content; pausedByLifecycle is
        // set in every case, after the pause.
        if (!adShowing && contentStarted) {
            pauseContent();
        }
        pausedByLifecycle = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A side menu left open is closed when the screen returns.
        if (main_menu_fragment != null && main_menu_fragment.getVisibility() == View.VISIBLE) {
            main_menu_fragment.setVisibility(View.GONE);
        }
        // Resumes only after this activity's own onPause, and not while an ad is showing.
        if (pausedByLifecycle) {
            pausedByLifecycle = false;
            if (!adShowing && contentStarted) {
                resumeContent();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Every pending ad start, request and close runnable is dropped, so none runs on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (interstitialTimer != null) {
            interstitialTimer.cancel();
        }
        if (player_video_view != null) {
            player_video_view.stopPlayback();
        }
        if (radioPlayer != null) {
            // The stored streaming radio is removed only when this screen owned a radio player.
            stopRadio();
            SharedPreferencesHelper.removeStreamingRadio();
        }
        // The guide adapter's receivers go first, then the player's own token receiver.
        unregisterEpgReceivers();
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        if (player_ads_webview != null) {
            player_ads_webview.destroy();
        }
        if (player_banner_webview != null) {
            player_banner_webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // With the search item removed, checkNotificationIcon is given item 0; with search kept,
        // it is given item 1.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does nothing; only submitting opens the search screen.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A null or empty query is ignored.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(LivePlayerWithAdsActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        LivePlayerWithAdsActivity.this.startActivity(intent);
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
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            result = true;
        } else if (id == android.R.id.home) {
            // If the main layout is already in the task, CLEAR_TOP removes the screens above it;
            // the player then finishes.
            Intent homeIntent = new Intent(this, MainLayoutActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
            result = true;
        }

        // Items not handled here go to the default handling.
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // The soft keyboard is hidden before the menu slides in or out.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
                if (main_menu_gridview != null) {
                    // Focus moves into the menu grid so that a remote's arrow keys can reach it.
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // This key code toggles the side menu, then still goes on to the default key handling.
            case 179:
                showOrHideMainMenu();
                break;
            // The channel keys are consumed here, whether or not a switch happens.
            case KeyEvent.KEYCODE_CHANNEL_UP:
                zapChannel(1);
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                zapChannel(-1);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Remote-control channel keys move through the channel list, wrapping at both ends.
     */
    private void zapChannel(int step) {
        // Zapping works only on channel screens that have a channel list and a playing channel.
        if (!FROM_CHANNELS.equals(from) || channels.isEmpty() || currentChannel == null) {
            return;
        }
        // When the playing channel is not in the list, zapping counts from position 0.
        int position = Math.max(playingChannelPosition(), 0);
        // Adding the size before the modulo keeps the index non-negative. With 5 channels at
        // position 0, down gives (0 - 1 + 5) % 5 = 4, the last one; at 4, up gives (4 + 1 + 5) % 5
        // = 0.
        int next = (position + step + channels.size()) % channels.size();
        switchChannel(new Channel(channels.get(next)));
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // The fragment registers itself here so that back reaches it first.
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; if it declines or none is set, the activity's back
        // runs.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * On a refresh broadcast tagged "putLastWatched", sends the last-watched report again with the
     * rules startContent used: radio, a VOD that is neither a trailer nor news, or the current
     * channel.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent.getExtras() != null && "putLastWatched".equals(intent.getStringExtra("tokenBroadcastInfo"))) {
                if (FROM_RADIO.equals(from)) {
                    RetrofitTasks.putLastWatched(LivePlayerWithAdsActivity.this, "radio", currentRadio.getId());
                } else if (FROM_VOD.equals(from)) {
                    if (!isVodTrailer && SharedPreferencesHelper.getNewsById(currentVod.getId()) == null) {
                        RetrofitTasks.putLastWatched(LivePlayerWithAdsActivity.this, "vod", currentVod.getId());
                    }
                } else if (currentChannel != null) {
                    RetrofitTasks.putLastWatched(LivePlayerWithAdsActivity.this, "channel", currentChannel.getId());
                }
            }
        }
    }
}
