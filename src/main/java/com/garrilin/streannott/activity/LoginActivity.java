/*
 * Runs the login screen: it fills the username and password from saved preferences, checks them,
 * and starts an asynchronous Login task whose result comes back through tokenResponse or
 * tokenError. On success it stores the credentials and token and passes the shared progress dialog
 * to RetrofitTasks to load the user, services and reseller. It also requests an ad campaign for
 * the "login" placement and renders the ad in a WebView, whose page calls back through a
 * JavaScript bridge to show or hide it. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, re-fetches single pieces of data when a token refresh is broadcast.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class LoginActivity extends AppCompatActivity implements BackHandledFragment.BackHandlerInterface, Login.TokenListener, OnAdReceivedInterface {

	/**
	 * Static login button, disabled while a login request is in flight and re-enabled on token
	 * error, pause or destroy.
	 */
	public static Button login_login_btn;
	private EditText login_username, login_password;
	private TextView login_forgot_password;
	private Button login_register_btn;
	private BackHandledFragment selectedFragment;
	/**
	 * Static progress dialog, created anew for each login attempt and handed to RetrofitTasks in
	 * tokenResponse, so dismissing it after a successful login is left to that call.
	 */
	public static ProgressDialog pd;
	private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
	/**
	 * Kept in a field because Picasso holds its Target only weakly; without a strong reference the
	 * target could be collected before the logo finishes loading.
	 */
	private Target actionBarIconTarget;
	private WebView part_ads_webview;
	/**
	 * Last ad received; startAd reads its id to report an impression.
	 */
	private InsideAds activeInsideAd;
	private String userAgent;
	/**
	 * Timer returned by Helper.requestInterstitial for interstitial ads, cancelled in onDestroy.
	 */
	private CountDownTimer interstitialTimer;
	private RelativeLayout ads_player_video_wrapper;
	/**
	 * Its pending callbacks and messages are cleared in onPause and onDestroy.
	 */
	private Handler vastAdMediaControllerHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is set before super.onCreate and setContentView so the inflated layout and
		// strings resolve in the selected language.
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// init binds the input fields, so it must run before they are pre-filled below.
		init();
		if (login_username != null && login_password != null) {
			login_username.setText(SharedPreferencesHelper.getUsername());
			login_password.setText(SharedPreferencesHelper.getPassword());
		}

		// Requests the active campaign for the "login" placement, passing this activity, which
		// implements OnAdReceivedInterface.
		RetrofitTasks.getActiveCampaign(this, null, null, "login", SharedPreferencesHelper.getUserId());

		tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
		// Listens for the "tokenBroadcastReceiverIntent" action; the receiver is unregistered in
		// onDestroy.
		registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
	}

	@Override
	protected void onResume() {
		// Forces portrait only when the layout flag for this device kind is explicitly false; a
		// null flag leaves orientation free. Example: allowLandscapePhones false on a "phone"
		// locks portrait, while a "tablet" is checked only against the tablet flag.
		if (SharedPreferencesHelper.getApplicationLayout() != null) {
			if (SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones() != null && !SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones() && SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (SharedPreferencesHelper.getApplicationLayout().getAllowLandscapeTablets() != null && !SharedPreferencesHelper.getApplicationLayout().getAllowLandscapeTablets() && SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		super.onResume();

	}

	private void init() {
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		login_login_btn = (Button) findViewById(R.id.login_login_btn);
		login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);

		part_ads_webview = (WebView) findViewById(R.id.part_ads_webview);
		// The prepared WebView returned by the helper replaces the bound one and is used from here
		// on.
		part_ads_webview = Helper.prepareWebView(part_ads_webview);
		// Exposes WebAppInterface to the page's JavaScript as "Android", so the ad page can call
		// Android.startAd(), stopAd(), sound() and learnMore().
		part_ads_webview.addJavascriptInterface(new WebAppInterface(this), "Android");


		BasicResellerDTO basicResellerDTO = SharedPreferencesHelper.getResellerBasic();
		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
			// With a reseller logo URL the icon is loaded asynchronously; otherwise the launcher
			// icon is used.
			if (basicResellerDTO != null && basicResellerDTO.getLogo() != null) {
				String url = basicResellerDTO.getLogo();
				actionBarIconTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Logger.log("onBitmapLoaded finishes");
                                // The bitmap is wrapped with the activity's resources so it draws
                                // at the screen density.
                                final Drawable d = new BitmapDrawable(getResources(), bitmap);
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
				// A width of 0 with height 100 makes Picasso scale the logo to 100 pixels high
				// while keeping its aspect ratio.
				Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
			} else {
				actionbar.setIcon(R.mipmap.ic_launcher);
			}
		}

		// Banner ads appear only when the reseller enables them, using the reseller's AdMob ids.
		if (basicResellerDTO != null && basicResellerDTO.isShowBannerAds()){
			LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
			Helper.showBanner(this, ads_banner, basicResellerDTO.getAdmobAppID(), basicResellerDTO.getBannerAdUnitId());
		}


		login_register_btn = (Button) findViewById(R.id.login_register_btn);
		TextView login_register_text = (TextView) findViewById(R.id.login_register_text);

		Device device = SharedPreferencesHelper.getDevice();

		//Registration is hidden either for non-STB devices or for STB devices, depending on the reseller flags.
		if (basicResellerDTO != null && ((basicResellerDTO.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
				|| (basicResellerDTO.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb")))){
			// Example: an "stb" device with the STB restriction hides registration; a phone with
			// only the STB restriction keeps it visible; a null reseller always shows it.
			login_register_btn.setVisibility(View.GONE);
			login_register_text.setVisibility(View.GONE);
		}else {
			login_register_btn.setVisibility(View.VISIBLE);
			login_register_text.setVisibility(View.VISIBLE);
		}


		login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Masking keeps only the action bits so option flags do not break matching; Next
				// and Done both submit, and returning true consumes every editor action.
				switch (actionId & EditorInfo.IME_MASK_ACTION) {
					case EditorInfo.IME_ACTION_NEXT:
						loginUser(null);
						break;
					case EditorInfo.IME_ACTION_DONE:
						loginUser(null);
						break;
				}
				return true;
			}
		});

		login_forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			}
		});



	}

	private void showLoginProgress() {
		if (this != null) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
	}

	public void loginUser(View view) {
		if (login_username != null && login_password != null) {
			// The trim is used only to reject blank input; the untrimmed text is sent. Example: "
			// " shows an error, while " bob " is sent as " bob ".
			if (login_username.getText().toString().trim().length() == 0) {
				login_username.setError(getString(R.string.invalid_value));
			} else if (login_password.getText().toString().trim().length() == 0) {
				login_password.setError(getString(R.string.invalid_value));
			} else {
				loginWithUsernameAndPassword(login_username.getText().toString(), login_password.getText().toString());
			}
		}
	}

	private void loginWithUsernameAndPassword(String username, String password) {
		// Without a connection no task is started and a network problem dialog is shown instead.
		if (ConnectionHelper.isConnectedToInternet(LoginActivity.this)) {
			Login login = new Login(this);
			login.execute(username, password);
			// Records that this session logged in with credentials rather than by skipping.
			SharedPreferencesHelper.putLoggedWithSkip(false);
			// The button stays disabled until tokenError, onPause or onDestroy re-enables it.
			disableAllButtons();
			showLoginProgress();
		} else {
			ConnectionHelper.showNetworkProblemDialog(this);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A stored user selects the logged-in menu; otherwise the plain login menu is used.
		if (SharedPreferencesHelper.getUser() != null) {
			getMenuInflater().inflate(R.menu.menu_login_logged, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_login, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by their title in the current locale, not by id; every path still
		// falls through to the superclass.
		if (item.getTitle().equals(getString(R.string.menu_about))) {
			Toast.makeText(this, getString(R.string.menu_about), Toast.LENGTH_SHORT).show();
		} else if (item.getTitle().equals(getString(R.string.shop))) {
			startActivity(new Intent(this, ShopActivity.class));
		} else if (item.getTitle().equals(getString(R.string.menu_language))) {
			startActivity(new Intent(this, LanguageActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void tokenResponse(Token token) {
		Logger.log("tokenResponseLogin");
		// Saves the credentials as the fields read when the callback runs, not necessarily the
		// exact values sent.
		SharedPreferencesHelper.putUsername(login_username.getText().toString());
		SharedPreferencesHelper.putPassword(login_password.getText().toString());
		SharedPreferencesHelper.putToken(token);

		// The progress dialog is passed on so the follow-up requests can keep it visible.
		RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, null);
	}

	@Override
	public void tokenError() {
		if (pd != null) {
			pd.dismiss();
		}
		enableAllButtons();
		// The button is re-enabled before the alert appears, so the user can retry straight away.
		Helper.showAlert(LoginActivity.this, getString(R.string.invalid_parameters_title), getString(R.string.invalid_parameters), getString(R.string.ok));
		Logger.log("tokenError");
	}

	private void disableAllButtons() {
		login_login_btn.setEnabled(false);
	}

	private void enableAllButtons() {
		login_login_btn.setEnabled(true);
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment backHandledFragment) {
		this.selectedFragment = backHandledFragment;
	}

	@Override
	public void onBackPressed() {
		// The selected fragment gets the first chance; only when there is none, or it returns
		// false, does the activity handle back.
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		Logger.log("LOGIN ON PAUSE");
		if (pd != null) {
			pd.dismiss();
		}
		// enableAllButtons also dismisses the dialog, so no progress dialog outlives the paused
		// screen.
		enableAllButtons();
		try {
			if (vastAdMediaControllerHandler != null) {
				vastAdMediaControllerHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception ex) {
		}
		super.onPause();
	}

	public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
			// Dispatches on the tokenBroadcastInfo extra to re-fetch only the named data;
			// unrecognised values are ignored.
			if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
				String tokenRefreshBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");

				if (tokenRefreshBroadcastInfo.equals("getUserServices")) {
					RetrofitTasks.getOnlyUserServices(context);
				} else if (tokenRefreshBroadcastInfo.equals("getUser")) {
					RetrofitTasks.getOnlyUser(context, true);
				} else if (tokenRefreshBroadcastInfo.equals("getResellerFull")) {
					RetrofitTasks.getOnlyReseller(context);
				} else if (tokenRefreshBroadcastInfo.equals("getApplicationLayout")) {
					RetrofitTasks.getOnlyApplicationLayout(context);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; any exception here is
		// swallowed so the remaining cleanup still runs.
		try {
			if (vastAdMediaControllerHandler != null) {
				vastAdMediaControllerHandler.removeCallbacksAndMessages(null);
			}

			unregisterReceiver(tokenRefreshBroadcastReceiver);
			if (interstitialTimer != null){
				interstitialTimer.cancel();
			}
		} catch (Exception ex) {

		}
		Logger.log("LOGIN ON DESTROY");
		if (pd != null) {
			pd.dismiss();
		}
		enableAllButtons();
		super.onDestroy();
	}

	@Override
	public void onAdReceivedInterface(InsideAds ad) {
		Logger.log("onAdReceivedInterface " + ad);
		if (this != null && ad != null) {
			activeInsideAd = ad;

			// vast, local_video, selfie_ad and local_image ads with an "http" URL load a
			// helper-built page whose script reports visibility through startAd and stopAd;
			// affiliate banners are shown at once with their impression sent here; interstitials
			// start a timer; other types are ignored.
			if (ad.getType().equals("vast") || ad.getType().equals("local_video") || ad.getType().equals("selfie_ad") || (ad.getType().equals("local_image") && ad.getUrl().contains("http"))){
				if (part_ads_webview != null) {
					String url = Helper.prepareWebViewAdURL(this, activeInsideAd);
					// A null URL from the helper leaves the WebView untouched.
					if (url != null) {
						part_ads_webview.loadUrl(url);
					}
				}
			} else if (ad.getType().equals("affiliate_banners")){
				if (part_ads_webview != null) {
					part_ads_webview.setVisibility(View.VISIBLE);
					Helper.setupAmazonWebView(this, part_ads_webview);
					part_ads_webview.loadUrl(ad.getUrl());
					RetrofitTasks.putInsideAdImpression(ad.getId());
				}
			} else if (ad.getType().equals("interstitial")){
				interstitialTimer = Helper.requestInterstitial(this, ad);
			}
		}

	}

	public void goToRegister(View view){
		startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
	}

	public class WebAppInterface {

		/**
		 * Stored context; the bridge methods act on the enclosing activity instead.
		 */
		Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * WebView calls bridge methods on a background thread, so the impression is sent there and
		 * the visibility change is posted to the UI thread.
		 */
		@JavascriptInterface
		public void startAd() {
			Logger.log("JavascriptInterface startAd " + part_ads_webview);
			if (part_ads_webview != null) {
				RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						part_ads_webview.setVisibility(View.VISIBLE);
					}
				});
			}
		}

		@JavascriptInterface
		public void stopAd() {
			Logger.log("JavascriptInterface stopAd");
			if (part_ads_webview != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						part_ads_webview.setVisibility(View.GONE);
					}
				});
			}
		}

		@JavascriptInterface
		public void sound(int hasSound) {
			Logger.log("JavascriptInterface sound " + hasSound);
		}

		@JavascriptInterface
		public void learnMore(String url) {
			Logger.log("JavascriptInterface learnMore " + url);
			Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
			intent.putExtra("intentWebURL", url);
			LoginActivity.this.startActivity(intent);
		}
	}

}
