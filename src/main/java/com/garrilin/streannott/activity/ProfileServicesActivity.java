/*
 * Shows the signed-in user's service subscriptions in a list, fetched from the API each time the
 * screen is created. onCreate sets up the action bar, the optional ad banner and a token-refresh
 * receiver, shows a blocking progress dialog, and enqueues the subscriptions request. A successful
 * response fills the ServicesAdapter and dismisses the dialog. On a 401 the code asks for a token
 * refresh tagged "getSubscriptions" and leaves the dialog up; when TokenRefreshBroadcastReceiver
 * later gets that tag it sends the same request again. The adapter gets this activity as
 * SubscriptionInterface, so it can refill the list through reloadServices. Back presses go to the
 * registered BackHandledFragment first.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ServicesAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.ServiceDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.SubscriptionInterface;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileServicesActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface, SubscriptionInterface {

    /**
     * Created by showLoading and closed by dismissLoading; it stays null until the first
     * showLoading call.
     */
    private ProgressDialog pd;
    private ServicesAdapter adapter;
    private ListView subscription_listview;
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    private BackHandledFragment selectedFragment;
    /**
     * Always this activity; it is kept as a field so that populateServices can hand it to the
     * adapter.
     */
    private SubscriptionInterface subscriptionInterface;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the logo arrives.
     */
    private Target actionBarIconTarget;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so the inflated layout
        // and the strings already use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supscriptions);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
        showLoading();
        getUserSubscriptions();
        subscriptionInterface = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the views, hides the side menu until it is toggled, loads the reseller logo, adds
     * the banner, and registers the token receiver. The receiver must be registered before a 401
     * can lead to a refresh broadcast, and onDestroy unregisters it.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        subscription_listview = (ListView) findViewById(R.id.subscription_listview);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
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
                // A width of 0 with a height of 100 scales the logo to 100 pixels high and keeps
                // its aspect ratio. The reseller logo replaces the launcher icon set in onCreate
                // only when the load succeeds.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);

            } else {
                // Without a reseller or logo URL, the launcher icon stays in place.
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        //showBanner Ads
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    /**
     * The first call creates the adapter and attaches it to the list view. Later calls replace the
     * adapter's contents in place and notify the list view. An empty list leaves the list blank,
     * but the dialog is still dismissed.
     */
    private void populateServices(List<ServiceDTO> services) {

        dismissLoading();

        if (adapter == null) {
            adapter = new ServicesAdapter(this, subscriptionInterface);
            adapter.addAll(services);
            subscription_listview.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(services);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog cannot be cancelled by the user. It is dismissed when the request ends or the
     * activity is destroyed.
     */
    private void showLoading() {
        if (this != null) {
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so the callbacks and
     * onDestroy can all call it.
     */
    private void dismissLoading() {
        if (pd != null && pd.isShowing()) {
            // dismiss can throw if the dialog's window is already gone, for example after the
            // activity finished. The error is only logged so the screen goes on.
            try {
                pd.dismiss();
            } catch (Exception e) {
                Logger.logError("dismissLoading", e);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu_main.xml into the menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // checkNotificationIcon receives an item chosen by position. When the search item is
        // removed, the notification item moves to index 0; when search stays, it is at index 1.
        // Reordering menu_main changes which item is passed.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(ProfileServicesActivity.this, menu.getItem(0));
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
                    // Typing does nothing; a search starts only when the query is submitted.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // A null or empty query is ignored. Any other query opens SearchActivity with
                    // the text in the "searchQuery" extra.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(ProfileServicesActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            Helper.checkNotificationIcon(ProfileServicesActivity.this, menu.getItem(1));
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
            // The Up arrow acts like the back key, so a selected fragment can still consume it.
            // The item is then also passed on to super.
            if (id == android.R.id.home) {
                ProfileServicesActivity.this.onBackPressed();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // The soft keyboard of the focused view is hidden before the menu slides in or out.
            View view = ProfileServicesActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // A visible menu is hidden with the slide-out animation; a hidden menu is shown first
            // and then animated in from the right.
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(ProfileServicesActivity.this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(ProfileServicesActivity.this, R.anim.slide_in_from_right));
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
        // The fragment gets the event first. The activity handles back itself only when there is
        // no fragment or the fragment returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {

            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {

        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            //if not registered
        }

        // Any dialog still open is closed before the activity's window is destroyed.
        dismissLoading();
        super.onDestroy();
    }


    /**
     * On 401 with an error body, a token refresh is requested under the tag "getSubscriptions".
     * TokenRefreshBroadcastReceiver then repeats this call. Other error codes and failures dismiss
     * the loading dialog.
     */
    private void getUserSubscriptions() {
        // Both tokens are read from SharedPreferencesHelper on every call, so a repeat after a
        // refresh sends whatever tokens are stored at that moment.
        Call<List<ServiceDTO>> call = AppController.getInstance().getApiInterface().getUserSubscriptions(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken());
        call.enqueue(new Callback<List<ServiceDTO>>() {
            @Override
            public void onResponse(Call<List<ServiceDTO>> call, Response<List<ServiceDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("getUserSubscriptions success " + String.valueOf(response.body()));
                    populateServices(response.body());
                } else {
                    try {
                        // A 401 without an error body, and every other status code, close the
                        // dialog with no retry.
                        if (response != null && response.errorBody() != null && response.code() == 401) {
                            RetrofitTasks.refreshTokenIfExist(ProfileServicesActivity.this, "getSubscriptions");
                        } else {
                            dismissLoading();
                        }
                    } catch (Exception e) {
                        Logger.logError(" getUserSubscriptions exception ", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ServiceDTO>> call, Throwable t) {
                dismissLoading();
            }
        });

    }

    /**
     * Called by the adapter through SubscriptionInterface; it reuses the same path as a fresh
     * fetch.
     */
    @Override
    public void reloadServices(List<ServiceDTO> services) {
        populateServices(services);
    }

    /**
     * Listens for "tokenBroadcastReceiverIntent" and repeats the fetch only for the
     * "getSubscriptions" tag. RadioActivity registers for the same action, so each receiver checks
     * for its own tag and ignores the others.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null && intent.getExtras() != null) {
                if (intent.hasExtra("tokenBroadcastInfo")) {
                    String info = intent.getStringExtra("tokenBroadcastInfo");
                    if (info.equals("getSubscriptions")) {
                        getUserSubscriptions();
                    }
                }

            }
        }

    }
}
