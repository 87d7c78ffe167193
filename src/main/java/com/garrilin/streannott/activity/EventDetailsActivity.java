/*
 * Loads one event from the server, fills the screen with it and lets the user share it. onCreate
 * runs readIntent, init and getEvent in that order: the id must be known before the request, and
 * the views must be found before populateEvent writes into them. A 401 from a request starts a
 * token refresh tagged with the request's name, and the receiver registered in init matches the
 * tag and repeats getEvent or shareEvent. The progress dialog, the reseller settings and the
 * origin in from live in fields that these steps and onBackPressed share.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.reseller.Event;
import com.garrilin.streannott.domain.reseller.EventDTO;
import com.garrilin.streannott.domain.reseller.EventQRCode;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.EventTicketsFragment;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one event (picture, logo, name, date, place, description) and, once the ticket sale has
 * started, its ticket types through EventTicketsFragment. The event id comes in the extra
 * "intentTicketId" or in an app link ".../events/{eventId}" (optionally with a "referrer" query
 * parameter, remembered for the ticket purchase). Share shows the event's QR code and sends its
 * link, with the user's referrer, to other apps or to e-mail addresses.
 */
public class EventDetailsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Replacing under this tag in the same container keeps at most one tickets fragment on screen,
     * even when the event is loaded again.
     */
    private static final String TICKETS_FRAGMENT_TAG = "eventTicketsFragment";

    /**
     * Stays null when neither the extra nor the link yields an id; getEvent then shows the
     * not-found dialog instead of making a request.
     */
    private String eventId;
    /**
     * "main" when EventsActivity opened the only event straight away, "events" from the events
     * grid, null for an app link.
     */
    private String from;

    private ImageView event_details_image;
    private ImageView event_details_logo;
    private TextView event_details_name;
    private TextView event_details_date;
    private TextView event_details_location;
    private TextView event_details_description;
    private TextView event_details_sale_info;
    private View event_details_tickets_container;
    private View event_details_share;

    private GridView main_menu_gridview;
    private View main_menu_fragment;
    /**
     * Set by the hosted fragment through setSelectedFragment and asked first in onBackPressed, so
     * the fragment can consume the back key.
     */
    private BackHandledFragment selectedFragment;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private Target actionBarIconTarget;
    private ResellerDTO resellerDTO;
    /**
     * Created on the first getEvent and reused afterwards, so a repeat after a token refresh shows
     * the same dialog again.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        readIntent(getIntent());
        init();
        getEvent();
    }

    private void readIntent(Intent intent) {
        // The extra takes priority: the link data is parsed only when no id came in the extra.
        eventId = intent.getStringExtra("intentTicketId");
        from = intent.getStringExtra("from");

        Uri data = intent.getData();
        if (eventId == null && data != null) {
            // App link: the segment after "events" is the event id.
            int index = data.getPathSegments().indexOf("events");
            // Example: a link path /en/events/abc123 gives the segments [en, events, abc123];
            // "events" is at index 1, so the id is abc123. The bounds check keeps a path ending in
            // "events" from reading past the list.
            if (index >= 0 && index + 1 < data.getPathSegments().size()) {
                eventId = data.getPathSegments().get(index + 1);
            } else if ("events".equals(data.getHost()) && data.getPathSegments().size() > 0) {
                eventId = data.getPathSegments().get(0);
            }
            // The referrer is stored only when an id was found and the value is not empty. It is
            // keyed by that event for the later ticket purchase.
            String referrer = data.getQueryParameter("referrer");
            if (eventId != null && referrer != null && !referrer.equals("")) {
                SharedPreferencesHelper.putReferrerForEvent(referrer, eventId);
            }
        }
        Logger.log("EventDetailsActivity eventId " + eventId + " from " + from);
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The slide-in main menu starts hidden; showOrHideMainMenu is the only place that toggles
        // it.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        event_details_image = (ImageView) findViewById(R.id.event_details_image);
        event_details_logo = (ImageView) findViewById(R.id.event_details_logo);
        event_details_name = (TextView) findViewById(R.id.event_details_name);
        event_details_date = (TextView) findViewById(R.id.event_details_date);
        event_details_location = (TextView) findViewById(R.id.event_details_location);
        event_details_description = (TextView) findViewById(R.id.event_details_description);
        event_details_sale_info = (TextView) findViewById(R.id.event_details_sale_info);
        event_details_tickets_container = findViewById(R.id.event_details_tickets_container);
        event_details_share = findViewById(R.id.event_details_share);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Paired with the unregister in onDestroy; a refreshed token reloads the event.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        // Can be null, so each use of resellerDTO in this class checks for null first.
        resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                // Picasso holds targets only weakly, so the target is kept in a field.
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        actionbar.setIcon(new BitmapDrawable(getResources(), bitmap));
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
                // resize(0, 100) asks Picasso for a height of 100 pixels, and the 0 width keeps
                // the logo's aspect ratio.
                Picasso.with(this).load(resellerDTO.getLogo()).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // The banner is shown only when the reseller settings ask for it, using the reseller's ad
        // ids.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    /**
     * GET services/user/events/{eventId}. A 401 refreshes the token and the receiver asks again.
     */
    private void getEvent() {
        // Without an id the not-found dialog appears, and its OK button leaves the screen through
        // onBackPressed.
        if (eventId == null) {
            showEventNotFound();
            return;
        }
        // When offline no request is made, so the progress dialog is never shown.
        if (!ConnectionHelper.isConnectedToInternet(this)) {
            ConnectionHelper.showNetworkProblemDialog(this);
            return;
        }
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.please_wait));
            pd.setMessage(getString(R.string.reading_event));
            pd.setIndeterminate(true);
        }
        pd.show();

        // Both tokens are read from the preferences on every call, so a repeat after a refresh
        // carries the new token.
        Call<EventDTO> call = AppController.getInstance().getApiInterface().getEventById(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), eventId);
        call.enqueue(new Callback<EventDTO>() {
            @Override
            public void onResponse(Call<EventDTO> call, Response<EventDTO> response) {
                Logger.log("getEventById response " + response.code());
                // A response that arrives while the activity is finishing is dropped; onDestroy
                // has already dismissed the progress dialog.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    dismissProgress();
                    populateEvent(response.body());
                } else if (response.code() == 401) {
                    RetrofitTasks.refreshTokenIfExist(EventDetailsActivity.this, "getEventById");
                } else {
                    // Any other code, or a success with an empty body, is treated as an unknown
                    // event.
                    dismissProgress();
                    showEventNotFound();
                }
            }

            @Override
            public void onFailure(Call<EventDTO> call, Throwable t) {
                Logger.logError("getEventById error ", t);
                // The dialog is dismissed even when finishing; only the alert depends on the
                // activity still running.
                dismissProgress();
                if (!isFinishing()) {
                    Helper.showAlert(EventDetailsActivity.this, getString(R.string.server_error),
                            getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            }
        });
    }

    private void dismissProgress() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void showEventNotFound() {
        // AlertDialog.getButton returns a button only after the dialog has been shown, so this
        // relies on showAlert returning a shown dialog. Replacing the listener makes OK both close
        // the dialog and leave the screen.
        final AlertDialog dialog = Helper.showAlert(this, getString(R.string.event_not_found_title),
                getString(R.string.event_not_found_text), getString(R.string.ok));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    }

    /**
     * The ticket fragment reads the event from the preferences, so the event is stored before the
     * fragment is created.
     */
    private void populateEvent(EventDTO eventDTO) {
        SharedPreferencesHelper.putActualEvent(eventDTO);
        Event event = new Event(eventDTO);

        // Picture fallback order: background, then the first landscape image, then the portrait
        // image. Example: an empty background with landscape images [a, b] loads a. When all three
        // are empty, the layout's own image stays.
        String image = event.getBackground();
        if ((image == null || image.equals("")) && event.getLandscapeImages() != null && event.getLandscapeImages().size() > 0) {
            image = event.getLandscapeImages().get(0);
        }
        if (image == null || image.equals("")) {
            image = event.getPortraitImage();
        }
        if (image != null && !image.equals("")) {
            Picasso.with(this).load(image).into(event_details_image);
        }
        // The logo is loaded only when it is set, so an empty string never reaches Picasso.
        if (event.getLogo() != null && !event.getLogo().equals("")) {
            Picasso.with(this).load(event.getLogo()).into(event_details_logo);
        }

        if (event.getInfo() != null) {
            event_details_name.setText(event.getInfo().getName());
            event_details_description.setText(event.getInfo().getDescription());
        }
        // The start time is formatted by DateTimeParser and prefixed with the localized label.
        event_details_date.setText(getString(R.string.date) + ": " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(event.getEventStart()));
        // A missing location still shows the label, followed by nothing.
        event_details_location.setText(getString(R.string.location) + ": " + (event.getLocation() != null ? event.getLocation() : ""));
        event_details_share.setVisibility(View.VISIBLE);

        // Color.parseColor throws IllegalArgumentException for a value it cannot read; the error
        // is logged and the name keeps its default colour.
        if (event.getLabelColor() != null && !event.getLabelColor().equals("")) {
            try {
                event_details_name.setTextColor(Color.parseColor(event.getLabelColor()));
            } catch (IllegalArgumentException e) {
                Logger.logError("populateEvent labelColor ", e);
            }
        }

        // The server clock decides whether the sale has started; the stored difference is device
        // time minus server time.
        long serverNow = new Date().getTime() - SharedPreferencesHelper.getServerTimeDifference();
        // Example: the device clock is 30000 ms ahead, so the stored difference is 30000 and
        // serverNow is device time minus 30 s. A sale start later than that shows the start notice
        // and hides the tickets.
        if (event.getTicketSaleStart() > serverNow) {
            event_details_sale_info.setVisibility(View.VISIBLE);
            event_details_sale_info.setText(getString(R.string.ticket_sale_starts,
                    DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(event.getTicketSaleStart())));
            // Before the sale no fragment is added, so the container stays empty.
            event_details_tickets_container.setVisibility(View.GONE);
        } else {
            event_details_sale_info.setVisibility(View.GONE);
            // The fragment transaction below runs from a network callback that may arrive after
            // the state is saved; there, commitAllowingStateLoss avoids the IllegalStateException
            // that commit would throw.
            event_details_tickets_container.setVisibility(View.VISIBLE);
            // A new fragment each time, so the list shows the event just stored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.event_details_tickets_container, new EventTicketsFragment(), TICKETS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Public with a single View parameter, the form a layout onClick needs. GET
     * services/user/events/{eventId}/sharing-info, then the sharing dialog. A 401 refreshes the
     * token and the receiver asks again.
     */
    public void shareEvent(View view) {
        // Unlike getEvent, this shows no progress dialog. A 401 is tagged getEventQRCode so the
        // receiver can call shareEvent again.
        AppController.getInstance().getApiInterface().getEventQRCode(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), eventId).enqueue(new Callback<EventQRCode>() {
            @Override
            public void onResponse(Call<EventQRCode> call, Response<EventQRCode> response) {
                Logger.log("getEventQRCode response " + response.code());
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    // Only a success with a body opens the dialog; other codes fall through to the
                    // generic server error.
                    showShareDialog(response.body());
                } else if (response.code() == 401) {
                    RetrofitTasks.refreshTokenIfExist(EventDetailsActivity.this, "getEventQRCode");
                } else {
                    Helper.showAlert(EventDetailsActivity.this, getString(R.string.server_error),
                            getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            }

            @Override
            public void onFailure(Call<EventQRCode> call, Throwable t) {
                Logger.logError("getEventQRCode error ", t);
                if (!isFinishing()) {
                    Helper.showAlert(EventDetailsActivity.this, getString(R.string.server_error),
                            getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            }
        });
    }

    /**
     * The event's QR code, with "Share", which sends the sharing link (it carries the user's
     * referrer) through the system chooser, and "Send by e-mail", which has the server send it to
     * the typed addresses. Both buttons keep the dialog open.
     */
    private void showShareDialog(final EventQRCode sharing) {
        // The QR code image is hidden in the dialog layout by default and is made visible only for
        // sharing.
        final AlertDialog dialog = Helper.showAlertForEnterEmail(this, getString(R.string.share_event_title),
                getString(R.string.share_event_text));
        ImageView qrCode = (ImageView) dialog.findViewById(R.id.alert_email_image);
        qrCode.setVisibility(View.VISIBLE);
        Picasso.with(this).load(sharing.getQrCodeUrl()).into(qrCode);
        final EditText emails = (EditText) dialog.findViewById(R.id.alert_email_edittext);

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The subject is whatever the name view shows, which stays empty when the event
                // came without info.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, event_details_name.getText().toString());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharing.getSharingUrl());
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, and input that is only spaces counts as empty
                // and is not sent.
                final String to = emails.getText().toString().trim();
                if (to.length() == 0) {
                    Toast.makeText(EventDetailsActivity.this, getString(R.string.required_field), Toast.LENGTH_SHORT).show();
                    return;
                }
                // POST services/user/events/{eventId}/sharing-info with all addresses in one field
                AppController.getInstance().getApiInterface().postShareEventToEmails(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(), eventId, to).enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        Logger.log("postShareEventToEmails response " + response.code());
                        if (isFinishing()) {
                            return;
                        }
                        // Only a successful send closes the dialog, and the confirmation repeats
                        // the addresses exactly as typed.
                        if (response.isSuccessful()) {
                            dialog.dismiss();
                            Helper.showAlert(EventDetailsActivity.this, getString(R.string.share_event_sent_title),
                                    getString(R.string.share_event_sent_text, to), getString(R.string.ok));
                        } else if (response.code() == 401) {
                            // The refresh starts and the user sees a server error. The dialog
                            // stays open, so the addresses remain for another try.
                            RetrofitTasks.refreshTokenIfExist(EventDetailsActivity.this, "postShareEventToEmails");
                            Helper.showAlert(EventDetailsActivity.this, getString(R.string.server_error),
                                    getString(R.string.server_error_try_again), getString(R.string.ok));
                        } else {
                            // A non-401 error keeps the dialog open with a "not sent" message.
                            Helper.showAlert(EventDetailsActivity.this, getString(R.string.share_event_title),
                                    getString(R.string.share_event_not_sent), getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Logger.logError("postShareEventToEmails error ", t);
                        if (!isFinishing()) {
                            Helper.showAlert(EventDetailsActivity.this, getString(R.string.server_error),
                                    getString(R.string.server_error_try_again), getString(R.string.ok));
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // menu.getItem picks by position, so with the search item removed the item passed on moves
        // from position 1 to position 0.
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Empty submissions open nothing, and returning true keeps the SearchView from
                    // handling the query itself.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(EventDetailsActivity.this, SearchActivity.class);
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
            Helper.checkNotificationIcon(this, menu.getItem(1));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action_menu item and key code 179 in onKeyDown both end in showOrHideMainMenu.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // The soft keyboard of any focused view is hidden first, so the menu does not slide in
            // under it.
            View view = this.getCurrentFocus();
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
                // Focus moves to the grid, so key navigation works inside the opened menu.
                if (main_menu_gridview != null) {
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 179 toggles the main menu, as on the other screens.
        if (keyCode == 179) {
            showOrHideMainMenu();
        }
        // The key is always passed on to the superclass, including after the menu toggle.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    /**
     * From the events grid, back returns to it. When EventsActivity opened the only event
     * straight away, or an app link opened this screen, back goes to the main layout, since the
     * screen below would be an empty events grid or none.
     */
    @Override
    public void onBackPressed() {
        // A fragment that handles back itself stops the rest of this method.
        if (selectedFragment != null && selectedFragment.onBackPressed()) {
            return;
        }
        // Examples: from "events" gives a plain back. From "main" or from a link (null) opens the
        // main layout, but only when user services are stored; without them, back is plain too.
        if (!"events".equals(from) && SharedPreferencesHelper.getUserServicesDTO() != null) {
            Intent intent = new Intent(this, MainLayoutActivity.class);
            // CLEAR_TOP brings back an existing main layout in the task and removes the screens
            // above it, so back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it does not outlive its window, since a late callback
        // skips its own dismiss.
        dismissProgress();
        try {
            // Pairs with the registerReceiver in init.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            // The tags match the strings that getEvent and shareEvent pass to refreshTokenIfExist.
            if (intent.getExtras() != null && "getEventById".equals(intent.getStringExtra("tokenBroadcastInfo"))) {
                getEvent();
            } else if (intent.getExtras() != null && "getEventQRCode".equals(intent.getStringExtra("tokenBroadcastInfo"))) {
                // Runs the sharing request again, which opens the sharing dialog on success.
                shareEvent(null);
            }
        }
    }
}
