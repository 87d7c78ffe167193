/*
 * Lets the user enter an email address and, after a confirmation dialog, asks the API to send a
 * password reset message. onCreate applies the saved language and configures the action bar. init
 * hides the main menu panel, registers the token broadcast receiver, and applies the reseller's
 * logo and banner ads. resetPassword drives a chain of dialogs and the network request, ending in
 * LoginActivity on success. The options menu search, the slide-in main menu and fragment-first
 * back handling work as in the events screen.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Fragment given the first chance at back presses; it stays null until setSelectedFragment is
     * called.
     */
    private BackHandledFragment selectedFragment;


    private GridView main_menu_gridview;

    private View main_menu_fragment;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so the logo load is
     * not lost to garbage collection.
     */
    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate and setContentView, so the inflated
        // layout follows it.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launcher icon is a placeholder until init replaces it with the reseller logo.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
        // The panel's grid is looked up before the panel is hidden, and the first toggle then
        // shows it.
        main_menu_fragment.setVisibility(View.GONE);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Paired with the unregister in onDestroy.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        // Reseller settings are needed only during setup here, so they stay local; null means the
        // launcher icon and no banner.
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar !=null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            if (resellerDTO!=null && resellerDTO.getLogo()!=null) {
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
                        Logger.log("onBitmapLoaded finishes");
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        // The loaded bitmap replaces the launcher icon on the action bar.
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
            // The banner is shown only when the reseller enables it, with the reseller's ad app ID
            // and unit ID.
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);


            // Unlike the events screen, the search item is never removed here, so the notification
            // icon check always uses index 1.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty queries are ignored; otherwise SearchActivity opens with the
                    // text under "searchQuery".
                    if (query != null && !query.equals("")) {
                        Intent intentToSearchActivity = new Intent(ForgotPasswordActivity.this, SearchActivity.class);
                        intentToSearchActivity.putExtra("searchQuery", query);
                        startActivity(intentToSearchActivity);

                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Keystrokes are consumed without action; only a submit triggers a search.
                    return true;
                }
            });

            Helper.checkNotificationIcon(this, menu.getItem(1));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;


        // Only the menu item is reported as handled directly; every other item, home included,
        // returns super's result.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
        } else {
            if (id == android.R.id.home) {
                // Up is routed through onBackPressed, so a registered fragment can intercept it.
                this.onBackPressed();
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // The keyboard is closed from the focused view, for example the email field, before
            // the panel moves.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // A visible panel slides out and hides; a hidden one appears, slides in and takes
            // focus on its grid.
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
            // Key code 179 toggles the panel, and super still receives the event.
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
        // Default back runs only if no fragment is registered or the fragment declines the event.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from unregistering are swallowed, so super.onDestroy still runs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    /**
     * Logs the tokenBroadcastInfo extra of the registered action and does nothing more.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
            }
        }
    }

    /**
     * Asks for confirmation first; the reset request is sent only when the dialog's positive
     * button is pressed.
     */
    public void resetPassword(View view) {
        EditText forgot_password_email = (EditText) findViewById(R.id.forgot_password_email);
        final android.support.v7.app.AlertDialog alertDialog = Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_forgot_pass), getString(R.string.are_you_sure_forgot_pass_text));
        // Setting the listener on the button itself keeps the confirmation dialog open while the
        // request runs; onResponse dismisses it.
        alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email text is read at the moment of confirmation, and the request also
                // carries both stored tokens and the reseller_id string resource.
                Call<Object> call = AppController.getInstance().getApiInterface().resetPassword(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), forgot_password_email.getText().toString(), getString(R.string.reseller_id));
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        Logger.log("resetPassword response ");
                        // Responses arriving after the activity began finishing are dropped,
                        // leaving the confirmation dialog untouched.
                        if (!isFinishing()) {

                            alertDialog.dismiss();

                            Logger.log("resetPassword response response.isSuccessful() " + response.isSuccessful());
                            // Any successful status shows the sent notice, and any other status is
                            // reported as an invalid email address, so, for example, a 404 and a
                            // 500 give the same message.
                            if (response.isSuccessful()) {
                                final android.support.v7.app.AlertDialog alertDialog2 = Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.app_name), getString(R.string.email_has_been_sent), getString(R.string.ok));
                                alertDialog2.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isFinishing()) {
                                            alertDialog2.dismiss();
                                            // OK on the success notice dismisses it and opens
                                            // LoginActivity.
                                            startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                                        }
                                    }
                                });
                            } else {
                                Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.app_name), getString(R.string.invalid_email_address_text), getString(R.string.ok));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Network failures are only logged, and the confirmation dialog stays open
                        // with its listener intact, so confirming again resends the request.
                        Logger.logError("resetPassword error ", t);
                    }
                });
            }
        });
    }
}
