/*
 * Shows a shop screen listing the reseller's package plans that are for sale and starts a purchase
 * when one is tapped. Plans come from the full reseller cached in preferences, or from the basic
 * reseller when no full one is stored. Paid plans open a web view with payment details, but only
 * once the cached user profile is complete. Free plans are bought through a background task whose
 * plan id is kept in a field, so a broadcast received after a token refresh can repeat the same
 * call. The back key and the up button send users with no cached user to a login screen.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ShopAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.PackagePlan;
import com.garrilin.streannott.domain.reseller.PackagePlanDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface{

    /**
     * Full reseller loaded by populatePlans, possibly null; onBackPressed reads it to pick the
     * login screen.
     */
    private ResellerDTO resellerDTO;

    private View main_menu_fragment;
    private GridView main_menu_gridview;

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Fragment given the first chance to consume back presses; null when none is registered.
     */
    private BackHandledFragment selectedFragment;

    private ListView plan_listview;

    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before the logo arrives.
     */
    private Target actionBarIconTarget;

    /**
     * Id of the free plan last tapped, reused when the token refresh broadcast asks to retry
     * buyFreePlan.
     */
    private String paramPackageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is switched before super.onCreate and setContentView so the layout and
        // strings load in the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // init must run first because populatePlans sets the adapter on plan_listview, which init
        // looks up.
        init();
        populatePlans();

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Matches broadcasts sent with the action string "tokenBroadcastReceiverIntent"; onDestroy
        // unregisters it.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is ignored, so super.onDestroy still runs.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }


    /**
     * Builds the list of for-sale plans, binds it to the list view with a click handler, or shows
     * an empty-shop alert that leaves the screen.
     */
    private void populatePlans() {
        List<PackagePlan> plans = new ArrayList<>();
        String currency;

        // The field is assigned here even when null, which makes onBackPressed fall through to
        // LoginConnectActivity.
        resellerDTO = SharedPreferencesHelper.getFullReseller();
        if (resellerDTO != null) {
            currency = resellerDTO.getCurrency();
            if (resellerDTO.getPackagePlans() != null) {
                for (PackagePlanDTO plan : resellerDTO.getPackagePlans()) {
                    // Plans not flagged for sale are skipped; for example, three plans with only
                    // one for sale give a one-row list.
                    if (plan.getIsForSale()) {
                        plans.add(new PackagePlan(plan));
                    }
                }
            }
        } else {
            BasicResellerDTO basicResellerDTO = SharedPreferencesHelper.getResellerBasic();
            currency = basicResellerDTO.getCurrency();
            if (basicResellerDTO.getPackagesPlans() != null) {
                for (PackagePlanDTO plan : basicResellerDTO.getPackagesPlans()) {
                    if (plan.getIsForSale()) {
                        plans.add(new PackagePlan(plan));
                    }
                }
            }
        }
        if (plans.size() > 0) {
            ShopAdapter adapter = new ShopAdapter(this);
            adapter.addAll(plans);
            plan_listview.setAdapter(adapter);

            // The anonymous listener can only capture a final local, so the currency is copied
            // into one.
            final String finalCurrency = currency;
            plan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    Logger.log("plan_listview onItemClick");
                    PackagePlan item = (PackagePlan) parent.getItemAtPosition(position);
                    if (item != null) {
                        // A price above zero goes to payment, exactly zero to the free purchase,
                        // and a negative price does nothing.
                        if (item.getPrice() > 0) {
                            UserDTO user = SharedPreferencesHelper.getUser();
                            // Country, city, address and phone must be non-null and non-empty; the
                            // zip only has to be non-null and different from "0".
                            if (user != null && user.getCountry() != null && !user.getCountry().equals("") && user.getCity() != null && !user.getCity().equals("") && user.getAddress() != null && !user.getAddress().equals("")
                                    && user.getZip() != null && !user.getZip().equals("0") && user.getPhone() != null && !user.getPhone().equals("")) {
                                Intent intent = new Intent(ShopActivity.this, WebViewActivity.class);
                                intent.putExtra("name", item.getPackagePlanInfo() != null ? item.getPackagePlanInfo().getName() : "");
                                // The price is converted using the upper-cased currency code and
                                // passed as a string extra.
                                String amount = String.valueOf(Helper.convertPrice(finalCurrency.toUpperCase(), item.getPrice()));
                                intent.putExtra("amount", amount);
                                intent.putExtra("dataId", item.getId());
                                intent.putExtra("datatype", "package_plan");
                                intent.putExtra("currency", finalCurrency);

                                String token = SharedPreferencesHelper.getAccessToken();
                                intent.putExtra("token", token);
                                startActivity(intent);
                            } else {
                                // The positive button's listener is replaced, so pressing OK opens
                                // the profile screen to fill in the missing fields.
                                Helper.showAlert(ShopActivity.this, ShopActivity.this.getString(R.string.need_more_info_title), ShopActivity.this.getString(R.string.need_more_info_text), ShopActivity.this.getString(R.string.ok)).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShopActivity.this.startActivity(new Intent(ShopActivity.this, ProfileActivity.class));
                                    }
                                });
                            }
                        } else if (item.getPrice() == 0) {
                            // Saved before the request so the receiver can repeat the purchase
                            // with the same id after a token refresh.
                            paramPackageId = item.getId();
                            RetrofitTasks.buyFreePlan(ShopActivity.this, item.getId(), "package_plan");
                        }
                    }
                }
            });
        } else {
            // With no plans for sale, the alert's OK button runs onBackPressed, which leaves the
            // shop or goes to login.
            Helper.showAlert(this, this.getString(R.string.shop_list_empty), this.getString(R.string.dont_have_shop), this.getString(R.string.ok)).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Looks up the views, hides the menu overlay, loads the reseller logo into the action bar and
     * shows banner ads when enabled.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        plan_listview = (ListView) findViewById(R.id.plan_listview);

        // This local uses the basic reseller and hides the field of the same name, which
        // populatePlans fills with the full reseller.
        BasicResellerDTO resellerDTO = SharedPreferencesHelper.getResellerBasic();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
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
                // Scales the logo to 100 pixels tall; a width of 0 lets Picasso keep the aspect
                // ratio.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // Banner ads depend only on the basic reseller's flag and its ad ids.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

    }

    /**
     * Returns false and shows no menu until user services are cached.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;

        if (SharedPreferencesHelper.getUserServicesDTO() != null) {
            getMenuInflater().inflate(R.menu.menu_main, menu);

            ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
            if(fullReseller != null && fullReseller.getHideSearchBar()){
                menu.removeItem(R.id.action_search);
                // With the search item removed, the notification item moves from index 1 to index
                // 0, hence the different index in each branch.
                Helper.checkNotificationIcon(this, menu.getItem(0));
            } else {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
                searchView.setIconifiedByDefault(true);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Null or empty queries are ignored; returning true marks the submit as
                        // handled either way.
                        if (query != null && !query.equals("")) {
                            Intent intent = new Intent(ShopActivity.this, SearchActivity.class);
                            intent.putExtra("searchQuery", query);
                            startActivity(intent);
                        }
                        return true;
                    }
                });

                Helper.checkNotificationIcon(this, menu.getItem(1));
            }

        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        // The menu key toggles the overlay; other items, the up button included, also reach the
        // superclass.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            result = true;
        } else {
            if (id == android.R.id.home) {
                // The up button uses the same login redirect logic as the hardware back key.
                onBackPressed();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Hides the soft keyboard first, then slides the overlay out or in; when shown, focus moves to
     * the grid so a remote's arrow keys can move through it.
     */
    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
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
                if (main_menu_gridview != null) {
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // remote control key that toggles the main menu
            case 179:
                showOrHideMainMenu();
                break;
            default:
                break;
        }

        // The key is still passed to the superclass after toggling, so it is not consumed here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by fragments to register themselves as the current back handler.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Runs only when no fragment is set or the fragment declines the press.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (SharedPreferencesHelper.getUser() == null) {
                Device device = SharedPreferencesHelper.getDevice();
                // LoginActivity is used when in-app registration is restricted for this device
                // kind ("stb" devices have their own flag); otherwise LoginConnectActivity opens,
                // and also when no full reseller is cached.
                if (resellerDTO != null && (resellerDTO.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb")
                        || resellerDTO.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, LoginConnectActivity.class));
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Repeats the request named in the "tokenBroadcastInfo" extra once a token refresh finishes;
     * unknown values are ignored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String tokenRefreshBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
                if (tokenRefreshBroadcastInfo.equals("buyFreePlan")) {
                    // Uses paramPackageId saved by the last free-plan tap.
                    RetrofitTasks.buyFreePlan(ShopActivity.this, paramPackageId, "package_plan");
                } else if (tokenRefreshBroadcastInfo.equals("getUserServices")) {
                    RetrofitTasks.getOnlyUserServices(ShopActivity.this);
                } else if (tokenRefreshBroadcastInfo.equals("getUser")) {
                    RetrofitTasks.getOnlyUser(ShopActivity.this, true);
                }
            }
        }
    }
}
