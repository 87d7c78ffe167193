/*
 * Shows the user's saved payment cards and lets them add a card or choose a default one. onCreate
 * applies the saved locale and sets up the action bar. It then calls init, which binds views,
 * registers a token broadcast receiver and loads the reseller logo and banner, and finally calls
 * getAllPaymentAccounts, whose callback hands the list to populateCards. savePaymentCard validates
 * the form and passes a PaymentCard to setPaymentCard, and the adapter's button callback leads to
 * setDefaultPaymentCard. The asynchronous callbacks share the paymentAccounts, creditCardsAdapter
 * and progressDialog fields, and onResume dismisses any dialog still left showing.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.CreditCardsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.PaymentAccount;
import com.garrilin.streannott.domain.user.PaymentCard;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnButtonClick;
import com.garrilin.streannott.util.FourDigitCardFormatWatcher;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentInformationActivity extends ActionBarActivity
		implements BackHandledFragment.BackHandlerInterface {
	/**
	 * Registered in init and unregistered in onDestroy, so it lives exactly as long as this
	 * activity.
	 */
	private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
	private ProgressDialog progressDialog;
	/**
	 * Last list returned by the server, or null before any response or when a response has no
	 * body; setPaymentCard checks it to decide whether to refresh the adapter or build it.
	 */
	private List<PaymentAccount> paymentAccounts;

	private EditText payment_info_card_number;
	private EditText payment_info_card_exp_year;
	private EditText payment_info_card_exp_month;
	private EditText payment_info_card_cvc;
	private Switch payment_info_card_default;
	private PaymentAccount paymentAccount;
	private LinearLayout payment_info_form_wrapper;
	private ListView payment_info_card_list;
	/**
	 * Stays null until populateCards sees a non-empty list, and while null updateCreditCardAdapter
	 * does nothing.
	 */
	private CreditCardsAdapter creditCardsAdapter;
	/**
	 * Held in a field so the Target stays strongly reachable until Picasso delivers the bitmap,
	 * since Picasso keeps only a weak reference to targets.
	 */
	private Target actionBarIconTarget;
	private View main_menu_fragment;
	private GridView main_menu_gridview;
	/**
	 * Set by fragments through setSelectedFragment and asked first in onBackPressed.
	 */
	private BackHandledFragment selectedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is switched before super.onCreate so that resources loaded while the activity
		// is created use the selected language.
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_payment_information);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// init must run before getAllPaymentAccounts, because the response callback calls
		// populateCards, which uses the views bound in init.
		init();

		getAllPaymentAccounts();
	}

	private void init() {
		main_menu_fragment = findViewById(R.id.main_menu_fragment);
		main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
		// The menu overlay starts hidden; showOrHideMainMenu toggles it from the menu button and
		// from key code 179.
		main_menu_fragment.setVisibility(View.GONE);

		tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
		// Only broadcasts sent with this exact action string reach the receiver.
		registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

		ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);

			if (resellerDTO != null && resellerDTO.getLogo() != null) {
				String url = resellerDTO.getLogo();

				// On success the reseller logo replaces the icon; on failure only a log line is
				// written and the launcher icon set in onCreate stays.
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
				// A width of 0 with a height of 100 makes Picasso scale the logo to 100 pixels
				// high while keeping its aspect ratio.
				Picasso.with(this)
						.load(url)
						.resize(0, 100)
						.into(actionBarIconTarget);
			} else {
				actionbar.setIcon(R.mipmap.ic_launcher);
			}
		}

		//show ads banner
		if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
			LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
			Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
		}

		payment_info_card_number = (EditText) findViewById(R.id.payment_info_card_number);
		payment_info_card_exp_year = (EditText) findViewById(R.id.payment_info_card_exp_year);
		payment_info_card_exp_month = (EditText) findViewById(R.id.payment_info_card_exp_month);
		payment_info_card_cvc = (EditText) findViewById(R.id.payment_info_card_cvc);
		payment_info_card_default = (Switch) findViewById(R.id.payment_info_card_default);
		payment_info_form_wrapper = (LinearLayout) findViewById(R.id.payment_info_form_wrapper);
		payment_info_card_list = (ListView) findViewById(R.id.payment_info_card_list);

		// Formats the card number as the user types; savePaymentCard strips every '-' before
		// sending it.
		payment_info_card_number.addTextChangedListener(new FourDigitCardFormatWatcher());
	}

	/**
	 * Checks the CVC, the expiry year, the expiry month and then the card length, in that order.
	 * Any failure shows a toast and returns before a request is made.
	 */
	public void savePaymentCard(View v) {
		PaymentCard paymentCard = new PaymentCard();
		paymentCard.setCardNumber(payment_info_card_number.getText().toString().replace("-", ""));

		try {
			// An empty or non-numeric CVC throws NumberFormatException, which is caught to show
			// the CVC format message.
			paymentCard.setCvc(Integer.parseInt(payment_info_card_cvc.getText().toString()));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.cvc_format), Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// Only the first two characters are compared with the current year minus 2000; if that
			// gives 31, "30" is rejected and "31" passes. Text shorter than two characters makes
			// substring throw, and the catch below shows the expiry message.
			if (Integer.parseInt(payment_info_card_exp_year.getText().toString().substring(0, 2)) < Calendar.getInstance().get(Calendar.YEAR) - 2000) {
				Toast.makeText(this, getString(R.string.expiry_format), Toast.LENGTH_LONG).show();
				return;
			}
			// The first two characters must form 01 to 12, so "00" and "13" are rejected, and a
			// single digit such as "5" fails in substring.
			if (Integer.parseInt(payment_info_card_exp_month.getText().toString().substring(0, 2)) == 0 || Integer.parseInt(payment_info_card_exp_month.getText().toString().substring(0, 2)) > 12) {
				Toast.makeText(this, getString(R.string.expiry_format), Toast.LENGTH_LONG).show();
				return;
			}

			// The stored month and year are parsed from the whole field text, not just the two
			// characters checked above.
			paymentCard.setExpMonth(Integer.parseInt(payment_info_card_exp_month.getText().toString()));
			paymentCard.setExpYear(Integer.parseInt(payment_info_card_exp_year.getText().toString()));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.expiry_format), Toast.LENGTH_LONG).show();
			return;
		}

		// After the dashes are removed, at least 13 digits are needed. The display name masks all
		// but the last four, so "4111111111111111" becomes "**** **** **** 1111".
		if (paymentCard.getCardNumber().length() > 12) {
			paymentCard.setCardName("**** **** **** " + paymentCard.getCardNumber().substring(paymentCard.getCardNumber().length() - 4));
		} else {
			Toast.makeText(this, getString(R.string.card_number_not_valid), Toast.LENGTH_LONG).show();
			return;
		}

		if (payment_info_card_default.isChecked()) {
			paymentCard.setDefaultCard(true);
		} else {
			paymentCard.setDefaultCard(false);
		}

		setPaymentCard(paymentCard);
	}

	/**
	 * Shows a cancelable progress dialog, posts the card with both stored tokens, and lets the
	 * callback update the list.
	 */
	private void setPaymentCard(PaymentCard paymentCard) {
		Logger.log("setPaymentCard called  " + paymentCard.toString());
		progressDialog = new ProgressDialog(PaymentInformationActivity.this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();

		AppController.getInstance().getApiInterface().postSetPaymentCard(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), paymentCard).enqueue(new Callback<List<PaymentAccount>>() {
			@Override
			public void onResponse(Call<List<PaymentAccount>> call, Response<List<PaymentAccount>> response) {
				Logger.log("setPaymentCard response " + response.body());
				// A response with no body is treated as a rejected card and shows the invalid card
				// message; a body replaces the stored list.
				if (PaymentInformationActivity.this != null && response.body() != null) {
					Logger.log("setPaymentCard response " + response.body());
					Logger.log("setPaymentCard response.isSuccessful() " + response.isSuccessful());

					// If a non-empty list was already shown, the existing adapter is refreshed in
					// place. Otherwise populateCards must build the adapter, because
					// updateCreditCardAdapter does nothing without one.
					if (paymentAccounts != null && !paymentAccounts.isEmpty()) {
						paymentAccounts = response.body();
						updateCreditCardAdapter();
					}  else {
						paymentAccounts = response.body();
						populateCards();
					}
				} else if (PaymentInformationActivity.this != null && response.body() == null) {
					Toast.makeText(PaymentInformationActivity.this, getString(R.string.invalid_credit_card), Toast.LENGTH_SHORT).show();
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<List<PaymentAccount>> call, Throwable t) {
				Logger.logError("setPaymentCard error ", t);
				// On a network failure the dialog is dismissed without any message to the user.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Called with the id passed back by the adapter's button. The adapter exists at that point, so
	 * a successful response can refresh it through updateCreditCardAdapter.
	 */
	private void setDefaultPaymentCard(String id) {
		progressDialog = new ProgressDialog(PaymentInformationActivity.this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();

		AppController.getInstance().getApiInterface().postSetDefaultCard(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), id).enqueue(new Callback<List<PaymentAccount>>() {
			@Override
			public void onResponse(Call<List<PaymentAccount>> call, Response<List<PaymentAccount>> response) {
				Logger.log("setDefaultPaymentCard response ");
				if (PaymentInformationActivity.this != null && response.body() != null) {
					Logger.log("setDefaultPaymentCard response " + response.body().toString());
					Logger.log("setDefaultPaymentCard response.isSuccessful() " + response.isSuccessful());

					paymentAccounts = response.body();
					updateCreditCardAdapter();
				} else if (PaymentInformationActivity.this != null && response.body() == null) {
					// A missing body leaves the shown list unchanged and asks the user to try
					// again.
					Toast.makeText(PaymentInformationActivity.this, getString(R.string.server_error_try_again), Toast.LENGTH_SHORT).show();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<List<PaymentAccount>> call, Throwable t) {
				Logger.logError("setDefaultPaymentCard error ", t);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Runs without a progress dialog. Both outcomes end in populateCards, and after a failure on
	 * the first load paymentAccounts is still null, so the list is hidden.
	 */
	private void getAllPaymentAccounts() {
		AppController.getInstance().getApiInterface().getAllPaymentAccounts(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<List<PaymentAccount>>() {
			@Override
			public void onResponse(Call<List<PaymentAccount>> call, Response<List<PaymentAccount>> response) {
				Logger.log("getAllPaymentAccounts response " + response.body());
				if (PaymentInformationActivity.this != null) {
					Logger.log("getAllPaymentAccounts response.isSuccessful() " + response.isSuccessful());
					paymentAccounts = response.body();
					Logger.log("getAllPaymentAccounts size " + (paymentAccounts != null ? paymentAccounts.size() : 0));
					populateCards();
				}
			}

			@Override
			public void onFailure(Call<List<PaymentAccount>> call, Throwable t) {
				Logger.logError("getAllPaymentAccounts error ", t);
				if (PaymentInformationActivity.this != null) {
					populateCards();
				}
			}
		});
	}

	/**
	 * The wrapper's weight sum is 2 while the card list is visible and 1 when it is gone, so the
	 * form's share of the space follows whether the list is present.
	 */
	private void populateCards() {
		if (paymentAccounts != null && !paymentAccounts.isEmpty()) {
			payment_info_form_wrapper.setWeightSum(2f);
			payment_info_card_list.setVisibility(View.VISIBLE);

			// A new adapter is built on every call, and each card's button asks the server to make
			// that card the default.
			creditCardsAdapter = new CreditCardsAdapter(this, new OnButtonClick() {
				@Override
				public void onButtonClick(String id) {
					setDefaultPaymentCard(id);
				}
			});
			creditCardsAdapter.addAll(paymentAccounts);
			payment_info_card_list.setAdapter(creditCardsAdapter);
		} else {
			payment_info_form_wrapper.setWeightSum(1f);
			payment_info_card_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the adapter and then adds the current list, so its contents are replaced rather than
	 * appended.
	 */
	private void updateCreditCardAdapter() {
		if(creditCardsAdapter != null) {
			creditCardsAdapter.clear();
			creditCardsAdapter.addAll(paymentAccounts);
			creditCardsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		// Submitting a non-empty query opens SearchActivity with the text in the "searchQuery"
		// extra, while typing alone does nothing. Both listener methods return true.
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				if (query != null && !query.equals("")) {
					Intent searchIntent = new Intent(PaymentInformationActivity.this, SearchActivity.class);
					searchIntent.putExtra("searchQuery", query);
					startActivity(searchIntent);
				}

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});

		// Passes the second item of menu_main to the helper.
		Helper.checkNotificationIcon(this, menu.getItem(1));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean result;

		// The menu item toggles the overlay and consumes the event. The home item triggers back
		// handling and is still passed to super afterwards.
		if (id == R.id.action_menu) {
			showOrHideMainMenu();
			result = true;
		} else {
			if (id == android.R.id.home) {
				onBackPressed();
			}

			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void showOrHideMainMenu() {
		if (main_menu_fragment != null) {
			// The soft keyboard is hidden first so it does not cover the sliding menu.
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Hiding sets an animation that plays with the visibility change. Showing makes the
			// menu visible before starting the slide-in animation.
			if (main_menu_fragment.getVisibility() == View.VISIBLE) {
				main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
				main_menu_fragment.setVisibility(View.GONE);
			} else {
				main_menu_fragment.setVisibility(View.VISIBLE);
				main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));

				if (main_menu_gridview != null) {
					// The grid takes focus so that key navigation moves straight into the menu.
					main_menu_gridview.requestFocus();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Key code 179 toggles the menu, and the event is still passed to super afterwards.
			case 179:
				showOrHideMainMenu();
				break;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes the tokenBroadcastInfo extra of each broadcast it receives to the log.
	 */
	public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

			if (intent != null && intent.getExtras() != null) {
				if(intent.hasExtra("tokenBroadcastInfo")) {

				}
			}
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// The selected fragment handles back first, and the activity's default back action runs
		// only when there is no fragment or it returns false.
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Any exception from unregistering is swallowed so that super.onDestroy still runs.
			unregisterReceiver(tokenRefreshBroadcastReceiver);
		} catch (Exception ex) {
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Dismisses a dialog that is still showing when the activity resumes, for example one
		// whose request has not yet answered.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
