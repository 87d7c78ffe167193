/*
 * Shows the signed-in user's bought tickets in a grid, with a slide-in main menu and a search box
 * in the action bar. On creation, init wires the views, the token broadcast receiver, the reseller
 * logo and the banner, and then getBoughtTickets asks the API for the tickets behind a progress
 * dialog. A good reply is cached in shared preferences and drawn through populateTickets. A failed
 * call falls back to the cached list. Tapping a ticket opens its detail screen, and back presses
 * go first to any fragment registered through setSelectedFragment.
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
import android.support.v7.app.AlertDialog;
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
import com.garrilin.streannott.adapter.normal.MyTicketsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.TicketReservation;
import com.garrilin.streannott.domain.reseller.Event;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTicketsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {
    /**
     * Created in getBoughtTickets and dismissed by either network callback; each dismissal checks
     * that it is non-null and still showing.
     */
    private ProgressDialog pd;
    /**
     * Set by fragments through the BackHandlerInterface; onBackPressed gives it the first chance
     * to consume a back press.
     */
    private BackHandledFragment selectedFragment;
    private GridView my_tickets_gridview;
    private GridView main_menu_gridview;
    private View main_menu_fragment;

    /**
     * Kept as a field because Picasso holds its Target only weakly; a local Target could be
     * garbage-collected before the logo arrives and the icon would never be set.
     */
    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView, so the layout and the strings read afterwards are resolved
        // after the locale change.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // init must run before getBoughtTickets, because the network callbacks write into
        // my_tickets_gridview, which init looks up.
        init();

        getBoughtTickets();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The menu starts hidden; showOrHideMainMenu toggles it later.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        my_tickets_gridview = (GridView) findViewById(R.id.my_tickets_gridview);
        // The column count is computed per device from this context rather than fixed in the
        // layout.
        my_tickets_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(this));


        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Paired with the unregisterReceiver call in onDestroy; the receiver only reacts to
        // broadcasts sent with this exact action string.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        final ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            // If there is no reseller or no logo URL, the default launcher icon stays in the
            // action bar instead.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log("onBitmapLoaded onPrepareLoad " + placeHolderDrawable);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        actionbar.setIcon(d);
                    }

                    @Override
                    public void onBitmapFailed(Drawable error) {
                        Logger.log("onBitmapLoaded onBitmapFailed " + error);
                    }

                };
                // With a target width of 0, Picasso keeps the aspect ratio and scales the logo to
                // 100 px high. For example, a 400x200 image becomes 200x100.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }
        // Banner ads appear only when the stored reseller enables them, using that reseller's own
        // AdMob ids.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    /**
     * Blocks the screen with an indeterminate dialog until the asynchronous call answers. Every
     * outcome dismisses it, except a response that arrives while the activity is finishing.
     */
    private void getBoughtTickets() {
        pd = new ProgressDialog(MyTicketsActivity.this);
        pd.setTitle(getString(R.string.please_wait));
        pd.setMessage(getString(R.string.reading_your_tickets));
        pd.setIndeterminate(true);
        pd.show();

        Logger.log("getBoughtTickets");
        AppController.getInstance().getApiInterface().getAllBoughtTickets(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<TicketReservation>>() {
                    @Override
                    public void onResponse(Call<List<TicketReservation>> call, Response<List<TicketReservation>> response) {
                        Logger.log("getBoughtTickets onResponse " + response);
                        // If the activity is already finishing, the response is dropped, so no
                        // views or dialogs are touched on a closing screen.
                        if (!isFinishing()) {
                            if (response.isSuccessful() && response.body() != null) {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                Logger.log("getBoughtTickets response " + response.body().toString());

                                // The cache is overwritten on every successful reply, including an
                                // empty one. After the user's last ticket is gone, a later offline
                                // fallback therefore shows nothing rather than stale tickets.
                                SharedPreferencesHelper.putMyTickets(response.body());

                                // For example, 3 reservations fill the grid with 3 cells, while an
                                // empty list shows the "no tickets" alert instead of an empty
                                // grid.
                                if (response.body().size() > 0) {
                                    populateTickets(response.body());
                                } else if (response.body().size() == 0) {
                                    final AlertDialog dialog = Helper.showAlert(
                                            MyTicketsActivity.this,
                                            getString(R.string.no_bought_tickets_title),
                                            getString(R.string.no_bought_tickets_text),
                                            getString(R.string.ok));
                                    // The OK button is overridden so that, after closing the
                                    // alert, the user is also sent back from this screen, which
                                    // has nothing to show.
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            onBackPressed();
                                        }
                                    });
                                }
                            } else {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }

                                // A non-successful HTTP status or an empty body falls back to the
                                // tickets cached by the last good reply.
                                populateTickets(SharedPreferencesHelper.getMyTickets());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<TicketReservation>> call, Throwable t) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        // A network failure also shows the cached list, so tickets stay viewable
                        // offline.
                        populateTickets(SharedPreferencesHelper.getMyTickets());

                        Logger.logError("getBoughtTickets error ", t);
                    }
                });
    }

    private void populateTickets(List<TicketReservation> bought_tickets) {
        // A null or empty list leaves the grid and its click listener unchanged.
        if (bought_tickets != null && bought_tickets.size() > 0) {
            MyTicketsAdapter myTicketsAdapter = new MyTicketsAdapter(this);
            myTicketsAdapter.addAll(bought_tickets);
            my_tickets_gridview.setAdapter(myTicketsAdapter);
            my_tickets_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes back from the adapter, so the position always matches the
                    // list passed to addAll.
                    TicketReservation reservation = (TicketReservation)parent.getItemAtPosition(position);
                    Intent intent = new Intent(MyTicketsActivity.this, MyTicketDetailsActivity.class);
                    intent.putExtra("ticketLogo", reservation.getEvent().getLogo());
                    intent.putExtra("ticketBackground", reservation.getEvent().getBackground());
                    intent.putExtra("ticketBarcodeUrl", reservation.getTicketBarcodeUrl());
                    intent.putExtra("seatNumber", reservation.getSeatNumber());
                    intent.putExtra("reservationId", reservation.getId());
                    // Besides the raw fields, the detail screen receives a ticket URL that
                    // ConnectionHelper builds from the whole reservation.
                    intent.putExtra("reservation", ConnectionHelper.getTicketURL(reservation));

                    // The reservation's event is wrapped in an Event to read its name, start,
                    // location and label color for the detail screen.
                    Event event = new Event(reservation.getEvent());
                    intent.putExtra("eventName", event.getInfo().getName());
                    intent.putExtra("eventStart", event.getEventStart());
                    intent.putExtra("eventLocation", event.getLocation());
                    intent.putExtra("labelColor", event.getLabelColor());

                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The search box starts collapsed to its icon until the user taps it.
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Typing is consumed without filtering; only a submitted query does anything.
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Blank or null queries are ignored. A real query opens SearchActivity with the
                // text under "searchQuery".
                if (query != null && !query.equals("")) {
                    Intent intent = new Intent(MyTicketsActivity.this, SearchActivity.class);
                    intent.putExtra("searchQuery", query);
                    startActivity(intent);
                }
                return true;
            }
        });
        // Taken by position, so this depends on the notification item being the second entry in
        // menu_main.
        MenuItem searchNotificationMenuItem = menu.getItem(1);
        Helper.checkNotificationIcon(this, searchNotificationMenuItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            result = true;
        }
        // The home arrow calls onBackPressed but leaves result false, so the item is also passed
        // on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // The soft keyboard, for example from the search box, is hidden before the menu
            // toggles so it does not cover the menu.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                // Hiding uses setAnimation with GONE, while showing makes the view visible first
                // and then starts its slide-in animation.
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
                if (main_menu_gridview != null) {
                    // Focus moves into the menu grid so key navigation continues inside the menu
                    // once it opens.
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // The media play/pause key toggles the main menu as the menu button does, and the
            // event still goes on to the superclass.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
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
        // The activity's default back behavior runs only when no fragment is registered, or when
        // the registered fragment returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            // The extra is logged before this check, and the check's body takes no action, so a
            // broadcast only produces a log line.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
            }
        }
    }

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered. Any exception is
            // swallowed so that super.onDestroy always runs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception ee) {

        }
        super.onDestroy();
    }
}
