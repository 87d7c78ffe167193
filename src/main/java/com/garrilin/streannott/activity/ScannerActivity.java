/*
 * Scans any barcode format on launch and routes the result. Text containing the app's URL scheme
 * and an events/ path is opened as an ACTION_VIEW deep link limited to this package, after which
 * this activity finishes. Text that neither resolves as such a link nor contains plan/ shows an
 * invalid-code alert whose OK button acts as back. The action-bar logo and banner setup follow the
 * same steps as ScanTicketsActivity.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class ScannerActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {
    private RelativeLayout scan_tickets_wrapper;
    private boolean revalidateAction = false;

    private ProgressDialog pd;
    private String paramsReservationId;

    private Target actionBarIconTarget;

    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_empty);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
        startScanIntent(getString(R.string.scan_code));
    }

    @Override
    protected void onResume() {
        // Clears any result colour on every resume, including the return from the scanner
        // activity.
        if (scan_tickets_wrapper != null) {
            scan_tickets_wrapper.setBackgroundColor(Color.TRANSPARENT);
        }

        super.onResume();
    }

    private void init() {
        scan_tickets_wrapper = (RelativeLayout) findViewById(R.id.scan_tickets_wrapper);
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
                // The Target is stored in a field so that Picasso's weak reference does not let it
                // be collected before the logo arrives. The logo is scaled to 100 pixels high.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        if(resellerDTO != null && resellerDTO.isShowBannerAds()){
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner,resellerDTO.getAdmobAppID(),resellerDTO.getBannerAdUnitId());
        }

        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.please_wait));
        pd.setMessage(getString(R.string.checking_code));
        pd.setIndeterminate(true);
    }

    /**
     * Unlike ScanTicketsActivity, there is no result panel or rescan timer to reset here, only a
     * progress dialog that may be showing.
     */
    public void startScanIntent(String text) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(text);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result or null contents means the scan was cancelled or the result was not the
        // scanner's, so nothing is routed.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            // event links are opened as deep links, anything except plan links is rejected
            Intent i = null;
            if (result.getContents().contains(getString(R.string.app_url_scheme)) && result.getContents().contains("events/")) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(result.getContents()));
                // setPackage keeps the link inside this app, and resolveActivity then checks that
                // some activity here accepts it; if none does, the code falls through to the plan/
                // check.
                i.setPackage(getPackageName());
            }
            if (i != null && i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
                finish();
            } else if (!result.getContents().contains("plan/")) {
                final AlertDialog dialog = Helper.showAlert(ScannerActivity.this, getString(R.string.invalid_code), getString(R.string.invalid_code_text), getString(R.string.ok));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed before going back, so a registered fragment can
                        // take the press first; otherwise the activity closes.
                        onBackPressed();
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
