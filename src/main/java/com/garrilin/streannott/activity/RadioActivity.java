/*
 * Lists the user's radios in a grid and opens the live player for the radio that is tapped. The
 * radios come from the stored UserServicesDTO, not from a request; when there are none, an alert
 * whose OK button leaves the screen is shown instead. A tap stores the radio in paramRadio and
 * paramItemPlayBtn. If the stored token has expired, the code asks for a refresh tagged
 * "playRadio", and TokenRefreshBroadcastReceiver later plays the stored radio; otherwise the radio
 * plays at once. A second receiver lets broadcasts redraw the grid or show and hide the in-layout
 * progress overlay.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.RadiosAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.Radio;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.RadioServiceInterface;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class RadioActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface, RadioServiceInterface {

    private GridView radios_gridview;
    private RadiosAdapter adapter;
    /**
     * Public, and it holds the DTOs that populateRadios turns into Radio items. A broadcast that
     * redraws the grid uses whatever this list holds at that moment.
     */
    public List<RadioDTO> radios;
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    private BackHandledFragment selectedFragment;
    private RadioServiceInterface radioServiceInterface;
    private RadioBroadcastReceiver radioBroadcastReceiver;
    private Target actionBarIconTarget;
    private RelativeLayout radio_progress_bar_wrapper;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * These hold the last tapped radio and its play button for the deferred play after a token
     * refresh. Each tap overwrites them, so a pending refresh plays the radio tapped most
     * recently.
     */
    private Radio paramRadio;
    private ImageView paramItemPlayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the layout inflates with the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radios);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
        UserServicesDTO userServicesDTO = SharedPreferencesHelper.getUserServicesDTO();
        // Radios are loaded only here, from the cached services. A null DTO, a null list, or a
        // size of 0 all lead to the alert.
        if (userServicesDTO != null && userServicesDTO.getRadios() != null && userServicesDTO.getRadios().size() > 0) {
            radios = userServicesDTO.getRadios();
            populateRadios();
        } else {
            // The OK button's listener is replaced, so a tap on it leaves the screen through
            // onBackPressed.
            Helper.showAlert(this, getString(R.string.radio_list_empty), getString(R.string.dont_have_radios), getString(R.string.ok)).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioActivity.this.onBackPressed();
                }
            });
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
        radio_progress_bar_wrapper = (RelativeLayout) findViewById(R.id.radio_progress_bar_wrapper);
        // Kept so the interface methods can be reached through the field; it always refers to this
        // activity.
        radioServiceInterface = this;
        radios_gridview = (GridView) findViewById(R.id.radios_gridview);

        // two columns on tablets and set-top boxes in landscape (orientation 2)
        if (getResources().getConfiguration().orientation == 2
                && (SharedPreferencesHelper.getDevice().getKind().equals("tablet")
                || SharedPreferencesHelper.getDevice().getKind().equals("stb"))) {
            // This branch assumes that SharedPreferencesHelper.getDevice() and its kind are not
            // null.
            radios_gridview.setNumColumns(2);
        } else {
            radios_gridview.setNumColumns(1);
        }

        radios_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Radio radio = (Radio) parent.getItemAtPosition(position);
                ImageView item_radio_play_btn = (ImageView) view.findViewById(R.id.item_radio_play_btn);
                paramRadio = radio;
                paramItemPlayBtn = item_radio_play_btn;
                // expires_at is compared with the current time in epoch milliseconds. An expiry
                // earlier than now triggers a refresh; an expiry equal to now counts as still
                // valid and plays at once.
                if (SharedPreferencesHelper.getToken().getExpires_at() < new Date().getTime()) {
                    RetrofitTasks.refreshTokenIfExist(RadioActivity.this, "playRadio");
                } else {
                    clickOnRadio(radio, item_radio_play_btn);
                }
            }
        });
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            //set a custom icon for actionbar
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(
                            Bitmap bitmap,
                            Picasso.LoadedFrom from) {

                        Logger.log("onBitmapLoaded finishes");
                        final Drawable d = new BitmapDrawable(
                                getResources(), bitmap);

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
                // Height 100 pixels with width 0 keeps the logo's aspect ratio. The Target is held
                // in a field because Picasso keeps only a weak reference to it.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);

            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }
        //showBanner Ads
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        radioBroadcastReceiver = new RadioBroadcastReceiver();
        // Both receivers are registered here and unregistered together in onDestroy.
        registerReceiver(radioBroadcastReceiver, new IntentFilter("radioBroadcastReceiverIntent"));

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    /**
     * Opens LivePlayerWithAdsActivity. The stream URL is built from the radio id and its external
     * stream type, and the Radio is wrapped with Parceler so the player can read it back.
     */
    private void clickOnRadio(Radio radio, ImageView item_radio_play_btn) {
        Intent i = new Intent(RadioActivity.this, LivePlayerWithAdsActivity.class);
        i.putExtra("from", "fromRadio");
        i.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
        i.putExtra("intentRadio", Parcels.wrap(radio));
        startActivity(i);
    }

    /**
     * Converts each RadioDTO into a Radio, passing null as the second argument. When radios is
     * null nothing changes. The first call attaches a new adapter; later calls replace its
     * contents and give the grid focus again.
     */
    @Override
    public void populateRadios() {
        List<Radio> radioList = new ArrayList<Radio>();
        if (radios != null) {

            for (RadioDTO radio : radios) {
                radioList.add(new Radio(radio, null));
            }

            if (adapter == null) {
                adapter = new RadiosAdapter(this);
                adapter.addAll(radioList);
                radios_gridview.setAdapter(adapter);
            } else {
                adapter.clear();
                adapter.addAll(radioList);
                adapter.notifyDataSetChanged();
                radios_gridview.requestFocus();
            }

        }
    }

    /**
     * Progress is shown as an overlay in the layout, not as a dialog. The null check lets the
     * method be called before init has found the view.
     */
    @Override
    public void showProgressDialog() {
        if (radio_progress_bar_wrapper != null) {
            radio_progress_bar_wrapper.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void hideProgressDialog() {
        if (radio_progress_bar_wrapper != null) {
            radio_progress_bar_wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when the overlay view was not found.
     */
    public boolean isProgressVisible() {
        return radio_progress_bar_wrapper != null && radio_progress_bar_wrapper.getVisibility() == View.VISIBLE;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu_main.xml into the menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // checkNotificationIcon gets the notification item by position. It is at index 0 once
        // search is removed and at index 1 when search stays.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(RadioActivity.this, menu.getItem(0));
        } else {

            //take a reference to SearchManager with getSystemService() method
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            //find the item with ID R.id.action_search
            //use getActionView() to retrieve the SearchView object
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);

            //create a new OnQueryTextListener and set it to the SearchView using searchView.setOnQueryTextListener(listener).
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // A null or empty query is ignored; any other query opens SearchActivity with
                    // it.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(RadioActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            Helper.checkNotificationIcon(RadioActivity.this, menu.getItem(1));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        //what action bar action is slected?
        int id = item.getItemId();
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            result = true;
        }
        //forward the action bar item selection up the chain
        else {
            if (id == android.R.id.home) {
                // Unlike the back key, Up goes to MainLayoutActivity with FLAG_ACTIVITY_CLEAR_TOP.
                // If that activity is already in the task, the activities above it are finished.
                // The item is then also passed on to super.
                Intent intent = new Intent(RadioActivity.this, MainLayoutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = RadioActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(RadioActivity.this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                // The menu is shown before its animation starts, and its grid then takes focus so
                // key navigation starts inside the menu.
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(RadioActivity.this, R.anim.slide_in_from_right));
                if (main_menu_gridview != null) {
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // remote key 179 toggles the main menu
            case 179:
                showOrHideMainMenu();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment gets the back press first; the activity goes back only when there
        // is no fragment or the fragment returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {

        // The adapter reference is cleared, so a later populateRadios call would build a new one.
        adapter = null;

        try {
            unregisterReceiver(radioBroadcastReceiver);
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            //if not registered
        }

        super.onDestroy();
    }

    /**
     * Listens for "radioBroadcastReceiverIntent" and picks the action from the
     * "radioBroadcastInfo" extra. Intents without that extra are ignored.
     */
    public class RadioBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log("RadioBroadcastReceiver onReceive " + intent.getStringExtra("radioBroadcastInfo"));

            if (intent != null && intent.getExtras() != null) {
                if (intent.hasExtra("radioBroadcastInfo")) {
                    String info = intent.getStringExtra("radioBroadcastInfo");
                    if (info.equals("radioBroadcastPopulateRadios")) {
                        RadioActivity.this.populateRadios();
                    } else if (info.equals("radioBroadcastShowProgress")) {
                        RadioActivity.this.showProgressDialog();
                    } else if (info.equals("radioBroadcastHideProgress")) {
                        RadioActivity.this.hideProgressDialog();
                    }    else if (info.equals("radioBroadcastHideProgress")) {
                        clickOnRadio(paramRadio, paramItemPlayBtn);
                    }
                }
            }
        }
    }

    /**
     * Shares the "tokenBroadcastReceiverIntent" action with ProfileServicesActivity, so it acts
     * only on the "playRadio" tag. It plays the radio stored by the last tap, which must have set
     * paramRadio before the refresh was requested.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null && intent.getExtras() != null) {
                if (intent.hasExtra("tokenBroadcastInfo")) {
                    String info = intent.getStringExtra("tokenBroadcastInfo");
                    if (info.equals("playRadio")) {
                        clickOnRadio(paramRadio, paramItemPlayBtn);
                    }
                }
            }
        }

    }
}
