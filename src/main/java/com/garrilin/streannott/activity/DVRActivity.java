/*
 * Shows the user's recorded TV programs as a grid of channels that opens into a per-channel
 * program list, from which a program plays in LivePlayerWithAdsActivity. onCreate builds the views
 * and, when online, shows a progress dialog and requests the recordings. The response is kept in
 * channelsWithPrograms and drawn by populateChannels; a channel tap calls populatePrograms, and
 * back from the list redraws the grid. A 401 response starts a token refresh tagged
 * "getRecordedTvPrograms", and TokenRefreshBroadcastReceiver sends the request again when a
 * broadcast carries that tag. onDestroy cancels the pending call, closes the dialog and
 * unregisters the receiver.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.ChannelsDVRAdapter;
import com.garrilin.streannott.adapter.normal.DVRProgramsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.TvListChannelDTO;
import com.garrilin.streannott.domain.content.TvListTvProgramDTO;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DVRActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Channels from the last non-empty successful response, each carrying its recorded programs.
     * They are kept so that back navigation from a program list can rebuild the grid without a new
     * request. The field is null until such a response arrives.
     */
    public List<TvListChannelDTO> channelsWithPrograms;
    private ProgressDialog pd;
    private GridView dvr_channels_grid_gridview;
    private ListView dvr_programs_listview;
    /**
     * Column count for the channel grid, chosen once in init from the screen orientation and the
     * stored device kind.
     */
    private int columns;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private GridView main_menu_gridview;
    private View main_menu_fragment;
    private BackHandledFragment selectedFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        init();
        // Without a connection no request is made, so the grid stays empty and only the network
        // dialog appears.
        if(ConnectionHelper.isConnectedToInternet(this)){
            // The dialog stays up through a 401 retry. It is dismissed only when a response
            // succeeds, fails with a code other than 401, or the request itself fails.
            pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.please_wait));
            pd.setMessage(getString(R.string.reading_recorded_programs));
            pd.setIndeterminate(true);
            pd.show();
           getRecordedTvPrograms();
        }else{
            ConnectionHelper.showNetworkProblemDialog(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){
        main_menu_fragment =  findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
        dvr_channels_grid_gridview = (GridView)findViewById(R.id.dvr_channels_grid_gridview);
        // Portrait always gets 2 columns. In landscape the stored device kind picks 3 columns for
        // "phone", 5 for "tablet" and 6 for any other kind, so a tablet turned sideways shows 5.
        columns = 2;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            columns = 2;
        }else if(SharedPreferencesHelper.getDevice().getKind().equals("phone")){
            columns = 3;
        }else if(SharedPreferencesHelper.getDevice().getKind().equals("tablet")){
            columns = 5;
        }else{
            columns = 6;
        }
        dvr_channels_grid_gridview.setNumColumns(columns);
        dvr_programs_listview = (ListView)findViewById(R.id.dvr_programs_listview);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Registered here and unregistered in onDestroy, so a token refresh started after a 401
        // can trigger a new request while the activity lives.
        registerReceiver(tokenRefreshBroadcastReceiver, new  IntentFilter("tokenBroadcastReceiverIntent"));

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // Without a reseller logo URL, the launcher icon set in onCreate stays as the action
            // bar icon.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target(){
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        actionbar.setIcon(d);
                    }
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Logger.log("onBitmapLoaded onBitmapFailed "+errorDrawable);
                    }
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log("onBitmapLoaded onPrepareLoad " + placeHolderDrawable);
                    }
                };
                // resize(0, 100) scales the logo to 100 pixels high and picks the width that keeps
                // its aspect ratio. The icon changes only when onBitmapLoaded runs; a failed load
                // leaves the launcher icon.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // The banner is shown only when the stored reseller turns banner ads on, using that
        // reseller's AdMob app and ad unit ids.
        if(resellerDTO!=null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

    }
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. A local Target
     * could be collected before the logo arrives, and the icon would then never be set.
     */
    private Target actionBarIconTarget;
    /**
     * Kept so onDestroy can cancel it. Each retry after a token refresh replaces it with a new
     * call.
     */
    private Call<List<TvListChannelDTO>> recordedProgramsCall;
    @Override
    protected void onDestroy() {
        if (recordedProgramsCall != null) {
            // Cancelling makes Retrofit call onFailure with isCanceled() true, and that branch
            // returns before touching the dialog or showing anything.
            recordedProgramsCall.cancel();
        }
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is swallowed and super.onDestroy still runs.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {}
        super.onDestroy();

    }

    /**
     * Shows the channel grid and hides the program list, building a fresh adapter from
     * channelsWithPrograms on each call. Because of this it also serves as the back step from a
     * program list.
     */
    private void populateChannels(){
        if(dvr_channels_grid_gridview!=null){
            dvr_channels_grid_gridview.setVisibility(View.VISIBLE);
           if(dvr_programs_listview!=null && dvr_programs_listview.getVisibility()==View.VISIBLE)
               dvr_programs_listview.setVisibility(View.GONE);
            ChannelsDVRAdapter adapter = new ChannelsDVRAdapter(this);
            adapter.addAll(channelsWithPrograms);
            dvr_channels_grid_gridview.setAdapter(adapter);
            dvr_channels_grid_gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    // A tap replaces the grid with that channel's program list.
                    TvListChannelDTO channel = (TvListChannelDTO)adapter.getItemAtPosition(position);
                    if(channel!=null){
                        populatePrograms(channel.getTvPrograms());
                    }

                }
            });
        }
    }


    /**
     * Swaps the grid for the program list and puts a date entry before each program whose start
     * day differs from the previous program's. For starts of day 1 10:00, day 1 12:00 and day 2
     * 09:00, the list holds P1, P2, a date entry for day 2, then P3. The first program gets no
     * date entry, and an empty list gives an empty adapter.
     */
    private void populatePrograms(List<TvListTvProgramDTO> tvPrograms) {
        if(dvr_programs_listview!=null) {
            dvr_programs_listview.setVisibility(View.VISIBLE);
            if (dvr_channels_grid_gridview != null && dvr_channels_grid_gridview.getVisibility() == View.VISIBLE) {
                dvr_channels_grid_gridview.setVisibility(View.GONE);
            }
            List<TvProgramDTO> programsWithTime = new ArrayList<>();
            if (tvPrograms.size() > 0) {
                programsWithTime.add(new TvProgramDTO(tvPrograms.get(0)));
                for (int i = 1; i < tvPrograms.size(); i++) {
                    Date currentProgramDateForPos =  new Date(tvPrograms.get(i).getStartDateTime());
                    Date prevProgramDateForPos =   new Date(tvPrograms.get(i - 1).getStartDateTime());
                    // The day of the month, the month and the year are compared in the default
                    // time zone.
                    if (currentProgramDateForPos.getDate() != prevProgramDateForPos.getDate()
                            || currentProgramDateForPos.getMonth() != prevProgramDateForPos.getMonth()
                            || currentProgramDateForPos.getYear() != prevProgramDateForPos.getYear()) {
                         // The date entry is a TvProgramDTO built from the start time alone and
                         // placed just before the program it dates.
                         programsWithTime.add(new TvProgramDTO(tvPrograms.get(i).getStartDateTime()));
                    }
                    programsWithTime.add(new TvProgramDTO(tvPrograms.get(i)));
                }
            }

            DVRProgramsAdapter adapter = new DVRProgramsAdapter(this);
            adapter.addAll(programsWithTime);
            dvr_programs_listview.setAdapter(adapter);
            dvr_programs_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    TvProgramDTO tvProgram  = (TvProgramDTO)adapter.getItemAtPosition(position);
                    if(tvProgram!=null) {
                        // The player receives the program itself, the "from" marker
                        // "fromTvProgram" and the stream URL that ConnectionHelper builds from the
                        // program id.
                        Intent intent = new Intent(DVRActivity.this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromTvProgram");
                        intent.putExtra("intentTvProgram", tvProgram);
                        intent.putExtra("URL", ConnectionHelper.getProgramURL(tvProgram.getId()));
                        startActivity(intent);


                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // When the reseller hides search, the search item is removed, so the notification item is
        // read at index 0 instead of index 1. Both indices depend on the item order in menu_main.
        if(SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()){
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(DVRActivity.this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty queries are ignored and any other query opens SearchActivity.
                    // Returning true keeps the SearchView from running its default handling.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(DVRActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    return true;
                }

            });

            Helper.checkNotificationIcon(DVRActivity.this, menu.getItem(1));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Logger.log("item id " + id);
        boolean f = false;

        // The menu item toggles the slide-in main menu, hiding the soft keyboard first so it does
        // not cover the menu.
        if (id == R.id.action_menu) {
            if(main_menu_fragment!=null){

                View view  = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if(main_menu_fragment.getVisibility()==View.VISIBLE){
                    main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(DVRActivity.this, R.anim.slide_out_to_right));
                    main_menu_fragment.setVisibility(View.GONE);
                }else {
                    main_menu_fragment.setVisibility(View.VISIBLE);
                    main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(DVRActivity.this, R.anim.slide_in_from_right));
                    // Focus moves to the menu grid so that key navigation starts inside the opened
                    // menu.
                    if(main_menu_gridview!=null)
                        main_menu_gridview.requestFocus();
                }
            }
            f = true;

        }else if (id == android.R.id.home){
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainLayoutActivity in the task and
            // finishes the activities above it, this one included.
            Intent home = new Intent(this, MainLayoutActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            f = super.onOptionsItemSelected(item);
        }else{
            f = super.onOptionsItemSelected(item);
        }

        return f;

    }
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }
    @Override
    public void onBackPressed() {
        // While the grid is visible, back leaves the activity as usual. While a program list is
        // visible, back only returns to the channel grid.
        if(dvr_channels_grid_gridview.getVisibility()==View.VISIBLE){
           super.onBackPressed();
        }else{
            populateChannels();
        }
    }

    private void getRecordedTvPrograms() {
        // Both tokens are read from preferences on each call, so a retry uses whatever tokens are
        // stored at that moment.
        recordedProgramsCall = AppController.getInstance().getApiInterface().getRecordedTVPrograms(SharedPreferencesHelper.getFullAccessToken(),SharedPreferencesHelper.getXAuthToken());
        recordedProgramsCall.enqueue(new Callback<List<TvListChannelDTO>>() {
            @Override
            public void onResponse(Call<List<TvListChannelDTO>> call, Response<List<TvListChannelDTO>> response) {
                // A successful response with a body closes the dialog. An empty list shows the
                // nothing-recorded alert and leaves the grid unfilled.
                if(response.isSuccessful() && response.body()!= null ) {
                    Logger.log("getRecordedTvPrograms  response " + response);
                    if(pd!=null) {
                        pd.dismiss();
                    }
                    if(response.body().size()==0){
                        Helper.showAlert(DVRActivity.this,getString(R.string.nothing_recorded),getString(R.string.nothing_recorded_text),getString(R.string.ok));
                    }else {
                        channelsWithPrograms =  response.body();
                        populateChannels();
                    }
                }else{
                    try {
                        if (response != null && response.errorBody() != null) {
                            // On 401 the dialog stays open and a refresh starts under the tag that
                            // the receiver checks. Any other error code closes the dialog and
                            // shows the server-error alert.
                            if (response.code() == 401) {
                                RetrofitTasks.refreshTokenIfExist(DVRActivity.this,"getRecordedTvPrograms");
                            } else {
                                if(pd!=null) {
                                    pd.dismiss();
                                }
                                Helper.showAlert(DVRActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(" getRecordedTvPrograms exception ", e);
                    }
                }

            }

            @Override
            public void onFailure(Call<List<TvListChannelDTO>> call, Throwable t) {
                // A call cancelled by onDestroy ends here silently, so no dialog is opened for an
                // activity that is closing.
                if (call.isCanceled()) {
                    return;
                }
                Logger.logError(" getRecordedTvPrograms failure ", t);
                if(pd!=null) {
                    pd.dismiss();
                }
                ConnectionHelper.showNetworkProblemDialog(DVRActivity.this);
            }
        });
    }
    /**
     * Sends the recordings request again only when the broadcast's "tokenBroadcastInfo" extra
     * equals "getRecordedTvPrograms"; any other tag is ignored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive "+intent.getStringExtra("tokenBroadcastInfo"));
            if(intent!=null && intent.getExtras()!=null && intent.hasExtra("tokenBroadcastInfo")){
                if( intent.getStringExtra("tokenBroadcastInfo").equals("getRecordedTvPrograms")){
                    getRecordedTvPrograms();
                }
            }
        }
    }
}
