/*
 * Records a short branded video with the device camera, lets the user play it back, and uploads it
 * to the server. When the activity is created, a terms dialog appears if the user has not yet
 * accepted the terms. Each resume runs init and setupScreen: these look up the views, open the
 * camera (once storage permission is granted) and fetch the brand list. Recording runs in stages.
 * The user picks a brand and a duration, then a record press starts a 3-second countdown. When
 * that ends, MediaRecorder starts and an optional duration countdown begins, and the end of that
 * countdown stops the take. After a take the file is shown in a VideoView, and from there it is
 * either deleted or uploaded as a multipart request whose progress comes back through the
 * SingleUploadBroadcastReceiver delegate callbacks.
 */
package com.garrilin.streannott.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.recycler.BrandsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.reseller.BrandDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.elements.CameraPreview;
import com.garrilin.streannott.elements.CountDownAnimation;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.SingleUploadBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.solovyev.android.views.llm.LinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Warnings are suppressed for the whole class because it uses the deprecated
 * android.hardware.Camera API and ImageView.setAlpha(int). The activity also acts as the upload
 * delegate, the back-handler host for fragments, and the listener for both countdowns.
 */
@SuppressWarnings("deprecation")
public class SelfieAdCreateActivity extends Activity implements SingleUploadBroadcastReceiver.Delegate, BackHandledFragment.BackHandlerInterface, CountDownAnimation.CountDownListener {

    /**
     * Built twice per resume: once in init by orientation, then again as horizontal in
     * setupScreen.
     */
    private LinearLayoutManager brandsLayoutManager;

    private Spinner selfie_times_spinner;
    private ImageView selfie_choosen_brand;
    private ImageView selfie_record_button;
    private LinearLayout selfie_uploading_text_wrapper;
    private TextView selfie_name_textview;
    private TextView selfie_location_textview;
    private RelativeLayout selfie_watermarks_wrapper;
    private Button selfie_ads_balance_button;
    private Button selfie_ads_cash_out_button;
    /**
     * True from the start of the 3-second countdown until that countdown ends or a take is
     * stopped. While it is true, further record presses are ignored.
     */
    private boolean startedCountdown;

    private RecyclerView selfie_brands_recycler_view;
    private TextView selfie_uploading_text;

    /**
     * Null until a brand is tapped in the list, and reset to null by tapping the shown logo.
     * Recording and upload both read its id.
     */
    private BrandDTO chosenBrand;

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private ProgressDialog progressDialog;

    /**
     * Set as a side effect of getOutputMediaFile, so it always points at the most recently named
     * output file. Preview, upload and delete all read it.
     */
    private File mediaFile;

    private ImageView selfie_record_icon;
    private LinearLayout selfie_ads_buttons_wrapper;
    private RelativeLayout selfie_camera_wrapper;
    private RelativeLayout selfie_main_wrapper;
    private RelativeLayout selfie_top_wrapper;
    private RelativeLayout selfie_watch_video_wrappper;
    private LinearLayout selfie_watch_video_complete_wrapper_buttons;
    private LinearLayout selfie_texts_wrapper;
    private VideoView selfie_watch_video_player;
    private LinearLayout selfie_record_icon_wrapper;
    private LinearLayout selfie_start_recording_countdown;
    private TextView selfie_start_recording_countdown_textview;
    private CountDownAnimation countDownAnimation;
    private TextView selfie_start_recording_countdown_starting_in;
    private   AlertDialog.Builder updateAccountAlertDialog;
    /**
     * Recording length in seconds, parsed from the spinner label. A value of 0 means no automatic
     * stop, so the take runs until the record control is used again.
     */
    private int selectedTime = 0;

    /**
     * All four permissions are requested in one call, so the indexes in the result array follow
     * this order.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Only MEDIA_TYPE_VIDEO produces a file in getOutputMediaFile. Any other type returns null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Both flags start false and are set only in onRequestPermissionsResult. If either is false
     * after a request, the activity finishes.
     */
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;

    /**
     * The camera is opened in prepareCamera and released in onPause, onDestroy and switchCamera.
     * MediaRecorder borrows it by unlocking it, and it must be locked again before preview use.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mMediaRecorder;

    /**
     * Holds the id last passed to Camera.open successfully. Code compares it with 0 and 1, the
     * values of CAMERA_FACING_BACK and CAMERA_FACING_FRONT, to choose mirrored layouts and the
     * recording rotation.
     */
    private int cameraFacing;
    private FrameLayout camera_preview;

    /**
     * A single receiver for the life of the activity. Its delegate and upload id are set just
     * before each upload so that events match that request.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();
    private View main_menu_fragment;
    private GridView main_menu_gridview;
    private TextView selfie_library_button;
    private BackHandledFragment selectedFragment;

    private int cameraWidth = 0;
    private int cameraHeight= 0;
    /**
     * Smallest width and height, in pixels, that getCameraInstance accepts for a preview size.
     */
    private static final int IMAGE_SIZE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView, so whatever it changes is already in
        // place when the layout is inflated.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_selfie_ad_create);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        Logger.log("onCreate activity_selfie_ad ");
        // Runs once per creation, not once per resume. init and the camera setup still run in
        // onResume while the dialog is open.
        showTermsOfUseDialog();
    }

    /**
     * Shows a dialog that cannot be cancelled, only if the stored user has not accepted the terms.
     * No calls onBackPressed. Yes dismisses the dialog and posts the acceptance, but the flag is
     * stored only when the server answers with success. After a failure the dialog appears again
     * on the next onCreate.
     */
    private void showTermsOfUseDialog() {
        final UserDTO user = SharedPreferencesHelper.getUser();

        if (!user.isAcceptedSelfieAdsTerms()) {
            AlertDialog.Builder termsOfUseDialog = new AlertDialog.Builder(this);
            termsOfUseDialog.setTitle(getString(R.string.terms_and_conditions));

            TextView tv = new TextView(this);

            int padding = (int) getResources().getDimension(R.dimen.default_margins_double);
            tv.setPadding(padding, padding, padding, padding);

            String text = getString(R.string.selfie_add_terms) + " " + getString(R.string.terms_and_cond);
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_click_blue));
            StyleSpan bss = new StyleSpan(Typeface.BOLD);

            // Opens the reseller's terms URL in WebViewActivity only when a reseller and its URL
            // are both stored. Otherwise the tap does nothing.
            ClickableSpan cs = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
                    if (reseller != null && reseller.getTermsOfUseURL()!= null) {
                        Intent intent = new Intent(SelfieAdCreateActivity.this, WebViewActivity.class);
                        intent.putExtra("intentWebURL", reseller.getTermsOfUseURL());
                        startActivity(intent);
                    }
                }
            };

            // The three spans cover only the appended link text, starting after the base text and
            // its separating space. For example, a 20-character base text puts the spans on
            // indexes 21 up to the end.
            sb.setSpan(fcs, getString(R.string.selfie_add_terms).length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(bss, getString(R.string.selfie_add_terms).length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(cs, getString(R.string.selfie_add_terms).length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(sb);
            tv.setClickable(true);

            termsOfUseDialog.setCancelable(false);
            termsOfUseDialog.setView(tv);

            termsOfUseDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });

            termsOfUseDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.log("selfieTermsAccept");
                    // Both stored tokens go with the request, the same pair used by getAllBrands
                    // and the upload headers.
                    AppController.getInstance().getApiInterface().selfieTermsAccept(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            Logger.log("selfieTermsAccept url: " + call.request().url());
                            Logger.log("selfieTermsAccept isSuccessful " + response.isSuccessful());
                            if (response.isSuccessful()) {
                                // Updates the same user object read when the dialog opened, then
                                // persists it. Later checks of isAcceptedSelfieAdsTerms then skip
                                // the dialog.
                                user.setAcceptedSelfieAdsTerms(true);
                                SharedPreferencesHelper.putUser(user);
                            } else {
                                Logger.log("selfieTermsAccept code: " + response.code() + ". message: " + response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            Logger.logError("selfieTermsAccept", t);
                        }
                    });
                }
            });
            termsOfUseDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, not once. It looks views up again, registers a receiver on
        // the first run and reopens the camera, which onPause released.
        init();
        setupScreen();
        // The delegate and upload id are not set here. They are set in upload right before a
        // request starts.
        uploadReceiver.register(this);

        // Reassigned on each resume because init looked the button up again.
        selfie_library_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelfieAdCreateActivity.this, SelfieAdsAllActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A null or empty list hides the spinner and leaves selectedTime unchanged. Otherwise a new
     * adapter replaces any previous one. From then on, selectedTime changes only through this
     * listener or the reset in populateBrands.
     */
    private void populateTimes(List<String> timesArray) {

        if (timesArray == null || timesArray.size() == 0){
            selfie_times_spinner.setVisibility(View.GONE);
        } else{
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item, timesArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            selfie_times_spinner.setAdapter(adapter);
            selfie_times_spinner.setVisibility(View.VISIBLE);

            selfie_times_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    String item = (String)parentView.getItemAtPosition(position);
                    if (item != null){
                        // Labels are built in setChosenBrand as the number followed by two single
                        // quotes. For example, "15''" becomes 15. Any other label format would
                        // make Integer.valueOf throw.
                        selectedTime = Integer.valueOf(item.replace("''", ""));
                        Logger.log("onItemSelected item " + item);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Clearing the selection removes any automatic stop, so a take runs until
                    // stopped by hand.
                    selectedTime = 0;
                }

            });
        }
    }

    /**
     * Called on every resume, so it must tolerate repeats. Listeners are simply set again, and
     * only the token receiver is guarded against registering twice. It ends by checking
     * permissions, which opens the camera only after all views it touches have been found.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        main_menu_fragment.setVisibility(View.GONE);
        main_menu_gridview = (GridView) main_menu_fragment.findViewById(R.id.main_menu_gridview);

        // The null check keeps the receiver to one registration across resumes. It is unregistered
        // only in onDestroy.
        if (tokenRefreshBroadcastReceiver == null) {
            tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
            registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
        }

        selfie_main_wrapper = (RelativeLayout) findViewById(R.id.selfie_main_wrapper);
        selfie_brands_recycler_view = (RecyclerView) findViewById(R.id.selfie_brands_recycler_view);
        selfie_library_button = (TextView) findViewById(R.id.selfie_library_button);
        selfie_uploading_text = (TextView) findViewById(R.id.selfie_uploading_text);

        // setupScreen, called right after init in onResume, replaces this manager with a
        // horizontal one.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            brandsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        else brandsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        selfie_brands_recycler_view.setHasFixedSize(true);
        selfie_brands_recycler_view.setLayoutManager(brandsLayoutManager);

        selfie_brands_recycler_view.setVisibility(View.VISIBLE);
        selfie_ads_buttons_wrapper = (LinearLayout) findViewById(R.id.selfie_ads_buttons_wrapper);
        selfie_camera_wrapper = (RelativeLayout) findViewById(R.id.selfie_camera_wrapper);

        selfie_record_icon = (ImageView) findViewById(R.id.selfie_record_icon);
        selfie_record_icon_wrapper = (LinearLayout) findViewById(R.id.selfie_record_icon_wrapper);
        selfie_watch_video_complete_wrapper_buttons = (LinearLayout) findViewById(R.id.selfie_watch_video_complete_wrapper_buttons);
        selfie_watch_video_wrappper = (RelativeLayout) findViewById(R.id.selfie_watch_video_wrappper);

        selfie_times_spinner = (Spinner) findViewById(R.id.selfie_times_spinner);
        camera_preview = (FrameLayout) findViewById(R.id.camera_preview);

        selfie_name_textview = (TextView) findViewById(R.id.selfie_name_textview);
        selfie_location_textview = (TextView) findViewById(R.id.selfie_location_textview);
        selfie_choosen_brand = (ImageView) findViewById(R.id.selfie_choosen_brand);

        selfie_record_button = (ImageView) findViewById(R.id.selfie_record_button);
        selfie_watch_video_player = (VideoView) findViewById(R.id.selfie_watch_video_player);
        // The controller is anchored to the player so that its playback controls appear over the
        // recorded take.
        MediaController controller = new MediaController(this);
        controller.setAnchorView(selfie_watch_video_player);
        controller.setMediaPlayer(selfie_watch_video_player);
        selfie_watch_video_player.setMediaController(controller);

        selfie_top_wrapper = (RelativeLayout) findViewById(R.id.selfie_top_wrapper);
        selfie_texts_wrapper = (LinearLayout) findViewById(R.id.selfie_texts_wrapper);
        selfie_uploading_text_wrapper = (LinearLayout) findViewById(R.id.selfie_uploading_text_wrapper);
        selfie_start_recording_countdown = (LinearLayout) findViewById(R.id.selfie_start_recording_countdown);
        selfie_start_recording_countdown_textview = (TextView) findViewById(R.id.selfie_start_recording_countdown_textview);
        selfie_start_recording_countdown_starting_in = (TextView) findViewById(R.id.selfie_start_recording_countdown_starting_in);

        selfie_ads_cash_out_button = (Button) findViewById(R.id.selfie_ads_cash_out_button);
        selfie_ads_balance_button = (Button) findViewById(R.id.selfie_ads_balance_button);
        UserDTO user = SharedPreferencesHelper.getUser();
        // For example, a balance of 12 shows as the balance label followed by " ($12)".
        selfie_ads_balance_button.setText(getString(R.string.balance) + " ($" + user.getBalance() + ")");

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        // The banner is loaded only when a reseller is stored and has banner ads enabled.
        if (resellerDTO != null && resellerDTO.isShowBannerAds()) {
            LinearLayout ads_banner = (LinearLayout) findViewById(R.id.ads_banner);
            Helper.showBanner(this, ads_banner, resellerDTO.getAdmobAppID(), resellerDTO.getBannerAdUnitId());
        }

        // Suspends the player on a playback error and swallows any exception from that. Returning
        // false leaves VideoView to report the error itself.
        selfie_watch_video_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    selfie_watch_video_player.suspend();
                } catch (Exception exc) {
                }

                return false;
            }
        });

        selfie_name_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRecording is also true while a finished take is being previewed, so the name
                // cannot be edited until the screen returns to camera mode.
                if (isRecording()) {
                    return;
                }
                // The helper must hand back a dialog that is already shown, since
                // AlertDialog.getButton returns null before show.
                final AlertDialog dialog = Helper.showAlertForEnterText(SelfieAdCreateActivity.this, getString(R.string.enter_selfie_name), getString(R.string.enter_selfie_name_text));
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                // Replacing the positive button's listener keeps the dialog open on blank input.
                // It closes only after non-blank text has been copied.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name and location dialogs share this input id.
                        EditText alert_email_edittext = (EditText) dialog.findViewById(R.id.alert_email_edittext);
                        if (alert_email_edittext.getText().toString().trim().length() > 0) {
                            selfie_name_textview.setText(alert_email_edittext.getText());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(SelfieAdCreateActivity.this, getString(R.string.required_field), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        selfie_location_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording()) {
                    return;
                }
                // Same flow as the name dialog. A blank or whitespace-only entry shows a toast and
                // keeps the dialog open.
                final AlertDialog dialog = Helper.showAlertForEnterText(SelfieAdCreateActivity.this, getString(R.string.enter_selfie_location), getString(R.string.enter_selfie_locaiton_text));
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText alert_email_edittext = (EditText) dialog.findViewById(R.id.alert_email_edittext);
                        if (alert_email_edittext.getText().toString().trim().length() > 0) {
                            selfie_location_textview.setText(alert_email_edittext.getText());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(SelfieAdCreateActivity.this, getString(R.string.required_field), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        selfie_choosen_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording()) {
                    return;
                }
                // Clearing chosenBrand makes recordBtnClick(View) demand a new brand before
                // recording.
                selfie_choosen_brand.setImageDrawable(null);
                selfie_times_spinner.setVisibility(View.GONE);
                chosenBrand = null;
            }
        });

        verifyStoragePermissions();
    }

    /**
     * Shows the brand logo and offers its durations. The spinner is filled before chosenBrand is
     * set. Null durations give an empty list, so the spinner is hidden.
     */
    private void setChosenBrand(BrandDTO brand) {

        // Picasso loads the logo asynchronously, so the image may appear after this method
        // returns.
        Picasso.with(this).load(brand.getLogo()).into(selfie_choosen_brand);

        Logger.log("brand.getPredefinedIntervals " + brand.getDurations());
        List<String> timesString = new ArrayList<>();
        if (brand.getDurations() != null) {
            for (int interval : brand.getDurations()) {
                // For durations 15 and 30, the labels are "15''" and "30''", which the spinner
                // listener turns back into 15 and 30.
                timesString.add(String.valueOf(interval) + "''");
            }
        }

        populateTimes(timesString);
        chosenBrand = brand;

    }

    /**
     * Only the write-storage grant is checked here. When it is missing, all the permissions in
     * PERMISSIONS_STORAGE are requested and the camera is not opened on this pass.
     */
    public void verifyStoragePermissions() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else prepareCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * The camera is opened first and then wrapped in a new preview view, replacing whatever
     * preview view was there. Watermarks are set for the new facing, and setupScreen reapplies the
     * display angle and fetches brands again. If Camera.open fails, mCamera is null and the
     * preview is built with null.
     */
    private void prepareCamera(int id) {
        mCamera = getCameraInstance(id);
        mPreview = new CameraPreview(this, mCamera);

        camera_preview.removeAllViews();
        camera_preview.addView(mPreview);
        setupWatermarks(false);
        setupScreen();
    }

    /**
     * With normalizeView false and a camera id other than 0, the layout is mirrored for the front
     * camera: texts on the right and the logo on the left. Otherwise texts go left and the logo
     * right, which playback always uses. removeRule exists only from API 17, so older versions
     * only add rules.
     */
    private void setupWatermarks(boolean normalizeView) {
        RelativeLayout.LayoutParams paramsChosenBrand = (RelativeLayout.LayoutParams) selfie_choosen_brand.getLayoutParams();
        RelativeLayout.LayoutParams paramsTexts = (RelativeLayout.LayoutParams) selfie_texts_wrapper.getLayoutParams();

        Logger.log("setupWatermarks(boolean normalizeView " + normalizeView);

        if (cameraFacing != 0 && !normalizeView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                paramsChosenBrand.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsTexts.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            paramsTexts.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsChosenBrand.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            selfie_texts_wrapper.setLayoutParams(paramsTexts);
            selfie_choosen_brand.setLayoutParams(paramsChosenBrand);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                paramsTexts.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsChosenBrand.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            paramsTexts.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsChosenBrand.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            selfie_texts_wrapper.setLayoutParams(paramsTexts);
            selfie_choosen_brand.setLayoutParams(paramsChosenBrand);
        }
    }

    /**
     * Chooses the first supported preview size whose sides are both at least IMAGE_SIZE, falling
     * back to the first listed size. For sizes 176x144, 320x240 and 640x480, it picks 320x240. The
     * picture size is the one with exactly those dimensions, or else the first listed size. Any
     * exception is logged, and the camera is still returned if it opened.
     */
    public Camera getCameraInstance(int id) {
        Camera camera = null;
        try {
            camera = Camera.open(id);
            // Set only after Camera.open succeeds, so a failed open keeps the previous facing.
            cameraFacing = id;
            Logger.log("this.cameraFacing  " +cameraFacing);
            Camera.Parameters camParams = camera.getParameters();

            Camera.Size previewSize = camParams.getSupportedPreviewSizes().get(0);
            for (Camera.Size size : camParams.getSupportedPreviewSizes()) {
                if (size.width >= IMAGE_SIZE && size.height >= IMAGE_SIZE) {
                    previewSize = size;
                    break;
                }
            }

            camParams.setPreviewSize(previewSize.width, previewSize.height);

            Camera.Size pictureSize = camParams.getSupportedPictureSizes().get(0);
            for (Camera.Size size : camParams.getSupportedPictureSizes()) {
                if (size.width == previewSize.width && size.height == previewSize.height) {
                    pictureSize = size;
                    break;
                }
            }

            camParams.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(camParams);

        } catch (Exception e) {
            Logger.logError("camera is unavailable ", e);
        }

        // Camera.open failed: there is no camera to read sizes from.
        if (camera == null) {
            return null;
        }

        Camera.Parameters params = camera.getParameters();

        List<Camera.Size> sizes =  params.getSupportedPreviewSizes();

        if (sizes != null && sizes.size() > 0) {
            // Takes the first listed preview size, not the one chosen above.
            cameraWidth = sizes.get(0).width;
            cameraHeight = sizes.get(0).height;
        }

        for (Camera.Size size : sizes) {
            Logger.log("Camera.Sizeee size.width = " + size.width + " size.height = " + size.height);
        }

        return camera;
    }

    /**
     * Does nothing unless a camera is open. Otherwise the camera is released before the other one
     * opens, because the Camera API allows only one open client per camera.
     */
    public void switchCamera(View view) {

        if (mCamera != null) {
            if (mPreview != null) {
                mCamera.stopPreview();
            }
            mCamera.release();
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                prepareCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                prepareCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        }
    }

    /**
     * The record button is hidden during preview, so this does nothing there. All three checks
     * always run, so a user missing every field sees three alerts. A field still showing its
     * placeholder resource text counts as empty.
     */
    public void recordBtnClick(View view) {

        if (selfie_record_button.getVisibility() == View.VISIBLE) {

            boolean validate = true;
            if (selfie_location_textview.getText() == null || selfie_location_textview.getText().equals(getString(R.string.selfie_location)) || selfie_location_textview.getText().toString().trim().length() == 0) {
                Helper.showAlert(this, getString(R.string.enter_selfie_location), getString(R.string.enter_selfie_locaiton_text), getString(R.string.ok));
                validate = false;
            }
            if (selfie_name_textview.getText() == null || selfie_name_textview.getText().equals(getString(R.string.selfie_name)) || selfie_name_textview.getText().toString().trim().length() == 0) {
                Helper.showAlert(this, getString(R.string.enter_selfie_name), getString(R.string.enter_selfie_name_text), getString(R.string.ok));
                validate = false;
            }
            if (chosenBrand == null) {
                Helper.showAlert(this, getString(R.string.choose_brand), getString(R.string.choose_brand_text), getString(R.string.ok));
                validate = false;
            }

            if (validate) {
                // Reached also from the volume-down key through this method, so the same checks
                // guard every start.
                recordBtnClick();
            }
        }
    }

    /**
     * Acts as a toggle. While recording, it stops the take and cancels the duration countdown.
     * When idle, it starts the 3-second countdown and locks the screen to its current orientation
     * so the take does not rotate. A press during the 3-second countdown falls through both
     * branches and is ignored.
     */
    private void recordBtnClick() {

        if (isRecording()) {
            stopRecording(false);
            cancelCountDownAnimation();

        } else if (!startedCountdown) {
            startStartCountdown();
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * With fromOnDestroy true, as onPause calls it, only the recorder is stopped and the views
     * stay as they are. Otherwise the screen switches to playback. The brand list is left hidden,
     * so isRecording stays true until deleteVideo or a finished upload shows the camera views
     * again.
     */
    private void stopRecording(boolean fromOnDestroy) {

        stopRecorder();

        if (!fromOnDestroy) {
            camera_preview.removeAllViews();
            selfie_record_icon_wrapper.setVisibility(View.GONE);
            selfie_record_icon.clearAnimation();
            startedCountdown = false;
            selfie_texts_wrapper.setVisibility(View.GONE);
            selfie_choosen_brand.setVisibility(View.GONE);
            setupWatermarks(true);
            selfie_watch_video_wrappper.setVisibility(View.VISIBLE);
            selfie_watch_video_complete_wrapper_buttons.setVisibility(View.VISIBLE);
            selfie_record_button.setVisibility(View.GONE);
            selfie_record_button.setImageResource(R.drawable.ic_record);

            showPreviewRecordedVideo();
        }
    }

    /**
     * A new CountDownAnimation is created for each countdown, with this activity as listener, so
     * both the start countdown and the duration countdown end in onCountDownEnd.
     */
    private void initCountDownAnimation(int startTimer) {
        countDownAnimation = new CountDownAnimation(selfie_start_recording_countdown_textview, startTimer);
        countDownAnimation.setCountDownListener(this);

        startCountDownAnimation(startTimer);
    }

    private void startCountDownAnimation(int startTimer) {
        // Each tick grows from half to one and a half times its size around its centre while
        // fading to transparent.
        Animation scaleAnimation = new ScaleAnimation(0.50f, 1.50f, 0.50f, 1.50f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);

        // false lets each child animation keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        countDownAnimation.setAnimation(animationSet);
        countDownAnimation.setStartCount(startTimer);
        countDownAnimation.start();
    }

    private void cancelCountDownAnimation() {
        countDownAnimation.cancel();
    }

    @Override
    public void onCountDownEnd(CountDownAnimation animation) {

        if (!isRecording() && startedCountdown){
            startedCountdown = false;
            selfie_start_recording_countdown_starting_in.setVisibility(View.GONE);
            // Hiding the brand list here is what makes isRecording true from this point on.
            hideViewsDuringRecording();
            initiateRecording();
            // initiateRecording leaves mMediaRecorder null whenever prepare or start failed. The
            // camera views come back and no take is recorded.
            if (mMediaRecorder == null) {
                showViewsAfterRecording();
                selfie_start_recording_countdown.setVisibility(View.GONE);
                selfie_record_button.setImageResource(R.drawable.ic_record);
                return;
            }
            showRecordingIcon();

            // Runs only after the recorder has started, so the duration countdown measures actual
            // recording time.
            startRecordingCountdown();
        } else{
            stopRecording(false);
        }
    }

    private void showRecordingIcon(){

        // The dot fades over 500 ms and back, indefinitely, until stopRecording calls
        // clearAnimation.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        selfie_record_icon_wrapper.setVisibility(View.VISIBLE);
        selfie_record_icon.startAnimation(animation);
    }

    private void startStartCountdown() {
        selfie_start_recording_countdown.setVisibility(View.VISIBLE);
        selfie_record_button.setImageResource(R.drawable.ic_stop);
        // ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39% opacity.
        // showViewsAfterRecording restores it to 255.
        selfie_record_button.setAlpha(100);
        startedCountdown = true;
        initCountDownAnimation(3);
    }

    private void startRecordingCountdown() {
        // For example, selectedTime 15 counts 15 down and then stops the take. With 0, the
        // countdown is hidden and the take runs until the record control is used again or the
        // activity pauses.
        if (selectedTime > 0) {
            selfie_start_recording_countdown.setVisibility(View.VISIBLE);
            initCountDownAnimation(selectedTime);
        } else {
            selfie_start_recording_countdown.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the "starting in" label and the initial digit that the start countdown shows, ready
     * for the next take.
     */
    private void resetStartingIn() {
        selfie_start_recording_countdown.setVisibility(View.VISIBLE);
        selfie_start_recording_countdown_starting_in.setVisibility(View.VISIBLE);
        selfie_start_recording_countdown_textview.setText("3");
        selfie_start_recording_countdown_textview.setVisibility(View.VISIBLE);
    }

    /**
     * Derived from the brand list's visibility instead of a flag. It is true from
     * hideViewsDuringRecording until showViewsAfterRecording, which includes the playback screen.
     */
    private boolean isRecording() {
        return selfie_brands_recycler_view.getVisibility() != View.VISIBLE;
    }

    private void stopRecorder() {

        try {
            if (mMediaRecorder != null) {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example when stop comes right after start. The recorder is still
                // released, which also relocks the camera.
                try {
                    mMediaRecorder.stop();
                } finally {
                    releaseMediaRecorder();
                }
            }
            // Locks the camera again so the preview can use it. A lock failure is caught by the
            // outer handler and only logged.
            if (mCamera != null) {
                mCamera.lock();
            }
        } catch (Exception exc) {
            Logger.logError("stopRecorder error", exc);
        }

    }

    private void initiateRecording() {
        // prepareVideoRecorderOld releases the recorder itself on failure. The release in the else
        // branch therefore finds null and does nothing, leaving mMediaRecorder null for the check
        // in onCountDownEnd.
        if (prepareVideoRecorderOld()) {
            // Camera is available and unlocked, MediaRecorder is prepared,
            // now you can start recording

            try {
                Logger.log("Exception mMediaRecorder.start ");
                mMediaRecorder.start();
            } catch (Exception exc) {
                Logger.logError("Exception mMediaRecorder.start ", exc);
                // A start failure releases the recorder to null, which onCountDownEnd reads as a
                // failed take.
                releaseMediaRecorder();
            }

        } else {
            // prepare didn't work, release the recorder
            releaseMediaRecorder();
        }
    }

    /**
     * Showing the brand list again ends the isRecording state.
     */
    private void showViewsAfterRecording() {
        Logger.log("showViewsAfterRecording");

        selfie_brands_recycler_view.setVisibility(View.VISIBLE);
        selfie_camera_wrapper.setVisibility(View.VISIBLE);
        selfie_top_wrapper.setVisibility(View.VISIBLE);
        selfie_record_button.setVisibility(View.VISIBLE);
        selfie_ads_buttons_wrapper.setVisibility(View.VISIBLE);
        selfie_record_button.setAlpha(255);
        resetStartingIn();
    }

    private void hideViewsDuringRecording() {

        Logger.log("hideViewsDuringRecording");

        selfie_brands_recycler_view.setVisibility(View.GONE);
        selfie_camera_wrapper.setVisibility(View.GONE);
        selfie_ads_buttons_wrapper.setVisibility(View.GONE);
        selfie_top_wrapper.setVisibility(View.GONE);

    }

    /**
     * MediaRecorder enforces a call order: the camera and sources come first, then the output
     * format, then the encoders and file, and prepare comes last. Calls out of order throw
     * IllegalStateException. The limits are 300000 ms, which is 5 minutes, 3,000,000 bit/s, and
     * 30,000,000 bytes.
     */
    private boolean prepareVideoRecorder() {

        boolean success = true;

        try {

            // Step 1: Unlock and set camera to MediaRecorder
            mCamera.unlock();
            Logger.log("mediaRecorder 0");

            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Logger.logError("mediaRecorder Error", null);
                }
            });

            mMediaRecorder.setCamera(mCamera);

            // Step 2: Set sources
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            Logger.log("mediaRecorder 1");

            // Step 3: Set output format and encoding
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);

            Logger.log("mediaRecorder 2");

            mMediaRecorder.setMaxDuration(300000); // Set max duration 300 sec.
            mMediaRecorder.setVideoEncodingBitRate(3000000);

            // Step 4: Set output file
            mMediaRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_VIDEO).toString());
            mMediaRecorder.setVideoFrameRate(29);

            Logger.log("mediaRecorder 3");

            // Step 5: Set the preview output
            mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            mMediaRecorder.setMaxFileSize(30000000);

            // Step 6: Prepare configured MediaRecorder
            mMediaRecorder.prepare();
            Logger.log("mediaRecorder 4");

        } catch (IllegalStateException e) {
            Logger.logError("mediaRecorder 1 ", e);
            e.printStackTrace();
            mCamera.lock();
            success = false;
        } catch (IOException e) {
            Logger.logError("mediaRecorder 2 ", e);
            e.printStackTrace();
            mCamera.lock();
            success = false;
        } catch (RuntimeException e) {
            Logger.logError("mediaRecorder 3 ", e);
            mCamera.lock();
            success = false;
        }

        return success;
    }

    /**
     * This is the recorder setup initiateRecording uses. The camera is unlocked and handed to the
     * recorder before the sources are set. Every failure goes through releaseMediaRecorder, which
     * leaves mMediaRecorder null and locks the camera again.
     */
    private boolean prepareVideoRecorderOld() {

        boolean success = true;

        try {

            mMediaRecorder = new MediaRecorder();

            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);

            // Front camera in portrait is tagged 270 degrees, back camera in portrait 90, and
            // landscape 0. The players read this tag when showing the file.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait
                if (cameraFacing == 1) {
                    mMediaRecorder.setOrientationHint(270);
                } else {
                    mMediaRecorder.setOrientationHint(90);
                }
            } else {
                // Landscape
                mMediaRecorder.setOrientationHint(0);
            }

            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

            Logger.log("cameraWidth " + cameraWidth);
            Logger.log("cameraHeight " + cameraHeight);

            CamcorderProfile camcorderProfile = null;
            // The facing constant doubles as the camera id passed to CamcorderProfile.get, as it
            // does in Camera.open.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camcorderProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_HIGH);
            } else camcorderProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH);

            Logger.log("camcorderProfile QUALITY_HIGH " + camcorderProfile);

            // Without a profile, the settings are set by hand: MPEG-4 at 24 fps and 2,500,000
            // bit/s with default encoders. setProfile sets the output format, encoders and sizes
            // in one call, so it must also follow the source calls.
            if (camcorderProfile == null) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setVideoFrameRate(24);
                mMediaRecorder.setVideoEncodingBitRate(2500000);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            } else {
                mMediaRecorder.setProfile(camcorderProfile);
            }

            // Each call names a new file and updates the mediaFile field.
            mMediaRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_VIDEO).toString());
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger.logError("IllegalStateException preparing MediaRecorder: ", e);
            releaseMediaRecorder();
            success = false;
        } catch (IOException e) {
            Logger.logError("IOException preparing MediaRecorder: ", e);
            releaseMediaRecorder();
            success = false;
        } catch (Exception e) {
            Logger.logError("Exception preparing MediaRecorder: ", e);
            releaseMediaRecorder();
            success = false;
        }

        return success;
    }

    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Places files in a selfieAds folder inside the app's private data directory and creates the
     * folder if needed. It returns null if mkdirs fails or the type is not video. Names are "AD_"
     * plus a timestamp to the second plus ".mp4", so two calls in the same second produce the same
     * name.
     */
    private File getOutputMediaFile(int type) {

        File mediaFile = null;

        PackageManager m = getPackageManager();
        String s = getPackageName();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(s, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        s = p.applicationInfo.dataDir;
        File mediaStorageDir = new File(s + "/selfieAds");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Logger.log("failed to create directory");
                return mediaFile;
            }
            Logger.log("create directory success " + mediaStorageDir);
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "AD_" + timeStamp + ".mp4"); // format mp4
            // The local variable shadows the field, so the field is written explicitly. Only video
            // files update it.
            this.mediaFile = mediaFile;
        }

        return mediaFile;
    }

    /**
     * Calls reset before release, as the MediaRecorder lifecycle requires. Setting the field to
     * null is the signal onCountDownEnd and stopRecorder check. Locking the camera afterwards lets
     * the preview resume.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * Handles the runtime permission request result; finishes the activity when a permission is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Indices follow PERMISSIONS_STORAGE: 1 is write storage, 2 is camera and 3 is
                // audio. With fewer than two results the flags keep their last values, false at
                // first, so the activity finishes. On success nothing opens here; the camera is
                // opened by init on the resume that follows.
                if (grantResults.length > 1) {
                    // Recording needs both camera and audio, at indexes 2 and 3. A result array of
                    // length 2 or 3 sets this flag false.
                    permissionToRecordAccepted = grantResults.length > 3 && grantResults[2] == PackageManager.PERMISSION_GRANTED
                            && grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    permissionToWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
        if (!permissionToRecordAccepted) SelfieAdCreateActivity.super.finish();
        if (!permissionToWriteAccepted) SelfieAdCreateActivity.super.finish();

    }

    /**
     * A new adapter is created on each fetch. A tap clears selectedTime before the brand's
     * durations are loaded, so a brand without durations records with no automatic stop.
     */
    private void populateBrands(List<BrandDTO> brands) {

        BrandsAdapter adapter = new BrandsAdapter(this, brands, new BrandsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrandDTO brand) {
                selectedTime = 0;
                setChosenBrand(brand);
            }
        });

        selfie_brands_recycler_view.setAdapter(adapter);
    }

    /**
     * Refreshes layout and brands only when not recording. The camera display orientation is
     * updated either way when a camera is open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.log("onConfigurationChanged called " + isRecording());
        super.onConfigurationChanged(newConfig);

        if (!isRecording()) {
            setupScreen();
        }

        // Checks the orientation of the screen
        boolean isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // For example, portrait at ROTATION_0 gives 90, and landscape at ROTATION_90 gives 0. This
        // runs after setupScreen, so its value is the one left on the camera.
        int result = 0;

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                result = isLandscape ? 0 : 90;
                break;
            case Surface.ROTATION_90:
                result = isLandscape ? 0 : 270;
                break;
            case Surface.ROTATION_180:
                result = isLandscape ? 180 : 270;
                break;
            case Surface.ROTATION_270:
                result = isLandscape ? 180 : 90;
                break;
        }

        if (mCamera != null) mCamera.setDisplayOrientation(result);
    }

    /**
     * Sets the preview angle of an open mCamera for the current orientation, resets the
     * brand list to horizontal and fetches the brands again. This runs on every resume, every
     * camera switch and every non-recording configuration change.
     */
    private void setupScreen() {

        Logger.log("onConfigurationChanged called " + isRecording());

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitParams();

        } else {
            setupLandscapeParams();
        }

        // Always horizontal here, whatever orientation init chose.
        brandsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selfie_brands_recycler_view.setHasFixedSize(true);
        selfie_brands_recycler_view.setLayoutManager(brandsLayoutManager);
        // Each call sends a new request, so a resume, a camera switch or a rotation each reload
        // the list.
        getAllBrands();

    }

    private void setupLandscapeParams() {
        Logger.log("setupLandscapeParams");
        // Landscape preview uses no rotation.
        if (mCamera != null) mCamera.setDisplayOrientation(0);
    }

    private void setupPortraitParams() {
        Logger.log("setupPortraitParams");
        // Portrait preview is turned 90 degrees.
        if (mCamera != null) mCamera.setDisplayOrientation(90);
    }

    /**
     * Plays from the current position and hides the action buttons during playback. When playback
     * completes, the file is loaded again and started then paused, which leaves the player on the
     * first frame, and the buttons come back. The completion handler assumes mediaFile is still
     * set.
     */
    public void previewRecordedVideo(View v) {
        if(selfie_watch_video_player != null) {

            selfie_watch_video_complete_wrapper_buttons.setVisibility(View.GONE);
            selfie_watch_video_player.start();
            selfie_watch_video_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.log("onCompletion");
                    selfie_watch_video_complete_wrapper_buttons.setVisibility(View.GONE);
                    selfie_watch_video_player.stopPlayback();
                    selfie_watch_video_player.setVideoPath(mediaFile.getPath());
                    selfie_watch_video_player.start();
                    selfie_watch_video_player.pause();
                    selfie_watch_video_wrappper.setVisibility(View.VISIBLE);
                    selfie_watch_video_complete_wrapper_buttons.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Runs only when the output file exists on disk. The default watermark layout and the name,
     * location and logo are shown over the player. Starting then pausing once prepared shows the
     * first frame without playing the take.
     */
    public void showPreviewRecordedVideo() {
        if (mediaFile != null) {
            if (mediaFile.exists() && selfie_watch_video_player != null) {

                Logger.log("mediaFile getTotalSpace  " + mediaFile.getTotalSpace());
                Logger.log("mediaFile length  " + mediaFile.length());
                setupWatermarks(true);
                selfie_watch_video_player.setVisibility(View.VISIBLE);
                selfie_texts_wrapper.setVisibility(View.VISIBLE);
                selfie_choosen_brand.setVisibility(View.VISIBLE);

                selfie_watch_video_player.setVideoPath(mediaFile.getPath());

                selfie_watch_video_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        selfie_watch_video_player.start();
                        selfie_watch_video_player.pause();
                    }
                });

                Logger.log("mediaFile.exists " + mediaFile.exists() + " dir: " + mediaFile.getPath());
            }
        }
    }

    public void showUpdateAccountDialog(View view) {
        startActivity(new Intent(this, SelfieAdsSettingsActivity.class));
    }

    /**
     * Does nothing when no file has been named yet. After the user confirms, the take is sent as a
     * multipart request, and the progress, error and completion callbacks below update the screen.
     * A failure while building the request is only logged, and the confirmation dialog closes
     * either way.
     */
    public void upload(View view) {
        if (mediaFile != null){
            final AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_upload), getString(R.string.are_you_sure_upload_text));

            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selfie_uploading_text_wrapper.setVisibility(View.VISIBLE);

                    final String path = mediaFile.getPath();
                    Logger.log("uploadVideo file: " + path);

                    Logger.log("uploadVideo file exists : " + new File(path).exists());
                    Logger.log("uploadVideo file getTotalSpace : " + new File(path).getTotalSpace());

                    // Keeps only the extension of the local file. For example,
                    // ".../selfieAds/AD_x.mp4" is sent as a random UUID followed by ".mp4".
                    final String fileName = UUID.randomUUID().toString().concat(path.substring(path.lastIndexOf("."), path.length()));
                    final String brandId = chosenBrand.getId();
                    final String userName = selfie_name_textview.getText().toString();
                    final String userLocation = selfie_location_textview.getText().toString();

                    Logger.log("uploadVideo fileName " + fileName);
                    Logger.log("uploadVideo  brandId " + brandId);
                    Logger.log("uploadVideo  userName " + userName);
                    Logger.log("uploadVideo  userLocation " + userLocation);

                    try {

                        final String uploadId = UUID.randomUUID().toString();

                        // Both are set before startUpload, so events for this upload id reach this
                        // activity.
                        uploadReceiver.setDelegate(SelfieAdCreateActivity.this);
                        uploadReceiver.setUploadID(uploadId);

                        new MultipartUploadRequest(SelfieAdCreateActivity.this, uploadId, ConnectionHelper.getUploadSelfieAdURL())
                                .addFileToUpload(path, "file")
                                .addHeader("Authorization", SharedPreferencesHelper.getFullAccessToken())
                                .addHeader("hz-id", SharedPreferencesHelper.getXAuthToken())
                                .addHeader("selfie-ad-file-name", fileName)
                                .addHeader("selfie-ad-brand", chosenBrand.getId())
                                .addHeader("selfie-ad-user-name", userName)
                                .addHeader("selfie-ad-user-location", userLocation)
                                .setAutoDeleteFilesAfterSuccessfulUpload(true)
                                .setMaxRetries(2)
                                .setNotificationConfig(new UploadNotificationConfig())
                                .startUpload();

                        Helper.showAlert(SelfieAdCreateActivity.this, getString(R.string.selfie_upload_started), getString(R.string.selfie_upload_started_text), getString(R.string.ok));

                    } catch (Exception exc) {
                        Logger.logError("error upload ", exc);
                    }

                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * On confirmation, the screen returns to camera mode: the same preview view goes back in,
     * playback is hidden, and the camera views reappear, which ends the isRecording state. The
     * file is then deleted, but the mediaFile field still holds its path.
     */
    public void deleteVideo(View v) {
        final AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_delete_selfie_title), getString(R.string.are_you_sure_delete_selfie_text));
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selfie_watch_video_player.isPlaying()) {
                    selfie_watch_video_player.stopPlayback();
                }

                camera_preview.removeAllViews();
                camera_preview.addView(mPreview);
                selfie_watch_video_wrappper.setVisibility(View.GONE);
                showViewsAfterRecording();
                setupWatermarks(false);

                if (mediaFile != null){
                    mediaFile.delete();
                }

                dialog.dismiss();
            }
        });

    }

    public void cash_out(View v) {
        Helper.showAlertForCashOut(this);
    }

    public void showOrHideMainMenu(View v) {
        startActivity(new Intent(this, MainLayoutActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case 179:
                showOrHideMainMenu(null);
                break;
            // This goes through recordBtnClick(View), so the same name, location and brand checks
            // apply.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                recordBtnClick(selfie_record_button);
                break;
        }

        // Always passes the event on to the default handling, so volume down still changes the
        // volume as well.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // An attached fragment handles back first. The activity handles it only when there is no
        // fragment or the fragment declines.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running take without switching to playback, then frees the recorder and the
        // camera so other apps can use them. The next onResume reopens the camera through init.
        stopRecording(true);
        releaseMediaRecorder();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        Logger.log("onDestroy CALLED");

        // The steps share one try block, so an exception from one skips the steps after it.
        // Exceptions are ignored.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
            releaseMediaRecorder();
            releaseCamera();
            uploadReceiver.unregister(this);
        } catch (Exception exc) {
        }

        super.onDestroy();
    }

    /**
     * Registered in init for "tokenBroadcastReceiverIntent" broadcasts. It logs the
     * "tokenBroadcastInfo" extra.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null) {

                if (intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                }
            }

        }
    }

    public void getAllBrands() {

        Logger.log("getAllBrands  ");
        AppController.getInstance().getApiInterface().getAllBrands(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<BrandDTO>>() {
                    @Override
                    public void onResponse(Call<List<BrandDTO>> call, Response<List<BrandDTO>> response) {
                        Logger.log("getAllBrands response "+String.valueOf(response.body()));
                        // Only a successful, non-null body replaces the adapter. A failure leaves
                        // the previous list on screen.
                        if (response.isSuccessful() && response.body() != null) {
                            populateBrands(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<BrandDTO>> call, Throwable t) {
                        Logger.logError("getAllBrands error ", t);
                    }
                });
    }

    @Override
    public void onProgress(int progress) {
        Logger.log("UploadProgressBroadcastReceiver onProgress " + progress);
        // For example, progress 42 shows the wait text followed by " 42%".
        selfie_uploading_text.setText(getString(R.string.uploading_wait) + " " + progress + "%");
    }

    @Override
    public void onProgress(long uploadedBytes, long totalBytes) {

    }

    @Override
    public void onError(Exception exception) {
        Logger.log("UploadProgressBroadcastReceiver onError " + exception);
        // The take stays for another upload or delete.
        selfie_uploading_text_wrapper.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCompleted(int serverResponseCode, byte[] serverResponseBody) {
        Logger.log("UploadProgressBroadcastReceiver onCompleted " + serverResponseCode);
        Logger.log("UploadProgressBroadcastReceiver onCompleted " + serverResponseBody);
        Logger.log("UploadProgressBroadcastReceiver onCompleted " + (this != null));

        // Only status 200 counts as success. Any other status leaves the uploading text showing.
        if (serverResponseCode == 200) {
            if (SelfieAdCreateActivity.this != null) {
                selfie_uploading_text.setText(getString(R.string.uploading_wait) + " 100%");
                Toast.makeText(SelfieAdCreateActivity.this, getString(R.string.selfie_add_uploaded), Toast.LENGTH_LONG).show();

                // After 500 ms the activity opens the list of uploaded ads and resets this screen
                // to camera mode in the same way as deleteVideo. It also hides the uploading text
                // and the playback buttons.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SelfieAdCreateActivity.this != null) {
                            Intent intent = new Intent(SelfieAdCreateActivity.this, SelfieAdsAllActivity.class);
                            startActivity(intent);
                            selfie_uploading_text.setText(getString(R.string.uploading_wait));

                            if (selfie_watch_video_player.isPlaying()) {
                                selfie_watch_video_player.stopPlayback();
                            }

                            camera_preview.removeAllViews();
                            camera_preview.addView(mPreview);
                            selfie_watch_video_wrappper.setVisibility(View.GONE);
                            showViewsAfterRecording();
                            setupWatermarks(false);

                            if (mediaFile != null){
                                // The upload service was told to delete the file after a
                                // successful upload, so this delete may find nothing left.
                                mediaFile.delete();
                            }

                            selfie_uploading_text_wrapper.setVisibility(View.GONE);
                            selfie_watch_video_complete_wrapper_buttons.setVisibility(View.GONE);
                        }
                    }
                }, 500);
            }
        }

    }

    @Override
    public void onCancelled() {

    }
}
