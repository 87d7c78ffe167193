/*
 * Shows the signed-in user's saved videos in a list read from the user stored in shared
 * preferences, or an alert whose OK button runs the back-press path when there are none. onCreate
 * applies the stored language before the activity is built, then init finds the views, swaps the
 * action bar icon for a reseller logo fetched with Picasso, and shows a banner when the reseller
 * enables ads. The options menu either drops the search item or wires it to open SearchActivity,
 * and a hidden main menu slides in and out from the menu item or a key. Back presses go first to
 * whichever fragment registered through setSelectedFragment.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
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
import com.garrilin.streannott.adapter.normal.RecordingsAdapter;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserVideoDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class RecordingsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    private ListView recordings_listview;
    private View main_menu_fragment;
    private GridView main_menu_gridview;

    private BackHandledFragment selectedFragment;
    /**
     * Kept in a field because Picasso holds its Target only weakly; a Target referenced nowhere
     * else could be collected before the logo arrives and the icon would never change.
     */
    private Target actionBarIconTarget;
    /**
     * Set only when there are recordings to show; after the empty-list alert it stays null, which
     * is why onDestroy checks it.
     */
    private RecordingsAdapter recordingsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView so that the inflated
        // layout and every getString call use the stored language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // init repeats these action bar settings and may replace the launcher icon set just above
        // with the reseller logo.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
        UserDTO user = SharedPreferencesHelper.getUser();
        // The checks run left to right, so a missing user or video list reaches the alert instead
        // of throwing; an empty list also counts as having no recordings.
        if (user != null && user.getUserVideos() != null && user.getUserVideos().size() > 0) {
            populateRecordings(user.getUserVideos());
        } else {
            AlertDialog alert = Helper.showAlert(this, getString(R.string.recording_list_empty), getString(R.string.dont_have_recordings), getString(R.string.ok));
            // getButton returns a button only once the dialog has been shown, so this relies on
            // showAlert having shown it. Back from here normally finishes the screen unless a
            // selected fragment consumes it.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordingsActivity.this.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The adapter registered its token-refresh receiver on this screen, so it goes with it.
        if (recordingsAdapter != null) {
            recordingsAdapter.unregisterReceiver();
        }
        super.onDestroy();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The menu starts hidden, and showOrHideMainMenu treats its visibility as the open or
        // closed state.
        main_menu_fragment.setVisibility(View.GONE);
        // The grid is looked up inside the menu container rather than the whole layout, and takes
        // focus each time the menu opens.
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        recordings_listview = (ListView) findViewById(R.id.recordings_listview);

        //changing the actionbar icon
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        // Final so the anonymous Target below can set the icon on it when the bitmap arrives
        // later.
        final ActionBar actionbar  = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // Without a reseller logo URL the launcher icon is kept. With one, the launcher icon
            // shows until Picasso delivers the bitmap and also stays if loading fails, since
            // onBitmapFailed only logs.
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
                        Logger.log("onBitmapLoaded onBitmapFailed "+errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log("onBitmapLoaded onPrepareLoad "+placeHolderDrawable);
                    }
                };
                // A width of 0 with a height of 100 makes Picasso scale to 100 pixels high and
                // keep the aspect ratio, so a 400x200 logo becomes 200x100.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            }
            else{
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }


        //showing the banner ads
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    /**
     * Builds a new adapter on each call and keeps it in the field so onDestroy can release it.
     */
    private void populateRecordings(List<UserVideoDTO> recordings){
        recordingsAdapter = new RecordingsAdapter(this);
        recordingsAdapter.addAll(recordings);
        recordings_listview.setAdapter(recordingsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        // Item indexes depend on this branch: with the search item removed, the item handed to
        // checkNotificationIcon is at index 0, otherwise it is at index 1.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning true for each keystroke marks the change as handled without
                    // searching; only a submit starts a search.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty submits are ignored and the screen stays put; any other query
                    // reaches SearchActivity under the searchQuery extra.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(RecordingsActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        RecordingsActivity.this.startActivity(intent);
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
        // Handle item selection
        int id = item.getItemId();

        // Only the menu toggle marks the event handled. The home branch leaves result false, so
        // super.onOptionsItemSelected still receives the item after MainLayoutActivity is started.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            result = true;
        } else if (id == android.R.id.home) {
            Intent homeIntent = new Intent(this, MainLayoutActivity.class);
            // CLEAR_TOP finishes every activity above an existing MainLayoutActivity in the task,
            // this one included, instead of stacking another copy on top.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showOrHideMainMenu(){
        if (main_menu_fragment != null){
            // The soft keyboard, for example one opened by the search view, is hidden before the
            // menu opens or closes.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if(main_menu_fragment.getVisibility() == View.VISIBLE){ //We are hiding the list
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            }
            else {// We are showing the list
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));

                if (main_menu_gridview != null){
                    // Focus moves to the grid so key navigation starts inside the opened menu.
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 179 toggles the same menu as the action bar item; every key still goes on
            // to super, so default key handling runs as well.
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
        // Fragments register here so onBackPressed can offer them the press first; passing null
        // turns that delegation off.
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A registered fragment gets the press first and swallows it by returning true; with no
        // fragment set, back behaves as usual and finishes the screen.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }

}
