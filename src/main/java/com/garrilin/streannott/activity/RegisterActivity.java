/*
 * Shows a sign-up form, checks its fields in a fixed order, and sends a registration request to
 * the API, sometimes only after the user accepts a terms panel. onCreate binds the views, fills
 * the country list, asks for the register-screen ad campaign and adds extra poll questions from
 * stored polls as spinners and text fields, one or two per row. registerUser(View) validates the
 * form, collects poll answers and builds a RegisterUser. registerUser(Context, ...) then either
 * shows the terms panel, whose agree button calls it again with acceptedTerms true, or posts the
 * user and handles the reply. Received ads load into a WebView whose page calls back through
 * WebAppInterface to resize the form and ad areas.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.post.RegisterUser;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.Poll;
import com.garrilin.streannott.domain.reseller.PollDTO;
import com.garrilin.streannott.domain.reseller.Reseller;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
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
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Also receives ads through OnAdReceivedInterface and stores the fragment handed to it through
 * BackHandlerInterface.
 */
public class RegisterActivity extends ActionBarActivity implements BackHandledFragment.BackHandlerInterface, OnAdReceivedInterface {

    /**
     * The terms views are looked up in showTerms, not in init, so they stay null until the terms
     * panel has been asked for once; onBackPressed checks them for null for this reason.
     */
    private RelativeLayout part_terms;
    private LinearLayout terms_wrapper, register_poll_wrapper;
    private WebView part_ads_webview, terms_webview;
    /**
     * The form and ad wrappers share the screen height by layout weight, which
     * WebAppInterface.startAd and stopAd change.
     */
    private RelativeLayout register_ads_wrapper;
    private ScrollView register_form_wrapper;
    private EditText register_birth_date;
    private EditText register_zip, register_state, register_phone, register_email, register_email_retype, register_firstname,
            register_lastname, register_username, register_password, register_address, register_city;
    private Switch register_gender;
    private Button register_button;
    private ProgressDialog pd;
    private DatePicker register_birth_date_picker;
    /**
     * Set only when the date dialog is dismissed, from Helper.getDateFromDatePicker; it stays 0
     * until then, and registerUser(View) rejects the form while it is 0.
     */
    private long birthDate;
    private Spinner register_country;

    /**
     * These three lists are created only when stored registration polls exist; otherwise they stay
     * null when passed to Helper.getUserAnswers.
     */
    private List<EditText> pollEdittexts;
    private List<String> pollRequiredIds;
    private List<Spinner> pollSpinners;

    /**
     * Set by the interstitial branch of onAdReceivedInterface and cancelled in onPause.
     */
    private CountDownTimer interstitialTimer;
    /**
     * Its pending callbacks and messages are cleared in onPause.
     */
    private Handler vastAdMediaControllerHandler;
    /**
     * The last ad received; WebAppInterface.startAd reads its id to record the impression.
     */
    private InsideAds activeInsideAd;
    private View main_menu_fragment;
    private BackHandledFragment selectedFragment;


    /**
     * Read from SharedPreferencesHelper in init and may be null, which is why most uses check it
     * first.
     */
    private BasicResellerDTO resellerDTO;

    /**
     * Bound only when the terms panel is shown, so the response callbacks check them for null
     * before enabling them again.
     */
    private Button terms_agree, terms_cancel;
    /**
     * Kept in a field so the target stays reachable while Picasso loads the logo, since Picasso
     * does not keep a strong reference to a Target.
     */
    private Target actionBarIconTarget;

    private String userAgent;
    private RelativeLayout ads_player_video_wrapper;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // and the strings fetched later use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // init must run before populateCountries, because it binds register_country, which
        // populateCountries fills.
        init();
        populateCountries();
        // Asks for the ad campaign of the "register" screen, passing this activity, which
        // implements OnAdReceivedInterface.
        RetrofitTasks.getActiveCampaign(this, null, null, "register" ,SharedPreferencesHelper.getUserId());

        List<PollDTO> pollDTOs = SharedPreferencesHelper.getRegistrationPolls();
        // When there are no stored polls, the poll wrapper keeps the visibility from the layout
        // and no poll views are built.
        if (pollDTOs != null && pollDTOs.size() > 0) {
            pollSpinners = new ArrayList<>();
            pollEdittexts = new ArrayList<>();
            pollRequiredIds = new ArrayList<>();
            register_poll_wrapper.setVisibility(View.VISIBLE);

            // counter counts only the poll views actually added, so it decides where rows break.
            // In portrait each row holds one item; in landscape a new row starts at counter 0, 2,
            // 4 and so on.
            int counter = 0;
            int itemPerRow = 1;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemPerRow = 2;
            }
            LinearLayout activeLinearLayout = null;
            for (PollDTO pollDTO : pollDTOs) {
                // Only polls of type "registration" or "registration-coupon" appear on this form;
                // every other type is skipped.
                if (!pollDTO.getType().equals("registration") && !pollDTO.getType().equals("registration-coupon")) {
                    continue;
                }

                Poll poll = new Poll(pollDTO);

                // A poll with no info or no question is skipped before the row logic, so it
                // neither takes a slot nor moves the counter.
                if (poll.getPollInfo() == null || poll.getPollInfo().getQuestion() == null) {
                    continue;
                }

                Logger.log("itemPerRow " + itemPerRow);
                Logger.log("counter " + counter);
                Logger.log("counter % itemPerRow " + counter % itemPerRow);

                // if counter is divisible by itemPerRow then must create a new horizontal linear layout and add the previous one to register_poll_wrapper layout
                if (counter % itemPerRow == 0) {
                    // if it isn't the first one then add activeLinearLayout to register_poll_wrapper
                    if (activeLinearLayout != null) {
                        Logger.log(" register_poll_wrapper add activeLinearLayout");
                        register_poll_wrapper.addView(activeLinearLayout);
                    }

                    // create a new active linear layout
                    activeLinearLayout = new LinearLayout(this);
                    // Each row spans the full width and wraps its height; the items laid out
                    // inside it carry the weights.
                    activeLinearLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                    activeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // weightSum equals itemPerRow and each item has weight 1, so in landscape
                    // every item takes half the width. With three questions, the rows are [q1, q2]
                    // and then [q3], where q3 fills only the left half.
                    activeLinearLayout.setWeightSum(itemPerRow);
                }


                if (poll.getQuestionType().equals("select")) {
                    Spinner spinner = new Spinner(this);
                    // The tag carries the poll id, which is what ties the spinner to
                    // pollRequiredIds when the lists go to Helper.getUserAnswers.
                    spinner.setTag(poll.getId());
                    spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    List<String> answers = new ArrayList<>();
                    // The question text becomes item 0, so position 0 works as the prompt and the
                    // real answers start at position 1.
                    answers.add(poll.getPollInfo().getQuestion());
                    answers.addAll(poll.getPollInfo().getAnswers());
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, answers);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    if (activeLinearLayout != null) {
                        activeLinearLayout.addView(spinner);
                    }

                    // Only the ids of required polls are collected; optional ones are left out of
                    // this list.
                    if (poll.isRequired()) {
                        pollRequiredIds.add(poll.getId());
                    }

                    pollSpinners.add(spinner);
                    counter++;

                } else if (poll.getQuestionType().equals("text")) {
                    // The view is inflated with no parent and not attached, so the layout params
                    // are set by hand on the next line before it is added to the row.
                    View root = LayoutInflater.from(this).inflate(R.layout.part_float_label_edit_text, null, false);
                    root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    EditText poll_question = (EditText) root.findViewById(R.id.poll_question);
                    FloatLabeledEditText poll_question_wrapper = (FloatLabeledEditText) root.findViewById(R.id.poll_question_wrapper);

                    // The hint is set on both the field and its floating-label wrapper so both
                    // show the question text.
                    poll_question.setHint(poll.getPollInfo().getQuestion());
                    poll_question_wrapper.setHint(poll.getPollInfo().getQuestion());
                    // As with spinners, the poll id is stored in the tag so the answer can be
                    // matched to its poll.
                    poll_question.setTag(poll.getId());
                    if (activeLinearLayout != null) {
                        activeLinearLayout.addView(root);
                        Logger.log("activeLinearLayout add root " + poll.getPollInfo().getQuestion());
                    }
                    if (poll.isRequired()) {
                        pollRequiredIds.add(poll.getId());
                    }
                    pollEdittexts.add(poll_question);
                    counter++;

                }
            }
            // add the last row to register_poll_wrapper
            if (activeLinearLayout != null) {
                register_poll_wrapper.addView(activeLinearLayout);
            }
        }
    }

    @Override
    protected void onResume() {
        // A null layout leaves orientation free; otherwise phones are locked to portrait when
        // landscape is not allowed. This is done before super.onResume.
        if (SharedPreferencesHelper.getApplicationLayout()!=null && !SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Fill country spinner with list of countries
     */
    private void populateCountries() {
        ArrayList<String> finalCountries = new ArrayList<>();
        // The "select country" prompt sits at position 0, and registerUser(View) treats that
        // position as no country and sends an empty string.
        finalCountries.add(getString(R.string.select_country));
        finalCountries.addAll(Arrays.asList(CountryDetails.country));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, finalCountries);
        register_country.setAdapter(adapter);
    }

    /**
     * Bind views and set up the action bar, ads web view and banner
     */
    private void init() {
        register_address = (EditText) findViewById(R.id.register_address);
        register_email = (EditText) findViewById(R.id.register_email);
        register_email_retype = (EditText) findViewById(R.id.register_email_retype);
        register_firstname = (EditText) findViewById(R.id.register_firstname);
        register_lastname = (EditText) findViewById(R.id.register_lastname);
        register_password = (EditText) findViewById(R.id.register_password);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_state = (EditText) findViewById(R.id.register_state);
        register_username = (EditText) findViewById(R.id.register_username);
        register_gender = (Switch) findViewById(R.id.register_gender);

        register_birth_date = (EditText) findViewById(R.id.register_birth_date);
        register_city = (EditText) findViewById(R.id.register_city);
        register_country = (Spinner) findViewById(R.id.register_country);
        register_zip = (EditText) findViewById(R.id.register_zip);




        register_poll_wrapper = (LinearLayout) findViewById(R.id.register_poll_wrapper);
        register_button = (Button) findViewById(R.id.register_button);
        register_form_wrapper = (ScrollView) findViewById(R.id.register_form_wrapper);
        register_ads_wrapper = (RelativeLayout) findViewById(R.id.register_ads_wrapper);
        register_birth_date_picker = (DatePicker) findViewById(R.id.register_birth_date_picker);

        part_ads_webview = (WebView) findViewById(R.id.part_ads_webview);
        // The helper's return value replaces the reference, so the field holds whatever WebView
        // Helper.prepareWebView returns.
        part_ads_webview = Helper.prepareWebView(part_ads_webview);
        // Exposes WebAppInterface to the ad page as the JavaScript object "Android", so the page
        // can call startAd, stopAd, sound and learnMore.
        part_ads_webview.addJavascriptInterface(new WebAppInterface(this), "Android");

        resellerDTO = SharedPreferencesHelper.getResellerBasic();

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            // When the reseller has a logo it is loaded as the action bar icon. If loading fails,
            // the icon set in onCreate stays.
            if(resellerDTO!= null && resellerDTO.getLogo() != null){
                String url = resellerDTO.getLogo();
                actionBarIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log("onBitmapLoaded finishes");
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        actionbar.setIcon(d);
                    }
                    @Override public void onBitmapFailed(Drawable errorDrawable) {
                        Logger.log("onBitmapLoaded onBitmapFailed "+errorDrawable);
                    }

                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log("onBitmapLoaded onPrepareLoad "+placeHolderDrawable);
                    }
                };
                // resize(0, 100) asks for a height of 100 pixels, and the width of 0 lets Picasso
                // keep the aspect ratio.
                Picasso.with(this).load(url).resize(0, 100).into(actionBarIconTarget);
            } else {
                actionbar.setIcon(R.mipmap.ic_launcher);
            }
        }

        // The banner appears only when reseller data exists and banner ads are turned on for it.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()){
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            Device device= SharedPreferencesHelper.getDevice();
            // && binds tighter than ||: LoginActivity is chosen when app registration is
            // restricted and the device kind is not "stb", or when set-top-box registration is
            // restricted and the kind is "stb". For example, with kind "stb" and only the app flag
            // set, LoginConnectActivity is chosen.
            if(resellerDTO != null && (resellerDTO.isRestrictUserRegistrationFromApp()&&!device.getKind().equals("stb") || (resellerDTO.isRestrictUserRegistrationFromAppSTB()&&device.getKind().equals("stb")))){
                Intent homeIntent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP brings back an existing instance of the target activity and removes
                // the activities above it.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);

            }else{
                Intent homeIntent = new Intent(this, LoginConnectActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        } else if (item.getTitle().equals(getString(R.string.menu_language))) {
            startActivity(new Intent(this, LanguageActivity.class));
        }

        // Runs for every item, including home, after any navigation above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Register new user
     *
     * @param view
     */
    public void registerUser(View view) {
        // Each check both marks the field with an error and shows an alert; only the first failing
        // check is reported, in the order first name, last name, username, password, email match,
        // email format, birth date.
        if (register_firstname.getText().toString().trim().length() == 0) {
            register_firstname.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_firstname), getString(R.string.ok));
        } else if (register_lastname.getText().toString().trim().length() == 0) {
            register_lastname.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_lastname), getString(R.string.ok));
        } else if (register_username.getText().toString().trim().length() < 6) {
            register_username.setError(getString(R.string.invalid_value_for_username));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_username), getString(R.string.ok));
        } else if (register_password.getText().toString().trim().length() < 6) {
            register_password.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_password), getString(R.string.ok));
        } else if (!register_email.getText().toString().equals(register_email_retype.getText().toString())) {
            register_email.setError(getString(R.string.invalid_value));
            register_email_retype.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.emails_mismatch), getString(R.string.ok));
        } else if (register_email.getText().toString().trim().length() == 0
                || !Helper.isValidEmail(register_email.getText().toString().trim())) {
            register_email.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_email), getString(R.string.ok));
        } else if (birthDate == 0) {
            register_birth_date.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_birthdate), getString(R.string.ok));
        } else if (ConnectionHelper.isConnectedToInternet(this)) {
            // A null result stops the submission here; the register button has not been disabled
            // yet, so it stays usable.
            Map<String, String> pollAnswers = Helper.getUserAnswers(this, pollSpinners, pollEdittexts, pollRequiredIds);
            if (pollAnswers != null) {
                int zip = 0;
                try{
                    // Empty or non-numeric text makes Integer.valueOf throw, and the catch leaves
                    // zip at 0. "12a" gives 0, and "01234" is sent as 1234.
                    zip = Integer.valueOf(register_zip.getText().toString());
                } catch (Exception ex){

                }

                String country = "";
                // Position 0 is the prompt added in populateCountries, so only a real choice fills
                // the country.
                if (register_country.getSelectedItem() != null && register_country.getSelectedItemPosition() > 0) {
                    country = register_country.getSelectedItem().toString();
                }

                List<String> emails = new ArrayList<>();
                emails.add(register_email.getText().toString());

                // Gender is sent as 1 when the switch is on and 0 when it is off. The reseller id
                // comes from a string resource, not from resellerDTO.
                RegisterUser user = new RegisterUser(register_username.getText().toString(), register_password.getText().toString(),
                        register_firstname.getText().toString(), register_lastname.getText().toString(), birthDate,
                        register_city.getText().toString(), register_state.getText().toString(), register_gender.isChecked() ? 1 : 0,
                        register_address.getText().toString(), register_phone.getText().toString(), emails, getString(R.string.reseller_id),
                        zip, country, pollAnswers);

                // Disabled before the request so it cannot be sent twice. The error paths, and
                // cancelling the terms panel, turn it back on.
                register_button.setEnabled(false);
                registerUser(this, user, false);

            }
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    /**
     * Accepts 3 to 30 characters, each a lowercase letter, a digit, an underscore or a hyphen:
     * "abc_1" matches, while "Ab" and "ab" do not.
     */
    public boolean isValidUsername(String username) {
        Pattern pattern = Pattern.compile("^[a-z0-9_-]{3,30}$");
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }

    /**
     * Shows register progress dialog
     */
    private void showRegisterProgress() {
        if (this != null) {
            pd = new ProgressDialog(this);

            pd.setMessage(getString(R.string.registering_dialog_title) + " " + getString(R.string.login_dialog_text));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    /**
     * Hide register progress dialog
     */
    private void hideRegisterProgress() {
        if (this != null && pd != null) {
            pd.cancel();
            pd.dismiss();
        }
    }

    /**
     * Make request for registering
     */
    public void registerUser(final Context context, final RegisterUser user, final boolean acceptedTerms) {
        Logger.log("registerUser acceptedTerms " + acceptedTerms );
        if (acceptedTerms || !showTerms(user, new Reseller(resellerDTO))) {
            showRegisterProgress();
            Logger.log("registerUser user for sending " + user.toString());
            // The call is queued and runs asynchronously. Retrofit on Android runs these callbacks
            // on the main thread, so they can touch views directly.
            AppController.getInstance().getApiInterface().registerUser(getString(R.string.api_key), user).enqueue(new Callback<UserDTO>() {
                @Override
                public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                    // Success needs both a 2xx status and a non-null body.
                    if (response.isSuccessful() && response.body() != null) {
                        Logger.log("registerUser  response " + user.toString());
                        // The credentials are read from the form fields when the response arrives
                        // and stored for the login screen.
                        SharedPreferencesHelper.putUsername(register_username.getText().toString());
                        SharedPreferencesHelper.putPassword(register_password.getText().toString());

                        // A non-zero coupon status gets one of three coupon alerts, each of whose
                        // OK button opens LoginActivity. A status of 0 goes to the
                        // mail-confirmation check or opens LoginActivity directly.
                        if (response.body().getCouponCodeStatus() != 0) {
                            if (response.body().getCouponCodeStatus() == 1) {
                                AlertDialog alert = Helper.showAlert(RegisterActivity.this, getString(R.string.coupon_is_not_active_title), getString(R.string.coupon_active_social_text), getString(R.string.ok));
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            } else if (response.body().getCouponCodeStatus() == 2) {
                                AlertDialog alert = Helper.showAlert(RegisterActivity.this, getString(R.string.coupon_is_not_active_title), getString(R.string.coupon_is_not_active_social_text), getString(R.string.ok));
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            } else if (response.body().getCouponCodeStatus() == 3) {
                                AlertDialog alert = Helper.showAlert(RegisterActivity.this, getString(R.string.coupon_is_not_active_title), getString(R.string.coupon_is_not_exist_social_text), getString(R.string.ok));
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            }
                        } else if (resellerDTO.isSendMail()) {
                            AlertDialog alert = Helper.showAlert(RegisterActivity.this, getString(R.string.send_mail_title), getString(R.string.send_mail_text), getString(R.string.ok));
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            });
                        } else {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                        hideRegisterProgress();
                    } else {
                        // Every failed reply turns the register button back on, and also the terms
                        // buttons if the panel was shown, so the user can try again.
                        hideRegisterProgress();
                        if (register_button != null) {
                            register_button.setEnabled(true);
                        }
                        if (terms_agree != null) {
                            terms_agree.setEnabled(true);
                        }
                        if (terms_cancel != null) {
                            terms_cancel.setEnabled(true);
                        }

                        try {
                            // The error body is turned into a CustomError with Retrofit's
                            // converter. If that throws, or gives null so that toString throws,
                            // the catch shows the general server-error alert.
                            Converter<ResponseBody, CustomError> errorConverter = AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0]);
                            final CustomError customError = errorConverter.convert(response.errorBody());
                            Logger.log(customError.toString());

                            // With code 622 only an alert is shown and the user stays on the form
                            // to change the details.
                            if (customError.getCode() == 622) {
                                Helper.showAlert(context, context.getString(R.string.username_mail_exist_title), context.getString(R.string.username_exist_text), getString(R.string.ok));
                            } else if (customError.getCode() == 633) {
                                // Codes 633 and 632 both store the credentials and send the user
                                // to LoginActivity on OK; they differ only in the message text.
                                SharedPreferencesHelper.putUsername(register_username.getText().toString());
                                SharedPreferencesHelper.putPassword(register_password.getText().toString());
                                AlertDialog alert = Helper.showAlert(context, context.getString(R.string.coupon_is_not_active_title), context.getString(R.string.coupon_is_not_active_text), getString(R.string.ok));
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });

                                hideRegisterProgress();

                            } else if (customError.getCode() == 632) {
                                SharedPreferencesHelper.putUsername(register_username.getText().toString());
                                SharedPreferencesHelper.putPassword(register_password.getText().toString());
                                AlertDialog alert = Helper.showAlert(context, context.getString(R.string.coupon_is_not_active_title), context.getString(R.string.coupon_is_not_exist_text), getString(R.string.ok));
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });

                                hideRegisterProgress();


                            } else {
                                // Any other error code gets the general server-error alert.
                                Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again), getString(R.string.ok));
                            }
                        } catch (Exception ex) {
                            Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again), getString(R.string.ok));
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserDTO> call, Throwable t) {
                    Logger.logError("registerUser error ", t);
                    hideRegisterProgress();
                    register_button.setEnabled(true);
                    if (terms_agree != null) {
                        terms_agree.setEnabled(true);
                    }
                    if (terms_cancel != null) {
                        terms_cancel.setEnabled(true);
                    }
                    Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            });
        }
    }

    /**
     * Returns true when the terms panel has been shown, which defers the request. It returns false
     * when the reseller has no info or no terms text, and registerUser then sends at once.
     */
    private boolean showTerms(final RegisterUser user, Reseller reseller) {

        // The keyboard is hidden first so it does not cover the terms panel.
        View v = getCurrentFocus();
        if (v != null) {
            Helper.hideKeyboard(this, v);
        }

        boolean showTerms = true;
        TextView terms_text = (TextView) findViewById(R.id.terms_text);
        // The views are looked up on every call, and the fields are reused by onBackPressed and
        // the response callbacks.
        terms_webview = (WebView) findViewById(R.id.terms_webview);
        terms_webview.getSettings().setJavaScriptEnabled(true);
        part_terms = (RelativeLayout) findViewById(R.id.part_terms);
        terms_wrapper = (LinearLayout) findViewById(R.id.terms_wrapper);
        if (reseller.getInfo() != null &&
                reseller.getInfo().getTermsAndConditionsText() != null) {
            // The terms text is built by Helper.setTermsTextWithLinks, given the terms WebView,
            // and the movement method makes its links clickable.
            terms_text.setText(Helper.setTermsTextWithLinks(reseller.getInfo().getTermsAndConditionsText(), terms_webview));
            terms_text.setMovementMethod(LinkMovementMethod.getInstance());
            part_terms.setVisibility(View.VISIBLE);
            terms_wrapper.setVisibility(View.VISIBLE);

            terms_agree = (Button) findViewById(R.id.terms_agree);
            terms_cancel = (Button) findViewById(R.id.terms_cancel);

            terms_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons are disabled before the request so it cannot be sent twice; the
                    // error paths turn them back on.
                    terms_agree.setEnabled(false);
                    terms_cancel.setEnabled(false);
                    registerUser(RegisterActivity.this, user, true);
                }
            });

            terms_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling hides the panel and turns the register button back on, since
                    // registerUser(View) disabled it before calling registerUser.
                    part_terms.setVisibility(View.GONE);
                    terms_wrapper.setVisibility(View.GONE);
                    register_button.setEnabled(true);
                }
            });
        } else {
            showTerms = false;
        }
        return showTerms;
    }

    /**
     * The birth date is read when the dialog is dismissed, in whatever way that happens, so
     * birthDate takes the picker's value at that moment.
     */
    public void showDatePickerDialog(View view) {
        final AlertDialog alertDialog = Helper.showDateOfBirthDialog(this);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (register_birth_date != null) {
                    // This local picker is found inside the dialog; it is not the field of the
                    // same name bound in init.
                    DatePicker register_birth_date_picker = (DatePicker) alertDialog.findViewById(R.id
                            .register_birth_date_picker);
                    Logger.log("register_birth_date_picker " + register_birth_date_picker);
                    birthDate = Helper.getDateFromDatePicker(register_birth_date_picker);
                    // The text field only shows the date; birthDate is what registerUser(View)
                    // checks and sends.
                    register_birth_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(birthDate));
                }
            }
        });
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: first the terms WebView, then the terms panel, which
        // also turns the register button back on, and only then the screen itself.
        if (terms_webview != null && terms_webview.getVisibility() == View.VISIBLE) {
            terms_webview.setVisibility(View.GONE);
        } else if (terms_wrapper != null && terms_wrapper.getVisibility() == View.VISIBLE) {
            part_terms.setVisibility(View.GONE);
            terms_wrapper.setVisibility(View.GONE);
            register_button.setEnabled(true);
        } else {
            Device device= SharedPreferencesHelper.getDevice();
            // The screen to open is chosen by the same restriction rule as the home button, but
            // without CLEAR_TOP; super.onBackPressed then finishes this activity.
            if(resellerDTO != null && (resellerDTO.isRestrictUserRegistrationFromApp()&&!device.getKind().equals("stb") || (resellerDTO.isRestrictUserRegistrationFromAppSTB()&&device.getKind().equals("stb")))){
                startActivity(new Intent(this, LoginActivity.class));
            }else{
                startActivity(new Intent(this, LoginConnectActivity.class));
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onAdReceivedInterface(InsideAds ad) {
        Logger.log("onAdReceivedInterface " + ad.toString());
        if (this != null && ad != null) {
            // The ad is stored before its type is checked, so startAd records the impression for
            // the latest ad of any type.
            activeInsideAd = ad;

            // These types load a URL built by Helper.prepareWebViewAdURL; a null URL means nothing
            // is loaded. The WebView is made visible later, when the page calls startAd.
            if (ad.getType().equals("vast") || ad.getType().equals("local_video") || ad.getType().equals("selfie_ad")
                    || (ad.getType().equals("local_image") && ad.getUrl().contains("http"))) {
                if (part_ads_webview != null) {
                    String url = Helper.prepareWebViewAdURL(this, activeInsideAd);
                    if (url != null) {
                        part_ads_webview.loadUrl(url);
                    }
                }
            }

            else if (ad.getType().equals("affiliate_banners")) {
                if (part_ads_webview != null) {
                    part_ads_webview.setVisibility(View.VISIBLE);
                    Helper.setupAmazonWebView(this, part_ads_webview);
                    part_ads_webview.loadUrl(ad.getUrl());
                    RetrofitTasks.putInsideAdImpression(ad.getId());
                }
            }

            // Show interstitial ads if any
            else if (ad.getType().equals("interstitial")) {
                // The returned timer is kept so onPause can cancel it; ad types not handled above
                // are ignored.
                interstitialTimer = Helper.requestInterstitial(this, ad);
            }
        }
    }

    @Override
    protected void onPause() {
        if (vastAdMediaControllerHandler != null) {
            vastAdMediaControllerHandler.removeCallbacksAndMessages(null);
        }

        if (interstitialTimer != null) {
            interstitialTimer.cancel();
        }
        super.onPause();
    }

    /**
     * The WebView calls JavascriptInterface methods on a background thread, not the UI thread, so
     * any view change goes through runOnUiThread. mContext is stored, but the methods use the
     * outer activity.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startAd() {
            Logger.log("JavascriptInterface startAd " + part_ads_webview);
            if (part_ads_webview != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        part_ads_webview.setVisibility(View.VISIBLE);
                        RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());
                        if (register_form_wrapper != null && register_ads_wrapper != null){
                            register_form_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3f));
                            register_ads_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void stopAd() {
            Logger.log("JavascriptInterface stopAd");
            if (part_ads_webview != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        part_ads_webview.setVisibility(View.GONE);
                        if (register_form_wrapper != null && register_ads_wrapper != null) {
                            register_form_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5f));
                            register_ads_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0f));
                        }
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
            Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
            intent.putExtra("intentWebURL", url);
            startActivity(intent);
        }
    }
}
