/*
 * Shows a short-lived login code from the server, with a progress bar and countdown label that
 * fall back to a "get code" state when the code expires. init wires the views, applies reseller
 * branding (action bar logo, optional banner ads) and registers a broadcast receiver. Tapping the
 * progress label calls getNewCode only when no timer is running. The response is stored in
 * loginCode and handed to startCountDownTimer, which onResume also reruns so the countdown follows
 * the code's own date. Menu, key and back handling toggle a slide-in main menu and let the
 * selected fragment handle back first.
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
import android.os.CountDownTimer;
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
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.LoginCode;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCodeActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Lifetime of a login code in milliseconds, added to the code's date to get its expiry; 60000
     * ms matches the 60 steps that setProgressBarValues uses as the bar maximum, one per
     * one-second tick.
     */
    private static final long CODE_TIME = 60000;

    private View main_menu_fragment;
    private GridView main_menu_gridview;

    private ProgressBar login_code_progress;
    private TextView login_code_progress_tv;
    private TextView login_code_tv;

    /**
     * Non-null only while a countdown runs: the click listener uses this to refuse a new request,
     * and onFinish sets it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Last server result; null before the first fetch or when the response had no body, which
     * startCountDownTimer treats as idle.
     */
    private LoginCode loginCode;

    /**
     * Kept in a field so the Target object stays referenced while Picasso loads the logo.
     */
    private Target actionBarIconTarget;

    /**
     * Set through setSelectedFragment and asked first in onBackPressed.
     */
    private BackHandledFragment selectedFragment;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null && intent.getExtras() != null) {

                if (intent.hasExtra("tokenBroadcastInfo")) {
                }


            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //if user is set language use it
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        // The locale is changed before super.onCreate and setContentView so the inflated layout
        // and strings use the selected language.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_code);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        init();
    }

    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        // The main menu starts hidden; showOrHideMainMenu toggles it.
        main_menu_fragment.setVisibility(View.GONE);

        login_code_progress = (ProgressBar) findViewById(R.id.login_code_progress);
        login_code_tv = (TextView) findViewById(R.id.login_code_tv);
        login_code_progress_tv = (TextView) findViewById(R.id.login_code_progress_tv);

        // Puts the screen in the idle state: full bar, "get code" label and no code text.
        setProgressBarValues();

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Listens for the "tokenBroadcastReceiverIntent" action; onDestroy unregisters it.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));


        //ads banners
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            // With a logo URL the icon is loaded asynchronously and replaced when the bitmap
            // arrives; otherwise the launcher icon stays.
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
                // A width of 0 with a height of 100 scales the logo to 100 px high while keeping
                // its aspect ratio.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }


        // Banner ads appear only when the stored reseller has them enabled, using its own AdMob
        // app and unit IDs.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        login_code_progress_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An active timer means the current code is still valid, so only a toast is shown
                // and no request is sent.
                if (countDownTimer != null)
                    Toast.makeText(LoginCodeActivity.this, getString(R.string.code_active), Toast.LENGTH_SHORT).show();
                else
                    getNewCode();
            }
        });

    }

    private void getNewCode() {
        // Sends both stored tokens; Retrofit on Android delivers the callback on the main thread,
        // so the views can be updated directly.
        AppController.getInstance().getApiInterface().getLoginCode(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<LoginCode>() {
            @Override
            public void onResponse(Call<LoginCode> call, Response<LoginCode> response) {
                Logger.log("getLoginCode response " + response.body());

                if (LoginCodeActivity.this == null) {
                    return;
                }

                Logger.log("getLoginCode response.isSuccessful() " + response.isSuccessful());

                // Success is only logged, not checked: an error response gives a null body, and
                // startCountDownTimer then resets to idle.
                loginCode = response.body();
                startCountDownTimer();

            }

            @Override
            public void onFailure(Call<LoginCode> call, Throwable t) {
                Logger.logError("getLoginCode error ", t);
                if (LoginCodeActivity.this == null)
                    return;

                // Returns to idle so the user can tap for a code again.
                setProgressBarValues();
                Toast.makeText(LoginCodeActivity.this, "" + getString(R.string.server_error_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startCountDownTimer() {

        // Cancels any earlier timer so only one countdown updates the views.
        if (countDownTimer != null) countDownTimer.cancel();

        if (loginCode == null) {
            setProgressBarValues();
        } else {

            // The code is shown only while still inside its lifetime: for a date of 1000000 and a
            // current time of 1030000, the expiry of 1060000 is later, so the code appears and
            // 30000 ms remain.
            if (loginCode.getDate() + CODE_TIME > System.currentTimeMillis()) {
                login_code_tv.setText(loginCode.getCode());
            } else {
                setProgressBarValues();
            }

            // The duration is the remaining lifetime; for an expired code it is zero or negative,
            // so the timer finishes at once and onFinish resets the screen.
            countDownTimer = new CountDownTimer(loginCode.getDate() + CODE_TIME - System.currentTimeMillis(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    login_code_progress_tv.setText(msTimeFormatter(millisUntilFinished));
                    // Whole seconds left against a maximum of 60, so 30500 ms shows as 30.
                    login_code_progress.setProgress((int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    setProgressBarValues();
                    // Cleared so the next tap on the label requests a new code.
                    countDownTimer = null;
                }
            }.start();
        }
    }


    private void setProgressBarValues() {
        // The maximum of 60 equals CODE_TIME in seconds, matching the per-second progress values.
        login_code_progress.setMax(60);
        login_code_progress.setProgress(60);
        login_code_progress_tv.setText(getString(R.string.get_code));
        login_code_tv.setText("");
    }


    private String msTimeFormatter(long milliSeconds) {
        // Minutes are taken within the hour and seconds within the minute, so 59000 gives "00:59"
        // and 60000 gives "01:00".
        String ms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
        return ms;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager systemService = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Only a non-empty query opens SearchActivity, passed as the "searchQuery" extra;
                // returning true marks the submit as handled either way.
                if (query != null && !query.equals("")) {
                    Intent intent = new Intent(LoginCodeActivity.this, SearchActivity.class);
                    intent.putExtra("searchQuery", query);
                    startActivity(intent);

                }

                return true;
            }
        });

        // Item index 1 is the second item inflated from menu_main.
        Helper.checkNotificationIcon(this, menu.getItem(1));

        return true;//this will make the search work
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        // The menu item only toggles the main menu; home also calls onBackPressed, and then the
        // item still goes to super, whose result is returned.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
        } else {
            if (id == android.R.id.home) {
                onBackPressed();
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            // The soft keyboard is hidden from the focused view before the menu slides in or out.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
                // Focus moves to the grid so key navigation lands inside the opened menu.
                if (main_menu_gridview != null) main_menu_gridview.requestFocus();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // Key code 179 toggles the main menu; the event still reaches super afterwards.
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
        // The selected fragment handles back first; the activity's default back runs only when
        // there is no fragment or it returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the countdown from the stored code so time spent away counts; before any fetch
        // loginCode is null and the screen stays idle.
        startCountDownTimer();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update views once the activity is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        // Any exception from unregistering, such as the receiver not being registered, is ignored
        // so that super.onDestroy still runs.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
