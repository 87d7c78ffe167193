/*
 * Static helpers used across the app's screens. They build and show alert dialogs (plain, yes/no,
 * poll, access-code, purchase, cash-out), collect device identity and network details for the
 * request header map, fill ad-tag templates and build ad player URLs, and handle small formatting
 * and parsing jobs. saveDeviceData must run before createHeaderMap and the column calculators,
 * because those read the Device it stores through SharedPreferencesHelper. The poll dialogs return
 * their spinners, text fields and required ids in a map that getUserAnswers later reads to check
 * and collect answers. Unless an error occurs, each dialog builder shows its dialog before
 * returning, so callers can fetch its buttons and views right away.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.Poll;
import com.garrilin.streannott.domain.reseller.PollDTO;
import com.garrilin.streannott.domain.user.CashoutRequest;
import com.garrilin.streannott.domain.user.Device;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and no fields, so each call works from its arguments, the Android
 * context and values kept by SharedPreferencesHelper.
 */
public class Helper {

    /**
     * Shows a one-button dialog whose button only dismisses it. If building or showing fails, the
     * error is logged and the dialog is still returned, possibly unshown, so a caller that gets a
     * return value never gets null.
     */
    public static AlertDialog showAlert(Context context, String title, String message, String okButtonTitle) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        try {
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okButtonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        } catch (Exception e) {
            Logger.logError("showAlert ",e);
        }

        return alertDialog;
    }

    /**
     * Passes null for both button titles, so the localized no and yes strings are used.
     */
    public static AlertDialog showAreYouSureDialog(Context context, String title, String message) {
        return showAreYouSureDialog(context, title, message, null, null);
    }

    /**
     * Both buttons only dismiss. A caller that needs an action on confirm can replace the positive
     * button's listener after this returns, as setOnAdClickListener does; that works because the
     * dialog is already shown and its buttons exist. A null title falls back to the localized no
     * or yes string.
     */
    public static AlertDialog showAreYouSureDialog(final Context context, String title, String message, String negativeButtonTitle, String positiveButtonTitle) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        if (negativeButtonTitle == null) negativeButtonTitle = context.getString(R.string.no);
        if (positiveButtonTitle == null) positiveButtonTitle = context.getString(R.string.yes);

        try {
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        } catch (Exception e) {
            Logger.logError("showAlert ",e);
        }

        return alertDialog;
    }

    /**
     * Builds one input for each poll of type registration or registration-coupon: a spinner for
     * select questions and a floating-label text field for text questions, each tagged with the
     * poll id. The returned map holds the dialog under alertDialog, the spinners under spinners,
     * every text field (required or not) under requiredEdittexts and the ids of required polls
     * under requiredIds. That is the input getUserAnswers expects. On any exception it logs the
     * error and returns null.
     */
    public static HashMap<String, Object> showRegistrationPollsAlert(final Context context, List<PollDTO> polls) {
        Logger.log("showPollsAlert called ");
        final AlertDialog alertDialog;
        HashMap<String, Object> returnMap = null;
        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(context.getString(R.string.please_answer));
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_poll, null));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
            // Clears the window flags that stop a dialog from taking focus and from raising the
            // input method, so the text fields added below after show() can be typed into; the
            // next line then asks for the keyboard to be visible.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // The container comes from the alert_poll layout set as the dialog's view, and it can
            // only be found once show() has built the dialog's content.
            LinearLayout alert_poll_wrapper = (LinearLayout) alertDialog.findViewById(R.id.alert_poll_wrapper);
            ArrayList<Spinner> pollSpinners = new ArrayList<>();
            ArrayList<String> pollRequiredIds = new ArrayList<>();
            ArrayList<EditText> pollEdittexts = new ArrayList<>();

            // Polls of other types, and polls without info or a question, are skipped silently; a
            // question type other than select or text creates no input.
            for (PollDTO pollDTO : polls) {
                if (pollDTO.getType().equals("registration") || pollDTO.getType().equals("registration-coupon")) {

                    final Poll poll = new Poll(pollDTO);

                    if (poll.getPollInfo() != null && poll.getPollInfo().getQuestion() != null) {

                        if (poll.getQuestionType().equals("select")) {

                            //Answers spinner
                            Spinner spinner = new Spinner(context);
                            spinner.setTag(poll.getId());
                            spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                            // The question itself becomes item 0, so position 0 means no answer
                            // has been chosen, and getUserAnswers relies on this. For answers A
                            // and B the list is question, A, B.
                            List<String> answers = new ArrayList<>();
                            answers.add(poll.getPollInfo().getQuestion());
                            answers.addAll(poll.getPollInfo().getAnswers());
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, answers);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);

                            alert_poll_wrapper.addView(spinner);
                            if (poll.isRequired()) pollRequiredIds.add(poll.getId());
                            pollSpinners.add(spinner);
                        }else if(poll.getQuestionType().equals("text")){
                            // The text field is inflated from a layout. The EditText and its
                            // FloatLabeledEditText wrapper both get the question as their hint,
                            // and the tag holds the poll id that becomes the answer key.
                            View root = LayoutInflater.from(context).inflate(R.layout.part_float_label_edit_text, null, false);
                            root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                            EditText poll_question = (EditText)root.findViewById(R.id.poll_question);
                            FloatLabeledEditText poll_question_wrapper = (FloatLabeledEditText) root.findViewById(R.id.poll_question_wrapper);
                            poll_question.setHint(poll.getPollInfo().getQuestion());
                            poll_question_wrapper.setHint(poll.getPollInfo().getQuestion());
                            poll_question.setTag(poll.getId());
                            alert_poll_wrapper.addView(root);
                            if(poll.isRequired()) pollRequiredIds.add(poll.getId());
                            pollEdittexts.add(poll_question);



                        }
                    }
                }
            }

            returnMap = new HashMap<>();
            returnMap.put("alertDialog", alertDialog);
            returnMap.put("spinners", pollSpinners);
            returnMap.put("requiredEdittexts", pollEdittexts);
            returnMap.put("requiredIds", pollRequiredIds);

        } catch (Exception e) {
            Logger.logError("showPollsAlert error ",e);
        }

        return returnMap;
    }

    /**
     * Simpler poll dialog with no type filter and spinners only. A poll is shown only when it has
     * info, a question and an answer list. No required ids are tracked, so the map has just
     * alertDialog and spinners, or is null on failure.
     */
    public static HashMap<String, Object> showPollsAlert(final Context context, List<PollDTO> polls) {
        Logger.log("showPollsAlert called ");
        final AlertDialog alertDialog;
        HashMap<String, Object> returnMap = null;
        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(context.getString(R.string.please_answer));
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_poll, null));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();

            LinearLayout alert_poll_wrapper = (LinearLayout) alertDialog.findViewById(R.id.alert_poll_wrapper);
            ArrayList<Spinner> pollSpinners = new ArrayList<>();

            for (PollDTO pollDTO : polls) {

                final Poll poll = new Poll(pollDTO);

                if (poll.getPollInfo() != null && poll.getPollInfo().getAnswers() != null && poll.getPollInfo().getQuestion() != null) {

                    Spinner spinner = new Spinner(context);
                    spinner.setTag(poll.getId());

                    List<String> answers = new ArrayList<>();
                    answers.add(poll.getPollInfo().getQuestion());
                    answers.addAll(poll.getPollInfo().getAnswers());
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, answers);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);

                    alert_poll_wrapper.addView(spinner);
                    pollSpinners.add(spinner);
                }
            }

            returnMap = new HashMap<>();
            returnMap.put("alertDialog", alertDialog);
            returnMap.put("spinners", pollSpinners);

        } catch (Exception e) {
            Logger.logError("showPollsAlert error ", e);
        }

        return returnMap;
    }

    /**
     * Shows the purchase dialog over the alert_credit_card layout; the buy and cancel buttons both
     * only dismiss. Returns null if anything fails, so callers must check before using the result.
     */
    public static AlertDialog showCreditCardDialog(final Context context) {
        Logger.log("showCreditCardDialog called ");
        AlertDialog alertDialog;
        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(context.getString(R.string.buy_now));
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_credit_card, null));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.buy),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();


        } catch (Exception e) {
            alertDialog = null;
            Logger.logError("showCreditCardDialog error ", e);
        }

        return alertDialog;
    }

    /**
     * Shows an OK dialog over the alert_email layout. Without the voucher flag, the text field is
     * hidden and only the given message shows. With the flag, the message is replaced by an
     * access-code prompt naming the reseller web URL, and the field is restyled as a plain-text
     * access-code input. On failure, a new, empty, unshown dialog is returned instead of null.
     */
    public static AlertDialog showAlertNoAccess(final Context context, String title, String message, String btnText, boolean showMessageForVaucher){

        AlertDialog alertDialog ;

        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_email, null));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();

            final EditText alert_email_edittext = (EditText)alertDialog.findViewById(R.id.alert_email_edittext);

            if(!showMessageForVaucher){
                alert_email_edittext.setVisibility(View.GONE);
            }else{
                // Needs a stored full reseller; its web URL is formatted into the string resource.
                alertDialog.setMessage(context.getString(R.string.no_access_text_access_code, SharedPreferencesHelper.getFullReseller().getWebURL()));
                alert_email_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                alert_email_edittext.setHint(context.getString(R.string.access_code));
                // setBackground exists only from API 16, so older systems get the same drawable
                // through setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    alert_email_edittext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_edit_text));
                }else{
                    alert_email_edittext.setBackground(context.getResources().getDrawable(R.drawable.default_edit_text));
                }
                alert_email_edittext.setTextColor(Color.BLACK);

                // getDimension returns pixels as a float and the cast truncates, so 24.75 px
                // becomes 24.
                int paddingSides = (int)context.getResources().getDimension(R.dimen.default_margins_double);
                int paddingUpDown = (int)context.getResources().getDimension(R.dimen.default_margins);
                alert_email_edittext.setPadding(paddingSides, paddingUpDown, paddingSides, paddingUpDown);

            }


            // Hides the soft keyboard when the dialog closes, since the field may have raised it;
            // the field is final so the listener can reach it.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(alert_email_edittext.getWindowToken(), 0);
                }
            });

        } catch (Exception e) {
            Logger.logError("showAlertNoAccess error ", e);
            alertDialog = new AlertDialog.Builder(context).create();
        }

        return alertDialog;
    }

    /**
     * Same OK dialog over alert_email, with the field switched to plain text input. Any exception,
     * even one after show(), is dropped without logging, and a new, unshown, empty dialog is
     * returned.
     */
    public static AlertDialog showAlertForEnterText(final Context context, String title, String message){

        AlertDialog alertDialog;

        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_email, null));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();

            final EditText alert_email_edittext = (EditText)alertDialog.findViewById(R.id.alert_email_edittext);
            alert_email_edittext.setInputType(InputType.TYPE_CLASS_TEXT);

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(alert_email_edittext.getWindowToken(), 0);
                }
            });

        } catch (Exception e) {
            alertDialog = new AlertDialog.Builder(context).create();
        }

        return alertDialog;
    }

    /**
     * Dialog with the email field and two buttons, share to emails and share to socials, both of
     * which only dismiss. The field keeps whatever input type the layout gives it. On failure, a
     * new unshown dialog is returned.
     */
    public static AlertDialog showAlertForEnterEmail(final Context context, String title, String message){

        AlertDialog alertDialog;

        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_email, null));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.share_to_emails),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.share_to_socials),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();

            final EditText alert_email_edittext = (EditText)alertDialog.findViewById(R.id.alert_email_edittext);

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(alert_email_edittext.getWindowToken(), 0);
                }
            });

        } catch (Exception e) {
            alertDialog = new AlertDialog.Builder(context).create();
        }

        return alertDialog;
    }

    /**
     * Shows the alert_date_of_birth layout with an OK button that only dismisses;
     * getDateFromDatePicker can turn its DatePicker into a timestamp. Returns null on failure.
     */
    public static AlertDialog showDateOfBirthDialog(final Context context) {
        Logger.log("showDateOfBirthDialog called ");
        AlertDialog alertDialog;
        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(context.getString(R.string.pick_date));
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_date_of_birth, null));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();

        } catch (Exception e) {
            alertDialog = null;
            Logger.logError("showPollsAlert error ", e);
        }

        return alertDialog;
    }

    //GET MAC ADDRESS AND OTHER DETAILS
    public static Device saveDeviceData(Context context) {
        // Gathers the device identity and stores it with SharedPreferencesHelper.putDevice;
        // createHeaderMap and the column calculators read this stored copy. The MAC comes from
        // getMacAddress's ethernet, Wi-Fi and interface chain, the kind from getDeviceKind, the
        // resolution as width x height, and the model as manufacturer plus model.
        Device device = new Device(
            getMacAddress(context), getDeviceKind(context),
            getDisplayResolution(context),context.getResources().getString(R.string.deviceType),
            Build.MANUFACTURER + " " + Build.MODEL,
            getManufacturerSerialNumber(),Build.VERSION.RELEASE
        );
        SharedPreferencesHelper.putDevice(device);
        return device;
    }

    /**
     * Reads the ril.serialnumber system property by reflection on
     * android.os.SystemProperties.get(key, default), passing unknown as the default. If reflection
     * fails, or the property comes back null or unknown, Build.SERIAL is used instead.
     */
    private static String getManufacturerSerialNumber(){
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            serial = (String) get.invoke(c, "ril.serialnumber", "unknown" );
        } catch (Exception ignored) {
         Logger.logError("getManufacturerSerialNumber catch ",ignored);
        }

        if(serial == null || serial.equals("unknown")){
            serial = Build.SERIAL;
        }

        return serial;
    }
    /**
     * Checks Wi-Fi first, then ethernet (queried only on API 13 and up), and returns Wi-Fi, LAN or
     * 3G. Any other state yields 3G, whatever the mobile network reports. It is measured fresh on
     * each call, unlike the stored device fields.
     */
    public static String getConnectionType(Context context) {
        String connectionType = "N/A";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A network counts only when it is both available and connected.
        if (network != null && network.isAvailable() && network.isConnected()) {
            connectionType = "Wi-Fi";
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                android.net.NetworkInfo ethernet = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                if (ethernet != null && ethernet.isAvailable() && ethernet.isConnected()) {
                    connectionType = "LAN";
                    return connectionType;
                }
            }
            android.net.NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if(mobile !=null && mobile.isAvailable() && mobile.isConnected()) {
                connectionType = "3G";
            }else{
                connectionType = "3G";
            }

        }

        return connectionType;
    }
    /**
     * Chooses stb, tablet or phone. When the deviceType resource is 720, the device is a tablet
     * only if it has a touchscreen and its manufacturer and model match none of the listed
     * strings; otherwise it is stb. For any other deviceType value, the telephony feature decides
     * between phone and tablet.
     */
    private static String getDeviceKind(Context context) {
        String kind = "stb";
        String deviceType = context.getResources().getString(R.string.deviceType);
        if (deviceType.equals("720")) {
            // Manufacturer tests mix exact equals and contains, the model test uses contains, and
            // all of them are case-sensitive.
            if(!Build.MANUFACTURER.equals("Geniatech") && !Build.MANUFACTURER.equals("rockchip") && !Build.MODEL.contains("Enjoy TV BOX") &&
                !Build.MANUFACTURER.contains("Hisilicon") && !Build.MANUFACTURER.contains("MBX") && !Build.MANUFACTURER.contains("Coolech") &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)){
                kind = "tablet";
            }else{
                kind = "stb";
            }
        } else if (deviceType.equals("600")) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
                kind = "phone";
            } else {
                kind = "tablet";
            }
        } else {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
                kind = "phone";
            } else {
                kind = "tablet";
            }
        }

        return kind;
    }
    /**
     * Uses the Display's width and height in pixels, giving a string such as 1920x1080.
     */
    private static String getDisplayResolution(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return "" + display.getWidth() + "x" + display.getHeight();
    }

    /**
     * Tries sources in order: the eth0 sysfs address, then the Wi-Fi manager's address, then a
     * scan of network interfaces for wlan0. The scan runs when the Wi-Fi result is null or the
     * literal 02:00:00:00:00:00, and it may return an empty string or an unknown-mac- value built
     * from the serial number.
     */
    public static String getMacAddress(Context context){

        String macaddress = getEthMacAddress();
        if(macaddress == null){
            macaddress = getWifiMacAddress(context);
            if(macaddress == null || macaddress.equals("02:00:00:00:00:00")){
                macaddress = getMacAddressForAndroidM(context);
            }
        }

        return macaddress;
    }

    /**
     * Looks for the wlan0 interface by name, ignoring case, and formats its hardware address as
     * uppercase hex pairs joined by colons. Returns an empty string if the interface has no
     * address. Returns unknown-mac- followed by the manufacturer serial when no such interface
     * exists or the enumeration throws.
     */
    private static String getMacAddressForAndroidM(Context context) {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac==null){

                    return "";
                }
                StringBuilder buf = new StringBuilder();
                // %02X on a Byte prints its unsigned value, so bytes 0x0A and -1 give 0A: and FF:;
                // removing the last colon leaves 0A:FF.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length()>0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        }
         return "unknown-mac-"+getManufacturerSerialNumber();
    }

    /**
     * Returns the MAC from WifiManager's connection info, or null. If the first attempt throws, it
     * tries once more after turning Wi-Fi on, and falls back to null if that also throws.
     */
    private static String getWifiMacAddress(Context context) {

        String macAddress;

        try{
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            if(info.getMacAddress() != null){
                macAddress = info.getMacAddress();
            }else{
                macAddress = null;
            }

        }catch(Exception e){
            Logger.logError("getWifiMacAddress 1 ",e);
            try{
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // setWifiEnabled changes the device's Wi-Fi state as a side effect and needs the
                // permission to change it.
                wifiManager.setWifiEnabled(true);
                WifiInfo info = wifiManager.getConnectionInfo();
                macAddress = info.getMacAddress();
            }catch(Exception ex){
                Logger.logError("getWifiMacAddress 2 ",e);
                macAddress = null;
            }
        }

        return macAddress;
    }

    /**
     * Reads /sys/class/net/eth0/address and keeps the first 17 characters, the length of six
     * colon-separated hex pairs, which drops the trailing newline: aa:bb:cc:dd:ee:ff becomes
     * AA:BB:CC:DD:EE:FF. A missing file throws IOException and gives null, which sends
     * getMacAddress on to Wi-Fi.
     */
    private static String getEthMacAddress(){
        String ethmac = null;
        try {
            ethmac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (IOException ignored) {

        }
        return  ethmac;
    }

    //  Reads a whole text file, e.g. the eth0 MAC address file
    public static String loadFileAsString(String filePath) throws java.io.IOException{
        // Reads in 1024-character chunks and appends each chunk as read, so line breaks are kept;
        // 1000 is only the buffer's starting capacity. Read errors propagate to the caller.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Builds the header map from the stored Device, so saveDeviceData must have run first or
     * device is null. ConnectionType is measured now, the client version comes from the package,
     * and Authorization is the full access token. Each header is logged, with the Authorization
     * value masked as ***.
     */
    public static Map<String, String> createHeaderMap(Context context){
        Device device = SharedPreferencesHelper.getDevice();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device-id", device.getMacAddress());
        params.put("device-type", device.getKind());
        params.put("ConnectionType", getConnectionType(context));
        params.put("Resolution", device.getResolution());
        params.put("ResolutionType", device.getResolutionType());
        params.put("device-name", device.getModel());
        params.put("device-os", "android");
        params.put("device-os-version", device.getOsVersion());
        params.put("AndroidOTTClientVersion", findApplicationVersion(context));
        params.put("Authorization", SharedPreferencesHelper.getFullAccessToken());

        for (Map.Entry<String, String> e : params.entrySet()) {
            Logger.log("PARAMS "+e.getKey() + "="+("Authorization".equals(e.getKey()) ? "***" : e.getValue()));
        }

        return params;
    }

    /**
     * Looks up the app's own package info with no extra flags and returns its versionName string.
     */
    public static String findApplicationVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context
                    .getPackageManager().getPackageInfo(context.getPackageName(),
                            0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return pInfo.versionName;
    }

    /**
     * Returns the integer versionCode widened to double, or -1 when the package lookup fails or
     * the context is null.
     */
    public static double getVersionCode(Context context) {
        double actualVersionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            actualVersionCode = info.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.logError("Version Name not available: ",e);
        } catch (NullPointerException e) {
            Logger.logError("Context is null: ",e);
        }
        return actualVersionCode;
    }

    /**
     * Switches to the given language code, with EN as the default for null; Locale lowercases the
     * language, so EN becomes en. It sets the JVM default locale and pushes a fresh Configuration
     * holding that locale into the context's resources, so strings loaded afterwards through this
     * context use it.
     */
    public static void changeLocale(Context context, String localeName){
        if(localeName == null){
            localeName = "EN";
        }
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Only for USD, matched without regard to case, is the price treated as minor units: USD with
     * 1999 gives 19.99. Any other currency, or null, returns the number unchanged, so 1999 gives
     * 1999.0. The price is unboxed, so it must not be null.
     */
    public static double convertPrice(String currency, Long price){
        Logger.log("convertPrice currency "+currency+" "+price);
        if(currency != null && currency.toUpperCase().equals("USD")){
            return price/100.0;
        }else if(currency != null){
            return (double)price;
        }else{
            return (double)price;
        }
    }

    /**
     * Null or empty input is false without running the pattern; otherwise the whole string must
     * match Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Joins the stream's lines with no separator, so lines a and b become ab; a null stream gives
     * an empty string. The stream is closed in finally even when reading throws, and the
     * IOException is passed on.
     */
    public static String streamToString(InputStream inputStream) throws IOException {
        String text = "";
        if (inputStream != null) {
            StringBuilder sb = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } finally {
                inputStream.close();
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * Hides the soft keyboard tied to the given view's window; a null view does nothing.
     */
    public static void hideKeyboard(Context context, View input){
        if(input != null){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /**
     * Attaches a click handler to the ad image only when the target URL contains http; otherwise
     * the image keeps whatever listener it already had. A click asks for confirmation, and
     * confirming opens WebViewActivity with the URL in the intentWebURL extra.
     */
    public static void setOnAdClickListener(final Context context, ImageView ads_image, final String clickActionURL){

        if (clickActionURL != null && clickActionURL.contains("http")) {
            ads_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final AlertDialog dialog = Helper.showAreYouSureDialog(context, context.getString(R.string.go_to_ads_website_title), context.getString(R.string.go_to_ads_website_text));
                    // showAreYouSureDialog has already shown the dialog, so getButton returns the
                    // real button. Setting a View listener replaces the default handling, so this
                    // handler dismisses the dialog itself whether the activity starts or throws.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("intentWebURL", clickActionURL);
                                context.startActivity(intent);
                                dialog.dismiss();
                            } catch (Exception e) {
                                dialog.dismiss();
                            }

                        }
                    });

                }
            });
        }
    }



    /**
     * Grid columns: 2 in portrait; in landscape, 3 for a phone, 5 for a tablet and 6 for any other
     * stored kind such as stb. Reads the Device saved by saveDeviceData.
     */
    public static int calculateColumnsLayoutGrid(Context context){

        int numColumns;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = 2;

        } else {


            if (SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
                numColumns = 3;
            } else if(SharedPreferencesHelper.getDevice().getKind().equals("tablet")){
                numColumns = 5;
            }else{
                numColumns = 6;
            }

        }

        return numColumns;
    }

    /**
     * List columns: 1 in portrait; in landscape, 2 for a phone, 3 for a tablet and 4 for any other
     * kind.
     */
    public static int calculateColumnsLayoutList(Context context){

        int numColumns;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = 1;

        } else {
            if (SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
                numColumns = 2;
            } else if(SharedPreferencesHelper.getDevice().getKind().equals("tablet")){
                numColumns = 3;
            }else{
                numColumns = 4;
            }

        }

        return numColumns;
    }

    /**
     * Columns for the selfie-ads layout: 1 in portrait and for landscape phones, 2 for landscape
     * tablets and 3 for any other kind.
     */
    public static int calculateColumnsLayoutSelfieAds(Context context){

        int numColumns;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = 1;

        } else {
            if (SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
                numColumns = 1;
            } else if(SharedPreferencesHelper.getDevice().getKind().equals("tablet")){
                numColumns = 2;
            }else{
                numColumns = 3;
            }

        }

        return numColumns;
    }

    /**
     * An app counts as installed when the package manager can return its info;
     * NameNotFoundException means it is not, and a null name gives false without a lookup.
     */
    public static boolean isApplicationInstalled(Context context, String packagename){

        boolean isAppInstalled;

        if(packagename == null) return false;

        PackageManager pm = context.getPackageManager();

        try
        {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    /**
     * Shows the alert_change_password layout with close and OK buttons that both only dismiss.
     * Returns null on failure.
     */
    public static AlertDialog showChangePasswordDialog(Context context) {
        Logger.log("showChangePasswordDialog password called ");
        AlertDialog alertDialog;
        try {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(context.getString(R.string.change_password));
            alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.alert_change_password, null));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();

        } catch (Exception e) {
            alertDialog = null;
            Logger.logError("showChangePasswordDialog error ", e);
        }

        return alertDialog;
    }

    public static SpannableString setTermsTextWithLinks(String termsAndConditionsText, WebView terms_webview) {

        Logger.log("setTermsTextWithLinks1 "+termsAndConditionsText);
        // Drops everything up to the first open parenthesis, then splits on a close parenthesis
        // plus anything up to the next open parenthesis or the end, leaving just the URLs; split
        // discards the trailing empty piece.
        String[] tokensLinks = termsAndConditionsText.replaceAll("^.*?\\(", "").split("\\).*?(\\(|$)");
        List<String> links = Arrays.asList(tokensLinks);
        for(int i=0; i<links.size(); i++){
            // Removing each URL leaves empty () pairs, which the next two lines strip along with
            // any other parentheses.
            termsAndConditionsText = termsAndConditionsText.replace(links.get(i),"");
        }

        termsAndConditionsText= termsAndConditionsText.replaceAll("\\(","");
        termsAndConditionsText = termsAndConditionsText.replaceAll("\\)","");

        // Same extraction for the bracketed labels, run on the text after the URLs are gone.
        String[] tokens = termsAndConditionsText.replaceAll("^.*?\\[", "").split("\\].*?(\\[|$)");
        List<String> clickableStrings = Arrays.asList(tokens);

        termsAndConditionsText= termsAndConditionsText.replaceAll("\\[","");
        termsAndConditionsText = termsAndConditionsText.replaceAll("\\]","");

        SpannableString spannableString = new SpannableString(termsAndConditionsText);

        for(int i=0; i<clickableStrings.size(); i++){

            // A label with no URL at the same index gets an empty link, and clicking it does
            // nothing.
            String l = "";
            try{
                l = links.get(i);
            }catch (Exception e){

            }

            final String finalLink = l;

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                    if (!finalLink.equals("")) {

                        terms_webview.loadUrl(finalLink);
                        terms_webview.setVisibility(View.VISIBLE);
                    }


                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };

            // indexOf finds the first occurrence, so a label that also appears earlier in the text
            // gets its span there. A label that is not found gives -1, setSpan throws, and the
            // error is only logged.
            int startChar = termsAndConditionsText.indexOf(clickableStrings.get(i));
            Logger.log("spannableString "+clickableStrings.get(i)+" startChar "+startChar+"  - "+ (startChar+clickableStrings.get(i).length()));
            try {
                spannableString.setSpan(clickableSpan, startChar, (startChar+clickableStrings.get(i).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception e){
                Logger.logError("spannableString error ", e);
            }
        }

        return spannableString;
    }

    /**
     * Checks and collects poll answers from the lists returned by showRegistrationPollsAlert,
     * keyed by each view's poll-id tag. At the first required spinner still at position 0 (the
     * question placeholder), or the first required empty text field, it shows an answer-required
     * alert and returns null. Optional spinners at 0 map to an empty string. Spinners are checked
     * before text fields, and null or empty lists are skipped.
     */
    public static Map<String, String> getUserAnswers(Context context, List<Spinner> pollSpinners, List<EditText> pollEdittexts, List<String> pollRequiredIds) {

        Logger.log("pollSpinners"+pollSpinners);
        Map<String, String> pollAnswers = new HashMap<>();
        if(pollSpinners != null && pollSpinners.size() > 0){
            Logger.log("pollSpinners "+pollSpinners.size());
            for(Spinner spinner : pollSpinners){
                // contains compares the tag and the stored ids with equals; both come from the
                // same poll.getId() values.
                if(pollRequiredIds.contains(spinner.getTag())){
                    if(spinner.getSelectedItemPosition() == 0){
                        // At position 0 the selected item is the question itself, so the alert
                        // quotes it.
                        Helper.showAlert(context, context.getString(R.string.answer_required), context.getString(R.string.please_answer)+": "+spinner.getSelectedItem(), context.getString(R.string.ok));
                        return null;
                    }else{
                        pollAnswers.put(spinner.getTag().toString(), spinner.getSelectedItem().toString());
                    }
                }else{
                    pollAnswers.put(spinner.getTag().toString(), spinner.getSelectedItemPosition() == 0 ? "" : spinner.getSelectedItem().toString());
                }

            }
        }

        if(pollEdittexts != null && pollEdittexts.size() > 0){
            for(EditText editText : pollEdittexts){
                if(pollRequiredIds.contains(editText.getTag())){
                    if(editText.getText().toString().length() == 0){
                        Helper.showAlert(context, context.getString(R.string.answer_required), context.getString(R.string.please_answer)+": "+editText.getHint(), context.getString(R.string.ok));
                        return null;
                    }else{
                        pollAnswers.put(editText.getTag().toString(), editText.getText().toString());
                    }
                }else{
                    pollAnswers.put(editText.getTag().toString(), editText.getText().toString());
                }
            }

            return pollAnswers;
        }else{
            return pollAnswers;
        }
    }

    /**
     * Maps the three known canceling-reason codes to localized text; any other code, or null,
     * gives an empty string.
     */
    public static String getCancelingReasonMessage(Context context, String cancelingReason) {

        String cancelingReasonMessage;

        if(cancelingReason != null){
            if(cancelingReason.equals("canceled-by-user")){
                cancelingReasonMessage = context.getString(R.string.canceled_by_user);
            }else if(cancelingReason.equals("canceled-by-admin")){
                cancelingReasonMessage = context.getString(R.string.canceled_by_admin);
            }else if(cancelingReason.equals("canceled-payment-failed")){
                cancelingReasonMessage = context.getString(R.string.canceled_payment_failed);
            }else{
                cancelingReasonMessage="";
            }
        }else{
            cancelingReasonMessage="";
        }

        return cancelingReasonMessage;
    }

    /**
     * Picks the menu icon for an unread count: counts 0 to 9 each have their own icon, and any
     * other value, including 10 and above or a negative count, uses the 9-plus icon.
     */
    public static int getMenuNotificationIcon(int size){

        switch (size) {
            case 0:
                return R.drawable.ic_action_dehaze;
            case 1:
                return R.drawable.ic_action_dehaze_1;
            case 2:
                return R.drawable.ic_action_dehaze_2;
            case 3:
                return R.drawable.ic_action_dehaze_3;
            case 4:
                return R.drawable.ic_action_dehaze_4;
            case 5:
                return R.drawable.ic_action_dehaze_5;
            case 6:
                return R.drawable.ic_action_dehaze_6;
            case 7:
                return R.drawable.ic_action_dehaze_7;
            case 8:
                return R.drawable.ic_action_dehaze_8;
            case 9:
                return R.drawable.ic_action_dehaze_9;
            default:
                return R.drawable.ic_action_dehaze_9_plus;

        }

    }

    /**
     * Puts the stored unread-notification count on the menu item's icon and on the launcher badge;
     * a null item leaves both untouched.
     */
    public static void checkNotificationIcon(Context context, MenuItem item){

        Logger.log("checkNotificationIcon "+SharedPreferencesHelper.getUnreadNotifications());

        if(item != null){

            int size = SharedPreferencesHelper.getUnreadNotifications();

            item.setIcon(Helper.getMenuNotificationIcon(size));
            setBadge(context, size);
        }

    }

    /**
     * Like findApplicationVersion, but returns N/A when the package lookup throws.
     */
    public static String getApplicationVersion(Context context){
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "N/A";
        }
        return version;
    }

    public static String getApplicationPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * Fills the bracketed placeholders in an ad-tag URL with app, device, network and ad-id values
     * and returns the result. Replacements run one after another on the same string, so if a step
     * throws, the error is logged and the URL comes back with only the earlier tokens filled. When
     * debug mode is stored as on, the final URL is also shown in an alert.
     */
    public static String populateVASTURL(final Context context, String url, String ip) {

        BasicResellerDTO basicReseller  = SharedPreferencesHelper.getResellerBasic();

        try{
            // Fallback values kept when the stored reseller has no web URL or store link.
            String webURL = "www.ottvendor.example";
            String playstoreURL = "www.ottvendor.example";
            String carrierName = "";
            if(basicReseller.getWebURL() != null && !basicReseller.getWebURL().trim().equals("")){
                // The web URL is URL-encoded here, while the store link is inserted as stored.
                webURL = URLEncoder.encode(basicReseller.getWebURL(), "UTF-8");
            }
            if(basicReseller.getPlayStoreLink() != null && !basicReseller.getPlayStoreLink().trim().equals("") ){
                playstoreURL = basicReseller.getPlayStoreLink();
            }

            // The carrier lookup has its own catch, so a failure leaves carrierName empty without
            // stopping the other replacements.
            try{
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                carrierName = manager.getNetworkOperatorName();
            }catch (Exception e){
                Logger.logError("VAST ERROR1 ", e);
            }

            Logger.log("VAST url 1 "+url);
            Logger.log("VAST url contains  "+url.contains("[GARRILIN-CACHEBUSTER]"));

            // A WebView is created only to read its default user agent; WebView must be created on
            // the main thread, so this method has to be called there.
            String userAgent = new WebView(context).getSettings().getUserAgentString();

            // Every token ends with its closing bracket, so a short token never matches inside a
            // longer one: the advertising-id token cannot match within the advertising-id MD5
            // token. The order of these blocks therefore does not matter. A fresh random UUID
            // fills the cache-buster on every call.
            if(url.contains("[GARRILIN-CACHEBUSTER]")){
                url = url.replace("[GARRILIN-CACHEBUSTER]", UUID.randomUUID().toString());
            }
            if(url.contains("[GARRILIN-SITE_URL]")){
                url = url.replace("[GARRILIN-SITE_URL]", playstoreURL);
            }
            if(url.contains("[GARRILIN-APP_DOMAIN]")){
                url = url.replace("[GARRILIN-APP_DOMAIN]", webURL);
            }
            if(url.contains("[GARRILIN-APP_NAME]")){
                url = url.replace("[GARRILIN-APP_NAME]", URLEncoder.encode(context.getString(R.string.app_name), "UTF-8"));
            }
            if(url.contains("[GARRILIN-DO_NOT_TRACK]")){
                // The do-not-track value is the stored limit-tracking setting as text.
                url = url.replace("[GARRILIN-DO_NOT_TRACK]", String.valueOf(SharedPreferencesHelper.getAdLimitTracking()));
            }
            if(url.contains("[GARRILIN-APP_VERSION]")){
                url = url.replace("[GARRILIN-APP_VERSION]", Helper.getApplicationVersion(context));
            }
            if(url.contains("[GARRILIN-APP_BUNDLE_ID]")){
                url = url.replace("[GARRILIN-APP_BUNDLE_ID]", context.getPackageName());
            }
            if(url.contains("[GARRILIN-APP_STORE_URL]")){
                url = url.replace("[GARRILIN-APP_STORE_URL]", playstoreURL);
            }
            if(url.contains("[GARRILIN-LOCATION_LAT]")){
                url = url.replace("[GARRILIN-LOCATION_LAT]", String.valueOf(SharedPreferencesHelper.getLastKnownLatitude()));
            }
            if(url.contains("[GARRILIN-LOCATION_LONG]")){
                url = url.replace("[GARRILIN-LOCATION_LONG]", String.valueOf(SharedPreferencesHelper.getLastKnownLongitude()));
            }
            // Fixed values follow: location flag 1, a 320 by 180 player, volume 0 and OS Android.
            if(url.contains("[GARRILIN-LOCATION]")){
                url = url.replace("[GARRILIN-LOCATION]", "1");
            }
            if(url.contains("[GARRILIN-NETWORK]")){
                url = url.replace("[GARRILIN-NETWORK]", getConnectionType(context));
            }
            if(url.contains("[GARRILIN-CARRIER]")){
                url = url.replace("[GARRILIN-CARRIER]", carrierName);
            }
            if(url.contains("[GARRILIN-IP]")){
                // The caller's ip is inserted unencoded; a null ip makes replace throw, which ends
                // the replacements through the outer catch.
                url = url.replace("[GARRILIN-IP]", ip);
            }
            if(url.contains("[GARRILIN-MAKE]")){
                // Make, model, OS version and user agent are URL-encoded because they can hold
                // spaces and slashes; the advertising id and its MD5 are inserted as they are.
                url = url.replace("[GARRILIN-MAKE]", URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
            }
            if(url.contains("[GARRILIN-MODEL]")){
                url = url.replace("[GARRILIN-MODEL]", URLEncoder.encode(Build.MODEL, "UTF-8"));
            }
            if(url.contains("[GARRILIN-OS]")){
                url = url.replace("[GARRILIN-OS]", "Android");
            }
            if(url.contains("[GARRILIN-OS-VERSION]")){
                url = url.replace("[GARRILIN-OS-VERSION]", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            }
            if(url.contains("[GARRILIN-TYPE]")){
                url = url.replace("[GARRILIN-TYPE]", Helper.getDeviceKind(context));
            }
            if(url.contains("[GARRILIN-UA]")){
                url = url.replace("[GARRILIN-UA]", URLEncoder.encode(userAgent, "UTF-8"));
            }
            if(url.contains("[GARRILIN-PLAYER-WIDTH]")){
                url = url.replace("[GARRILIN-PLAYER-WIDTH]", "320");
            }
            if(url.contains("[GARRILIN-PLAYER-HEIGHT]")){
                url = url.replace("[GARRILIN-PLAYER-HEIGHT]", "180");
            }
            if(url.contains("[GARRILIN-VOLUME]")){
                url = url.replace("[GARRILIN-VOLUME]", "0");
            }
            if(url.contains("[GARRILIN-ADVERTISING_ID]")){
                url = url.replace("[GARRILIN-ADVERTISING_ID]", SharedPreferencesHelper.getAdId());
            }
            if(url.contains("[GARRILIN-ADVERTISING_ID_MD5]")){
                // md5 gives 32 lowercase hex characters of the stored advertising id.
                url = url.replace("[GARRILIN-ADVERTISING_ID_MD5]", Helper.md5(SharedPreferencesHelper.getAdId()));
            }
            if(url.contains("[GARRILIN-ADVERTISING_ID_HEX]")){
            }
            if(url.contains("[GARRILIN-IDFA]")){
                url = url.replace("[GARRILIN-IDFA]", SharedPreferencesHelper.getAdId());
            }
            if(url.contains("[GARRILIN-IDFA_MD5]")){
                url = url.replace("[GARRILIN-IDFA_MD5]", Helper.md5(SharedPreferencesHelper.getAdId()));
            }
            if(url.contains("[GARRILIN-IDFA_HEX]")){
            }

            // Content tokens are blanked, since no content details are passed in.
            if(url.contains("[GARRILIN-CONTENT_ID]")){
                url = url.replace("[GARRILIN-CONTENT_ID]", "");
            }
            if(url.contains("[GARRILIN-CONTENT_TITLE]")){
                url = url.replace("[GARRILIN-CONTENT_TITLE]", "");
            }
            if(url.contains("[GARRILIN-CONTENT_LENGTH]")){
                url = url.replace("[GARRILIN-CONTENT_LENGTH]", "");
            }
            if(url.contains("[GARRILIN-CONTENT_URL]")){
                url = url.replace("[GARRILIN-CONTENT_URL]", "");
            }

        }catch (Exception e){
            Logger.logError("VAST ERROR2 ", e);
        }


        if(SharedPreferencesHelper.getDebugMode()) Helper.showAlert(context, "ADS URL", url, "ok");

        Logger.log("VAST url "+url);

        return url;
    }

    /**
     * Sends the BADGE_COUNT_UPDATE broadcast with the count, the package and the launcher
     * activity's class. If the app has no launcher activity, nothing is sent; any exception is
     * only logged.
     */
    public static void setBadge(Context context, int unread_count) {
        try {
            String launcherClassName = getLauncherClassName(context);
            if (launcherClassName == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", unread_count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError("errorAdding badge", e);
        }
    }

    /**
     * Queries activities that handle MAIN with the LAUNCHER category and returns the first one in
     * this package, comparing names without regard to case; returns null if none matches.
     */
    private static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }

        return null;
    }

    /**
     * Hashes the string's bytes in the platform default charset with MD5 and returns lowercase
     * hex. 0xFF & turns each signed byte into 0 to 255, and one-digit results get a leading zero,
     * so byte 0x0A gives 0a and -1 gives ff; the output is 32 characters. Returns an empty string
     * if MD5 is unavailable.
     */
    public static String md5(String string) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0;i < messageDigest.length;i++) {
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            str = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Builds epoch milliseconds from the picker's day, month and year; DatePicker months start at
     * 0 like Calendar's, so they pass straight through. Hour, minute, second and millisecond keep
     * the current time, so two calls for the same date give different values.
     */
    public static long getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime().getTime();
    }

    /**
     * Initializes Mobile Ads with the app id on every call, adds a standard BANNER AdView for the
     * given unit to the container and starts loading it. Errors are only logged.
     */
    public static void showBanner(Context context, LinearLayout ads_banner, String admobAppID, String bannerAdUnitId) {

        try {
            MobileAds.initialize(context, admobAppID);
            AdView mAdView = new AdView(context);
            mAdView.setAdUnitId(bannerAdUnitId);
            mAdView.setAdSize(AdSize.BANNER);
            ads_banner.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }catch (Exception e){
            Logger.logError("showBanner error ", e);
        }

    }

    /**
     * Enables JavaScript and sends every link the page tries to open to WebViewActivity; returning
     * true keeps the ad view itself from navigating away. The progress callback does nothing.
     */
    public static void setupAmazonWebView(final Context context, WebView ads_webview){

        ads_webview.getSettings().setJavaScriptEnabled(true);


        ads_webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        ads_webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("intentWebURL", url);
                context.startActivity(intent);
                return true;
            }
        });

    }

    /**
     * Starts a timer of getStartAfterSeconds seconds that ticks once a second; 30 gives 30000 ms.
     * When it finishes, it requests an interstitial for the ad's unit id. The started timer is
     * returned, so the caller can cancel it before it fires.
     */
    public static CountDownTimer requestInterstitial(final Context context, final InsideAds insideAd){
        Logger.log("requestInterstitial insideAd.getStartAfterSeconds() " + insideAd.getStartAfterSeconds());
        CountDownTimer adCountDownTimer = new CountDownTimer(insideAd.getStartAfterSeconds() * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                Logger.log("requestInterstitial millisUntilFinished " + millisUntilFinished);
            }

            public void onFinish() {

                Logger.log("requestInterstitial " + insideAd.getBannerAdUnitId());
                final InterstitialAd mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId(insideAd.getBannerAdUnitId());

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Logger.log("requestInterstitial onAdLoaded " + insideAd.getBannerAdUnitId());

                        // The impression is reported only after a successful load, just before the
                        // ad is shown; load failures are only logged.
                        RetrofitTasks.putInsideAdImpression(insideAd.getId());
                        mInterstitialAd.show();
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.log("onAdClosed requestInterstitial");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.log("requestInterstitial onAdFailedToLoad " + errorCode);
                        super.onAdFailedToLoad(errorCode);
                    }
                });


                AdRequest adRequest = new AdRequest.Builder().build();

                mInterstitialAd.loadAd(adRequest);

            }
        }.start();

        return adCountDownTimer;
    }

    public static String getImageName(String imageUrl){
        return imageUrl.substring(imageUrl.lastIndexOf('/')+1,imageUrl.length());
    }

    /**
     * Looks for a file of that name in the app-private images directory named through getDir;
     * returns false when the directory or the file is missing.
     */
    public static boolean imageExists(Context context, String imageName){
        boolean exists = false;
        File directory = context.getDir("images", Context.MODE_PRIVATE);
        if(directory.exists()){
            File image = new File(directory, imageName);
            if(image.exists()){
                exists = true;
            }else{
                exists = false;
            }
        }else{
            exists = false;
        }

        return exists;
    }
    /**
     * Splits a duration into days, hours, minutes and seconds by subtracting each whole unit in
     * turn. Each part is then formatted with two digits and a singular or plural word. Days show
     * all four parts, hours show three, and otherwise only minutes and seconds appear. 3725000 ms
     * is 1 hour, 2 minutes and 5 seconds, giving 01 hour, 02 minutes, 05 seconds with the
     * localized words.
     */
    public static String transformTime(Context context, long milliSeconds){

        long days = TimeUnit.MILLISECONDS.toDays(milliSeconds);
        milliSeconds = milliSeconds - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(milliSeconds);
        milliSeconds = milliSeconds - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds);
        milliSeconds = milliSeconds - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds);

        String timeForReminder = "";
        if(days != 0){

            String dayString = context.getString(R.string.days);
            if(days == 1) dayString = context.getString(R.string.day);

            String hoursString = context.getString(R.string.hours);
            // In the days form, an hour count of 0 also takes the singular word; in the hours form
            // below, only 1 does.
            if(hours == 1 || hours == 0) hoursString = context.getString(R.string.hour);

            String minsString = context.getString(R.string.minutes);
            if(minutes == 1 || minutes == 0) minsString = context.getString(R.string.minute);

            String secondString = context.getString(R.string.seconds);
            if(seconds == 1 || seconds == 0) secondString = context.getString(R.string.second);

            timeForReminder = String.format("%02d "+dayString+", %02d "+hoursString+", %02d "+minsString+", %02d "+secondString, days, hours, minutes, seconds);
        }else if(hours != 0){

            String hoursString = context.getString(R.string.hours);
            if(hours == 1) hoursString = context.getString(R.string.hour);

            String minsString = context.getString(R.string.minutes);
            if(minutes == 1 || minutes == 0) minsString = context.getString(R.string.minute);

            String secondString = context.getString(R.string.seconds);
            if(seconds == 1 || seconds == 0) secondString = context.getString(R.string.second);

            timeForReminder = String.format("%02d "+hoursString+", %02d "+minsString+", %02d "+secondString, hours, minutes, seconds);
        }else{

            String minsString = context.getString(R.string.minutes);
            if(minutes == 1 || minutes == 0) minsString = context.getString(R.string.minute);

            String secondString = context.getString(R.string.seconds);
            if(seconds == 1 || seconds == 0) secondString = context.getString(R.string.second);

            timeForReminder = String.format("%02d "+minsString+", %02d "+secondString, minutes, seconds);
        }

        return timeForReminder;

    }

    /**
     * Parses a base-10 int and returns -1 for non-numeric text and for null, since parseInt throws
     * NumberFormatException for both; a real -1 cannot be told apart from a failure.
     */
    public static int toNumber(String value){
        int number;
        try {
            number = Integer.parseInt(value);
        }
        catch( NumberFormatException e ) {
            number = -1;
        }
        return number;
    }

    /**
     * True when the device reports the camera feature.
     */
    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Sets up an ad web view. Links load inside the same view, the cache is cleared, JavaScript
     * and DOM storage are on, scroll bars and zoom controls are off, and the background is black.
     * Console messages go to Logger. The same WebView is returned.
     */
    public static WebView prepareWebView(WebView part_ads_webview){

        part_ads_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return false;
            }
        });

        part_ads_webview.clearCache(true);
        part_ads_webview.getSettings().setJavaScriptEnabled(true);
        part_ads_webview.getSettings().setDomStorageEnabled(true);
        part_ads_webview.setVerticalScrollBarEnabled(false);
        part_ads_webview.setHorizontalScrollBarEnabled(false);
        part_ads_webview.getSettings().setBuiltInZoomControls(false);
        part_ads_webview.setBackgroundColor(Color.BLACK);
        part_ads_webview.setWebChromeClient(new WebChromeClient() {
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Logger.log(message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }
        });
        // Returning true for ACTION_MOVE consumes drags so the page cannot be scrolled by touch,
        // while taps and other events still reach it.
        part_ads_webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        part_ads_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMediaPlaybackRequiresUserGesture exists from API 17; turning it off lets ad media
        // play without a tap.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            part_ads_webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        return part_ads_webview;
    }

    /**
     * Builds the ad player page URL with the ad as a query parameter. Vast ads pass their filled
     * tag as ad=, local_image ads with an http URL pass image=, and all others pass video=. The
     * page also gets the duration, the close-button delay and text, the theme color in hex, and an
     * optional learn-more link and text.
     */
    public static String prepareWebViewAdURL(Context context, InsideAds activeInsideAd){
        String url = activeInsideAd.getUrl();
        String data = null;
        if(activeInsideAd.getType().equals("vast")){
            url =  Helper.populateVASTURL(context, activeInsideAd.getUrl(), activeInsideAd.getClientIp());
            data = "ad="+Uri.encode(url);
        }else if(activeInsideAd.getType().equals("local_image") && activeInsideAd.getUrl().contains("http")){
            data = "image="+Uri.encode(activeInsideAd.getUrl());
        }else{
            data = "video="+Uri.encode(url);
        }

        if(data != null){

            if(data.contains("https%3A")){
                data = data.replace("https%3A", "http%3A");
            }

            int duration = activeInsideAd.getDurationInSeconds();

            // A zero duration is replaced by 10 seconds.
            if(duration == 0){
                duration = 10;
            }

            String learnMoreUrl = "";
            String learnMoreText = "";
            // The learn-more pair is filled only when the click URL is non-empty and contains
            // http; otherwise both stay empty strings.
            if(activeInsideAd.getClickActionURL() != null && activeInsideAd.getClickActionURL().length() > 0 && activeInsideAd.getClickActionURL().contains("http")){
                learnMoreUrl = activeInsideAd.getClickActionURL();
                learnMoreText = context.getString(R.string.learn_more);
            }

            // The logged line leaves the button text and the learn-more values unencoded, while
            // the returned URL encodes them.
            Logger.log("prepareWebViewAdURL "+context.getString(R.string.ad_player_page_url)+"?"+data+"&duration="+duration+"&btn_start="+activeInsideAd.getShowCloseButtonAfterSeconds()+"&btn_text="+context.getString(R.string.close)+"&btn_color="+Integer.toHexString(context.getResources().getColor(R.color.default_theme_color))+"&learn_more_url="+learnMoreUrl+"&learn_more_text="+learnMoreText);

            // Integer.toHexString prints the ARGB color int in lowercase with no # sign and with
            // leading zeros dropped, so 0xFF2196F3 becomes ff2196f3.
            return context.getString(R.string.ad_player_page_url)+"?"+data+"&duration="+duration+"&btn_start="+activeInsideAd.getShowCloseButtonAfterSeconds()+"&btn_text="+Uri.encode(context.getString(R.string.close))+"&btn_color="+Integer.toHexString(context.getResources().getColor(R.color.default_theme_color))+"&learn_more_url="+Uri.encode(learnMoreUrl)+"&learn_more_text="+Uri.encode(learnMoreText);

        }else{
            return null;
        }
    }

    /**
     * Shows a cash-out dialog whose message quotes the stored user's balance as $ plus the double,
     * such as $12.5, with a numeric field pre-filled with that balance. Confirming sends a cashout
     * request only for an amount above 0 and no more than the balance; empty, unparseable or
     * out-of-range input gets a toast instead.
     */
    public static void showAlertForCashOut(final Context context) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(context.getString(R.string.cash_out));
        final double balance = SharedPreferencesHelper.getUser().getBalance();
        String currentBalance = "$"+balance;
        alertDialog.setMessage(context.getString(R.string.your_current_balance)+" "+currentBalance+" . "+context.getString(R.string.cash_out_enter_amount_message));
        final EditText editText = new EditText(context);
        // Number input with the decimal flag, so the keyboard allows a decimal point but no sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(balance+"");
        editText.setGravity(Gravity.CENTER);
        editText.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setTextSize(context.getResources().getDimension(R.dimen.text_default_title));
        alertDialog.setView(editText);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.cash_out),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        if(editText.getText().length() > 0){

                            CashoutRequest cashoutRequest = new CashoutRequest();
                            try{
                                cashoutRequest.setAmount(Double.parseDouble(editText.getText().toString()));
                            }catch (Exception e){
                                Toast.makeText(context, context.getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The check uses the balance captured when the dialog opened, not a
                            // fresh value.
                            if(cashoutRequest.getAmount() <= 0 || cashoutRequest.getAmount() > balance){
                                Toast.makeText(context, context.getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
                            }else{
                                cashoutRequest.setNote("");

                                // Posts with the full access token and the X-Auth token; the
                                // response body is used only for logging.
                                Call<Object> call1 = AppController.getInstance().getApiInterface().postCreateCashoutRequest(SharedPreferencesHelper.getFullAccessToken(),
                                        SharedPreferencesHelper.getXAuthToken(),
                                        cashoutRequest);


                                // enqueue runs the call asynchronously, and Retrofit on Android
                                // delivers the callbacks on the main thread, so the toasts can be
                                // shown from them.
                                call1.enqueue(new Callback<Object>() {
                                    @Override
                                    public void onResponse(Call<Object> call, Response<Object> response) {


                                        Logger.log("postCreateCashoutRequest isSuccessful: " + response.isSuccessful());

                                        if (response.isSuccessful()) {

                                            Toast.makeText(context, context.getString(R.string.request_sent), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            // the server lowered the balance; the stored user gets it
                                            RetrofitTasks.getOnlyUser(context, false);

                                        }else{

                                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }

                                        if (response.body() != null) {
                                            Logger.log("postCreateCashoutRequest isSuccessful: " + response.body().toString());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Object> call, Throwable t) {
                                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }else{
                            Toast.makeText(context, context.getString(R.string.amount_empty), Toast.LENGTH_SHORT).show();
                        }




                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();


        // The listener is added after show(); it hides the keyboard the amount field may have
        // raised.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });



    }
}
