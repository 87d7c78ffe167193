package com.garrilin.streannott.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrilin.streannott.R;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Plays one Vimeo video in a web view, through Vimeo's embeddable player page. Extras: "videoId"
 * (the Vimeo video id, required) and "intentVideoName" (optional, shown as the title).
 */
public class WebViewVimeoActivity extends ActionBarActivity {

    private WebView vimeo_webview;
    private ProgressBar vimeo_progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_vimeo);

        String videoId = getIntent().getStringExtra("videoId");
        String videoName = getIntent().getStringExtra("intentVideoName");

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);

            // Without a name, as when a plain "singleVimeo" item is opened, no title is shown.
            if (videoName != null && !videoName.trim().isEmpty()) {
                actionbar.setDisplayShowTitleEnabled(true);
                actionbar.setTitle(videoName);
            } else {
                actionbar.setDisplayShowTitleEnabled(false);
            }
        }

        vimeo_webview = (WebView) findViewById(R.id.vimeo_webview);
        vimeo_progress_bar = (ProgressBar) findViewById(R.id.vimeo_progress_bar);

        if (videoId == null || videoId.trim().isEmpty()) {
            Logger.log("WebViewVimeoActivity started without a video id");
            vimeo_progress_bar.setVisibility(View.GONE);

            AlertDialog alert = Helper.showAlert(this, getString(R.string.vimeo_video_unavailable_title),
                    getString(R.string.vimeo_video_unavailable_text), getString(R.string.ok));
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }

        setupWebView();

        String url = getString(R.string.vimeo_player_url, videoId.trim());
        Logger.log("WebViewVimeoActivity loads " + url);
        vimeo_webview.loadUrl(url);
    }

    private void setupWebView() {
        WebSettings settings = vimeo_webview.getSettings();
        // The Vimeo player is a JavaScript page that keeps its state in DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the player start the video on its own (autoplay).
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Pages the player opens stay in this web view instead of leaving the app.
        vimeo_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The spinner stays until the player page has loaded.
        vimeo_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    vimeo_progress_bar.setVisibility(View.GONE);
                } else {
                    vimeo_progress_bar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves pages opened from the player, then the screen.
        if (vimeo_webview != null && vimeo_webview.canGoBack()) {
            vimeo_webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Pausing the web view stops the video sound when the screen goes to the background.
        if (vimeo_webview != null) {
            vimeo_webview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vimeo_webview != null) {
            vimeo_webview.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (vimeo_webview != null) {
            vimeo_webview.stopLoading();
            vimeo_webview.destroy();
            vimeo_webview = null;
        }
        super.onDestroy();
    }
}
