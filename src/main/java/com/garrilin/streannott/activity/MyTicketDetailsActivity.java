/*
 * Shows one ticket's details, taken from Intent extras, and lets the user fetch the ticket as a
 * pkpass file through the system DownloadManager. onCreate applies the saved locale and sets up
 * the action bar, then init binds views, registers a receiver, loads the reseller logo and banner,
 * and copies the extras into fields. populateTicket then renders those fields, so init must run
 * first. openTicketInWalletApp either opens a file already in Downloads or enqueues a download and
 * registers a one-off completion receiver kept in downloadReceivers, which onDestroy unregisters.
 * Back presses go first to the fragment set through setSelectedFragment.
 */
package com.garrilin.streannott.activity;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyTicketDetailsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface{

	private View main_menu_fragment;
	private GridView main_menu_gridview;

	private BackHandledFragment selectedFragment;
	private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
	/**
	 * Kept as a field because Picasso holds Targets only weakly; a local Target could be garbage
	 * collected before the logo arrives, and the icon would never be set.
	 */
	private Target actionBarIconTarget;

	private ImageView item_my_tickets_image;
	private ImageView item_my_tickets_logo;
	private ImageView item_my_tickets_code;
	private TextView item_my_tickets_event_location;
	private TextView item_my_tickets_event_name;
	private TextView item_my_tickets_event_time;
	private TextView item_my_tickets_seat;

	/**
	 * The fields below are filled once from Intent extras in init and read by populateTicket and
	 * openTicketInWalletApp.
	 */
	private String ticketLogo;
	private String ticketBackground;
	private String ticketBarcodeUrl;
	private String eventName;
	private String eventLocation;
	private String seatNumber;
	private String labelColor;
	private long eventStart;
	private String reservationId;
	private String downloadTicketPkPassURL;
	/**
	 * Completion receivers registered by openTicketInWalletApp and not yet unregistered; each
	 * removes itself when its own download finishes, and onDestroy unregisters the rest.
	 */
	private final List<BroadcastReceiver> downloadReceivers = new ArrayList<BroadcastReceiver>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        //changed language if that it is enable
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

		// The locale call runs before super.onCreate and setContentView, so the layout is inflated
		// after it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket_details);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		init();

		populateTicket();
	}

	private void init(){
		main_menu_fragment = findViewById(R.id.main_menu_fragment);
		// The main menu panel starts hidden; showOrHideMainMenu slides it in and out.
		main_menu_fragment.setVisibility(View.GONE);
		//find gridView from reference
		main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

		item_my_tickets_event_location = (TextView) findViewById(R.id.item_my_tickets_event_location);
		item_my_tickets_event_name = (TextView) findViewById(R.id.item_my_tickets_event_name);
		item_my_tickets_event_time = (TextView) findViewById(R.id.item_my_tickets_event_time);
		item_my_tickets_seat = (TextView) findViewById(R.id.item_my_tickets_seat);
		item_my_tickets_image = (ImageView) findViewById(R.id.item_my_tickets_image);
		item_my_tickets_logo = (ImageView) findViewById(R.id.item_my_tickets_logo);
		item_my_tickets_code = (ImageView) findViewById(R.id.item_my_tickets_code);

		item_my_tickets_event_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));
		item_my_tickets_event_location.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));
		item_my_tickets_event_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));
		item_my_tickets_seat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));

		// Sets the barcode image to a square of my_ticket_code_dimens pixels on each side,
		// whatever the layout gave it.
		ViewGroup.LayoutParams params = item_my_tickets_code.getLayoutParams();
		params.width = getResources().getDimensionPixelSize(R.dimen.my_ticket_code_dimens);
		params.height = getResources().getDimensionPixelSize(R.dimen.my_ticket_code_dimens);
		item_my_tickets_code.setLayoutParams(params);

		tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
		// Listens for the custom "tokenBroadcastReceiverIntent" action; onDestroy unregisters this
		// receiver.
		registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

		ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

		//set icont to action bar
		final ActionBar actionbar = getSupportActionBar();
		// getSupportActionBar can return null, so the icon setup is skipped in that case.
		if (actionbar != null) {
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);

			if (resellerDTO != null && resellerDTO.getLogo() != null) {
				String url = resellerDTO.getLogo();
				actionBarIconTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap,
											   Picasso.LoadedFrom from) {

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

				// A target width of 0 tells Picasso to keep the aspect ratio, so the logo is
				// scaled to 100 px high.
				Picasso.with(this)
						.load(url)
						.resize(0, 100)
						.into(actionBarIconTarget);

			} else {
				actionbar.setIcon(R.mipmap.ic_launcher);
			}
		}


		//find the banner if that reseller have one
		if(resellerDTO != null && resellerDTO.isShowBannerAds()){
			LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
			Helper.showBanner(MyTicketDetailsActivity.this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
		}
		Intent intent = getIntent();

		ticketLogo = intent.getStringExtra("ticketLogo");
		ticketBackground = intent.getStringExtra("ticketBackground");
		ticketBarcodeUrl = intent.getStringExtra("ticketBarcodeUrl");
		eventName = intent.getStringExtra("eventName");
		eventLocation = intent.getStringExtra("eventLocation");
		// A missing eventStart becomes 0, which is still passed to the date formatter in
		// populateTicket.
		eventStart = intent.getLongExtra("eventStart", 0);
		seatNumber = intent.getStringExtra("seatNumber");
		labelColor = intent.getStringExtra("labelColor");

		reservationId = intent.getStringExtra("reservationId");
		// The pkpass download URL is read from the "reservation" extra, not from a key named after
		// the URL.
		downloadTicketPkPassURL = intent.getStringExtra("reservation");
	}

	private void populateTicket(){
		Logger.log("item.getLogo "+ticketLogo);
		Logger.log("item.getBackground "+ticketBackground);
		Logger.log("item.getBackground "+ticketBarcodeUrl);

		// Images load only when the string contains "http"; a null or other value leaves the view
		// as the layout defines it.
		if(ticketBackground != null && ticketBackground.contains("http")){
			Picasso.with(this)
					.load(ticketBackground)
					.into(item_my_tickets_image);
		}
		if(ticketLogo != null && ticketLogo.contains("http")){
			Picasso.with(this)
					.load(ticketLogo)
					.into(item_my_tickets_logo);
		}
		if(ticketBarcodeUrl != null && ticketBarcodeUrl.contains("http")){
			Picasso.with(this)
					.load(ticketBarcodeUrl)
					.into(item_my_tickets_code);
		}
		
		item_my_tickets_event_name.setText(getString(R.string.event) + "\r\n" + eventName);
		item_my_tickets_event_location.setText(getString(R.string.location) +	"\r\n" + eventLocation);
		
		item_my_tickets_event_time.setText(getString(R.string.date) + "\r\n" + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(eventStart));
		// A null or blank seat leaves the seat view's layout text unchanged.
		if(seatNumber != null && !seatNumber.trim().equals("")){
			item_my_tickets_seat.setText(getString(R.string.seat_number) + "\n\n" + seatNumber);
		}
		
		//set the color
		if(labelColor != null){
			// Color.parseColor throws on strings it cannot parse, such as a name it does not know;
			// that is logged and all four views keep their default text color.
			try{
				int color = Color.parseColor(labelColor);
				item_my_tickets_event_name.setTextColor(color);
				item_my_tickets_event_location.setTextColor(color);
				item_my_tickets_event_time.setTextColor(color);
				item_my_tickets_seat.setTextColor(color);
			}catch(Exception e){
				Logger.logError(labelColor + " is not color", e);
			}
		}
	}

	/**
	 * Public with a View parameter so a layout onClick attribute can call it.
	 */
	public void openTicketInWalletApp(View view){
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		String seatNumber = "";
		if(this.seatNumber != null && !this.seatNumber.trim().equals("")){
			seatNumber = "_" + this.seatNumber;
		}

		// A seat adds a second underscore: event "Gala", reservation "R1" and seat "12" give
		// "Gala_R1__12.pkpass"; with no seat the name is "Gala_R1_.pkpass".
		final String name = eventName + "_" + reservationId + "_" + seatNumber + ".pkpass";

		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), name);

		// Reusing the same name lets a ticket already in Downloads be opened directly instead of
		// downloaded again.
		if(file.exists()){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
			startActivity(browserIntent);
		}else {

			DownloadManager.Request request =
					new DownloadManager.Request(Uri.parse(downloadTicketPkPassURL))
							.setTitle(name)
							.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
							.setDescription(getString(R.string.please_wait))
							.setMimeType("application/vnd.apple.pkpass")
							.addRequestHeader("Authorization", SharedPreferencesHelper.getFullAccessToken());

			// The returned id is captured by the receiver below, so only this download's
			// completion is handled.
			final long enqueue = dm.enqueue(request);

			Toast.makeText(this, getString(R.string.your_ticket_will_be_downloaded), Toast.LENGTH_SHORT).show();

			// One receiver is created per download; it ignores completion broadcasts for other
			// ids.
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
						Bundle extras = intent.getExtras();
						DownloadManager.Query q = new DownloadManager.Query();
						// getLong returns 0 when the extra is missing; the boxed value is unboxed
						// for the comparison with the long id.
						Long downloaded_id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
						if (enqueue == downloaded_id) {
							// Unregistering here and removing from the list keeps onDestroy from
							// unregistering the same receiver again.
							unregisterReceiver(this);
							downloadReceivers.remove(this);
							q.setFilterById(downloaded_id);
							DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
							Cursor cursor = manager.query(q);
							// moveToFirst is false if the download record no longer exists; then
							// nothing is shown, but the cursor is still closed.
							if (cursor.moveToFirst()) {
								int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
								if (status == DownloadManager.STATUS_SUCCESSFUL) {
									String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
									if (uriString != null) {
										Logger.log("onReceive status = uriString1 " + uriString);
										Logger.log("onReceive status = uriString2 " + Uri.parse(uriString));
										Toast.makeText(MyTicketDetailsActivity.this, getString(R.string.ticket_downloaded_in) + " " + uriString, Toast.LENGTH_LONG).show();
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
										startActivity(browserIntent);
									}
								} else {
									// Any status other than successful, such as failed, shows the
									// server error alert instead of opening the file.
									Helper.showAlert(MyTicketDetailsActivity.this, getString(R.string.server_error), getString(R.string.cannot_download_ticket), getString(R.string.ok));
								}
							}
							cursor.close();
						}
					}
				}
			};
			registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			downloadReceivers.add(receiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
	    searchView.setIconifiedByDefault(true);
	    
	    // Submitting a non-empty query opens SearchActivity with it as "searchQuery"; empty
	    // submits do nothing but are still reported as handled.
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				if(query != null && !query.equals("")){
					Intent intent = new Intent(MyTicketDetailsActivity.this, SearchActivity.class);
			    	intent.putExtra("searchQuery", query);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
	    // Passes the second item of menu_main to the helper, so that menu's item order matters
	    // here.
	    Helper.checkNotificationIcon(this, menu.getItem(1));
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		//show or hide main menu
		if (id == R.id.action_menu) {
			showOrHideMainMenu();
			result = true;
		}else if (id == android.R.id.home) {
			onBackPressed();
		} 
        // The home item calls onBackPressed but leaves result false, so the superclass still gets
        // the item too.
        return result|| super.onOptionsItemSelected(item);
    }
	
	private void showOrHideMainMenu(){
		if(main_menu_fragment != null){
			// The soft keyboard is hidden before toggling, using whichever view currently holds
			// focus.
			View view = this.getCurrentFocus();
			if (view != null) {
			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			if(main_menu_fragment.getVisibility() == View.VISIBLE){
				main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
				main_menu_fragment.setVisibility(View.GONE);
			}else {
				main_menu_fragment.setVisibility(View.VISIBLE);
				main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
				// When the panel opens, focus moves to its grid so key navigation starts there.
				if(main_menu_gridview != null){
					main_menu_gridview.requestFocus();
				}
			}
		}
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  switch (keyCode) {
		    // Key code 179 toggles the main menu; the event is still passed to the superclass
		    // afterwards.
		    case 179:
		      showOrHideMainMenu();
		    default:
		      break;
		  }
		  return super.onKeyDown(keyCode, event);
		}
	

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment){
		this.selectedFragment = selectedFragment;
	}


	@Override
	public void onBackPressed(){
		boolean result = false;
		// The fragment returns true when it consumed the back press; then the activity does not
		// finish or pop.
		if(selectedFragment != null){
			result = selectedFragment.onBackPressed();
		}
		if(!result){
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {

		//unregister the token refresh
		try {
			unregisterReceiver(tokenRefreshBroadcastReceiver);
		} catch (Exception e){
			//do nothing
		}

		// Covers downloads that never reported completion while the activity was alive.
		for (BroadcastReceiver downloadReceiver : downloadReceivers) {
			try {
				unregisterReceiver(downloadReceiver);
			} catch (Exception e){
				//do nothing
			}
		}
		downloadReceivers.clear();

		super.onDestroy();
	}


	/**
	 * Registered in init for the "tokenBroadcastReceiverIntent" action and unregistered in
	 * onDestroy; on receipt it logs the "tokenBroadcastInfo" extra.
	 */
	public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

		public TokenRefreshBroadcastReceiver(){
			super();
		}


		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
			if(intent != null && intent.getExtras() != null){
				if(intent.hasExtra("tokenBroadcastInfo")){
					
				}
			}
		}
	}
}
