/*
 * Shows an instruction image chosen by screen orientation and saved language, under an action bar
 * that carries the reseller's logo, an optional banner ad, a search box and a slide-in main menu.
 * onCreate applies the saved locale, sets up the action bar and then runs init, which reads the
 * full reseller from shared preferences to pick the logo, the image and the banner. The options
 * menu sends submitted searches to SearchActivity, and the menu button slides the main menu panel
 * in or out. Back presses go first to whichever BackHandledFragment registered itself through
 * setSelectedFragment.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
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

public class InstructionActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Fragment most recently registered through setSelectedFragment; onBackPressed asks it first,
     * and it may be null.
     */
    private BackHandledFragment selectedFragment;

    private View main_menu_fragment;
    private GridView main_menu_gridview;
    private ImageView settings_instructions_imageview;

    /**
     * Held in a field because Picasso keeps only a weak reference to its Target, so a local
     * variable could be collected before the logo loads and setIcon would never run.
     */
    private Target actionBarIconTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is switched before the layout is inflated so resources in
        // activity_instruction resolve in the saved language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The menu panel starts hidden; onOptionsItemSelected toggles it.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        settings_instructions_imageview = (ImageView) findViewById(R.id.settings_instructions_imageview);
        // Four images are possible: orientation picks landscape or portrait, and only the exact
        // code "ES" picks the _es variant. For example, "ES" in portrait gives
        // instruction_1_portrait_es, and any other code in landscape gives
        // instruction_1_landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (SharedPreferencesHelper.getSelectedLanguage().equals("ES")) {
                settings_instructions_imageview.setImageResource(R.drawable.instruction_1_landscape_es);
            } else {
                settings_instructions_imageview.setImageResource(R.drawable.instruction_1_landscape);
            }
        } else {
            if (SharedPreferencesHelper.getSelectedLanguage().equals("ES")) {
                settings_instructions_imageview.setImageResource(R.drawable.instruction_1_portrait_es);
            } else {
                settings_instructions_imageview.setImageResource(R.drawable.instruction_1_portrait);
            }
        }

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // With no reseller or no logo URL the launcher icon is used; otherwise the icon is
            // replaced asynchronously once the bitmap arrives.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        Drawable d = new BitmapDrawable(InstructionActivity.this.getResources(), bitmap);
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

                // A width of 0 with a height of 100 tells Picasso to scale the logo to 100 pixels
                // tall and keep its aspect ratio. A failed load only logs, so the launcher icon
                // set in onCreate stays.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // The banner is shown only when a full reseller exists and enables banner ads; otherwise
        // ads_banner is left as inflated.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(InstructionActivity.this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }


    //Handle menu and go to search activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        // Removing the search item shifts the later items down one place, so the notification icon
        // check uses index 0 here and index 1 in the other branch.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView =
                    (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);

            SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does nothing; returning true marks each change as handled.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty queries are ignored. True is returned either way, so the
                    // SearchView does not run its default submit action.
                    if (query != null && !query.equals("")) {
                        Intent searchIntent = new Intent(InstructionActivity.this, SearchActivity.class);
                        searchIntent.putExtra("searchQuery", query);
                        startActivity(searchIntent);
                    }

                    return true;
                }

            };
            searchView.setOnQueryTextListener(queryListener);
            Helper.checkNotificationIcon(this, menu.getItem(1));
        }

        return true;
    }

    // Hide or show the main menu when menu button is clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // if action menu clicked, show the menu of it
        if (id == R.id.action_menu) {

            if (main_menu_fragment != null) {
                // The keyboard is closed first so it does not stay over the panel.
                View view = this.getCurrentFocus();
                //hide keyboard, if open
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // if it is visible, hide it
                if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                    // Hiding attaches the slide-out animation and sets GONE at once. Showing makes
                    // the view visible before starting the slide-in, so there is something to
                    // animate.
                    Animation slide_hide = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
                    main_menu_fragment.setAnimation(slide_hide);
                    main_menu_fragment.setVisibility(View.GONE);
                } else {
                    // if it is not visible show it
                    main_menu_fragment.setVisibility(View.VISIBLE);
                    Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
                    main_menu_fragment.startAnimation(slide_in);

                    // if gridview is found, focus it
                    if (main_menu_gridview != null) {
                        // Focus moves into the grid so key navigation starts inside the menu.
                        main_menu_gridview.requestFocus();
                    }

                }
            }

            return true;
        } else if (id == android.R.id.home) {
            // The Up arrow is treated like the back key, and the method then falls through to
            // return the superclass result.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    //Set the selected fragment inside the parent activity
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    // Handle or ignore back pressed, based on a fragment
    @Override
    public void onBackPressed() {
        // if we have selected fragment and that fragment handled the backPressed, abort the other stuff
        if (selectedFragment != null && selectedFragment.onBackPressed()) {

        } else {
            // if we have no selected fragment or it does not handled the backPressed,
            // call super onBackPressed
            super.onBackPressed();
        }
    }

    public void resetInstructions(View view) {
        // Stores true for the instructions flag and confirms with an alert; nothing else on screen
        // changes.
        SharedPreferencesHelper.putInstructions(true);
        Helper.showAlert(this,
                getString(R.string.successfully_changed_instructions_title),
                getString(R.string.successfully_changed_instructions_text),
                getString(R.string.ok));
    }
}
