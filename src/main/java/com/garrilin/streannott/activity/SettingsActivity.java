/*
 * Shows a settings screen: a list of entries built from the stored reseller configuration and the
 * account state. Tapping an entry opens another screen, shows a "not ready" alert, or asks for
 * confirmation before logging out. onCreate applies the locale; init then binds the views, caches
 * the reseller and loads its logo into the action bar, and setupDebugAction wires a hidden tap
 * counter. Each onResume rebuilds the list through populateSettings and reattaches the click
 * handler, and the social logout handlers call populateSettings again so a removed account drops
 * out at once. The options menu, a sliding main menu panel and a fragment back-press hook handle
 * navigation.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SettingsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.AppSetting;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.alvalix.velvalin.provisioning.sdk.app.VelvalinProvisioning;

public class SettingsActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Overlay panel holding the main menu grid; it starts hidden and showOrHideMainMenu toggles
     * it.
     */
    private View main_menu_fragment;
    private GridView main_menu_gridview;

    /**
     * Stays null until onCreateOptionsMenu runs, so onResume checks it before touching menu items.
     */
    private Menu menu;

    private ListView settings_listview;
    private ImageView settings_image;

    /**
     * Reseller cached once in init; the click handler and populateSettings read flags and URLs
     * from it.
     */
    private ResellerDTO resellerDto;

    /**
     * Kept in a field because Picasso holds its Target only weakly, and a Target held only by a
     * local could be collected before the logo arrives.
     */
    private Target actionBarIconTarget;
    private TextView versionText;

    /**
     * Counts taps on the settings image for the debug unlock; a new activity instance starts again
     * from zero.
     */
    private int debugClicks = 0;

    /**
     * The fragment that gets the first chance at the back key; it is registered through
     * setSelectedFragment.
     */
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //set languange at initial loading
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        // The locale is changed before super.onCreate and setContentView so the inflated layout
        // and strings use the selected language.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // init must run before setupDebugAction, because it assigns settings_image, which
        // setupDebugAction uses.
        init();
        setupDebugAction();

    }

    /**
     * Runs on first show and again whenever the user comes back from a screen opened here, so the
     * list reflects any change made there.
     */
    @Override
    protected void onResume() {

        // hide main menu
        if (main_menu_fragment != null) {

            // Closes a menu panel left open before leaving, so the settings list is in view on
            // return.
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {

                main_menu_fragment.setVisibility(View.GONE);
            }
        }

        if (menu != null) {

            // The notification item is the last menu item whether or not the search item was
            // removed, so size minus one finds it in both layouts.
            Helper.checkNotificationIcon(this, menu.getItem(menu.size() - 1));
        }

        // The list is rebuilt here rather than once in onCreate, so language, login or token
        // changes made on other screens show up.
        populateSettings();

        // Reattached on each resume; the new listener replaces the earlier one and does the same
        // work.
        settings_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                AppSetting setting = (AppSetting) parent.getItemAtPosition(position);

                // Dispatch is by the setting's tag string, so a tag sent by the reseller that
                // matches none of these branches makes the tap do nothing.
                if (setting.getTag().equals("language")) {

                    startActivity(new Intent(SettingsActivity.this, LanguageActivity.class));
                } else if (setting.getTag().equals("instructions")) {

                    startActivity(new Intent(SettingsActivity.this, InstructionActivity.class));
                } else if (setting.getTag().equals("local-users")) {

                    Helper.showAlert(SettingsActivity.this, getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                } else if (setting.getTag().equals("logout")) {

                    // Showing the dialog and then replacing the positive button's click listener
                    // removes its automatic dismissal, so every branch below calls dismiss itself.
                    final AlertDialog dialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_title), getString(R.string.are_you_sure_logout_text));

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Login data is cleared first, before the choice between login screens
                            // is made.
                            SharedPreferencesHelper.logOut();

                            VelvalinProvisioning velvalinProvisioning = AppController.getInstance().getProvisioningService();

                            if ("596cfe822cdc69dd96a7939e".equals("572b45248b2dfb5e95aaa0f1") && velvalinProvisioning != null) {

                                velvalinProvisioning.signOut();
                                velvalinProvisioning.startSignIn(SettingsActivity.this);

                                dialog.dismiss();
                            } else {

                                // The device kind picks the flag that applies: for kind "stb" the
                                // STB flag is read, for any other kind the app flag.
                                Device device = SharedPreferencesHelper.getDevice();
                                Logger.log("logout resellerDto.isRestrictUserRegistrationFromApp() "+resellerDto.isRestrictUserRegistrationFromApp());
                                Logger.log("logout resellerDto.isRestrictUserRegistrationFromApp() "+resellerDto. isRestrictUserRegistrationFromAppSTB());
                                Logger.log("logout resellerDto. device.getKind() " +device.getKind());

                                // Example: kind "stb" with the STB restriction set goes to
                                // LoginActivity; kind "phone" with the app restriction unset goes
                                // to LoginConnectActivity.
                                if ((resellerDto.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
                                        || (resellerDto.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))) {

                                    Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK wipes the back stack, so Back from
                                    // the login screen cannot return to this signed-out settings
                                    // screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {

                                    Intent intent = new Intent(SettingsActivity.this, LoginConnectActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }


                                dialog.dismiss();
                            }

                            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


                            // A floating player view may still be attached to the window manager
                            // after logout; it is taken off so it does not stay on screen.
                            View part_floating_player_wrapper = AppController.getFloatingPLayerView();

                            if (part_floating_player_wrapper != null) {

                                // removeView throws if the view is not attached to this window
                                // manager; the error is only logged so that logout still
                                // completes.
                                try {
                                    Logger.log("onCreate windowManager.removeView");

                                    windowManager.removeView(part_floating_player_wrapper);
                                } catch (Exception e) {
                                    Logger.logError("windowManager.removeView part_floating_player_wrapper", e);
                                }
                            }
                        }

                    });
                } else if (setting.getTag().equals("profile")) {

                    Intent intent = new Intent(SettingsActivity.this, ProfileActivity.class);
                    startActivity(intent);
                } else if (setting.getTag().equals("services")) {

                    Intent intent = new Intent(SettingsActivity.this, ProfileServicesActivity.class);
                    startActivity(intent);
                } else if (setting.getTag().equals("inbox")) {

                    Intent intent = new Intent(SettingsActivity.this, InboxActivity.class);
                    startActivity(intent);
                } else if (setting.getTag().equals("parental-control")) {

                    Helper.showAlert(SettingsActivity.this, getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                } else if (setting.getTag().equals("reminder")) {

                    startActivity(new Intent(SettingsActivity.this, ReminderActivity.class));
                } else if (setting.getTag().equals("linkAccount")) {

                    startActivity(new Intent(SettingsActivity.this, LinkAccountActivity.class));
                } else if (setting.getTag().equals("useCellularData")) {

                    startActivity(new Intent(SettingsActivity.this, CellularDataActivity.class));
                } else if (setting.getTag().equals("createAccount")) {

                    Intent intent = new Intent(SettingsActivity.this, LoginConnectActivity.class);
                    startActivity(intent);
                } else if (setting.getTag().equals("login_code")) {

                    startActivity(new Intent(SettingsActivity.this, LoginCodeActivity.class));
                } else if (setting.getTag().equals("privacy")) {

                    // The page opens only when the URL is present and contains "http"; otherwise
                    // the tap does nothing.
                    if (resellerDto.getPrivacyURL()!=null && resellerDto.getPrivacyURL().contains("http")) {
                        Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                        intent.putExtra("intentWebURL", resellerDto.getPrivacyURL());
                        startActivity(intent);
                    }

                } else if (setting.getTag().equals("terms")) {

                    // Same guard as for privacy: a null URL or one without "http" makes the tap a
                    // no-op.
                    if (resellerDto.getTermsOfUseURL()!=null && resellerDto.getTermsOfUseURL().contains("http") ) {

                        Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                        intent.putExtra("intentWebURL", resellerDto.getTermsOfUseURL());
                        startActivity(intent);
                    }
                } else if (setting.getTag().equals("logoutTwitter")) {

                    final AlertDialog dialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_twitter_title), getString(R.string.are_you_sure_logout_twitter_text));

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SharedPreferencesHelper.removeTwitterTokens();
                            // The "logoutTwitter" entry is only added while a token exists, so
                            // rebuilding after removal makes it disappear.
                            populateSettings();
                            dialog.dismiss();

                        }
                    });

                } else if (setting.getTag().equals("logoutInstagram")) {

                    final AlertDialog dialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_instagram_title), getString(R.string.are_you_sure_logout_instagram_text));

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SharedPreferencesHelper.resetInstagramAccessToken();
                            // Rebuilding drops the Instagram entry, which needs a non-empty token
                            // to be listed.
                            populateSettings();
                            dialog.dismiss();
                        }
                    });

                } else if (setting.getTag().equals("logoutAmazon")) {

                    final AlertDialog dialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_amazon_title), getString(R.string.are_you_sure_logout_amazon_text));

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SharedPreferencesHelper.removeAmazonUserId();
                            // Rebuilding drops the Amazon entry, which needs a non-empty user id
                            // to be listed.
                            populateSettings();
                            dialog.dismiss();
                        }
                    });

                } else if (setting.getTag().equals("updateCreditCard")) {


                    Intent intent = new Intent(SettingsActivity.this, PaymentInformationActivity.class);
                    startActivity(intent);

                }
            }
        });

        super.onResume();
    }

    /**
     * Returns true when any setting has exactly this tag; a null or empty list gives false, and
     * entries whose tag is null are skipped.
     */
    private boolean containsTag(List<AppSetting> appSettings, String tag) {
        if (appSettings == null || appSettings.isEmpty()) {
            return false;
        }

        for (AppSetting appSetting : appSettings) {
            if (appSetting.getTag() != null && appSetting.getTag().equals(tag)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Builds the entry list in one of two modes: the reseller's own list, filtered and extended,
     * or a fixed fallback list when the reseller sends none. The result goes into a new adapter
     * each time.
     */
    private void populateSettings() {

        List<AppSetting> settings = new ArrayList<>();

        // Read fresh from preferences each time, unlike the resellerDto field set in init, which
        // the loop below still reads for its auto sign-in flag.
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        List<AppSetting> settingsFromReseller = reseller.getSettingSettings();
        Logger.log("populateSettings" + settingsFromReseller);

        // A null or empty reseller list sends control to the fixed fallback list in the else
        // branch.
        if (settingsFromReseller != null && settingsFromReseller.size() > 0) {

            // Checked once up front, so the loop knows whether it must insert the cellular entry
            // itself.
            boolean containsCellularTag = containsTag(settingsFromReseller, "useCellularData");

            int i = 0;
            for (AppSetting setting : settingsFromReseller) {
                Logger.log("populateSettings" + resellerDto.isAutoSignIn());
                Logger.log("populateSettings" + setting.getTag());
                Logger.log("populateSettings name:" + setting.getAppSettingInfo().getName());
                // Without auto sign-in and without a skipped login, every reseller entry is kept;
                // otherwise the account-bound entries (logout, profile, services, inbox) are
                // dropped.
                if (!resellerDto.isAutoSignIn() && !SharedPreferencesHelper.getLoggedWithSkip()) {
                    settings.add(setting);
                } else {

                    if (!(setting.getTag().equals("logout") || setting.getTag().equals("profile") || setting.getTag().equals("services") || setting.getTag().equals("inbox"))) {

                        settings.add(setting);
                    }

                }
                // i counts items already handled. With four reseller entries, i reaches 3 after
                // the third one, so the cellular entry is inserted just before the fourth and last
                // entry.
                i++;
//                cellular data is not always in the list
                if (!containsCellularTag && i == settingsFromReseller.size() - 1) {
                    settings.add(new AppSetting("useCellularData", getString(R.string.cellular_data_usage)));
                }
            }

            // A user who skipped login is offered account creation, which opens the same connect
            // screen as logout.
            if (SharedPreferencesHelper.getLoggedWithSkip()) {

                settings.add(new AppSetting("createAccount", getString(R.string.create_account_title)));
            }


            // Social logout entries come after the reseller's list and appear only while the
            // matching token or id is stored.
            if (SharedPreferencesHelper.getTwitterToken() != null)
                settings.add(new AppSetting("logoutTwitter", getString(R.string.settings_logout_twitter)));

            if (SharedPreferencesHelper.getInstagramAccessToken() != null && !SharedPreferencesHelper.getInstagramAccessToken().equals(""))
                settings.add(new AppSetting("logoutInstagram", getString(R.string.settings_logout_instagram)));

            if (SharedPreferencesHelper.getAmazonUserId() != null && !SharedPreferencesHelper.getAmazonUserId().equals(""))
                settings.add(new AppSetting("logoutAmazon", getString(R.string.settings_logout_amazon)));

        } else {

            // Fallback list used when the reseller sends no settings; the order of the add calls
            // is the order on screen.
            settings.add(new AppSetting("language", getString(R.string.settings_language)));

            // With auto sign-in there is no user account to manage, so profile, services, the
            // social logouts and logout are left out.
            if (!resellerDto.isAutoSignIn()) {

                // Profile is hidden only for the one reseller whose id equals this fixed value.
                if (!reseller.getId().equals("572b45248b2dfb5e95aaa0f1")) {

                    settings.add(new AppSetting("profile", getString(R.string.settings_my_profile)));
                }

                settings.add(new AppSetting("services", getString(R.string.settings_services)));
            }

            settings.add(new AppSetting("inbox", getString(R.string.settings_inbox)));

            settings.add(new AppSetting("reminder", getString(R.string.settings_reminder)));

            settings.add(new AppSetting("instructions", getString(R.string.settings_instructions)));


            settings.add(new AppSetting("linkAccount", getString(R.string.settings_link_account)));

            settings.add(new AppSetting("useCellularData", getString(R.string.cellular_data_usage)));

            if (!resellerDto.isAutoSignIn()) {
                if (SharedPreferencesHelper.getTwitterToken() != null)
                    settings.add(new AppSetting("logoutTwitter", getString(R.string.settings_logout_twitter)));

                if (SharedPreferencesHelper.getInstagramAccessToken() != null && !SharedPreferencesHelper.getInstagramAccessToken().equals(""))
                    settings.add(new AppSetting("logoutInstagram", getString(R.string.settings_logout_instagram)));

                if (SharedPreferencesHelper.getAmazonUserId() != null && !SharedPreferencesHelper.getAmazonUserId().equals(""))
                    settings.add(new AppSetting("logoutAmazon", getString(R.string.settings_logout_amazon)));

                settings.add(new AppSetting("logout", getString(R.string.settings_logout)));
            }

        }

        // A fresh adapter per call replaces the previous one on the list view, so no old entries
        // remain.
        SettingsAdapter adapter = new SettingsAdapter(this);
        for (AppSetting setting : settings) {

            Logger.log("populateSettings settings " + setting.getTag());
            Logger.log("populateSettings settings " + setting.getAppSettingInfo().getName());
        }
        adapter.addAll(settings);

        settings_listview.setAdapter(adapter);


    }

    /**
     * Binds the views, caches the reseller, sets the action bar icon and, when enabled, the banner
     * ad. Called once from onCreate.
     */
    private void init() {


        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // Hidden from the start; the menu action or key code 179 shows it.
        main_menu_fragment.setVisibility(View.GONE);

        main_menu_gridview = ((GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview));

        settings_listview = (ListView) findViewById(R.id.settings_listview);

        settings_image = (ImageView) findViewById(R.id.settings_image);

        resellerDto = SharedPreferencesHelper.getFullReseller();

        versionText = (TextView) findViewById(R.id.version_text);
        // The version label is a fixed string set here, not read from the package.
        versionText.setText("v. 3.1.78");

        // A second, final copy of the reseller, because the anonymous Target below needs an
        // effectively final variable.
        final ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

        final ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {

            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            // Without a logo URL the launcher icon stays, as onCreate also set it.
            if (resellerDTO != null && resellerDTO.getLogo() != null) {

                String url = resellerDTO.getLogo();

                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        Logger.log("onBitmapLoaded finishes");

                        // The bitmap is wrapped with the activity's resources so the drawable is
                        // scaled for the screen density.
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

                // resize(0, 100) scales the logo to 100 pixels high; the zero width lets Picasso
                // keep the aspect ratio.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {

                actionbar.setIcon(R.mipmap.ic_launcher);

            }

        }

        // Both the null check and the reseller flag are needed before the banner is shown in the
        // ads_banner layout.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {

            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);

            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }

    /**
     * Hidden unlock: tapping the settings image eight times turns on debug mode in preferences.
     */
    private void setupDebugAction() {

        settings_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                debugClicks++;
                Logger.log("debugClicks: " + debugClicks);

                // The test is equality, not at least 8, so the alert and the flag change happen
                // once per activity instance; a ninth tap does nothing.
                if (debugClicks == 8) {
                    AlertDialog alertDialog = Helper.showAlert(SettingsActivity.this, getString(R.string.debug_mode_activated_title), getString(R.string.debug_mode_activated_text), getString(R.string.ok));
                    // Not cancelable, so the user has to press the button to close it.
                    alertDialog.setCancelable(false);
                    SharedPreferencesHelper.setDebugMode(true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Stored so that onResume can refresh the notification icon on later resumes.
        this.menu = menu;

        // Null-safe: a missing reseller counts as "show the search bar".
        boolean hideSearchBar = SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar();

        if (hideSearchBar) {

            // Once search is removed, the notification item moves to index 0; in the else branch
            // it stays at index 1.
            menu.removeItem(R.id.action_search);

            Helper.checkNotificationIcon(this, menu.getItem(0));

        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            SearchView searchView =
                    (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            // Live typing is ignored; only a submitted, non-empty query opens SearchActivity with
            // the text as the "searchQuery" extra.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(SettingsActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }
                    return true;
                }
            });

            Helper.checkNotificationIcon(this, menu.getItem(1));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_menu:
                showOrHideMainMenu();
                return true;
            // CLEAR_TOP brings an existing MainLayoutActivity to the front and finishes the
            // activities above it, this one included.
            case android.R.id.home:
                Intent homeIntent = new Intent(this, MainLayoutActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
        }

        // Reached for home and any unmatched item; the menu action has already returned true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the main menu panel with a slide animation, hiding the soft keyboard first so it
     * does not cover the panel.
     */
    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                Animation slideOutToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
                // The slide-out animation is set on the view before it goes GONE, rather than
                // started like the slide-in below.
                main_menu_fragment.setAnimation(slideOutToRightAnimation);
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                // The panel is made visible before its slide-in starts, so the animation has a
                // visible view to run on.
                main_menu_fragment.setVisibility(View.VISIBLE);
                Animation slideInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
                main_menu_fragment.startAnimation(slideInFromRightAnimation);

                if (main_menu_gridview != null) {
                    // Focus moves into the grid so key navigation starts on the menu rather than
                    // on the list behind it.
                    main_menu_gridview.requestFocus();
                }

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        switch (keyCode) {
            // Key code 179 toggles the main menu, just as the menu action does.
            case 179:

                showOrHideMainMenu();

                break;
        }

        // super is still called for every key, so key 179 is not consumed here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment handles Back first; the activity's default Back runs only when no
        // fragment is set or the fragment returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {


            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }

}
