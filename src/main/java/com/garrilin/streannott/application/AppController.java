package com.garrilin.streannott.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.garrilin.streannott.background.retrofit.ApiInterfaceInstagram;
import com.garrilin.streannott.background.retrofit.ApiInterfaceYoutube;
import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.SharedPreferencesKeys;

import org.alvalix.velvalin.provisioning.sdk.app.VelvalinProvisioning;
import org.velvaLin.common.utils.Network;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The application object. It holds the app-wide services: the Retrofit clients of the app's API
 * and of YouTube (their base URLs come from the settings resources api_base_url and
 * youtube_api_base_url), the content preferences, the EPG database and the provisioning SDK.
 */
public class AppController extends Application {

    private static AppController instance;

    /**
     * The floating player's view, set by FloatingPlayerFragment while it shows one, so screens can
     * tell whether a floating player is already on screen.
     */
    private static View floatingPlayerView;

    private OkHttpClient okHttpClient;
    private Retrofit apiRetrofit;
    private ApiInterface apiInterface;
    private ApiInterfaceYoutube apiYoutubeInterface;
    private ApiInterfaceInstagram apiInstagramInterface;

    private EpgDatabaseHelper epgDatabaseHelper;
    /**
     * The EPG version stored when the database was opened. importDatabase swaps the file and
     * stores a new version, so a different stored version means the open handle is stale.
     */
    private long openedEpgVersion;

    private boolean provisioningInitialised = false;

    /**
     * Retrofit callbacks run on the main thread, where the screens they update live.
     */
    private final Executor mainThreadExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Network.setPingHost(getString(R.string.network_ping_host));
        Logger.log("AppController onCreate");
    }

    public static AppController getInstance() {
        return instance;
    }

    public static View getFloatingPLayerView() {
        return floatingPlayerView;
    }

    public static void setFloatingPLayerView(View view) {
        floatingPlayerView = view;
    }

    private synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * The Retrofit instance behind getApiInterface. Callers also use it to convert error bodies.
     */
    public synchronized Retrofit getApiInterfaceRetrofit() {
        if (apiRetrofit == null) {
            apiRetrofit = newRetrofit(getString(R.string.api_base_url));
        }
        return apiRetrofit;
    }

    public synchronized ApiInterface getApiInterface() {
        if (apiInterface == null) {
            apiInterface = getApiInterfaceRetrofit().create(ApiInterface.class);
        }
        return apiInterface;
    }

    public synchronized ApiInterfaceYoutube getApiYoutubeInterface() {
        if (apiYoutubeInterface == null) {
            apiYoutubeInterface = newRetrofit(getString(R.string.youtube_api_base_url)).create(ApiInterfaceYoutube.class);
        }
        return apiYoutubeInterface;
    }

    public synchronized ApiInterfaceInstagram getApiInstagramInterface() {
        if (apiInstagramInterface == null) {
            apiInstagramInterface = newRetrofit(getString(R.string.instagram_api_base_url)).create(ApiInterfaceInstagram.class);
        }
        return apiInstagramInterface;
    }

    /**
     * A Twitter client on the OAuth and REST addresses of settings.xml, signed with the user's
     * stored Twitter access token when there is one.
     */
    public Twitter getTwitter() {
        String oauth = getString(R.string.twitter_oauth_base_url);
        ConfigurationBuilder configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
                .setOAuthRequestTokenURL(oauth + "request_token")
                .setOAuthAuthorizationURL(oauth + "authorize")
                .setOAuthAccessTokenURL(oauth + "access_token")
                .setOAuthAuthenticationURL(oauth + "authenticate")
                .setRestBaseURL(getString(R.string.twitter_rest_base_url));
        if (SharedPreferencesHelper.getTwitterToken() != null && SharedPreferencesHelper.getTwitterSecret() != null) {
            configuration.setOAuthAccessToken(SharedPreferencesHelper.getTwitterToken())
                    .setOAuthAccessTokenSecret(SharedPreferencesHelper.getTwitterSecret());
        }
        return new TwitterFactory(configuration.build()).getInstance();
    }

    /**
     * The API clients share the HTTP client, answer on the main thread and read JSON with Gson.
     */
    private Retrofit newRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .callbackExecutor(mainThreadExecutor)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public SharedPreferences getContentSharedPreferences() {
        return getSharedPreferences(SharedPreferencesKeys.PREF_CONTENT_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Opens the EPG database, and opens it again after an import has replaced the file.
     */
    public synchronized SQLiteDatabase getEpgWritableDatabase() {
        long epgVersion = SharedPreferencesHelper.getEpgVersion();
        if (epgDatabaseHelper != null && openedEpgVersion != epgVersion) {
            epgDatabaseHelper.close();
            epgDatabaseHelper = null;
        }
        if (epgDatabaseHelper == null) {
            epgDatabaseHelper = new EpgDatabaseHelper(this);
            openedEpgVersion = epgVersion;
        }
        return epgDatabaseHelper.getWritableDatabase();
    }

    /**
     * The provisioning SDK, initialised with this application on first use.
     */
    public synchronized VelvalinProvisioning getProvisioningService() {
        if (!provisioningInitialised) {
            VelvalinProvisioning.init(this);
            provisioningInitialised = true;
        }
        return VelvalinProvisioning.getInstance();
    }
}
