/*
 * Fetches the events list from the API and shows it in a grid, or jumps straight to the details
 * screen when exactly one event comes back. onCreate applies the saved language and sets up the
 * action bar. init then wires the views, the token broadcast receiver, the reseller logo and
 * banner ads, and only after that does getEvents start the asynchronous request whose callback
 * fills the grid created in init. A slide-in main menu panel is toggled from the options menu or a
 * hardware key, and back presses go first to whichever BackHandledFragment registered itself.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.EventsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.Event;
import com.garrilin.streannott.domain.reseller.EventDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Assigned in init and filled by populateEvents, so it must exist before the getEvents
     * callback runs.
     */
    private GridView events_gridview;
    private GridView main_menu_gridview;

    /**
     * Reseller settings read from shared preferences in init; null is tolerated throughout and
     * means the launcher icon, no banner ads and a visible search item.
     */
    private ResellerDTO resellerDTO;

    private Menu menu;

    /**
     * Fragment that gets first chance at back presses; it is set through setSelectedFragment and
     * may be null.
     */
    private BackHandledFragment selectedFragment;

    /**
     * Container of the main menu panel; it starts hidden and is toggled by showOrHideMainMenu.
     */
    private View main_menu_fragment;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local variable
     * could be collected before the logo arrives.
     */
    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate and setContentView, so the inflated
        // layout and the strings fetched later follow it.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launcher icon shows until init swaps in the reseller logo once it has loaded.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // init must run before getEvents because the response callback writes into
        // events_gridview, which init assigns.
        init();
        getEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getEvents() {
        Logger.log("getEvents");

        // Both stored tokens go with the request; enqueue runs it asynchronously, and Retrofit on
        // Android delivers the callbacks on the main thread.
        Call<List<EventDTO>> call = AppController.getInstance().getApiInterface().getAllEvents(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken());
        call.enqueue(new Callback<List<EventDTO>>() {
            @Override
            public void onResponse(Call<List<EventDTO>> call, Response<List<EventDTO>> response) {
                Logger.log("getEvents response " + response);
                // Responses that arrive after the activity began finishing, unsuccessful HTTP
                // statuses and null bodies are all ignored.
                if (!isFinishing() && response.isSuccessful() && response.body()!=null) {
                    Logger.log("getEvents response size " + response.body().size());
                    // The result count picks the screen: two or more fill the grid, exactly one
                    // opens its details directly, and zero shows a notice. For example, 3 events
                    // give a 3-item grid, while 1 event skips the grid entirely.
                    if (response.body().size()>1) {
                        populateEvents(response.body());
                    } else if (response.body().size()==1) {
                        Intent intentEventDetailsActivity = new Intent(EventsActivity.this, EventDetailsActivity.class);
                        intentEventDetailsActivity.putExtra("intentTicketId", response.body().get(0).getId());
                        // "main" marks the direct jump, as opposed to "events", which is used when
                        // the user taps a grid item.
                        intentEventDetailsActivity.putExtra("from", "main");
                        startActivity(intentEventDetailsActivity);
                    } else if (response.body().size()==0) {
                        final android.support.v7.app.AlertDialog ad = Helper.showAlert(EventsActivity.this, getString(R.string.no_events_title), getString(R.string.no_events_text), getString(R.string.ok));
                        // Replacing the positive button's listener means the dialog closes only
                        // here, and acknowledging the notice also leaves this screen via
                        // onBackPressed.
                        ad.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.dismiss();
                                EventsActivity.this.onBackPressed();
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(Call<List<EventDTO>> call, Throwable t) {
                // Network failures are only logged; the grid stays empty and no message is shown.
                Logger.logError("getEvents error ", t);
            }
        });
    }

    /**
     * Builds a fresh adapter on each call and wraps every DTO in an Event in list order, so grid
     * positions match the response order.
     */
    private void populateEvents(List<EventDTO> eventDTOs) {
        EventsAdapter eventsAdapter = new EventsAdapter(this);
        for (EventDTO eventDTO : eventDTOs) {
            eventsAdapter.add(new Event(eventDTO));
        }
        events_gridview.setAdapter(eventsAdapter);

        events_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter's item at the tapped position is the Event to open; a null item is
                // ignored.
                Event clickedEvent = (Event) parent.getItemAtPosition(position);
                if (clickedEvent!=null) {
                    Intent intentEventDetailsActivity = new Intent(EventsActivity.this, EventDetailsActivity.class);
                    intentEventDetailsActivity.putExtra("intentTicketId", clickedEvent.getId());
                    intentEventDetailsActivity.putExtra("from", "events");
                    startActivity(intentEventDetailsActivity);
                }
            }
        });
    }

    private void init() {

        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The panel starts hidden, so the first toggle in showOrHideMainMenu slides it in.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Listens for the token refresh broadcast action; the matching unregister happens in
        // onDestroy.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar !=null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // When a logo URL is present it is loaded with Picasso; otherwise the launcher icon is
            // kept.
            if (resellerDTO!=null && resellerDTO.getLogo()!=null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
                        Logger.log("onBitmapLoaded finishes");
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        // The decoded bitmap becomes the action bar icon, replacing the launcher
                        // icon set in onCreate.
                        actionbar.setIcon(d);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A failed load is only logged, which leaves the launcher icon in place.
                        Logger.log("onBitmapLoaded onBitmapFailed " + errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log("onBitmapLoaded onPrepareLoad " + placeHolderDrawable);
                    }
                };
                Picasso.with(this)
                        .load(url)
                        .resize(0, 100)
                        .into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        if (resellerDTO!=null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            // The banner is shown only when the reseller enables it, using the reseller's own ad
            // app ID and unit ID.
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        events_gridview = (GridView) findViewById(R.id.events_gridview);
        // The column count is computed by Helper for this context rather than fixed in the layout.
        events_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;

        // With the search bar hidden, the search item is removed and the notification icon check
        // uses index 0 of the remaining items. Otherwise the same check uses index 1 with the
        // search item still present.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty queries are ignored; a real query opens SearchActivity with
                    // the text under "searchQuery".
                    if (query != null && !query.equals("")) {
                        Intent intentToSearchActivity = new Intent(EventsActivity.this, SearchActivity.class);
                        intentToSearchActivity.putExtra("searchQuery", query);
                        startActivity(intentToSearchActivity);

                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Returning true on each keystroke consumes the change, so nothing happens
                    // until the query is submitted.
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
        boolean handled = true;


        // The menu item toggles the panel and counts as handled. All other items, including home,
        // fall through to super, and its result is returned.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
        } else {
            if (id == android.R.id.home) {
                // The up arrow behaves like back, so a registered fragment can intercept it before
                // super is also consulted.
                this.onBackPressed();
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // The soft keyboard is hidden from whichever view has focus first, so the panel slides
            // over a closed keyboard, for example after typing in the search view.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // A visible panel slides out and hides. A hidden one is shown, slides in and focuses
            // its grid, so key navigation starts inside the menu.
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
                if (main_menu_gridview !=null) {
                    main_menu_gridview.requestFocus();
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 179 also toggles the main menu, and the event is still passed to super
            // afterwards.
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
        // The registered fragment handles back first; the activity's default back runs only when
        // none is set or it returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is swallowed, so super.onDestroy always runs.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    /**
     * Receives the action registered in init and logs the tokenBroadcastInfo extra; beyond that
     * check it takes no action.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
            }
        }
    }
}
