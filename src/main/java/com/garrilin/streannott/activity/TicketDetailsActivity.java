/*
 * Shows one ticket type handed over in the launching intent, reserves the chosen number of
 * tickets, then takes card details, turns them into a Stripe token and submits the purchase.
 * onCreate runs init, which binds views and reads the ticket, event id, referrer id and per-user
 * limit from the intent, and then populateTicket fills the screen. The buy button flows through
 * continueToBuy, reserveTickets, showBuyingDialog and buyTickets. A successful purchase opens
 * MyTicketsActivity. These steps share the activity fields clickedTicket, numOfTickets, eventId
 * and referrerId, plus the card EditTexts that showBuyingDialog binds. Text watchers reshape the
 * card number, expiry and CVC as they are typed, and a slide-in side menu is toggled from the
 * action bar or a key press.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.domain.content.TicketReservation;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.reseller.TicketType;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.lang.annotation.Annotation;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Fragments register through setSelectedFragment so that onBackPressed can offer them the back key
 * before the activity handles it.
 */
public class TicketDetailsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

	private TextView ticket_details_name, ticket_details_description, ticket_details_price, ticket_details_reservation;
	private EditText ticket_details_number_of_tickets;
	private EditText card_card_cardholder;
	private EditText card_card_number;
	private EditText card_card_cvc;
	private EditText card_card_date;
	private Button continue_to_buy;
	
	private ImageView ticket_details_image;
	private View main_menu_fragment;
	private GridView main_menu_gridview;
	
	private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
	private Target actionBarIconTarget;
	private BackHandledFragment selectedFragment;
	
	private TicketType clickedTicket;
	/**
	 * Holds 0 only until init overwrites it from the intent, where a missing extra gives 1.
	 */
	private long maxTicketsPerUser = 0;
	/**
	 * Written by continueToBuy, then read by reserveTickets, showBuyingDialog and buyTickets, so
	 * all three use the same count.
	 */
	private int numOfTickets = 1;
	/**
	 * Only forwarded to the purchase API call in buyTickets.
	 */
	private String referrerId;
	private String eventId;

	/**
	 * 16 digits plus three dividers give 19 symbols, as in 1234-5678-9012-3456; a divider sits at
	 * each index i where (i+1) % 5 == 0, that is 4, 9 and 14.
	 */
	private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19;
	private static final int CARD_NUMBER_TOTAL_DIGITS = 16;
	private static final int CARD_NUMBER_DIVIDER_MODULO = 5;
	/**
	 * concatString counts digits only, with no dividers, so it uses 4: a divider follows the 4th,
	 * 8th and 12th digit.
	 */
	private static final int CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1;
	private static final char CARD_NUMBER_DIVIDER = '-';
	/**
	 * An expiry of the form MM/YY: 4 digits plus one '/' at index 2, where (2+1) % 3 == 0;
	 * concatString places it after the 2nd digit.
	 */
	private static final int CARD_DATE_TOTAL_SYMBOLS = 5;
	private static final int CARD_DATE_TOTAL_DIGITS = 4;
	private static final int CARD_DATE_DIVIDER_MODULO = 3;
	private static final int CARD_DATE_DIVIDER_POSITION = CARD_DATE_DIVIDER_MODULO - 1;
	private static final char CARD_DATE_DIVIDER = '/';
	/**
	 * CVC input is cut to this many characters by onCardCVCTextChanged.
	 */
	private static final int CARD_CVC_TOTAL_SYMBOLS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is changed before super.onCreate and setContentView, so the layout and later
		// getString calls use the chosen language.
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_ticket_details);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Must run before populateTicket because it loads clickedTicket from the intent.
		init();

		Logger.log("clickedTicket : " + clickedTicket);
		Logger.log("clickedTicket referrerId : " + referrerId);
		
		populateTicket(clickedTicket);
	}

	private void init() {
		main_menu_fragment = findViewById(R.id.main_menu_fragment);
		// The side menu starts hidden; showOrHideMainMenu toggles it.
		main_menu_fragment.setVisibility(View.GONE);
		main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);
		
		tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
		// Registered here and unregistered in onDestroy; the receiver only logs what it gets.
		registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
		
		ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);

			if (resellerDTO != null && resellerDTO.getLogo() != null) {
				String url = resellerDTO.getLogo();
				// The target is kept in a field because Picasso holds targets only weakly, so an
				// anonymous target with no other reference could be collected before the logo
				// arrives.
				actionBarIconTarget = new Target() {
					public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom loadedFrom) {
						Logger.log("onBitmapLoaded finishes");
						Drawable d = new BitmapDrawable(getResources(), b);
						actionbar.setIcon(d);
					}
					
					public void onBitmapFailed(Drawable errorDrawable) {
						Logger.log("onBitmapLoaded onBitmapFailed " + errorDrawable);
					}
					
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						Logger.log("onBitmapLoaded onPrepareLoad " + placeHolderDrawable);
					}
				};
				// A width of 0 with height 100 makes Picasso scale to 100 px high and keep the
				// aspect ratio.
				Picasso.with(this).load(url)
				       .resize(0, 100)
				       .into(actionBarIconTarget);
			} else {
				// Without a reseller logo the launcher icon stays in the action bar.
				actionbar.setIcon(R.mipmap.ic_launcher);
			}
		}

		if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
			LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
			Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
		}
		
		ticket_details_name = (TextView) findViewById(R.id.ticket_details_name);
		ticket_details_description = (TextView) findViewById(R.id.ticket_details_description);
		ticket_details_image = (ImageView) findViewById(R.id.ticket_details_image);
		ticket_details_price = (TextView) findViewById(R.id.ticket_details_price);
		ticket_details_reservation = (TextView) findViewById(R.id.ticket_details_reservation);
		continue_to_buy = (Button) findViewById(R.id.continue_to_buy);
		ticket_details_number_of_tickets = (EditText) findViewById(R.id.ticket_details_number_of_tickets);
		
		Intent intent = getIntent();
		// Relies on the intent carrying extras with a Serializable TicketType under
		// "clickedTicket".
		clickedTicket = (TicketType) intent.getExtras().getSerializable("clickedTicket");
		referrerId = intent.getStringExtra("referrerId");
		eventId = intent.getStringExtra("eventId");
		// Defaults to 1 when the caller supplies no limit.
		maxTicketsPerUser = intent.getLongExtra("maxTicketsPerUser", 1);
	}

	private void populateTicket(TicketType clickedTicket) {
		
		// Name and description are set only when present, otherwise the layout's own text stays.
		if (clickedTicket.getInfo() != null) {
			
			if (clickedTicket.getInfo().getName() != null) {
				ticket_details_name.setText(clickedTicket.getInfo().getName());
			}	
			if (clickedTicket.getInfo().getDescription() != null) {
				ticket_details_description.setText(clickedTicket.getInfo().getDescription());
			}
			
		}
		
		Picasso.with(this).load(clickedTicket.getImage())
		.into(ticket_details_image);
		
		ticket_details_price = (TextView) findViewById(R.id.ticket_details_price);
		ticket_details_reservation = (TextView) findViewById(R.id.ticket_details_reservation);
		
		// The price is in cents and is divided as a float, so 1250 shows as "$12.5" and 1200 as
		// "$12.0".
		ticket_details_price.setText("$" + (clickedTicket.getPrice()/(float)100));
		
		// Remaining = total − reserved; for 100 total and 40 reserved the text reads "60 <from>
		// 100 <more>" in gray, and 0 or less shows the sold-out text in red.
		if (clickedTicket.getTotalTickets() - clickedTicket.getReservedTickets() > 0) {
			ticket_details_reservation.setText((clickedTicket.getTotalTickets() - clickedTicket.getReservedTickets())
																		+ " " + getString(R.string.from)
																		+ " " + clickedTicket.getTotalTickets()
																		+ " " + getString(R.string.more));
			ticket_details_reservation.setTextColor(getResources().getColor(R.color.color_gray));
		} else {
			ticket_details_reservation.setText(getString(R.string.sold_out));			
			ticket_details_reservation.setTextColor(Color.RED);
		}
		
	}

	/**
	 * Takes a View so it can act as a click handler. It checks the requested count and calls
	 * reserveTickets only when the count is between 1 and maxTicketsPerUser.
	 */
	public void continueToBuy(View view) {
		
		// Whatever Helper.toNumber returns is checked below; any value of 0 or less is rejected
		// with a field error and an alert.
		numOfTickets = Helper.toNumber(ticket_details_number_of_tickets.getText().toString());
		if (numOfTickets <= 0) {
			ticket_details_number_of_tickets.setError(getString(R.string.invalid_value));
			Helper.showAlert(TicketDetailsActivity.this, 
							 getString(R.string.number_of_tickets_are_required), 
							 getString(R.string.enter_number_of_tickets),
							 getString(R.string.ok));
		} else if (numOfTickets > maxTicketsPerUser) {
			Helper.showAlert(TicketDetailsActivity.this, 
					 getString(R.string.you_want_too_much_tickets), 
					 getString(R.string.you_want_too_much_tickets_text) + " " + maxTicketsPerUser,
					 getString(R.string.ok));
		} else {
			reserveTickets();
		}
		
	}

	private void reserveTickets() {
		
		// Disabled so a second reservation can't start while one is pending; failure paths
		// re-enable it, and it stays disabled once the card dialog opens.
		continue_to_buy.setEnabled(false);
		Logger.log("reserveTickets response called ");
		Logger.log("reserveTickets response eventId " + eventId);
		Logger.log("reserveTickets response  clickedTicket.getId() " + clickedTicket.getId());
		Logger.log("reserveTickets response numOfTickets " + numOfTickets);
		
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle(getString(R.string.please_wait));
		pd.setMessage(getString(R.string.checking_availability));
		pd.setIndeterminate(true);
		pd.show();
		
		// Sends both stored auth tokens with the event id, ticket type id and count.
		Call<List<TicketReservation>> call = AppController.getInstance().getApiInterface().reserveTickets(SharedPreferencesHelper.getFullAccessToken(),
																												  SharedPreferencesHelper.getXAuthToken(),
																												  eventId, 
																												  clickedTicket.getId(), 
																												  numOfTickets);
		call.enqueue(new Callback<List<TicketReservation>>() {
			@Override
			public void onResponse(Call<List<TicketReservation>> call, Response<List<TicketReservation>> response) {
				Logger.log("reserveTickets response " + String.valueOf(response.body()));
				
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				
				if (TicketDetailsActivity.this == null) {
					return;
				}
				
				// Needs a 2xx status and a non-null body; any list, even an empty one, opens the
				// card dialog.
				if (response.isSuccessful() && response.body() != null) {
					showBuyingDialog();
				} else {
					
					// Re-enabled so the user can retry after a rejected reservation.
					continue_to_buy.setEnabled(true);
					
					try {
						// The error body is decoded with Retrofit's converter into CustomError.
						// Codes 636, 637 and 638 each map to their own alert, other codes show
						// nothing, and a decode failure lands in the empty catch, so no alert
						// appears.
						Converter<ResponseBody, CustomError> errorConverter = AppController.getInstance().getApiInterfaceRetrofit()
																						   .responseBodyConverter(CustomError.class, new Annotation[0]);
						CustomError customError = errorConverter.convert(response.errorBody());
						Logger.log(customError.toString());
						if (customError.getCode() == 636) {
							Helper.showAlert(TicketDetailsActivity.this, 
									 		 getString(R.string.event_expired), 
									 		 getString(R.string.event_expired_text),
									 		 getString(R.string.ok));
						} else if (customError.getCode() == 637) {
							Helper.showAlert(TicketDetailsActivity.this, 
									 		 getString(R.string.ticket_sold_out), 
									 		 getString(R.string.ticket_sold_out_text),
									 		 getString(R.string.ok));
						} else if (customError.getCode() == 638) {
							Helper.showAlert(TicketDetailsActivity.this, 
							 		 		 getString(R.string.no_more_tickets_available_for_user), 
							 		 		 getString(R.string.no_more_tickets_available_for_user_text),
							 		 		 getString(R.string.ok));
						} 	
					} catch (Exception e) {}
					
				}
				
			}
			
			@Override
			public void onFailure(Call<List<TicketReservation>> call, Throwable t) {
				// A network failure is only logged; the user gets the button back but no alert.
				Logger.logError("reserveTickets error ", t);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				continue_to_buy.setEnabled(true);
			}
		});
		
	}

	/**
	 * Binds the card views from the dialog that Helper returns and wires the Buy button. Setting
	 * the button's own click listener replaces the dialog's default handler, so the dialog stays
	 * open while validation fails.
	 */
	private void showBuyingDialog() {
		
		final AlertDialog dialog = Helper.showCreditCardDialog(TicketDetailsActivity.this);
		
		TextView card_total_cost = (TextView) dialog.findViewById(R.id.card_total_cost);
		// Stored in fields so the click handler and the text watchers read the same views.
		card_card_cardholder = (EditText) dialog.findViewById(R.id.card_card_cardholder);
		card_card_number = (EditText) dialog.findViewById(R.id.card_card_number);
		card_card_cvc = (EditText) dialog.findViewById(R.id.card_card_cvc);
		card_card_date = (EditText) dialog.findViewById(R.id.card_card_date);

		card_card_cardholder.requestFocus();
		
		// Worked example: 3 tickets at 1250 cents gives "3 x $12.5 (name)", then "Total $37.5";
		// the product is formed in integers before dividing by 100.
		card_total_cost.setText(numOfTickets + " x $" + (clickedTicket.getPrice()/(float)100) + " ("+ clickedTicket.getInfo().getName() + ")"
				+ "\n\n" + getString(R.string.total) + " $" + ((numOfTickets * clickedTicket.getPrice())/(float)100));

		setupEdittextListeners(card_card_number, card_card_cvc, card_card_date);

		final Button buyButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		buyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Both stay 0 if the expiry can't be parsed, and those zeros still go into the
				// Card below.
				Integer month = 0;
				Integer year = 0;
				try {

					// Expects "MM/YY"; the two-digit year becomes 2000 + YY.
					String[] dates = card_card_date.getText().toString().split("/");
					month = Integer.parseInt(dates[0]);
					year = Integer.parseInt(dates[1]) + 2000;
					System.out.println(year);
					final int day = 1;


					Calendar c = Calendar.getInstance();
					// Calendar months are zero-based, so passing the card month unchanged gives
					// the first day of the following month. Month 12 rolls over to January of the
					// next year because Calendar is lenient by default. The card counts as expired
					// only once that moment is in the past.
					c.set(year, month, day, 0, 0);
					if (c.getTime().getTime() < new Date().getTime()) {
						card_card_date.setError(getString(R.string.invalid_value));
						Helper.showAlert(TicketDetailsActivity.this,
								getString(R.string.enter_date_title),
								getString(R.string.enter_date_text),
								getString(R.string.ok));
					}

				} catch (Exception e) {
					card_card_date.setError(getString(R.string.invalid_value));
					Helper.showAlert(
							TicketDetailsActivity.this,
							getString(R.string.enter_date_title),
							getString(R.string.enter_date_text),
							getString(R.string.ok));
				}

				String cardNum = card_card_number.getText().toString();
				// The dashes added by the number watcher are removed before Stripe validates the
				// digits.
				cardNum = cardNum.replace("-","");
				Card card = new Card(cardNum, month, year, card_card_cvc.getText().toString());
				
				if (!card.validateNumber()) {
					card_card_number.setError(getString(R.string.invalid_value));
					Helper.showAlert(TicketDetailsActivity.this,
							getString(R.string.enter_card_number_name_title),
							getString(R.string.enter_card_number_name_text),
							getString(R.string.ok));
				}
				
				if (!card.validateCVC()) {
					card_card_cvc.setError(getString(R.string.invalid_value));
					Helper.showAlert(TicketDetailsActivity.this,
							getString(R.string.enter_cvc_title),
							getString(R.string.enter_cvc_text),
							getString(R.string.ok));
					
				}
				
				// Token creation starts only when validateNumber passes.
				if (!card.validateNumber()) {
					card_card_number.setError(getString(R.string.invalid_value));
					Helper.showAlert(TicketDetailsActivity.this,
							getString(R.string.enter_card_number_name_title),
							getString(R.string.enter_card_number_name_text),
							getString(R.string.ok));
				} else {
				
					try {
					
						// Disabled while the token is created; onError re-enables it.
						buyButton.setEnabled(false);

						final ProgressDialog pd = new ProgressDialog(TicketDetailsActivity.this);
						pd.setTitle(getString(R.string.please_wait));
						pd.setMessage(getString(R.string.making_transaction));
						pd.setIndeterminate(true);
						pd.show();

						ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
						Logger.log("reseller.getStripePublicKey " + reseller.getStripePublicKey());

						// The publishable key comes from the reseller stored in preferences;
						// createToken reports through the callback below.
						Stripe stripe = new Stripe(reseller.getStripePublicKey());
						stripe.createToken(
							    card,
								new TokenCallback() {
									public void onSuccess(Token token) {
										// Hands over the card dialog and progress dialog so
										// buyTickets can dismiss both when the server answers.
										buyTickets(dialog, token, pd);
									}
									public void onError(Exception error) {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
										buyButton.setEnabled(true);
										// Stripe's error message is shown as a toast, and the card
										// dialog stays open for corrections.
										Toast.makeText(TicketDetailsActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
									}
							    }
						); 
					} catch (Exception e){
						if (LoginActivity.pd != null && LoginActivity.pd.isShowing()) {
							LoginActivity.pd.dismiss();
						}
						Logger.logError("stripe.createToken ", e);
					}
				}
			}
			
		});
		
	}

	/**
	 * Submits the purchase with the same event, ticket type and count as the reservation, plus the
	 * referrer id and the Stripe token id.
	 */
	private void buyTickets(final AlertDialog dialog, Token stripeToken, final ProgressDialog pd) {
		
		Logger.log("buyTickets called " + stripeToken.toString());
		Logger.log("buyTickets eventId " + eventId);
		Logger.log("buyTickets  clickedTicket.getId() " + clickedTicket.getId());
		Logger.log("buyTickets numOfTickets " + numOfTickets);
		Logger.log("buyTickets referrerId " + referrerId);
		Logger.log("buyTickets stripeToken.getId() " + stripeToken.getId());
		
		Call<Object> call = AppController.getInstance().getApiInterface()
				.buyTickets(SharedPreferencesHelper.getFullAccessToken(),
						SharedPreferencesHelper.getXAuthToken(), eventId,
						clickedTicket.getId(), numOfTickets, referrerId,
						stripeToken.getId());
		call.enqueue(new Callback<Object>() {

			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {

				if (TicketDetailsActivity.this == null) {
					return;
				}

				Logger.log("buyTickets response " + response.body());

				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				// On success MyTicketsActivity is opened; this activity isn't finished, so back
				// returns here.
				if (response.isSuccessful() && response.body() != null) {

					if (TicketDetailsActivity.this != null) {
						startActivity(new Intent(TicketDetailsActivity.this,
								MyTicketsActivity.class));
					}

				} else {
					// Server errors map to the same three alerts as in reserveTickets.
					try {
						Converter<ResponseBody, CustomError> errorConverter = AppController.getInstance().getApiInterfaceRetrofit()
								.responseBodyConverter(CustomError.class, new Annotation[0]);
						CustomError customError = errorConverter.convert(response.errorBody());
						Logger.log(customError.toString());
						if (customError.getCode() == 636) {
							Helper.showAlert(TicketDetailsActivity.this,
									getString(R.string.event_expired),
									getString(R.string.event_expired_text),
									getString(R.string.ok));
						} else if (customError.getCode() == 637) {
							Helper.showAlert(TicketDetailsActivity.this,
									getString(R.string.ticket_sold_out),
									getString(R.string.ticket_sold_out_text),
									getString(R.string.ok));
						} else if (customError.getCode() == 638) {
							Helper.showAlert(TicketDetailsActivity.this,
									getString(R.string.no_more_tickets_available_for_user),
									getString(R.string.no_more_tickets_available_for_user_text),
									getString(R.string.ok));
						}
					} catch (Exception e) {}
				}

				// Reached on every response, so the card dialog closes after success or a server
				// error alike.
				dialog.dismiss();

			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				
				if (TicketDetailsActivity.this == null) {
					return;
				}
				
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				
				// A network failure shows the payment-failed alert and closes the card dialog.
				Helper.showAlert(TicketDetailsActivity.this, 
						 getString(R.string.payment_failed), 
						 getString(R.string.canceled_payment_failed),
						 getString(R.string.ok));
				
				dialog.dismiss();
				
			}

		});
		
	}

	/**
	 * The number field uses the inline watcher below, while the CVC and date fields delegate to
	 * onCardCVCTextChanged and onCardDateTextChanged.
	 */
	private void setupEdittextListeners(EditText cardNumberEditText, EditText cardCVCEditText, EditText cardDateEditText) {

		cardNumberEditText.addTextChangedListener(new TextWatcher() {

			private static final char space = '-';

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.log("cardNumberEditText afterTextChanged s.length() % 5 " + s.length() % 5);
				// Handles backspace: deleting the digit after a dash leaves "1234-", whose length
				// 5 ends in '-', so the dash goes too and "1234" is left.
				if (s.length() > 0 && s.length() % 5 == 0) {
					final char c = s.charAt(s.length() - 1);
					if (space == c) {
						s.delete(s.length() - 1, s.length());
					}
				}
				// Handles typing: at "12345" (length 5, last char a digit, one part) a dash goes
				// in before the last digit, giving "1234-5". The check allows at most 3 parts
				// before the insert, which caps the field at three dashes. At
				// "1234-5678-9012-34567" there are already four parts, so nothing is inserted.
				if (s.length() > 0 && (s.length()) % 5 == 0) {
					char c = s.charAt(s.length() - 1);
					if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
						Logger.log("cardNumberEditText if add  " + String.valueOf(space));
						InputFilter[] f = s.getFilters();
						// The field's input filters are removed during the insert, so a filter
						// can't reject the added dash, and they are restored right after.
						s.setFilters(new InputFilter[]{});
						s.insert(s.length() - 1, String.valueOf(space));
						s.setFilters(f);
					}
				}
			}
		});

		cardCVCEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				onCardCVCTextChanged(s);
			}
		});
		
		cardDateEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				onCardDateTextChanged(s);
			}
		});
		
	}

	/**
	 * Rebuilds the text from its first 16 digits whenever it doesn't already match the dashed
	 * pattern.
	 */
	protected void onCardNumberTextChanged(Editable s) {
		if (!isInputCorrect(s, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) {
			s.replace(0, s.length(), concatString(getDigitArray(s, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
		}
	}


	
	/**
	 * Example: typing "123" fails the check, because index 2 must be '/'. The digits 1, 2, 3 are
	 * rebuilt as "12/3". The replace fires the watcher again, but "12/3" now passes, so there is
	 * no loop.
	 */
	protected void onCardDateTextChanged(Editable s) {
		if (!isInputCorrect(s, CARD_DATE_TOTAL_SYMBOLS, CARD_DATE_DIVIDER_MODULO, CARD_DATE_DIVIDER)) {
			s.replace(0, s.length(), concatString(getDigitArray(s, CARD_DATE_TOTAL_DIGITS), CARD_DATE_DIVIDER_POSITION, CARD_DATE_DIVIDER));
		}
		
	}

	/**
	 * Keeps only the first three characters, so "1234" becomes "123".
	 */
	protected void onCardCVCTextChanged(Editable s) {
		if (s.length() > CARD_CVC_TOTAL_SYMBOLS) {
			s.delete(CARD_CVC_TOTAL_SYMBOLS, s.length());
		}
	}

	/**
	 * The third argument is the modulo, not the index. Indexes where (i+1) % modulo == 0 must hold
	 * the divider, all others must be digits, and the length may not exceed size. An empty field
	 * passes.
	 */
	private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
		boolean isCorrect = s.length() <= size;
		for (int i = 0; i < s.length(); i++) {
			if (i > 0 && (i + 1) % dividerPosition == 0) {
				isCorrect &= divider == s.charAt(i);
			} else {
				isCorrect &= Character.isDigit(s.charAt(i));
			}
		}
		return isCorrect;
	}

	/**
	 * Slots left as '\0' by getDigitArray are skipped. A divider follows digit i when (i+1) %
	 * dividerPosition == 0, except at the last slot, so there is never a divider after the final
	 * slot. For example, "12" in a 4-slot expiry gives "12/".
	 */
	private String concatString(char[] digits, int dividerPosition, char divider) {
		final StringBuilder formatted = new StringBuilder();

		for (int i = 0; i < digits.length; i++) {
			if (digits[i] != 0) {
				formatted.append(digits[i]);
				if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
					formatted.append(divider);
				}
			}
		}

		return formatted.toString();
	}

	/**
	 * Collects at most size digits in order, drops every non-digit, and leaves unfilled slots as
	 * '\0'.
	 */
	private char[] getDigitArray(final Editable s, final int size) {
		char[] digits = new char[size];
		int index = 0;
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
		return digits;
	}
	
	/**
	 * The search field opens SearchActivity with any non-empty submitted query. The menu's second
	 * item is passed to Helper.checkNotificationIcon.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setIconifiedByDefault(true);

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				if (query != null && !query.equals("")) {
					Intent intent = new Intent(TicketDetailsActivity.this,SearchActivity.class);
					intent.putExtra("searchQuery", query);
					startActivity(intent);
				}
				return true;
			}

		};
		
		searchView.setOnQueryTextListener(queryTextListener);
		
		Helper.checkNotificationIcon(this, menu.getItem(1));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_menu) {
			showOrHideMainMenu();
			return true;
		}
		
		// Up navigation goes through onBackPressed so a registered fragment can handle it first,
		// then it still falls through to super.
		if (id == android.R.id.home) {
			onBackPressed();
		} 

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The keyboard is hidden first, then the menu slides out if visible or slides in and focuses
	 * its grid.
	 */
	private void showOrHideMainMenu() {
		
		if (main_menu_fragment != null) {
			
			View view = getCurrentFocus();
			if (view != null) {
			    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			if (main_menu_fragment.getVisibility() == View.VISIBLE) {
				main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
				main_menu_fragment.setVisibility(View.GONE);
			} else {
				main_menu_fragment.setVisibility(View.VISIBLE);
				main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
				if (main_menu_gridview != null) {
					main_menu_gridview.requestFocus();
				}
			}
			
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
	        // Key code 179 toggles the menu; the event is still passed to super.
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
		this.selectedFragment = selectedFragment;
	}
	
	@Override
	public void onBackPressed() {
		// A fragment that returns true consumes the back press; otherwise the activity handles it
		// normally.
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
		// so the catch covers an init that never reached registration.
		try {
			unregisterReceiver(tokenRefreshBroadcastReceiver);
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	/**
	 * Registered in init for the "tokenBroadcastReceiverIntent" action. It logs the
	 * "tokenBroadcastInfo" extra and changes no state.
	 */
	public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
        	if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
        		
        	}
        }

    }
	
}
