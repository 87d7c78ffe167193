/*
 * Hosts the video browsing screen. It puts one YoutubeVideosFragment into the wrapper view, picked
 * from the launching intent's extras, and dresses the action bar with the reseller's logo and
 * optional banner ads. A slide-in main menu panel starts hidden in init, and three things toggle
 * it: the menu action, key code 179 and the back key while it is open. Back presses go first to
 * whichever BackHandledFragment last registered through setSelectedFragment, then to the open menu
 * panel, then to the default handling. init must run after setContentView, because every later
 * method reads main_menu_fragment.
 */
package com.garrilin.streannott.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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
import com.garrilin.streannott.fragment.YoutubeVideosFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class YoutubeActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    private GridView main_menu_gridview;
    /**
     * Picasso holds its targets weakly, so this field keeps a strong reference to the icon target
     * until the bitmap arrives; a local variable could be collected first and the icon would never
     * be set.
     */
    private Target actionBarIconTarget;
    private View main_menu_fragment;
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the language choice is applied before
        // any view is inflated.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        String from = getIntent().getStringExtra("from");

        Logger.log("YoutubeActivity: from: " + from);
        // The playlist extra wins over the category extra. If both are null on this path, no
        // fragment is added and the wrapper stays empty. Any other caller, including one with no
        // "from" extra, gets the fragment with neither filter.
        if (from != null && from.equals("fromAppLayout")) {

            String playlistId = getIntent().getStringExtra("playlistId");
            String categoryId = getIntent().getStringExtra("categoryId");
            Logger.log("YoutubeActivity: playlistId: " + playlistId + ", categoryId: " + categoryId);

            if (playlistId != null) {
                YoutubeVideosFragment fragment = YoutubeVideosFragment.newInstance(true, null, playlistId);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.youtube_fragment_wrapper, fragment);
                // Each branch adds its transaction to the back stack, so the first fragment is
                // itself a back-stack entry that a default back press can pop.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else if (categoryId != null) {
                YoutubeVideosFragment fragment = YoutubeVideosFragment.newInstance(true, categoryId, null);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.youtube_fragment_wrapper, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else {
            YoutubeVideosFragment fragment = YoutubeVideosFragment.newInstance(true, null, null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.youtube_fragment_wrapper, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_main_menu_fragment);
        // The menu panel is hidden on start; showOrHideMainMenu and onBackPressed use its
        // visibility as the open or closed state.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
        final ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // If there is no reseller or no logo URL, the launcher icon is used; otherwise the
            // icon stays as set in onCreate until the remote bitmap loads.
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

                // A width of 0 makes Picasso keep the aspect ratio, so the logo is scaled to 100
                // pixels high. If the load fails, only a log line is written and the icon is left
                // unchanged.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);

            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // A banner is shown only when a reseller exists and its flag is set; its ids come from the
        // reseller.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // When the search item is removed, the notification item moves to index 0; otherwise it
        // sits at index 1. The indices therefore depend on the order of items in menu_main.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(YoutubeActivity.this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty queries start nothing. Returning true for every submit and
                    // every text change means the SearchView takes no default action of its own.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(YoutubeActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });
            Helper.checkNotificationIcon(YoutubeActivity.this, menu.getItem(1));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean superClass = true;
        // The menu toggle is reported as handled. The home button runs the back logic and is then
        // still passed to the superclass.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            superClass = false;
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        if (superClass) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    private void showOrHideMainMenu() {
        // Does nothing before init has found the panel. The soft keyboard is hidden first so it
        // does not cover the panel.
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
                // The panel is made visible before the animation starts, and focus then moves to
                // the grid so key navigation lands inside the menu.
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
            // This key code toggles the menu, and the event is still passed on, so the return
            // value comes from the superclass.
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

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        selectedFragment = backHandledFragment;

    }

    @Override
    public void onBackPressed() {
        // When a fragment has consumed the back press, nothing else happens. Otherwise an open
        // menu panel is closed in place of leaving the screen.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                showOrHideMainMenu();
            } else {
                // Selected fragment did not consume the back press event.
                super.onBackPressed();
                super.onBackPressed();
            }
        }
    }
}
