/*
 * Shows up to four content sections (movies, shows, VOD, news) as action-bar tabs backed by a
 * ViewPager, adding a tab only when the matching stored setting is present. onCreate gives each
 * enabled section the next index in count order. The adapter, the tab titles and the opening page
 * all look sections up through those position fields and menuItems, so those must stay in step.
 * Tab clicks move the pager and page swipes select the tab. The activity also loads a reseller
 * logo into the action bar, toggles a slide-in main menu, sends search submissions to
 * SearchActivity, and routes back presses through the selected fragment and then the current
 * page's child back stack.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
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
import com.garrilin.streannott.fragment.NewsRootFragment;
import com.garrilin.streannott.fragment.ShowsRootFragment;
import com.garrilin.streannott.fragment.VodRootFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VodActivityPager extends ActionBarActivity implements ActionBar.TabListener, BackHandledFragment.BackHandlerInterface {

    /**
     * Built in init and read during onCreate for tab titles, so init must run before any tab is
     * added.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Pager index of each section, or -1 while its setting is absent; -1 never equals a real page
     * index, so getItem never picks a disabled section.
     */
    private int moviesPosition = -1;
    private int showsPosition = -1;
    private int newsPosition = -1;
    private int vodsPosition = -1;

    /**
     * Number of enabled sections; while tabs are added it is the next free index, and afterwards
     * it is the adapter's page count.
     */
    private int count;

    /**
     * Uppercase section titles in page order, so index i holds the title of page i.
     */
    List<String> menuItems = new ArrayList<>();
    private String from;
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so an unreferenced
     * one could be collected before the logo arrives.
     */
    private Target actionBarIconTarget;
    /**
     * Set by page fragments through setSelectedFragment and asked first in onBackPressed.
     */
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView so the layout and strings below load in
        // the chosen language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_pager);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // init creates the adapter and finds the pager, both of which the tab code below uses.
        init();

        Locale locale = Locale.getDefault();

        // Each enabled section takes the current count as its position, then count grows; with
        // only movies and news enabled, movies gets 0, news gets 1, and shows and VOD stay -1. The
        // title goes into menuItems before getPageTitle reads it at that same index.
        if (SharedPreferencesHelper.haveMoviesSettings()) {
            menuItems.add(getString(R.string.movies).toUpperCase(locale));
            Logger.log("countcount haveMoviesSettings" + count);

            moviesPosition = count;
            count++;

            getSupportActionBar().addTab(getSupportActionBar().newTab()
                    .setIcon(R.drawable.ic_movies)
                    .setText(mSectionsPagerAdapter.getPageTitle(moviesPosition))
                    .setTabListener(this));
        }

        if (SharedPreferencesHelper.haveTvShowsSettings()) {
            menuItems.add(getString(R.string.shows).toUpperCase(locale));
            Logger.log("countcount haveTvShowsSettings" + count);

            showsPosition = count;
            count++;

            getSupportActionBar().addTab(getSupportActionBar().newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(showsPosition))
                    .setIcon(R.drawable.ic_shows)
                    .setTabListener(this));
        }

        if (SharedPreferencesHelper.haveVodSettings()) {
            menuItems.add(getString(R.string.vod).toUpperCase(locale));
            Logger.log("countcount haveTvNewsSettings" + count);

            vodsPosition = count;
            count++;

            getSupportActionBar().addTab(getSupportActionBar().newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(vodsPosition))
                    .setIcon(R.drawable.ic_movies)
                    .setTabListener(this));
        }

        // News is checked last, so when enabled it is always the final tab.
        if (SharedPreferencesHelper.haveTvNewsSettings()) {
            menuItems.add(getString(R.string.news).toUpperCase(locale));
            Logger.log("countcount haveTvNewsSettings" +count);

            newsPosition = count;
            count++;

            getSupportActionBar().addTab(getSupportActionBar().newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(newsPosition))
                    .setIcon(R.drawable.ic_news)
                    .setTabListener(this));
        }

        Logger.log("positionposition onCreate ");

        Logger.log("countcount" + count);

        // The adapter is set only after count has its final value, since getCount returns it
        // directly.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Swipes select the matching tab, and onTabSelected moves the pager the other way, so tab
        // bar and pager agree whichever one the user touches.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });

        // The "from" extra picks the opening page; a disabled section passes its -1 position on,
        // and a missing or unknown value leaves the pager where it started.
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
            Logger.log("countcount" + count);
            if (from != null) {
                if (from.equals("movies")) {
                    mViewPager.setCurrentItem(moviesPosition);
                } else if (from.equals("tvshows")) {
                    mViewPager.setCurrentItem(showsPosition);
                } else if (from.equals("tvnews")) {
                    mViewPager.setCurrentItem(newsPosition);
                } else if (from.equals("VOD")) {
                    mViewPager.setCurrentItem(vodsPosition);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the main menu overlay, builds the adapter, sets the action-bar icon from the reseller
     * logo or the launcher icon, and shows a banner ad when the reseller enables it.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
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
                // The logo is scaled to a height of 100 pixels and becomes the icon only once the
                // bitmap loads; on failure the launcher icon set in onCreate stays.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);

            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }

        }

        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Logger.log("Fragment111 setCurrentItem");
        // Tab index and page index match because both were assigned from count in the same order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // With search hidden the search item is removed and the notification item sits at index 0;
        // otherwise it follows the search item at index 1.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()) {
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
                    // Empty or null queries are ignored; any other submission opens SearchActivity
                    // with the text, and returning true marks the submission as handled here.
                    if (newText != null && !newText.equals("")) {
                        Intent intent = new Intent(VodActivityPager.this, SearchActivity.class);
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
        // The menu and home items are handled here and report true; any other item goes to the
        // default handling.
        int id = item.getItemId();

        if (id == R.id.action_menu) {
            showOrHideMainMenu();
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.log("Fragment111 getItem");
            // Matches position against the section fields in the order movies, shows, news, VOD;
            // movies, VOD and any unmatched position all get a VodRootFragment.
            return position == moviesPosition ? VodRootFragment.newInstance() : position == showsPosition ? ShowsRootFragment.newInstance() : position == newsPosition ? NewsRootFragment.newInstance() : position == vodsPosition ? VodRootFragment.newInstance() : VodRootFragment.newInstance();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Logger.log("positionposition 2 " + position);
            // Returns the title stored for that page in menuItems.
            return menuItems.size() >= position ? menuItems.get(position) : null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 179 toggles the main menu; the event still goes on to the default key handling
        // afterwards.
        switch (keyCode) {
            case 179:
                showOrHideMainMenu();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the soft keyboard first, then slides the menu out if it is visible or in if it is
     * hidden, moving focus into its grid when it opens.
     */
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
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment handles back first. When no fragment is set or it does not consume
        // the press, the current page's own back stack is popped, and the activity acts only when
        // that stack is empty.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // FragmentPagerAdapter tags each page fragment as "android:switcher:" plus the pager
            // id and the page's item id, which defaults to its position, so this finds the
            // fragment on the current page.
            Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mViewPager.getCurrentItem());
            if (page == null || !page.getChildFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
            }
        }
    }
}
