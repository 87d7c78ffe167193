/*
 * Lists the user's reminders from the stored user and lets a tap delete one after a confirmation
 * dialog, retrying the delete after an access-token refresh. deleteReminder calls the API with the
 * stored tokens: success rebuilds the list from the returned reminders and saves them into the
 * stored user, a 401 asks RetrofitTasks to refresh the token under the tag deleteReminder, and
 * other errors show an alert. A broadcast receiver registered in onCreate waits for the token
 * broadcast and, when its info carries that tag, repeats the delete for the reminder kept in
 * paramsReminder. Locale setup, the reseller logo and banner, the search menu, the sliding main
 * menu and fragment back handling sit around this flow.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ReminderAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.ReminderDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ReminderActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    private ListView reminder_listview;
    private View main_menu_fragment;
    private GridView main_menu_gridview;

    private BackHandledFragment selectedFragment;
    /**
     * Kept in a field because Picasso holds its Target only weakly; without it the logo request
     * could be dropped before the icon is set.
     */
    private Target actionBarIconTarget;
    /**
     * Created and registered at the end of onCreate and unregistered in onDestroy.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * The reminder from the latest delete request, kept so the token-refresh broadcast can resend
     * it; each call to deleteReminder overwrites it.
     */
    private ReminderDTO paramsReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView so the layout and strings
        // come out in the stored language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
        UserDTO user = SharedPreferencesHelper.getUser();
        // A missing user, a missing list or an empty list all lead to the alert, whose OK button
        // runs the back-press path.
        if (user != null && user.getReminders() != null && user.getReminders().size() > 0) {
            populateReminders(user.getReminders());
        } else {
            AlertDialog alert = Helper.showAlert(this, getString(R.string.reminder_list_empty), getString(R.string.dont_have_reminders), getString(R.string.ok));
            // getButton returns a button only once the dialog is showing, so this relies on
            // showAlert having shown it.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReminderActivity.this.onBackPressed();
                }
            });
        }
        // Registered whether or not there are reminders, for broadcasts with the action
        // tokenBroadcastReceiverIntent.
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering, for example when the receiver is not registered, is
        // swallowed so super.onDestroy still runs.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The menu starts hidden; showOrHideMainMenu uses its visibility as the open or closed
        // state.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        reminder_listview = (ListView) findViewById(R.id.reminder_listview);

        //changing the actionbar icon
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        // Final so the anonymous Target below can set the icon on it once the bitmap arrives.
        final ActionBar actionbar  = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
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
                // Width 0 and height 100 tell Picasso to scale to 100 pixels high and keep the
                // aspect ratio, so a 300x150 logo becomes 200x100. On failure the launcher icon
                // stays, since onBitmapFailed only logs.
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
     * Called at startup and again after each successful delete, each time with a new adapter and
     * item listener that replace the old ones.
     */
    private void populateReminders(List<ReminderDTO> reminders){
        ReminderAdapter adapter = new ReminderAdapter(this);
        adapter.addAll(reminders);
        reminder_listview.setAdapter(adapter);

        //when click on a reminder ask if user wants to delete it
        reminder_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reminder is taken from the adapter by position, so it matches the tapped row
                // even after the list has been replaced.
                final ReminderDTO reminder = (ReminderDTO) parent.getItemAtPosition(position);
                final AlertDialog dialog = Helper.showAreYouSureDialog(ReminderActivity.this, getString(R.string.are_you_sure_delete_reminder_title), getString(R.string.are_you_sure_delete_reminder_text));
                // The positive button exists only once the dialog is shown. The dialog is
                // dismissed right after the request is queued, before any response arrives.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //deleting the item
                        deleteReminder(reminder);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public void deleteReminder(final ReminderDTO clickedReminder) {
        // Stored before the request so a token-refresh broadcast can retry this same reminder
        // later.
        paramsReminder = clickedReminder;
        Logger.log("deleteReminder ");
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can update views and show toasts.
        AppController.getInstance().getApiInterface().deleteReminder(SharedPreferencesHelper.getFullAccessToken(),SharedPreferencesHelper.getXAuthToken(), clickedReminder.getId()).enqueue(new retrofit2.Callback<List<ReminderDTO>>() {
            @Override
            public void onResponse(Call<List<ReminderDTO>> call, Response<List<ReminderDTO>> response) {
                // Only a success code with a body counts as success. The returned list then
                // replaces both the shown reminders and the copy in the stored user.
                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("deleteReminder response success " + response);

                    Toast.makeText(ReminderActivity.this, getString(R.string.successfully_removed_reminder), Toast.LENGTH_SHORT).show();
                    populateReminders(response.body());

                    //updating the user object
                    UserDTO user = SharedPreferencesHelper.getUser();
                    // The stored user is read, changed and written back so later reads through
                    // SharedPreferencesHelper see the new reminders.
                    user.setReminders(response.body());
                    SharedPreferencesHelper.putUser(user);
                } else  {
                    try {
                        if (response != null && response.errorBody() != null) {
                            // A 401 requests a token refresh tagged deleteReminder, and the
                            // receiver below retries when a broadcast carries that tag. Other
                            // codes show a server-error alert, and a failed response without an
                            // error body shows nothing.
                            if (response.code() == 401) {
                                RetrofitTasks.refreshTokenIfExist(ReminderActivity.this, "deleteReminder");
                            }else {
                                Helper.showAlert(ReminderActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                            }
                        }
                    } catch (Exception e){
                        Logger.logError(" deleteRecording exception ", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ReminderDTO>> call, Throwable t) {
                // Network or conversion failures end here with an alert and no retry.
                Logger.logError(" deleteReminder failure ", t);
                Helper.showAlert(ReminderActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Item indexes depend on this branch: with search removed, the item handed to
        // checkNotificationIcon is at index 0, otherwise at index 1.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke is marked handled without searching; only a submit starts a
                    // search.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty submits are ignored; any other query reaches SearchActivity
                    // under the searchQuery extra.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(ReminderActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        ReminderActivity.this.startActivity(intent);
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

        // Only the menu toggle marks the event handled. Any other item, home included, also
        // reaches super.onOptionsItemSelected.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            result = true;
        } else if (id == android.R.id.home) {
            // Up acts as Back here, so a selected fragment can still consume it before the screen
            // finishes.
            onBackPressed();
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showOrHideMainMenu(){
        if (main_menu_fragment != null){
            // The soft keyboard is hidden before the menu opens or closes, whichever view holds
            // focus.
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
            // Key code 179 toggles the menu; every key still goes on to super, so default handling
            // runs too.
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
        // Fragments register here so onBackPressed can offer them the press first; null turns that
        // delegation off.
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A registered fragment swallows the press by returning true; without one, back finishes
        // the screen as usual.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }

    /**
     * A non-static inner class, so it can call deleteReminder and read paramsReminder on its own
     * activity.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive "+ intent.getStringExtra("tokenBroadcastInfo"));
            // Only the deleteReminder tag triggers a retry, and other token broadcasts are
            // ignored. The retry reuses paramsReminder, so it targets the last reminder whose
            // delete was attempted.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo") && intent.getStringExtra("tokenBroadcastInfo").equals("deleteReminder")) {
                deleteReminder(paramsReminder);
            }
        }

    }

}
