/*
 * Shows and edits the signed-in user's profile: it fills the form from the user stored in
 * SharedPreferencesHelper, adds registration poll questions fetched from the server, and sends the
 * edited data back through the Retrofit API. onCreate runs init first, which binds the views and
 * loads the stored user, then fills the country spinner and starts the poll request before copying
 * the user into the form. Profile edits and password changes are asynchronous calls. Each call
 * stores its arguments in fields first, so that after a 401 reply and a token refresh,
 * TokenRefreshBroadcastReceiver can send the same request again. Back presses go first to the
 * fragment registered through setSelectedFragment.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.post.RegisterUser;
import com.garrilin.streannott.domain.reseller.Poll;
import com.garrilin.streannott.domain.reseller.PollDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserPollAnswer;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.CountryDetails;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

public class ProfileActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Form fields bound once in init and read back when the profile is submitted.
     */
    private EditText register_address, register_email, register_firstname, register_lastname, register_phone, register_state, register_username,
            register_city, register_zip;
    /**
     * Read-only display of the chosen birth date; the value that is sent is kept in birthDate.
     */
    private EditText register_birth_date;
    private Switch register_gender;
    private Spinner register_country;
    /**
     * Disabled while an edit request is in flight and enabled again only when that request fails.
     */
    private Button register_button;
    /**
     * A button rather than a text field: the password is never edited inline and only opens the
     * change-password dialog.
     */
    private Button register_password;
    /**
     * Birth date in epoch milliseconds; 0 means no date has been chosen, and registerUser rejects
     * the form in that case.
     */
    private long birthDate;
    /**
     * Loaded from SharedPreferencesHelper in init; populateUser and getUserAnswers both read it,
     * so init must run before either of them.
     */
    private UserDTO user;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a Target kept
     * only in a local variable could be collected before the logo arrives.
     */
    private Target actionBarIconTarget;

    /**
     * additional_wrapper is made visible in init; profile_poll_wrapper gets one horizontal row per
     * group of poll questions when the poll response arrives.
     */
    private LinearLayout additional_wrapper, profile_poll_wrapper;

    /**
     * Slide-in main menu overlay, hidden at start and toggled from the action_menu item.
     */
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    /**
     * Fragment that last registered itself; it gets first refusal on back presses.
     */
    private BackHandledFragment selectedFragment;

    /**
     * These three lists are null until a non-empty poll response arrives and are rebuilt on each
     * response. Every spinner and text field carries its poll id as a tag, and pollRequiredIds
     * holds the ids that must be answered.
     */
    private ArrayList<Spinner> pollSpinners;
    private List<EditText> pollEdittexts;
    private List<String> pollRequiredIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is switched before super.onCreate and setContentView so that the layout and
        // strings inflate in the language the user selected.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Order matters: init sets user and binds register_country, and populateCountries must
        // fill the spinner adapter before populateUser selects an index in it. getPolls only
        // starts the request, and the poll views appear later in its callback.
        init();
        populateCountries();
        getPolls();
        populateUser(user);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies each non-null profile value into its field and leaves the others as they are. It
     * expects user to be set, since it calls toString before any check.
     */
    private void populateUser(UserDTO user) {
        Logger.log("populateUser " + user.toString());

        if (user.getAddress() != null) {
            register_address.setText(user.getAddress());
        }
        // Only the first email of the list is shown, and only that one is sent back on submit.
        if (user.getEmails() != null && user.getEmails().get(0) != null) {
            register_email.setText(user.getEmails().get(0));
        }
        if (user.getFirstname() != null) {
            register_firstname.setText(user.getFirstname());
        }
        if (user.getLastname() != null) {
            register_lastname.setText(user.getLastname());
        }
        if (user.getPhone() != null) {
            register_phone.setText(user.getPhone());
        }
        if (user.getState() != null) {
            register_state.setText(user.getState());
        }
        if (user.getUsername() != null) {
            register_username.setText(user.getUsername());
            // The username cannot be changed once it exists, so the field is locked after it is
            // filled.
            register_username.setEnabled(false);
        }
        if (user.getGender() != null) {
            // Gender is stored as an integer; 1 checks the switch and any other value clears it.
            // registerUser sends it back as 1 or 0 in the same way.
            register_gender.setChecked(user.getGender() == 1);
        }
        // A birth date of 0 counts as unset. Otherwise both the visible text and birthDate are
        // set, so registerUser's birth date check passes without opening the picker.
        if (user.getDateOfBirth() != 0) {
            register_birth_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(user.getDateOfBirth()));
            birthDate = new Date(user.getDateOfBirth()).getTime();
        }
        if (user.getCity() != null) {
            register_city.setText(user.getCity());
        }
        if (user.getCountry() != null) {
            register_country.setSelection(findCountry(user.getCountry()));
        }
        // A zip of 0 counts as empty, which matches registerUser sending 0 when the field cannot
        // be parsed.
        if (user.getZip() != null && user.getZip() != 0) {
            register_zip.setText(String.valueOf(user.getZip()));
        }

    }

    /**
     * Returns the spinner position for a country name. The adapter has a prompt at position 0, so
     * the counter is raised before it is compared and the result is 1-based: a match on the first
     * entry of CountryDetails.country gives 1, a match on the third gives 3. A name that does not
     * match exactly returns 0, which selects the prompt.
     */
    private int findCountry(String country) {
        int position = 0;
        int counter = 0;
        for (String countryDetail : CountryDetails.country) {
            counter++;
            if (country.equals(countryDetail)) {
                position = counter;
                break;
            }
        }
        return position;
    }

    /**
     * Puts the localized "select country" prompt in position 0 ahead of the country names.
     * registerUser and findCountry both depend on that offset.
     */
    private void populateCountries() {
        ArrayList<String> finalCountries = new ArrayList<>();
        finalCountries.add(getString(R.string.select_country));
        finalCountries.addAll(Arrays.asList(CountryDetails.country));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, finalCountries);
        register_country.setAdapter(adapter);
    }

    private void init() {
        register_address = (EditText) findViewById(R.id.register_address);
        register_email = (EditText) findViewById(R.id.register_email);
        register_firstname = (EditText) findViewById(R.id.register_firstname);
        register_lastname = (EditText) findViewById(R.id.register_lastname);
        register_password = (Button) findViewById(R.id.register_password);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_state = (EditText) findViewById(R.id.register_state);
        register_username = (EditText) findViewById(R.id.register_username);
        register_gender = (Switch) findViewById(R.id.register_gender);
        register_birth_date = (EditText) findViewById(R.id.register_birth_date);
        register_city = (EditText) findViewById(R.id.register_city);
        register_country = (Spinner) findViewById(R.id.register_country);
        register_zip = (EditText) findViewById(R.id.register_zip);

        additional_wrapper = (LinearLayout) findViewById(R.id.additional_wrapper);
        // The extra profile fields are shown here because the activity_profile layout holds them
        // in this container.
        additional_wrapper.setVisibility(View.VISIBLE);

        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        // The main menu starts hidden; showOrHideMainMenu controls it afterwards.
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        register_button = (Button) findViewById(R.id.register_button);
        profile_poll_wrapper = (LinearLayout) findViewById(R.id.profile_poll_wrapper);

        // The password button opens the change-password dialog instead of taking input directly.
        register_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        user = SharedPreferencesHelper.getUser();

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);

            // If the reseller has a logo, it is loaded asynchronously and replaces the default
            // icon set in onCreate only when the bitmap arrives. Failures are only logged, so the
            // launcher icon stays.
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

                // resize(0, 100) scales the logo to a height of 100 pixels; a width of 0 tells
                // Picasso to keep the aspect ratio.
                Picasso.with(this)
                        .load(url)
                        .resize(0, 100)
                        .into(actionBarIconTarget);

            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // Banner ads are shown only when the stored reseller asks for them, using the reseller's
        // own AdMob ids.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        // Listens for the token-refresh broadcast so that a request rejected with 401 can be sent
        // again. It is registered here and unregistered in onDestroy.
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is swallowed to let onDestroy always reach super.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            //ignore because wasn't registered
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The index of the notification item depends on whether the search item was removed: 0
        // without search, 1 with it.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            MenuItem item = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setIconifiedByDefault(true);

            // Typing does nothing. Only a submitted, non-empty query opens SearchActivity, with
            // the text passed in the "searchQuery" extra.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                    if (query != null && !query.equals("")) {
                        Intent startSearchActivity = new Intent(ProfileActivity.this, SearchActivity.class);
                        startSearchActivity.putExtra("searchQuery", query);
                        startActivity(startSearchActivity);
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
        boolean returnValue = false;
        int id = item.getItemId();

        // action_menu is consumed here. The Up arrow is sent through onBackPressed so a registered
        // fragment can intercept it, and it is still passed to super afterwards.
        if (id == R.id.action_menu) {
            showOrHideMainMenu();
            returnValue = true;
        } else {
            if (id == android.R.id.home) {
                onBackPressed();
            }
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Validates the form in a fixed order and stops at the first bad field, marking it and showing
     * an alert. Only when the fields are valid and the device is online does it collect poll
     * answers, build a RegisterUser and pass it to editUser.
     */
    public void registerUser(View view) {
        if (register_username.getText().toString().trim().length() < 6) {
            register_username.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_username), getString(R.string.ok));
        } else if (SharedPreferencesHelper.getPassword().trim().length() < 6) {
            register_password.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_password), getString(R.string.ok));
        } else if (register_email.getText().toString().trim().length() == 0 || !Helper.isValidEmail(register_email.getText().toString().trim())) {
            register_email.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_email), getString(R.string.ok));
        } else if (register_firstname.getText().toString().trim().length() == 0) {
            register_firstname.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_firstname), getString(R.string.ok));
        } else if (register_lastname.getText().toString().trim().length() == 0) {
            register_lastname.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_lastname), getString(R.string.ok));
        } else if (birthDate == 0) {
            register_birth_date.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_birthdate), getString(R.string.ok));
        } else if (ConnectionHelper.isConnectedToInternet(this)) {
            Map<String, String> pollAnswers = new HashMap<>();
            if (pollSpinners != null && pollSpinners.size() > 0) {
                for (Spinner spinner : pollSpinners) {
                    // Position 0 of every poll spinner holds the question text, so position 0
                    // means unanswered. For a required poll, the alert shows that selected item,
                    // which is the question itself. Returning here drops all answers collected so
                    // far, and nothing is sent.
                    if (spinner.getSelectedItemPosition() == 0 && pollRequiredIds.contains(spinner.getTag().toString())) {
                        Helper.showAlert(this, getString(R.string.answer_required),
                                getString(R.string.please_answer) + ": " + spinner.getSelectedItem(), getString(R.string.ok));
                        return;
                    } else if (spinner.getSelectedItemPosition() != 0) {
                        // Answers are keyed by the poll id stored in the view's tag and hold the
                        // chosen answer text, not its index.
                        pollAnswers.put(spinner.getTag().toString(), spinner.getSelectedItem().toString());
                    }
                }
            }

            if (pollEdittexts != null && pollEdittexts.size() > 0) {
                for (EditText editText : pollEdittexts) {
                    // Emptiness is checked on the raw text without trimming, so a field holding
                    // only spaces counts as answered.
                    if (editText.getText().toString().length() == 0 && pollRequiredIds.contains(editText.getTag().toString())) {
                        Helper.showAlert(this, getString(R.string.answer_required),
                                getString(R.string.please_answer) + ": " + editText.getHint(), getString(R.string.ok));
                        return;
                    } else if (editText.getText().toString().length() > 0) {
                        pollAnswers.put(editText.getTag().toString(), editText.getText().toString());
                    }
                }
            }

            // An empty or non-numeric zip falls back to 0, the same value populateUser treats as
            // no zip.
            int zip = 0;
            try {
                zip = Integer.valueOf(register_zip.getText().toString());
            } catch (Exception e) {
            }

            List<String> emails = new ArrayList<>();
            emails.add(register_email.getText().toString());

            RegisterUser user = new RegisterUser(register_username.getText().toString(),
                    SharedPreferencesHelper.getPassword(),
                    register_firstname.getText().toString(),
                    register_lastname.getText().toString(),
                    birthDate,
                    register_city.getText().toString(),
                    register_state.getText().toString(),
                    register_gender.isChecked() ? 1 : 0,
                    register_address.getText().toString(),
                    register_phone.getText().toString(),
                    emails, getString(R.string.reseller_id),
                    zip,
                    register_country.getSelectedItemPosition() == 0 ? null : register_country.getSelectedItem().toString(), pollAnswers);
            // Disabled here to block double submission. editUser enables it again on errors, and
            // after a success it stays disabled while the user is sent back.
            register_button.setEnabled(false);
            editUser(user);
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }

    }

    /**
     * The date is read when the dialog is dismissed, not from a confirm button. Any dismissal
     * therefore stores the picker's current date in birthDate and shows it as yyyyMMdd text.
     */
    public void showDatePickerDialog(View v) {
        final AlertDialog alertDialog = Helper.showDateOfBirthDialog(this);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DatePicker register_birth_date_picker = (DatePicker) alertDialog.findViewById(R.id.register_birth_date_picker);
                Logger.log("register_birth_date_picker " + register_birth_date_picker);
                birthDate = Helper.getDateFromDatePicker(register_birth_date_picker);
                register_birth_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(birthDate));
            }
        });
    }

    /**
     * Called by BackHandledFragment instances so that onBackPressed can pass back presses to them.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;

    }

    /**
     * Toggles the menu overlay and first hides the soft keyboard if any view has focus. Hiding
     * sets the slide-out animation and marks the view GONE at once; showing makes it visible,
     * starts the slide-in, and moves focus to the grid.
     */
    private void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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

    /**
     * The positive button's listener is replaced after the dialog is shown, which removes
     * AlertDialog's automatic dismissal. The dialog therefore stays open on bad input and is
     * dismissed only by sendPostToChangePassword after the server accepts the change.
     */
    public void changePassword() {
        Logger.log("changePassword clicked");


        final AlertDialog alertDialog = Helper.showChangePasswordDialog(this);

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText change_password_old = (EditText) alertDialog.findViewById(R.id.change_password_old);
                EditText change_password_new_again = (EditText) alertDialog.findViewById(R.id.change_password_new_again);
                EditText change_password_new = (EditText) alertDialog.findViewById(R.id.change_password_new);

                // Match is checked before length, so two different passwords show the mismatch
                // error even if one is too short. The old password is not checked locally; the
                // server checks it.
                if (!change_password_new.getText().toString().equals(change_password_new_again.getText().toString())) {
                    change_password_new.setError(getString(R.string.password_mismatch));
                    change_password_new_again.setError(getString(R.string.password_mismatch));
                } else if (change_password_new.getText().toString().length() < 6){
                    change_password_new.setError(getString(R.string.invalid_value_for_password));
                    change_password_new_again.setError(getString(R.string.invalid_value_for_password));
                } else {
                    sendPostToChangePassword(alertDialog, change_password_old.getText().toString(), change_password_new.getText().toString());
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        // The fragment's onBackPressed returns true when it handled the event; only otherwise does
        // the activity apply the default behaviour.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }

    /**
     * Requests the reseller's polls and, on success, stores them and builds one input per
     * registration question, filled with the user's saved answer. The answer map is built before
     * the call so the callback can look answers up by poll id. Any failed or empty response stores
     * null polls in SharedPreferencesHelper.
     */
    public void getPolls() {
        HashMap<String, String> pollAnswers = getUserAnswers();
        Logger.log("getPolls " + getUserAnswers());

        Call<List<PollDTO>> call = AppController.getInstance().getApiInterface().getPolls(getString(R.string.api_key), getString(R.string.reseller_id));
        call.enqueue(new retrofit2.Callback<List<PollDTO>>() {
            @Override
            public void onResponse(Call<List<PollDTO>> call, Response<List<PollDTO>> response) {

                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("getPolls response " + response);
                    SharedPreferencesHelper.putPolls(response.body());
                    // The lists are recreated only when polls exist, so with an empty list they
                    // stay null and registerUser skips poll checks.
                    if (response.body() != null && response.body().size() > 0) {
                        pollSpinners = new ArrayList<>();
                        pollEdittexts = new ArrayList<>();
                        pollRequiredIds = new ArrayList<>();


                        profile_poll_wrapper.setVisibility(View.VISIBLE);
                        int counter = 0;
                        // Questions are laid out one per row in portrait and two per row in
                        // landscape. Each view has weight 1 against a weight sum of itemPerRow, so
                        // a lone last question in landscape fills half the row.
                        int itemPerRow = 1;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            itemPerRow = 2;
                        }

                        LinearLayout activeLinearLayout = null;
                        for (PollDTO pollDTO : response.body()) {
                            // Only polls of type "registration" with a question are shown; others
                            // are skipped and do not advance counter.
                            if (pollDTO.getType().equals("registration")) {
                                Poll poll = new Poll(pollDTO);

                                if (poll.getPollInfo() != null && poll.getPollInfo().getQuestion() != null) {

                                    Logger.log("itemPerRow " + itemPerRow);
                                    Logger.log("counter " + counter);
                                    Logger.log("counter % itemPerRow " + counter % itemPerRow);
                                    // start a new row once the current one holds itemPerRow questions
                                    if (counter % itemPerRow == 0) {
                                        // The finished row is added only when the next one is
                                        // started, and the last row is added after the loop.
                                        // Example in landscape with three questions: counter 0
                                        // starts row A, which takes questions one and two; counter
                                        // 2 adds row A and starts row B for question three; row B
                                        // is added after the loop.
                                        if (activeLinearLayout != null) {
                                            Logger.log("register_poll_wrapper add activeLinearLayout");
                                            profile_poll_wrapper.addView(activeLinearLayout);
                                        }

                                        activeLinearLayout = new LinearLayout(ProfileActivity.this);

                                        activeLinearLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        activeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        activeLinearLayout.setWeightSum(itemPerRow);
                                    }

                                    if (poll.getQuestionType().equals("select")) {
                                        Spinner spinner = new Spinner(ProfileActivity.this);
                                        spinner.setTag(poll.getId());
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                                        spinner.setLayoutParams(params);
                                        List<String> answers = new ArrayList<>();
                                        // The question text is put first as a placeholder entry,
                                        // which is why registerUser treats position 0 as
                                        // unanswered.
                                        answers.add(poll.getPollInfo().getQuestion());
                                        answers.addAll(poll.getPollInfo().getAnswers());
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ProfileActivity.this,
                                                android.R.layout.simple_spinner_item, answers);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner.setAdapter(adapter);
                                        if (activeLinearLayout != null) {
                                            activeLinearLayout.addView(spinner);
                                        }

                                        if (poll.isRequired()) {
                                            pollRequiredIds.add(poll.getId());
                                        }

                                        pollSpinners.add(spinner);
                                        // A saved answer is matched by exact text against the list
                                        // used by the adapter, so counter2 is also the spinner
                                        // position. A saved answer that is no longer offered
                                        // leaves the spinner on the question.
                                        String userAnswer = pollAnswers.get(poll.getId());
                                        if (userAnswer != null) {
                                            int counter2 = 0;
                                            for (String possibleAnswers : answers) {
                                                if (possibleAnswers.equals(userAnswer)) {
                                                    spinner.setSelection(counter2);
                                                    break;
                                                }
                                                counter2++;
                                            }
                                        }

                                        counter++;
                                    } else if (poll.getQuestionType().equals("text")) {
                                        // Text questions inflate a floating-label layout. The
                                        // question is set as the hint on both the EditText and its
                                        // wrapper, and registerUser shows that hint in its "please
                                        // answer" alert.
                                        View root = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.part_float_label_edit_text, null, false);
                                        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                        EditText poll_question = (EditText) root.findViewById(R.id.poll_question);
                                        FloatLabeledEditText poll_question_wrapper = (FloatLabeledEditText) root.findViewById(R.id.poll_question_wrapper);

                                        poll_question.setHint(poll.getPollInfo().getQuestion());
                                        poll_question_wrapper.setHint(poll.getPollInfo().getQuestion());

                                        // The tag on the inner EditText, not on the inflated root,
                                        // carries the poll id, because pollEdittexts holds that
                                        // EditText.
                                        poll_question.setTag(poll.getId());
                                        if (activeLinearLayout != null) {
                                            activeLinearLayout.addView(root);

                                            Logger.log("activeLinearLayout add root " + poll.getPollInfo().getQuestion());
                                        }

                                        if (poll.isRequired()) {
                                            pollRequiredIds.add(poll.getId());
                                        }


                                        pollEdittexts.add(poll_question);

                                        String userAnswer = pollAnswers.get(poll.getId());
                                        if (userAnswer != null) {
                                            poll_question.setText(userAnswer);
                                        }

                                        counter++;
                                    }

                                }

                            }
                        }
                        if (activeLinearLayout != null) {
                            profile_poll_wrapper.addView(activeLinearLayout);
                        }
                    }
                } else {
                    // An unsuccessful or empty-bodied reply clears the stored polls, as a network
                    // failure does in onFailure.
                    SharedPreferencesHelper.putPolls(null);
                }
            }

            @Override
            public void onFailure(Call<List<PollDTO>> call, Throwable t) {

                SharedPreferencesHelper.putPolls(null);
                Logger.logError("getPolls error response ", t);

            }
        });
    }

    /**
     * Maps poll id to answer text from the stored user, skipping entries with a null id or answer.
     * With a duplicate id the later entry wins. Returns an empty map when there is no user or no
     * answers.
     */
    private HashMap<String, String> getUserAnswers() {
        HashMap<String, String> answersMap = new HashMap<>();
        if (user != null) {
            List<UserPollAnswer> answers = user.getPollAnswers();

            if (answers != null && answers.size() > 0) {
                for (UserPollAnswer answer : answers) {
                    Logger.log("getUserAnswers " + answer.toString());
                    if (answer.getId() != null && answer.getAnswer() != null) {
                        answersMap.put(answer.getId(), answer.getAnswer());
                    }
                }
            }
        }
        return answersMap;
    }

    /**
     * Arguments of the last password change, kept so TokenRefreshBroadcastReceiver can send it
     * again after a token refresh.
     */
    private AlertDialog paramsPasswordDialog;
    private String paramsOldPassword, paramsNewPassword;

    /**
     * Sends the password change with the stored access and auth tokens. On success it stores the
     * new password, which registerUser later validates and sends, and closes the dialog. A 401
     * starts a token refresh tagged "changeUserPassword", which comes back through the receiver
     * and calls this method again with the saved fields.
     */
    private void sendPostToChangePassword(final AlertDialog dialog, String oldPassword, final String newPassword) {
        paramsPasswordDialog = dialog;
        paramsOldPassword = oldPassword;
        paramsNewPassword = newPassword;

        Logger.log("getPolls ");

        Call<Object> call = AppController.getInstance().getApiInterface().changeUserPassword(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                oldPassword,
                newPassword);
        call.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                if (response.isSuccessful() && response.body() != null) {
                    Helper.showAlert(ProfileActivity.this, getString(R.string.password_successfully_changed_title), getString(R.string.password_successfully_changed_text),
                            getString(R.string.ok));
                    SharedPreferencesHelper.putPassword(newPassword);
                    dialog.dismiss();
                } else {

                    try {
                        if (response != null && response.errorBody() != null) {
                            // A successful reply with an empty body also comes here; its errorBody
                            // is null, so no alert is shown for it.
                            if (response.code() == 401)
                                RetrofitTasks.refreshTokenIfExist(ProfileActivity.this, "changeUserPassword");
                            else {
                                try {
                                    Converter<ResponseBody, CustomError> errorConverter =
                                            AppController.getInstance().getApiInterfaceRetrofit().<CustomError>responseBodyConverter(
                                                    CustomError.class, new Annotation[0]);
                                    CustomError customError = errorConverter.convert(response.errorBody());
                                    // The error body is converted into CustomError with Retrofit's
                                    // own converter. Code 630 gets a wrong-old-password alert; any
                                    // other code, or a body that fails to convert, gets the
                                    // generic server error. The password dialog stays open in
                                    // every error case.
                                    if (customError.getCode() == 630) {

                                        final AlertDialog alert = Helper.showAlert(ProfileActivity.this, getString(R.string.invalid_old_password), getString(R.string.invalid_old_password_text),
                                                getString(R.string.ok));
                                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                            }
                                        });
                                    } else {
                                        Helper.showAlert(ProfileActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again),
                                                getString(R.string.ok));
                                    }
                                } catch (Exception e) {
                                    Helper.showAlert(ProfileActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again),
                                            getString(R.string.ok));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logError(" sendPostToChangePassword exception ", ex);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Logger.logError("sendPostToChangePassword error ", t);
                Helper.showAlert(ProfileActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again),
                        getString(R.string.ok));
            }
        });
    }

    /**
     * Last submitted user, kept so TokenRefreshBroadcastReceiver can send the edit again after a
     * token refresh.
     */
    private RegisterUser paramsEditedUser;

    /**
     * Sends the edited profile. On success it stores the new username and the user returned by the
     * server; pressing OK on the success alert then runs onBackPressed to leave the screen.
     */
    public void editUser(RegisterUser user) {
        paramsEditedUser = user;
        Logger.log("editUser ");

        Call<UserDTO> call = AppController.getInstance().getApiInterface().updateUser(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                user);
        call.enqueue(new retrofit2.Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {

                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putUsername(register_username.getText().toString());

                    SharedPreferencesHelper.putUser(response.body());
                    final AlertDialog alert = Helper.showAlert(ProfileActivity.this, getString(R.string.successfully_edited_title), getString(R.string.successfully_edited_text),
                            getString(R.string.ok));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            ProfileActivity.this.onBackPressed();
                        }
                    });


                } else {

                    try {
                        if (response != null && response.errorBody() != null) {

                            // On 401, register_button stays disabled: the token refresh ends in a
                            // broadcast tagged "editUser", and the receiver calls editUser again
                            // with paramsEditedUser. Other errors enable the button again and show
                            // the generic alert.
                            if (response.code() == 401)
                                RetrofitTasks.refreshTokenIfExist(ProfileActivity.this, "editUser");
                            else {
                                register_button.setEnabled(true);
                                Helper.showAlert(ProfileActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again),
                                        getString(R.string.ok));
                            }
                        }
                    } catch (Exception ex) {
                        register_button.setEnabled(true);
                        Helper.showAlert(ProfileActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again),
                                getString(R.string.ok));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {
                Logger.logError("editUser error ", t);
                register_button.setEnabled(true);
                Helper.showAlert(ProfileActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again),
                        getString(R.string.ok));
            }
        });
    }

    /**
     * Inner, non-static receiver, so it can read the saved request fields and call the activity's
     * methods. The "tokenBroadcastInfo" extra holds the tag given to
     * RetrofitTasks.refreshTokenIfExist and chooses which request to send again; any other tag is
     * ignored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));


            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String tokenRefreshBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
                if (tokenRefreshBroadcastInfo.equals("changeUserPassword")) {
                    sendPostToChangePassword(paramsPasswordDialog, paramsOldPassword, paramsNewPassword);
                } else if (tokenRefreshBroadcastInfo.equals("editUser")) {
                    editUser(paramsEditedUser);
                }
            }
        }
    }
}
