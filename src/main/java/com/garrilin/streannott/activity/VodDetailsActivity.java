/*
 * Shows the details of one video-on-demand item by placing a VodDetailsFragment in the activity's
 * wrapper view; the item arrives in the intent as the serializable "intentVod" extra. init must
 * run before the item check in onCreate because init is what reads the extra, and with no item the
 * activity backs out at once. The screen also has the action-bar logo, banner ad, search and
 * slide-in main menu seen on the pager screen. It keeps a broadcast receiver registered from init
 * until onDestroy.
 */
package com.garrilin.streannott.activity;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class VodDetailsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Read once in init and reused by onCreateOptionsMenu to decide whether the search item stays.
     */
    private ResellerDTO resellerDTO;
    /**
     * Set at the end of init from the intent; null when the extra is absent.
     */
    private VideoOnDemand selectedVod;
    /**
     * Registered in init and unregistered in onDestroy.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    /**
     * Kept in a field because Picasso holds targets only weakly.
     */
    private Target actionBarIconTarget;
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_details);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // init reads selectedVod, so the null check below depends on running it first.
        init();

        if (selectedVod != null) {
            populateVodDetails(selectedVod);
        } else {
            // With no item there is nothing to show, so back handling closes the activity.
            onBackPressed();
        }
    }

    /**
     * Replaces whatever is in the wrapper with a new details fragment for the item and records the
     * change on the back stack.
     */
    private void populateVodDetails(VideoOnDemand selectedVod) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(selectedVod));
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (selectedVod != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(selectedVod));
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
        tokenRefreshBroadcastReceiver = new VodDetailsActivity.TokenRefreshBroadcastReceiver();
        // Receives broadcasts with this action for as long as the activity lives; onDestroy
        // removes it.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        resellerDTO = SharedPreferencesHelper.getFullReseller();

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        actionbar.setIcon(drawable);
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
                // Scaled to a height of 100 pixels; the icon changes only once the bitmap loads.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);

            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }

        }
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        // Read last in init; onCreate checks it right after init returns.
        selectedVod = (VideoOnDemand) getIntent().getSerializableExtra("intentVod");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // With search hidden the notification item moves to index 0; otherwise it is at index 1
        // after the search item.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Empty or null queries are ignored; any other text opens SearchActivity with
                    // it as "searchQuery".
                    if (newText != null && !newText.equals("")) {
                        Intent intent = new Intent(VodDetailsActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", newText);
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
        int id = item.getItemId();
        // The menu item reports true here; home goes back and then still returns the default
        // handling's result.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the "tokenBroadcastInfo" extra of each broadcast received on the action registered in
     * init.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
            }
        }
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = getCurrentFocus();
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
            // Key code 179 toggles the main menu; the event still goes on to the default key
            // handling.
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
        // super.onBackPressed pops the details fragment's back-stack entry when there is one, and
        // finish then closes the activity either way, so one press leaves the screen.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver was never registered, such as when onCreate
        // stopped before init registered it; the exception is swallowed so super.onDestroy still
        // runs.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e){}

        super.onDestroy();
    }
}
