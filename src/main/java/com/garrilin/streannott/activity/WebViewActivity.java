/*
 * Opens a web page inside the app, under an action bar that shows the reseller's logo. The mode
 * depends on whether the launching intent carries a "dataId" extra. onCreate first calls init,
 * which finds the views and installs the web and chrome clients that drive the progress bar, and
 * only then loads either the given address or the payment address with its bearer header. The
 * paymentMode flag set in onCreate is read again in onDestroy, which asks for the user's services
 * and the user once a payment screen closes. Back first walks the web view's history and leaves
 * the screen only when there is none.
 */
package com.garrilin.streannott.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a web page under the reseller's action bar. Two modes:
 * - the extra "intentWebURL" names the page to open;
 * - the payment extras name, amount, dataId, datatype (package_plan or vod), currency and token
 *   open the web payment page {api_base_url}payment?dataId=...&datatype=...&currency=...&amount=...&name=...
 *   with the header "Authorization: Bearer token". Whatever the user bought there, the user's
 *   services and the user are loaded again when the screen closes.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * One web view serves both modes; onDestroy stops and destroys it.
     */
    private WebView web_view_webview;
    private ProgressBar web_view_progress_bar;
    private Target actionBarIconTarget;
    /**
     * Set in onCreate only when the intent has "dataId"; onDestroy reads it to decide whether to
     * reload the user's data.
     */
    private boolean paymentMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so the layout is
        // inflated with the chosen language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // init has to run before either load, because it finds the web view and installs the
        // clients that show and hide the progress bar.
        init();

        Intent intent = getIntent();
        // The presence of "dataId" alone selects payment mode; the other payment extras are read
        // as they are while the address is built.
        if (intent.hasExtra("dataId")) {
            paymentMode = true;
            loadPaymentPage(intent);
        } else {
            String url = intent.getStringExtra("intentWebURL");
            Logger.log("WebViewActivity url " + url);
            // A null, empty or whitespace-only address closes the screen at once, and the return
            // keeps the rest of onCreate from loading anything.
            if (url == null || url.trim().length() == 0) {
                finish();
                return;
            }
            web_view_webview.loadUrl(url);
        }
    }

    private void init() {
        web_view_webview = (WebView) findViewById(R.id.web_view_webview);
        web_view_progress_bar = (ProgressBar) findViewById(R.id.web_view_progress_bar);

        // JavaScript and DOM storage are on for the pages. Overview mode with a wide viewport fits
        // wide pages to the screen width, and pinch zoom works without the on-screen zoom buttons.
        WebSettings settings = web_view_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        web_view_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in this view; other schemes (mailto:, tel:, market:, app links) go
                // to the app that handles them.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // When no installed app handles the scheme, the error is only logged and the link
                // still counts as handled, so the current page stays as it is.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.logError("WebViewActivity no app for " + url, e);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar appears when a page starts loading and hides in onPageFinished; the
                // chrome client below fills it in between.
                web_view_progress_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                web_view_progress_bar.setVisibility(View.GONE);
            }
        });
        web_view_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress is the page's load progress from 0 to 100.
                web_view_progress_bar.setProgress(newProgress);
            }
        });

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            String logo = null;
            // The full reseller stored after sign-in wins; the basic reseller stored at launch is
            // the fallback, and with neither the launcher icon is used.
            ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
            if (resellerDTO != null) {
                logo = resellerDTO.getLogo();
            } else {
                BasicResellerDTO basicResellerDTO = SharedPreferencesHelper.getResellerBasic();
                if (basicResellerDTO != null) {
                    logo = basicResellerDTO.getLogo();
                }
            }

            if (logo != null) {
                // Kept in a field: Picasso holds its targets only weakly.
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        actionbar.setIcon(d);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Logger.log("onBitmapLoaded onBitmapFailed " + errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // resize(0, 100) scales the bitmap to 100 pixels high, and the width of 0 lets
                // Picasso keep the aspect ratio.
                Picasso.with(this).load(logo).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }
    }

    private void loadPaymentPage(Intent intent) {
        // The result is {api_base_url}payment followed by the five query parameters in this order;
        // appendQueryParameter encodes each value, so a name such as "Gold Plan" is sent as
        // Gold%20Plan.
        String url = Uri.parse(getString(R.string.api_base_url) + "payment").buildUpon()
                .appendQueryParameter("dataId", intent.getStringExtra("dataId"))
                .appendQueryParameter("datatype", intent.getStringExtra("datatype"))
                .appendQueryParameter("currency", intent.getStringExtra("currency"))
                .appendQueryParameter("amount", intent.getStringExtra("amount"))
                .appendQueryParameter("name", intent.getStringExtra("name"))
                .build().toString();

        // The header map is passed to this one loadUrl call only, together with the payment
        // address.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + intent.getStringExtra("token"));

        Logger.log("WebViewActivity payment " + intent.getStringExtra("datatype") + " " + intent.getStringExtra("dataId"));
        web_view_webview.loadUrl(url, headers);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen at once, unlike the back key, which first
        // goes back through the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (web_view_webview != null && web_view_webview.canGoBack()) {
            web_view_webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Only a payment screen refreshes the user's services and the user as it closes, whatever
        // happened on the page; this runs before the web view is torn down.
        if (paymentMode) {
            RetrofitTasks.getOnlyUserServices(this);
            RetrofitTasks.getOnlyUser(this, true);
        }
        if (web_view_webview != null) {
            // stopLoading halts any request still in progress before destroy releases the web
            // view.
            web_view_webview.stopLoading();
            web_view_webview.destroy();
        }
        super.onDestroy();
    }
}
