/*
 * Runs a ticket-checking loop. On creation it launches a ZXing barcode scan, takes the last
 * slash-separated part of the scanned text as a reservation id, and sends it to the invalidate or
 * the revalidate endpoint depending on the revalidateAction flag. Results are shown by tinting the
 * wrapper green or red and vibrating with one of two patterns; for a ticket that was already used,
 * it also shows who marked it and when. On a 401, the callbacks call
 * RetrofitTasks.refreshTokenIfExist with a tag, and the inner receiver later replays the same call
 * for the stored paramsReservationId when a broadcast carrying that tag arrives.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.TicketReservationWrapper;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Implements the back-handler interface so that a fragment registered through setSelectedFragment
 * can take back presses before the activity does.
 */
public class ScanTicketsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {
    private RelativeLayout scan_tickets_wrapper;
    private LinearLayout scan_user_marked_wrapper;
    private TextView scan_user_marked_fullname;
    private TextView scan_user_marked_username;
    private TextView scan_user_marked_time;
    private Handler scanAgainHandler;
    /**
     * Picks the endpoint for the next scan result. Only the confirmation button in
     * revalidateTicketButtonClick sets it; scanAgain and the start of both network calls reset it,
     * so each revalidation needs its own confirmation.
     */
    private boolean revalidateAction = false;

    /**
     * Vibrator patterns list durations in milliseconds, starting with a delay and then alternating
     * on and off. Success is no delay, 300 on, 250 off, 300 on; error is a single 2000 ms buzz.
     * Both are played with repeat index -1, so they do not repeat.
     */
    private long[] patternSuccess = {0, 300, 250, 300};
    private long[] patternError = {0, 2000};
    private ProgressDialog pd;
    /**
     * Holds the last scanned id in a field so the token-refresh receiver can replay the request
     * after a 401 without rescanning.
     */
    private String paramsReservationId;

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target; a local anonymous
     * Target could be garbage-collected before the logo finishes loading.
     */
    private Target actionBarIconTarget;

    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView so that the inflated
        // layout and getString use the saved language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tickets);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
        if (scan_tickets_wrapper != null) {
            scan_tickets_wrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        // The scanner opens at once; between scans the layout only serves as the backdrop for the
        // result colour and the used-ticket details.
        startScanIntent(getString(R.string.scan_ticket_code));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run before any scan result arrives, since revalidateTicket and invalidateTicket call
     * pd.show() without a null check and the callbacks write to the views bound here.
     */
    private void init() {
        scan_tickets_wrapper = (RelativeLayout) findViewById(R.id.scan_tickets_wrapper);
        scan_user_marked_wrapper = (LinearLayout) findViewById(R.id.scan_user_marked_wrapper);
        scan_user_marked_username = (TextView) findViewById(R.id.scan_user_marked_username);
        scan_user_marked_fullname = (TextView) findViewById(R.id.scan_user_marked_fullname);
        scan_user_marked_time = (TextView) findViewById(R.id.scan_user_marked_time);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Only broadcasts with this action string reach the receiver, which stays registered until
        // onDestroy unregisters it.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            if(resellerDTO != null && resellerDTO.getLogo() != null) {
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
                // resize(0, 100) scales the logo to 100 pixels high; a width of 0 makes Picasso
                // keep the aspect ratio.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                // Falls back to the launcher icon when no reseller or logo URL is stored.
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        if(resellerDTO != null && resellerDTO.isShowBannerAds()){
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner,resellerDTO.getAdmobAppID(),resellerDTO.getBannerAdUnitId());
        }

        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.please_wait));
        pd.setMessage(getString(R.string.checking_ticket));
        pd.setIndeterminate(true);
    }


    /**
     * Clears the previous result before the camera opens: it hides the used-ticket details, closes
     * any progress dialog and cancels a pending automatic rescan, so a manual scan and the
     * 3-second timer cannot both launch the scanner.
     */
    public void startScanIntent(String text) {
        scan_user_marked_wrapper.setVisibility(View.GONE);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (scanAgainHandler != null) {
            scanAgainHandler.removeCallbacksAndMessages(null);
        }
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(text);
        integrator.setCameraId(0);
        // The scanner beep is off; feedback comes only from vibration and the background colour
        // once the server answers.
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed consumes the press; otherwise the
        // default behaviour runs.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending rescan so the delayed runnable cannot open the scanner after the
        // activity is gone.
        if (scanAgainHandler != null) {
            scanAgainHandler.removeCallbacksAndMessages(null);
        }
        try {
            // unregisterReceiver throws if the receiver is not registered; any exception here is
            // caught and ignored so that super.onDestroy still runs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Click handler that takes a View so it can be bound from the layout. It clears the
     * revalidation flag and the result colour before a plain rescan.
     */
    public void scanAgain(View view) {
        revalidateAction = false;
        scan_tickets_wrapper.setBackgroundColor(Color.TRANSPARENT);
        startScanIntent(getString(R.string.scan_ticket_code));
    }

    public void revalidateTicketButtonClick(View view) {
        final AlertDialog dialog = Helper.showAreYouSureDialog(ScanTicketsActivity.this, getString(R.string.revalidate_ticket), getString(R.string.revalidate_ticket_text));
        // Replaces the positive button's listener, so confirming arms revalidateAction, opens the
        // scanner with the revalidation prompt and then closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revalidateAction = true;
                startScanIntent(getString(R.string.scan_ticket_code_revalidated));
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, and the
        // contents are null when the scan is cancelled; in both cases no request is sent.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            // handle scan result
            Logger.log("paramsReservationId  result.getContents() " + result.getContents());

            // the reservation id is the last path segment of the scanned code
            String[] resIdParts = result.getContents().split("/");
            // Example: scanned text a/b/12345 gives 12345. Text with no slash is used whole. With
            // a trailing slash, as in a/b/, split drops the empty tail and b is used.
            paramsReservationId = resIdParts[resIdParts.length - 1];

            Logger.log("paramsReservationId  " + paramsReservationId);
            if (revalidateAction) {
                revalidateTicket(paramsReservationId);
            } else {
                invalidateTicket(paramsReservationId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the reservation id with both stored tokens to the revalidate endpoint and shows the
     * progress dialog until a callback dismisses it. The flag is cleared first, so the next scan
     * invalidates unless revalidation is confirmed again.
     */
    private void revalidateTicket(String reservationId) {
        revalidateAction = false;
        pd.show();
        Logger.log("revalidateTicket ");
        AppController.getInstance().getApiInterface()
                .revalidateTicket(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        reservationId)
                .enqueue(new Callback<TicketReservationWrapper>() {
                    @Override
                    public void onResponse(Call<TicketReservationWrapper> call, Response<TicketReservationWrapper> response) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (ScanTicketsActivity.this != null) {
                            Logger.log("revalidateTicket response " + response);
                            // On success it only tints green and vibrates; unlike invalidation, it
                            // schedules no automatic rescan.
                            if (response.isSuccessful() && response.body() != null) {
                                scan_tickets_wrapper.setBackgroundColor(Color.GREEN);
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(patternSuccess, -1);
                            } else {
                                Logger.log("revalidateTicket response error " + response);
                                try {
                                    // Only a 401 that has an error body counts as an expired
                                    // token. The tag passed here is the string the receiver
                                    // compares to replay this same request.
                                    if (response != null && response.errorBody() != null && response.code() == 401) {
                                        // invalid or expired token, refresh it and retry
                                        RetrofitTasks.refreshTokenIfExist(ScanTicketsActivity.this, "revalidateTicket");
                                    } else {
                                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(patternError, -1);
                                        scan_tickets_wrapper.setBackgroundColor(Color.RED);

                                        // Any other error body is converted to CustomError with
                                        // Retrofit's converter only to log it. The red tint and
                                        // vibration have already happened, so a conversion failure
                                        // ends in the empty catch with the failed state already
                                        // shown.
                                        Converter<ResponseBody, CustomError> errorConverter = AppController.getInstance().getApiInterfaceRetrofit()
                                                .responseBodyConverter(CustomError.class, new Annotation[0]);
                                        CustomError customError = errorConverter.convert(response.errorBody());
                                        Logger.log(customError.toString());
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TicketReservationWrapper> call, Throwable t) {
                        // Runs when no HTTP response arrived at all; it shows the failed state
                        // and, unless the activity is finishing, a server-error alert.
                        Logger.logError("revalidateTicket  error ", t);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(patternError, -1);
                        scan_tickets_wrapper.setBackgroundColor(Color.RED);
                        // Showing a dialog on a finishing activity can fail because its window is
                        // being torn down, so the alert is skipped in that case.
                        if (!isFinishing()) {
                            Helper.showAlert(ScanTicketsActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                        }
                    }
                });
    }

    /**
     * Marks the scanned reservation as used. The body's isOk flag separates an accepted ticket
     * (green, then an automatic rescan) from a refused one (red, plus the marker details when
     * available).
     */
    private void invalidateTicket(String reservationId) {
        revalidateAction = false;
        pd.show();
        Logger.log("invalidateTicket ");
        AppController.getInstance().getApiInterface()
                .invalidateTicket(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        reservationId)
                .enqueue(new Callback<TicketReservationWrapper>() {
                    @Override
                    public void onResponse(Call<TicketReservationWrapper> call, Response<TicketReservationWrapper> response) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // Results are dropped once the activity is finishing; the progress dialog
                        // above is still dismissed first.
                        if (!isFinishing()) {
                            Logger.log("invalidateTicket response " + response.body());
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().isOk()) {
                                    //set successful screen
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(patternSuccess, -1);
                                    scan_tickets_wrapper.setBackgroundColor(Color.GREEN);

                                    // The handler is stored so that startScanIntent and onDestroy
                                    // can cancel this delayed rescan. The 3000 ms delay keeps the
                                    // green result visible before the camera reopens.
                                    scanAgainHandler = new Handler();
                                    scanAgainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startScanIntent(getString(R.string.scan_ticket_code));
                                        }
                                    }, 3000);
                                } else {
                                    //set failed screen
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(patternError, -1);
                                    scan_tickets_wrapper.setBackgroundColor(Color.RED);
                                    // Details appear only when the body carries a reservation. The
                                    // used date goes through the same formatter as start times,
                                    // giving hours and minutes with AM/PM.
                                    if (response.body().getReservation() != null) {
                                        scan_user_marked_time.setText(getString(R.string.time) + " " + DateTimeParser.parseStartTimeHHmmAMPM(response.body().getReservation().getUsedDate()));
                                        scan_user_marked_username.setText(getString(R.string.marked_by) + " " + response.body().getReservation().getMarkedByUsername());

                                        // The full name is shown only when both parts exist;
                                        // otherwise the field is blanked so a name from an earlier
                                        // scan is not left behind.
                                        if (response.body().getReservation().getMarkedByFirstName() != null && response.body().getReservation().getMarkedByLastName() != null) {
                                            scan_user_marked_fullname.setText(response.body().getReservation().getMarkedByFirstName() + " " + response.body().getReservation().getMarkedByLastName());
                                        } else {
                                            scan_user_marked_fullname.setText("");
                                        }

                                        scan_user_marked_wrapper.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                Logger.log("invalidateTicket response error " + response.message());
                                try {
                                    // A 401 refreshes the token and retries; any other refusal
                                    // (unknown ticket, no door rights) is a failed scan.
                                    if (response != null && response.errorBody() != null && response.code() == 401) {
                                        // invalid or expired token, refresh it and retry
                                        RetrofitTasks.refreshTokenIfExist(ScanTicketsActivity.this, "invalidateTicket");
                                    } else {
                                        // A refusal that is not a 401 gets the failed feedback
                                        // without details, because the error body is not read
                                        // here.
                                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(patternError, -1);
                                        scan_tickets_wrapper.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TicketReservationWrapper> call, Throwable t) {
                        // Same failure handling as in revalidateTicket: dismiss the dialog, show
                        // the red tint and error vibration, and show the alert only if the
                        // activity is not finishing.
                        Logger.logError("invalidateTicket error ", t);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(patternError, -1);
                        scan_tickets_wrapper.setBackgroundColor(Color.RED);
                        if (!isFinishing()) {
                            Helper.showAlert(ScanTicketsActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                        }
                    }
                });
    }

    /**
     * Completes the 401 retry started in either callback by replaying the request named in the
     * tokenBroadcastInfo extra against the stored paramsReservationId. Tags other than the two
     * shown are ignored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null) {
                if (intent.hasExtra("tokenBroadcastInfo")) {
                    String tokenRefreshBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
                    if (tokenRefreshBroadcastInfo.equals("invalidateTicket")) {
                        // Calling the method again resets revalidateAction and shows the progress
                        // dialog again, so the retry behaves like a fresh request.
                        invalidateTicket(paramsReservationId);
                    } else if (tokenRefreshBroadcastInfo.equals("revalidateTicket")) {
                        revalidateTicket(paramsReservationId);
                    }
                }
            }
        }
    }

}
