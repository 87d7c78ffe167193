/*
 * Drives a two-step password recovery on one screen. In the email step the user enters an address,
 * and requestAccessCode asks the provider for a recovery code; when onRequestFinished gets a 200
 * for that request, it shows a notice and switches to the password step. There the code and a new
 * password typed twice are checked and sent as a reset request, with the first step's address as
 * username. mCurrentView records the visible step and decides what the single main button does.
 * init must run after setContentView, because it looks up every view.
 */
package org.alvalix.velvalin.provisioning.sdk.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.provider.Velvalin;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

import mehdi.sakout.fancybuttons.FancyButton;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.alvalix.velvalin.provisioning.sdk.services.SharedPreferencesService;
import org.alvalix.velvalin.provisioning.sdk.utils.AnimHelper;
import org.alvalix.velvalin.provisioning.sdk.utils.json.AccessCodeData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.RecoverPasswordData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.ResponseData;
import org.velvaLin.common.utils.Logger;
import org.velvaLin.common.utils.Validator;
import org.velvaLin.common.utils.exceptions.EmailValidationException;
import org.velvaLin.common.utils.exceptions.PasswordValidationException;

public class ScreenRecoverPassword extends BaseActivity implements
        OnHttpRequestListener {

    private TextView mInfo;
    private TextView mResendCode;
    private TextView mNotAccountLink;
    private FancyButton mButton;
    private LinearLayout mEmailLayout;
    private LinearLayout mPasswordLayout;
    private EditText mCode;
    private EditText mEmail;
    /**
     * These are container views, not text fields; the EditText inside each is found by
     * view_password_item_field, or read and set through ScreenSignUp helpers.
     */
    private View mPassword;
    private View mRePassword;
    /**
     * Records which step is on screen; only updateView sets it, and the main button reads it to
     * choose between asking for a code and submitting the reset.
     */
    private VIEW_TYPE mCurrentView;
    /** The preferences. */
    private SharedPreferencesService mPreferences;
    /** The provider. */
    private Provider mProvider;
    /** Bundle with the deep link */
    private Bundle mDeepLink;

    private enum VIEW_TYPE {
        VIEW_EMAIL, VIEW_PASSWORD;
    }

    /**
     * Looks up the views, creates the provider and selects the email step; it needs the content
     * view already set, so onCreate calls it right after setContentView.
     */
    @Override
    protected void init() {
        mInfo = (TextView) findViewById(R.id.screen_recover_password_info);
        mResendCode = (TextView) findViewById(R.id.screen_recover_password_resend_code);
        mNotAccountLink = (TextView) findViewById(R.id.screen_recover_password_not_account_link);
        mButton = (FancyButton) findViewById(R.id.screen_recover_password_button);
        mCode = (EditText) findViewById(R.id.screen_recover_password_layout_code);
        mEmail = (EditText) findViewById(R.id.screen_recover_password_email_layout_email);
        mPassword = findViewById(R.id.screen_recover_password_layout_password);
        mRePassword = findViewById(R.id.screen_recover_password_layout_re_password);
        // The repeat row's inner field gets its own hint so that the two password rows can be told
        // apart.
        EditText passwordfield = (EditText) mRePassword
                .findViewById(R.id.view_password_item_field);
        passwordfield.setHint(getResources().getString(
                R.string.string_repassword));
        mPasswordLayout = (LinearLayout) findViewById(R.id.screen_recover_password_password_layout);
        mEmailLayout = (LinearLayout) findViewById(R.id.screen_recover_password_email_layout);
        // The provider is built with this activity, and each request also passes this activity as
        // listener, so results arrive in onRequestStarted and onRequestFinished.
        mProvider = new Velvalin(this);
        // This changes the layouts only if the email layout is GONE at this point; mCurrentView is
        // set to the email step either way.
        updateView(VIEW_TYPE.VIEW_EMAIL);
        mPreferences = new SharedPreferencesService(this);
        ScreenSignUp.setPasswordShow(mPassword);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Define the visibility of the view, based on the current view
     * 
     * @param viewType
     */
    private void updateView(VIEW_TYPE viewType) {
        // The step is recorded before the visibility check, so mCurrentView changes even when the
        // layouts are left as they are.
        mCurrentView = viewType;
        switch (viewType) {
        case VIEW_EMAIL:
            // The GONE check turns a call for the step already shown into a no-op, apart from the
            // mCurrentView update.
            if (mEmailLayout.getVisibility() == View.GONE) {
                mPasswordLayout.setVisibility(View.GONE);
                mNotAccountLink.setVisibility(View.VISIBLE);
                AnimHelper.fadeIn(this, mEmailLayout, 0);
                mButton.setText(getResources().getString(R.string.string_next));
                mInfo.setText(getResources().getString(
                        R.string.string_recover_password_email_info));
            }
            break;
        case VIEW_PASSWORD:
            // For example, a second 200 for a resent code while the password step is already shown
            // skips this block, so there is no new fade-in and the button and info texts are not
            // reset.
            if (mPasswordLayout.getVisibility() == View.GONE) {
                mEmailLayout.setVisibility(View.GONE);
                mNotAccountLink.setVisibility(View.GONE);
                AnimHelper.fadeIn(this, mPasswordLayout, 0);
                mButton.setText(getResources().getString(
                        R.string.string_finish));
                mInfo.setText(getResources().getString(
                        R.string.string_recover_password_password_info));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns true only when every check for the given step passes; each failing check marks its
     * own field, so all errors show at once instead of only the first.
     */
    private boolean checkFields(VIEW_TYPE type) {
        boolean check = true;
        try {
            switch (type) {
            case VIEW_EMAIL:
                // Clears errors from the previous attempt, so a field that is now valid stops
                // showing one.
                mEmail.setError(null);
                if (!Validator.validateEmailFormat(mEmail.getText().toString())) {
                    mEmail.setError(getResources().getString(
                            R.string.string_required));
                    check = false;
                }
                break;
            case VIEW_PASSWORD:
                mCode.setError(null);
                ScreenSignUp.setPasswordField(mPassword, null, null);
                ScreenSignUp.setPasswordField(mRePassword, null, null);
                if (Validator.isNullOrEmpty(mCode.getText().toString())) {
                    mCode.setError(getResources().getString(
                            R.string.string_required));
                    check = false;
                }
                if (!Validator.validatePassword(ScreenSignUp
                        .getPasswordField(mPassword))) {
                    ScreenSignUp.setPasswordField(mPassword, null,
                            getResources().getString(R.string.string_required));
                    check = false;
                }
                // Compares the two entries exactly with equals; a mismatch returns false without
                // setting a message here, while the repeat field's text watcher calls
                // checkIfpasswordsMatch on each change.
                if (!ScreenSignUp.getPasswordField(mPassword).equals(
                        ScreenSignUp.getPasswordField(mRePassword))) {
                    check = false;
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Any exception fails the whole check; the two validation exception types also put
            // their message on the email field or the first password row, and other types show no
            // message.
            check = false;
            if (e instanceof EmailValidationException) {
                mEmail.setError(e.getMessage());
            } else if (e instanceof PasswordValidationException) {
                ScreenSignUp.setPasswordField(mPassword, null, e.getMessage());
            }
        }
        return check;
    }

    /**
     * Ask for an activation code
     * */
    private void requestAccessCode() {
        // Nothing is sent when the email check fails, since its error is already on the field.
        if (checkFields(VIEW_TYPE.VIEW_EMAIL)) {
            AccessCodeData data = new AccessCodeData();
            // The address goes out as both owner and username, with type "recovery" and delivery
            // "email"; the answer returns in onRequestFinished as an ACTIVATION_CODE request.
            data.setOwner(mEmail.getText().toString());
            data.setUsername(mEmail.getText().toString());
            data.setType("recovery");
            data.setDelivery("email");
            mProvider.requestActivationCode(this, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before init looks up views in it, and the listeners below
        // need the fields that init fills.
        setContentView(R.layout.screen_recover_password);
        init();
        // Resending takes the same path as the first request, so it validates the email again; on
        // a 200 the screen stays on the password step because updateView finds that layout already
        // visible.
        mResendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestAccessCode();
            }
        });
        mNotAccountLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScreenRecoverPassword.this,
                        ScreenSignUp.class));
                // Finishing here means going back from sign-up does not return to this screen.
                finish();
            }
        });
        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Only the Done action sends a request; returning false leaves the event
                // unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestAccessCode();
                }
                return false;
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mCurrentView == VIEW_TYPE.VIEW_EMAIL) {
                    requestAccessCode();
                } else if (mCurrentView == VIEW_TYPE.VIEW_PASSWORD) {
                    // Nothing is sent unless the code, the password and its repeat all pass
                    // checkFields.
                    if (checkFields(VIEW_TYPE.VIEW_PASSWORD)) {
                        try {
                            RecoverPasswordData passData = new RecoverPasswordData();
                            passData.setCode(mCode.getText().toString());
                            passData.setNewPassword(ScreenSignUp
                                    .getPasswordField(mPassword));
                            // The username comes from the first step's email field, which is
                            // hidden but keeps its text.
                            passData.setUsername(mEmail.getText().toString());
                            mProvider.requestResetPassword(
                                    ScreenRecoverPassword.this, passData);
                        } catch (Exception e) {
                            // A failure while building or sending the request is only logged, and
                            // the user sees no message.
                            Logger.d("", "#### unable to recover password");
                        }
                    }
                }

            }
        });
        EditText passwordRepeatField = (EditText) mRePassword
                .findViewById(R.id.view_password_item_field);
        // Only the repeat field is watched, so the match check runs on each keystroke there but
        // not when the first password changes.
        passwordRepeatField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                ScreenSignUp.checkIfpasswordsMatch(mPassword, mRePassword);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onRequestStarted(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE provider) {
        showProgress(true);
    }

    @Override
    public void onRequestFinished(final Provider.REQUEST_TYPE type,
            Provider.PROVIDER_TYPE providerType, final int responseCode,
            String headerMessage, final Object value) {
        // Progress is hidden for every request type and outcome before the result is handled.
        showProgress(false);
        // View and dialog work goes through runOnUiThread, which runs it at once on the UI thread
        // or posts it there from any other thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only ACTIVATION_CODE and RESET_PASSWORD results are handled; any other type
                    // leaves the screen as it is, apart from the hidden progress.
                    if (type == Provider.REQUEST_TYPE.ACTIVATION_CODE) {
                        switch (responseCode) {
                        case 200:
                            ScreenSignIn
                                    .showActivationCodeMessage(
                                            ScreenRecoverPassword.this,
                                            getResources()
                                                    .getString(
                                                            R.string.string_enter_code),
                                            getResources()
                                                    .getString(
                                                            R.string.string_enter_code_message));
                            updateView(VIEW_TYPE.VIEW_PASSWORD);
                            break;
                        default:
                            // The value must be a String. Anything else throws, and the outer
                            // catch logs it and shows an error dialog.
                            ResponseData responseActivation = new ResponseData(
                                    (String) value);
                            showOkDialog(
                                    getResources().getString(
                                            R.string.string_oops),
                                    responseActivation.getUserMessage());
                            break;
                        }
                    } else if (type == Provider.REQUEST_TYPE.RESET_PASSWORD) {
                        switch (responseCode) {
                        case 200:
                            // After a successful reset, the dialog's OK button calls
                            // onBackPressed, so it acts like the back key.
                            CustomDialog
                                    .show(false, ScreenRecoverPassword.this,
                                            getResources().getString(
                                                    R.string.string_success),
                                            getResources().getString(
                                                    R.string.string_success_reset_password),
                                            getResources().getString(
                                                    R.string.dialog_compose_ok),
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    onBackPressed();
                                                }
                                            }, null, null);
                            break;
                        default:
                            // As with the code request, a value that is not a String throws and
                            // falls through to the catch below.
                            ResponseData response = new ResponseData(
                                    (String) value);
                            showOkDialog(
                                    getResources().getString(
                                            R.string.string_oops),
                                    response.getUserMessage());
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Handling that throws ends in a generic error dialog instead of the server's
                    // message.
                    Logger.d("", "### Unable to retrieve the password");
                    showOkDialog(
                            getResources().getString(R.string.string_oops),
                            getResources().getString(R.string.string_unable_to_process_request));
                }
            }
        });
    }
}
