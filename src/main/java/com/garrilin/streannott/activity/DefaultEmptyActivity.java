/*
 * Provides the shared screen frame with no content logic of its own: the reseller-branded action
 * bar, an optional banner ad, a search box and the slide-in main menu. init sets up the views,
 * registers a token-refresh receiver and loads the logo, and onDestroy unregisters the receiver.
 * The menu toggles through showOrHideMainMenu, from either the menu item or key code 179. The home
 * button and the back key both go through onBackPressed, which first offers the press to the
 * fragment registered by setSelectedFragment.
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
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class DefaultEmptyActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface{

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private GridView main_menu_gridview;
    private View main_menu_fragment;
    /**
     * Fragment that gets the first chance to handle a back press; it is null until a fragment
     * registers through setSelectedFragment.
     */
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_empty);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
    }

    private void init() {
        main_menu_fragment = DefaultEmptyActivity.this.findViewById(R.id.main_menu_fragment);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
        // The main menu starts hidden and appears only through showOrHideMainMenu.
        main_menu_fragment.setVisibility(View.GONE);
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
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
                // The logo is scaled to 100 pixels high with its aspect ratio kept, and it
                // replaces the launcher icon only once it has loaded.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // The banner is shown only when the stored reseller turns banner ads on.
        if(resellerDTO!=null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }
    /**
     * Kept as a field because Picasso holds a Target only weakly, so a local Target could be
     * collected before the logo loads.
     */
    private Target actionBarIconTarget;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Null or empty queries are ignored and any other query opens SearchActivity.
                // Returning true keeps the SearchView from running its default handling.
                if (query != null && !query.equals("")) {
                    Intent intent = new Intent(DefaultEmptyActivity.this, SearchActivity.class);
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

        // The notification item is read at index 1, following the item order in menu_main, because
        // search is never removed in this activity.
        Helper.checkNotificationIcon(DefaultEmptyActivity.this, menu.getItem(1));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean f = false;

        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            f = true;
        }else if (id == android.R.id.home){
            // Home behaves like back, so a registered fragment can consume the press before the
            // activity handles it.
            onBackPressed();
            f = super.onOptionsItemSelected(item);
        }else{
            f = super.onOptionsItemSelected(item);
        }

        return f;

    }

    /**
     * Hides the soft keyboard, then slides the menu out if it is visible or in if it is hidden.
     * When the menu opens, focus moves to its grid so key navigation lands there.
     */
    private void showOrHideMainMenu(){
        if(main_menu_fragment!=null){

            View view  = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if(main_menu_fragment.getVisibility()==View.VISIBLE){
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(DefaultEmptyActivity.this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            }else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(DefaultEmptyActivity.this, R.anim.slide_in_from_right));
                if(main_menu_gridview!=null)
                    main_menu_gridview.requestFocus();

            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 179 toggles the main menu. The event still goes to the superclass
            // afterwards, so its default handling runs as well.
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
        // The fragment's onBackPressed returns true when it consumed the press. The activity
        // handles back normally only when the fragment does not consume it or when no fragment is
        // registered.
        if (!(selectedFragment != null && selectedFragment.onBackPressed())) {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the exception is swallowed and super.onDestroy still runs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {}
        super.onDestroy();

    }

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive "+intent.getStringExtra("tokenBroadcastInfo"));
            if(intent!=null && intent.getExtras()!=null && intent.hasExtra("tokenBroadcastInfo")) {
            }
        }
    }
}
