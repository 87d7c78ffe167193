/*
 * Lists the languages a reseller offers and saves the one the user taps, then restarts the app
 * from SplashscreenActivity so every screen is rebuilt in the new locale. onCreate applies the
 * current locale and runs init for the logo, main menu panel and banner. It then runs
 * populateLanguages, which builds the list from the full reseller, or from the basic reseller when
 * no full one is saved; the empty-list dialog and onBackPressed later reuse that basic reseller.
 * When no language is found, an alert leads on to a sign-in, login or main screen depending on
 * saved user services, device kind and reseller registration limits. The options menu appears only
 * when user services are saved, and the menu item or a remote key toggles the slide-in main menu.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.LanguageAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.LanguageDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.HashSet;
import java.util.Set;

public class LanguageActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    private BackHandledFragment selectedFragment;
    private int debugClicks = 0;

    private View main_menu_fragment;
    private GridView main_menu_gridview;

    private ListView recordings_listview;
    private ImageView language_image;

    /**
     * Assigned in populateLanguages, not in init, and read later by the empty-list dialog and
     * onBackPressed. When it is null the registration check fails, so both pick
     * LoginConnectActivity on the non-provisioning path.
     */
    private BasicResellerDTO basicReseller;

    /**
     * Kept in a field because Picasso holds its Target only weakly; a local variable could be
     * collected before the logo arrives.
     */
    private Target actionBarIconTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        init();
        // Order matters: init looks up recordings_listview, which populateLanguages then fills.
        populateLanguages();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void populateLanguages() {
        // The HashSet drops entries that LanguageDTO's equals and hashCode treat as equal, such as
        // a default language that is also in the list. It does not keep the reseller's order.
        Set<LanguageDTO> languages = new HashSet<>();

        ResellerDTO resellerFull = SharedPreferencesHelper.getFullReseller();
        basicReseller = SharedPreferencesHelper.getResellerBasic();
        // The basic reseller is used only when no full reseller is saved. A full reseller with no
        // languages yields an empty set and the empty-list alert, not the basic fallback.
        if (resellerFull != null) {
            if (resellerFull.getDefaultLanguage() != null) {
                languages.add(resellerFull.getDefaultLanguage());
            }
            if (resellerFull.getLanguages() != null) {
                for (LanguageDTO lang : resellerFull.getLanguages()
                        ) {
                    languages.add(lang);
                }
            }
        } else {
            languages.addAll(getFromBasic());
        }

        if (languages.size() > 0) {
            LanguageAdapter adapter = new LanguageAdapter(this);
            adapter.addAll(languages);

            recordings_listview.setAdapter(adapter);
            recordings_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LanguageDTO lang = (LanguageDTO)parent.getItemAtPosition(position);
                    if(lang != null) {
                        // Only the language code is stored; this screen is not re-localised in
                        // place.
                        SharedPreferencesHelper.putLanguage(lang.getLanguageCode());

                        Helper.showAlert(LanguageActivity.this,
                                getString(R.string.lang_successfully_changed_title),
                                getString(R.string.lang_successfully_changed_text),
                                getString(R.string.ok))
                                .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // NEW_TASK with CLEAR_TASK drops the existing back stack, so every
                                // activity is recreated and each onCreate calls changeLocale with
                                // the new code.
                                Intent intent = new Intent(LanguageActivity.this, SplashscreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });

                    }
                }
            });
        } else {
            // With no languages, the alert's positive button routes onward instead of only
            // acknowledging.
            Helper.showAlert(this,
                    getString(R.string.lang_list_empty),
                    getString(R.string.dont_have_langs),
                    getString(R.string.ok)).
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the empty branch a registered fragment consumed the action, and nothing
                    // is started.
                    if (selectedFragment != null && selectedFragment.onBackPressed()) {

                    } else {
                        // go to the start point depending the reseller
                        if (SharedPreferencesHelper.getUserServicesDTO() == null) {
                            // The provisioning sign-in runs only when these two literals are
                            // equal; otherwise the device kind and reseller flags decide the login
                            // screen.
                            if ("RESELLER_ID_PLACEHOLDER".equals("PROVISIONING_RESELLER_ID_PLACEHOLDER")){
                                AppController.getInstance().getProvisioningService().startSignIn(LanguageActivity.this);
                            } else {
                                Device device = SharedPreferencesHelper.getDevice();
                                // Registration limits are per device kind: for kind "stb" the STB
                                // flag applies, and for any other kind the app flag applies. For
                                // example, an "stb" device with the STB flag set opens
                                // LoginActivity, while a non-stb device with the app flag clear
                                // opens LoginConnectActivity. Short-circuit evaluation means the
                                // device is read only when basicReseller is non-null.
                                if (basicReseller != null && ((basicReseller.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
                                        || (basicReseller.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb")))) {
                                    startActivity(new Intent(LanguageActivity.this, LoginActivity.class));
                                } else {
                                    startActivity(new Intent(LanguageActivity.this, LoginConnectActivity.class));
                                }
                            }
                        } else {
                            // With saved user services the dialog goes straight to
                            // MainLayoutActivity. None of these paths finishes this activity.
                            startActivity(new Intent(LanguageActivity.this, MainLayoutActivity.class));
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors the full-reseller branch, using the basic reseller's default and additional
     * languages. It returns an empty set when basicReseller is null, so it must run after that
     * field is assigned.
     */
    private Set<LanguageDTO> getFromBasic() {
        Set<LanguageDTO> languages = new HashSet<>();
        if (basicReseller != null) {
            if (basicReseller.getDefaultLanguage() != null) {
                languages.add(basicReseller.getDefaultLanguage());
            }
            if (basicReseller.getAdditionalLanguages() != null) {
                for (LanguageDTO lang : basicReseller.getAdditionalLanguages()
                        ) {
                    languages.add(lang);
                }
            }
        }

        return languages;
    }


    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        recordings_listview = (ListView) findViewById(R.id.recordings_listview);

        // The logo and banner here come from the basic reseller, independently of the full
        // reseller used for the language list.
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
                        Drawable d = new BitmapDrawable(LanguageActivity.this.getResources(), bitmap);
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
                // tall and keep its ratio; a failed load only logs, so the launcher icon stays.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // The banner is shown only when the basic reseller exists and enables banner ads.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(LanguageActivity.this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }
    }


    //Handle menu and go to search activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false when no user services are saved keeps the options menu from being shown
        // at all.
        if(SharedPreferencesHelper.getUserServicesDTO() != null) {
            getMenuInflater().inflate(R.menu.menu_main, menu);

            ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

            // Search stays only when a full reseller exists and does not hide the bar; a missing
            // reseller takes the else branch, which removes it.
            if (resellerDTO != null && !resellerDTO.getHideSearchBar()) {
                SearchManager searchManager =
                        (SearchManager) getSystemService(Context.SEARCH_SERVICE);

                SearchView searchView =
                        (SearchView) menu.findItem(R.id.action_search).getActionView();
                searchView.setIconifiedByDefault(true);

                SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // Null or empty queries are ignored; true marks the submit as handled
                        // either way.
                        if (query != null && !query.equals("")) {

                            Intent searchIntent = new Intent(LanguageActivity.this, SearchActivity.class);
                            searchIntent.putExtra("searchQuery", query);
                            startActivity(searchIntent);

                        }

                        return true;
                    }

                };
                searchView.setOnQueryTextListener(queryListener);
                Helper.checkNotificationIcon(this, menu.getItem(1));
            } else {
                // After the search item is removed the notification item moves from index 1 to 0,
                // hence the different index from the branch above.
                menu.removeItem(R.id.action_search);
                Helper.checkNotificationIcon(this, menu.getItem(0));
            }
        } else {
            return false;
        }
        return true;
    }

    // Hide or show the main menu when menu button is clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // if action menu clicked, show the menu of it
        if (id == R.id.action_menu) {

            showOrHideMainMenu();

            return true;
        } else if (id == android.R.id.home) {
            // The Up arrow runs the same back handling as the back key, which may open a login
            // screen, and then falls through to the superclass.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared by the menu item and the remote key in onKeyDown, so both toggle the panel the same
     * way.
     */
    private void showOrHideMainMenu() {

        if (main_menu_fragment != null) {
            View view = this.getCurrentFocus();
            //hide keyboard, if is open
            if (view != null) {
                // The keyboard is closed first so it does not cover the panel.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // if it is visible, hide it
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                // Hiding sets the slide-out animation and GONE at once; showing makes the view
                // visible before starting the slide-in.
                Animation slide_hide = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
                main_menu_fragment.setAnimation(slide_hide);
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                // if it is not visible show it
                main_menu_fragment.setVisibility(View.VISIBLE);
                Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
                main_menu_fragment.startAnimation(slide_in);

                // if gridview is found, focus it
                if (main_menu_gridview != null) {
                    // Focus moves into the grid so remote or key navigation starts inside the
                    // menu.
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
                // After toggling, the event still goes to super.onKeyDown and its result is
                // returned, so this method does not mark the key as consumed.
                showOrHideMainMenu();
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    //Set the selected fragment inside the parent activity
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // A fragment registers itself here; both onBackPressed and the empty-list dialog consult
        // it first.
        this.selectedFragment = selectedFragment;
    }

    // Handle or ignore back pressed, based on a fragment
    @Override
    public void onBackPressed() {
        // if we have selected fragment and that fragment handled the backPressed, abort the other stuff
        if (selectedFragment != null && selectedFragment.onBackPressed()) {

        } else {
            // if we have no selected fragment or it does not handled the backPressed,
            // call super onBackPressed

            if (SharedPreferencesHelper.getUser() == null) {
                // With no saved user, the same routing as the empty-list dialog starts a sign-in
                // or login screen first. This check uses getUser, whereas the dialog checks
                // getUserServicesDTO.
                if ("RESELLER_ID_PLACEHOLDER".equals("PROVISIONING_RESELLER_ID_PLACEHOLDER")){
                    AppController.getInstance().getProvisioningService().startSignIn(LanguageActivity.this);
                } else {
                    Device device = SharedPreferencesHelper.getDevice();
                    if (basicReseller != null && ((basicReseller.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
                            || (basicReseller.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb")))) {
                        startActivity(new Intent(LanguageActivity.this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(LanguageActivity.this, LoginConnectActivity.class));
                    }
                }
            }

            // super.onBackPressed runs after any login screen was started, not instead of it.
            super.onBackPressed();
        }
    }

}
