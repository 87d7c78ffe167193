/*
 * Shows the user's selfie ad videos in a grid, fetched from the API with the stored access and
 * auth tokens and reloaded by swipe-to-refresh. A long press asks to delete a video, and the
 * server's reply replaces the grid contents. The action bar shows the reseller logo loaded through
 * Picasso, and a banner ad appears when the reseller enables it. init must run before
 * getAllSelfieAds, because the response handlers use the swipe layout and grid that init looks up.
 * A side menu panel is toggled from the action bar or a key, and a registered fragment gets the
 * first chance to handle the back button.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SelfieAdsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.SelfieAdDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfieAdsAllActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface, SwipeRefreshLayout.OnRefreshListener {

    private View main_menu_fragment;
    private GridView main_menu_gridview;
    private GridView selfie_ads_gridview;
    private SwipeRefreshLayout selfie_ads_swipe_refresh;
    private Button selfie_ads_cash_out_button, selfie_ads_balance_button;

    /**
     * Registered in init and unregistered in onDestroy; the two calls must stay paired.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Created on the first successful load and reused afterwards; until then it is null and the
     * grid has no adapter.
     */
    private SelfieAdsAdapter adapter;
    /**
     * Set by a fragment through setSelectedFragment; when non-null, onBackPressed asks it first.
     */
    private BackHandledFragment selectedFragment;
    //resellerApp
    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the layout and strings loaded below
        // resolve in the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_ads);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launcher icon is the default; init may replace it with the reseller logo once
        // Picasso delivers the bitmap.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // init must come first: the request's callbacks touch the swipe layout and grid view that
        // init looks up.
        init();
        getAllSelfieAds();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The side menu starts hidden; showOrHideMainMenu toggles it.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
        selfie_ads_gridview = (GridView) findViewById(R.id.selfie_ads_gridview);
        selfie_ads_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.selfie_ads_swipe_refresh);
        // A pull gesture calls onRefresh, which reloads the list.
        selfie_ads_swipe_refresh.setOnRefreshListener(this);

        selfie_ads_gridview.setNumColumns(Helper.calculateColumnsLayoutSelfieAds(this));

        //register broadcast receiver
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Listens for broadcasts whose action is tokenBroadcastReceiverIntent until onDestroy
        // unregisters it.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));


        selfie_ads_cash_out_button = (Button) findViewById(R.id.selfie_ads_cash_out_button);
        selfie_ads_balance_button = (Button) findViewById(R.id.selfie_ads_balance_button);
        // The label is built once from the stored user, so a balance of 12.5 shows as the balance
        // string followed by " ($12.5)".
        selfie_ads_balance_button.setText(getString(R.string.balance) + " ($" + SharedPreferencesHelper.getUser().getBalance() + ")");
        //reseller dto
        final ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        // Held in a final local so the Target callback below can set the icon on it.
        final ActionBar actionbar = getSupportActionBar();

        //reseller icon
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // With no reseller or no logo URL, the launcher icon is used.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();

                // Kept in a field because Picasso holds targets only weakly; a Target referenced
                // only by a local could be collected before the bitmap arrives, and the icon would
                // never be set.
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        // Wrapping with the activity resources lets the drawable scale for the
                        // screen density.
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

                // A width of 0 makes Picasso keep the aspect ratio while scaling to 100 pixels
                // high, so a 400x200 logo becomes 200x100.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        //banner ad
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    /**
     * Nothing in this activity reloads the grid when the user returns from the creation screen; a
     * swipe refresh does.
     */
    public void openCreateSelfieAd(View view) {
        Intent createSelfieAd = new Intent(this, SelfieAdCreateActivity.class);
        startActivity(createSelfieAd);
    }

    /**
     * Call rest service to get all the selfie videos
     */
    private void getAllSelfieAds() {
        //call rest service for  getAllSelfieAds
        AppController.getInstance().getApiInterface().getAllSelfieAds(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<List<SelfieAdDTO>>() {
            // Every path of this callback ends the swipe spinner: success goes through
            // populateSelfieAds, and other outcomes reach the else branch or onFailure.
            @Override
            public void onResponse(Call<List<SelfieAdDTO>> call, final Response<List<SelfieAdDTO>> response) {
                Logger.log("getAllSelfieAds response " + response.body());

                // A successful empty list still goes to populateSelfieAds and clears the grid; a
                // null body or error status leaves the current items in place.
                if (response.isSuccessful() && response.body() != null) {
                    populateSelfieAds(response.body());
                } else {
                    selfie_ads_swipe_refresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<SelfieAdDTO>> call, Throwable t) {
                selfie_ads_swipe_refresh.setRefreshing(false);
                Logger.logError("getAllSelfieAds error ", t);
            }
        });
    }

    /**
     * The cash-out prompt itself is built in Helper.
     */
    public void cash_out(View v) {
        Helper.showAlertForCashOut(this);
    }

    /**
     * Will populate the grid with selfie ads
     */
    private void populateSelfieAds(List<SelfieAdDTO> selfieAds) {
        // The spinner is stopped first, since both the initial load and the delete flow end here.
        selfie_ads_swipe_refresh.setRefreshing(false);
        // One adapter is reused across reloads; clearing before addAll replaces the items instead
        // of appending, so 5 old ads plus a reply of 4 leaves 4.
        if (adapter == null) {
            adapter = new SelfieAdsAdapter(this);
        } else {
            adapter.clear();
        }

        //add all item inside the grid
        adapter.addAll(selfieAds);

        // Listeners are attached only when the grid first gets its adapter, so repeated reloads do
        // not stack them; later reloads just notify the adapter.
        if (selfie_ads_gridview.getAdapter() == null) {
            selfie_ads_gridview.setAdapter(adapter);

            selfie_ads_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final SelfieAdDTO selfieAdDTO = (SelfieAdDTO) parent.getItemAtPosition(position);
                    if (selfieAdDTO.getUrl() != null) {
                    }
                }
            });

            //on long click ask to delete the video
            selfie_ads_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Final so the delete callbacks can read the pressed item's id.
                    final SelfieAdDTO selfieAdDTO = (SelfieAdDTO) parent.getItemAtPosition(position);

                    // The positive button's listener is replaced below, so confirming sends the
                    // delete request; the dialog stays open until the reply or failure dismisses
                    // it.
                    final AlertDialog dialog = Helper.showAreYouSureDialog(SelfieAdsAllActivity.this, getString(R.string.delete_video), getString(R.string.delete_video_text));

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The server answers a delete with the remaining list, which is fed
                            // back through populateSelfieAds instead of the item being removed
                            // locally.
                            AppController.getInstance().getApiInterface().removeSelfieAdVideo(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), selfieAdDTO.getId()).enqueue(new Callback<List<SelfieAdDTO>>() {
                                @Override
                                public void onResponse(Call<List<SelfieAdDTO>> call, Response<List<SelfieAdDTO>> response) {
                                    Logger.log("removeSelfieAdVideo response " + response.body());
                                    dialog.dismiss();
                                    // On an error status the dialog closes but the grid is left
                                    // unchanged.
                                    if (response.isSuccessful() && response.body() != null) {
                                        populateSelfieAds(response.body());
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<SelfieAdDTO>> call, Throwable t) {
                                    dialog.dismiss();
                                    Logger.logError("removeSelfieAdVideo error ", t);
                                }
                            });
                        }
                    });

                    return false;
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        search.setIconifiedByDefault(true);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks each keystroke handled, so a search starts only on submit.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank submissions are ignored; a non-empty query opens SearchActivity with it
                // under the searchQuery extra.
                if (query != null && !query.equals("")) {
                    Intent intent = new Intent(SelfieAdsAllActivity.this, SearchActivity.class);
                    intent.putExtra("searchQuery", query);
                    startActivity(intent);
                }
                return true;
            }

        });


        // The notification item is picked by position, so this depends on the item order in
        // menu_main.
        MenuItem notificationMenuItem = menu.getItem(1);
        //setting the menu icon
        Helper.checkNotificationIcon(this, notificationMenuItem);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            return true;
        } else if (id == android.R.id.home) {
            // Up navigation acts like back, so a selected fragment can still consume it; the call
            // then falls through to super.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // Any soft keyboard, such as one opened by the search view, is hidden before the menu
            // slides.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // A visible menu slides out and is hidden; otherwise it is shown, slides in and takes
            // focus on its grid.
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
                if (main_menu_gridview != null)
                    main_menu_gridview.requestFocus();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 179 toggles the side menu; the event still goes on to super afterwards.
            case 179:
                showOrHideMainMenu();
                break;
            default:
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
        // The activity handles the press only when no fragment is set or the fragment returns
        // false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        //remove the broadcast receiver
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch swallows it so super.onDestroy still runs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception ex) {
            //its already unregistered
        }
        super.onDestroy();
    }

    //receives the token refresh broadcast
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
            }
        }
    }

    @Override
    public void onRefresh() {
        // getAllSelfieAds turns the spinner off again on every outcome.
        selfie_ads_swipe_refresh.setRefreshing(true);
        getAllSelfieAds();
    }
}
