/*
 * Collects the remaining sign-up details for a new account and drives a chain of provider
 * requests: create the user, add a virtual device under that user, then fetch customer info and
 * store the account. The launching intent picks the provider and carries the partial account data
 * as JSON. init and initFromIntent use them to decide which fields are shown and which request the
 * Finish button starts. Each request reports back through onRequestStarted and onRequestFinished,
 * and on success onRequestFinished starts the next request itself. mRequest is the shared state:
 * it tells Finish which step to run and is overwritten by each finished request's type, so a retry
 * resumes at the failed step.
 */
package org.alvalix.velvalin.provisioning.sdk.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.json.RequestData;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider.PROVIDER_TYPE;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider.REQUEST_TYPE;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.app.ApplicationIntents;
import org.alvalix.velvalin.provisioning.sdk.app.VelvalinProvisioning;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomEditTextDialog;
import org.alvalix.velvalin.provisioning.sdk.services.SharedPreferencesService;
import org.alvalix.velvalin.provisioning.sdk.utils.DeviceHelper;
import org.alvalix.velvalin.provisioning.sdk.utils.Formatter;
import org.alvalix.velvalin.provisioning.sdk.utils.GlobalConfiguration;
import org.alvalix.velvalin.provisioning.sdk.utils.account.AccountManage;
import org.alvalix.velvalin.provisioning.sdk.utils.account.User;
import org.alvalix.velvalin.provisioning.sdk.utils.json.AccessCodeData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.AddDeviceData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.LoginData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.NewAccountData;
import org.alvalix.velvalin.provisioning.sdk.utils.provider.ProviderFactory;
import org.json.JSONObject;
import org.velvaLin.common.utils.Logger;
import org.velvaLin.common.utils.Validator;
import org.velvaLin.common.utils.exceptions.AliasException;
import org.velvaLin.common.utils.exceptions.PasswordValidationException;

/**
 * Acts as its own OnHttpRequestListener, so every provider call passes this activity. Results are
 * moved onto the UI thread with runOnUiThread before any view is touched.
 */
public class ScreenSignUpMore extends BaseActivity implements OnHttpRequestListener {
    public static final String TAG = ScreenSignUpMore.class.getCanonicalName();


    /**
     * Account data decoded from the intent's JSON. The confirmation code or password entered here
     * is written into it, and its stored username and secret are reused for the device and login
     * requests.
     */
    private NewAccountData mCreateUserData;
    private EditText mCode;
    private EditText mPhoneNumber;
    private EditText mAlias;
    /**
     * Compound password rows rather than EditTexts; the ScreenSignUp helpers read and set the
     * inner field and its error.
     */
    private View mPassword;
    private View mRePassword;
    private View mFinish;
    private AddDeviceData mAddDeviceData;
    private SharedPreferencesService mPreferences;
    private LoginData mLoginData;
    private Provider mProvider;
    /**
     * Selects what Finish does. It starts as CREATE_USER, becomes ADD_VIRTUAL_DEVICE in the
     * add-device flow, and afterwards follows onRequestFinished.
     */
    private Provider.REQUEST_TYPE mRequest;
    private LinearLayout mCodeLayout;
    private LinearLayout mPasswordLayout;
    private TextView mResendCode;
    /**
     * Second source of extras, applied after the launch intent's, so its keys take effect last.
     */
    private Bundle mRegistrationDeepLink;

    @Override
    protected void init() {
        mCode = (EditText) findViewById(R.id.screen_sign_up_more_code);
        mPhoneNumber = (EditText)findViewById(R.id.screen_sign_up_more_phone);
        mAlias = (EditText)findViewById(R.id.screen_sign_up_more_alias);
        mPassword = findViewById(R.id.screen_sign_up_more_password);
        mRePassword = findViewById(R.id.screen_sign_up_more_repassword);
        ((EditText)mRePassword.findViewById(R.id.view_password_item_field)).setHint(getResources().getString(R.string.string_repassword));

        // Only the first password row gets the show-password behaviour here.
        ScreenSignUp.setPasswordShow(mPassword);

        mCodeLayout = (LinearLayout) findViewById(R.id.screen_sign_up_more_code_layout);
        mPasswordLayout = (LinearLayout) findViewById(R.id.screen_sign_up_more_password_layout);
        mResendCode = (TextView) findViewById(R.id.screen_sign_up_more_resend_code);

        mFinish = findViewById(R.id.screen_sign_up_more_finish);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An unknown device number leaves the phone field empty instead of showing null.
        String tn = DeviceHelper.getLocalTN(this);
        mPhoneNumber.setText(Validator.isNullOrEmpty(tn)?"":tn);

        mPreferences = new SharedPreferencesService(this);
        // Default request; initFromIntent may switch it to ADD_VIRTUAL_DEVICE.
        mRequest = REQUEST_TYPE.CREATE_USER;

        // Launch extras are applied first and the deep link second. For keys present in both, the
        // deep link wins: a provider type in each creates the provider twice and keeps the second.
        initFromIntent(getIntent().getExtras());
        if (mRegistrationDeepLink != null) {
            initFromIntent(mRegistrationDeepLink);
        }
    }

    /**
     * Reads up to three optional keys in a fixed order: provider type, account JSON, add-device
     * flag. The order matters. The account step reads mProvider when the JSON has no code, and the
     * add-device step hides both layouts after the earlier steps may have shown one.
     */
    private void initFromIntent(Bundle extras){
        if (extras != null) {
            if (extras.containsKey(ApplicationIntents.EXTRA_SIGNUP_DATA_PROVIDER_TYPE)) {
                PROVIDER_TYPE providerType = (PROVIDER_TYPE) extras.getSerializable(ApplicationIntents.EXTRA_SIGNUP_DATA_PROVIDER_TYPE);
                // VELVALIN accounts are confirmed with a code, so the code row is shown; every
                // other provider gets the password rows instead.
                if (providerType == PROVIDER_TYPE.VELVALIN)
                    mCodeLayout.setVisibility(View.VISIBLE);
                else
                    mPasswordLayout.setVisibility(View.VISIBLE);
                mProvider = ProviderFactory.createProvider(providerType, this);
            }

            if (extras.containsKey(ApplicationIntents.EXTRA_SIGNUP_DATA_OBJECT)) {
                mCreateUserData = new NewAccountData(extras.getString(ApplicationIntents.EXTRA_SIGNUP_DATA_OBJECT));
                String code = mCreateUserData.getValueFor("code");
                // A code already in the data is copied into the hidden field so checkAddUserFields
                // still finds it. With no code, a VELVALIN user is told to enter the one they
                // received.
                if (!Validator.isNullOrEmpty(code)) {
                    mCodeLayout.setVisibility(View.GONE);
                    mCode.setText(code);
                } else if (mProvider.getProviderType() == PROVIDER_TYPE.VELVALIN){
                    showOkDialog(getResources().getString(R.string.string_confirmation_code), getResources().getString(R.string.string_enter_code_message));
                }
            }
            // Add-device mode skips account creation: both input layouts are hidden and Finish
            // goes straight to the device request, using the username from the account data.
            if (extras.containsKey(ApplicationIntents.EXTRA_SIGNUP_ADD_DEVICE_TO_ACCOUNT)) {
                setTitle("Add device");
                mPasswordLayout.setVisibility(View.GONE);
                mCodeLayout.setVisibility(View.GONE);
                mRequest = REQUEST_TYPE.ADD_VIRTUAL_DEVICE;// just add the device
            }
        }
    }

    /**
     * Clears the errors shown by a previous check, so only the current pass's errors remain.
     */
    private void resetFields() {
        mCode.setError(null);
        mAlias.setError(null);
        ScreenSignUp.setPasswordField(mPassword, null, null);
        ScreenSignUp.setPasswordField(mRePassword, null, null);
    }

    /**
     * Validates the create-user inputs and writes them into mCreateUserData, returning false if
     * any is missing or invalid. Every failing field gets its error set rather than stopping at
     * the first.
     */
    private boolean checkAddUserFields() {
        boolean ready = true;

        resetFields();

        // VELVALIN accounts are confirmed by code and need no password. Other providers need a
        // password whose two fields match.
        if (mProvider.getProviderType() == PROVIDER_TYPE.VELVALIN) {//is not required the password
            if (!mCreateUserData.setConfirmationCode(mCode.getText().toString().trim())) {
                ready = false;
                mCode.setError(getResources().getString(R.string.string_required));
            }
        } else {
            // A rejected password either returns false, shown as required, or throws with a
            // message that is shown on the field.
            try {
                if (!mCreateUserData.setPassword(ScreenSignUp.getPasswordField(mPassword))) {
                    ready = false;
                    ScreenSignUp.setPasswordField(mPassword, null, getResources().getString(R.string.string_required));
                }
            } catch (PasswordValidationException e) {
                ready = false;
                ScreenSignUp.setPasswordField(mPassword, null, e.getMessage());
            }

            // A mismatch only clears readiness; the on-screen mismatch hint comes from the
            // re-password watcher.
            if (!ScreenSignUp.getPasswordField(mPassword).equals(ScreenSignUp.getPasswordField(mRePassword))) {
                ready = false;
            }
        }

        return ready;
    }

    /**
     * Builds a fresh AddDeviceData on every call, so a previous attempt's alias or phone never
     * carries over.
     */
    private boolean checkAddDeviceFields() {
        //build the addDevice object
        mAddDeviceData = new AddDeviceData();
        boolean ready = true;

        resetFields();

        // The phone is reduced to its digits and does not affect readiness.
        mAddDeviceData.setPhone(Formatter.onlyNumeric(mPhoneNumber.getText().toString()));
        try {
            if(!mAddDeviceData.setAlias(mAlias.getText().toString())) {
                ready = false;
                mAlias.setError(getResources().getString(R.string.string_required));
            }
        } catch (AliasException e) {
            ready = false;
            mAlias.setError(e.getMessage());
        }

        // The non-short-circuit &= still sets the username when the alias has already failed.
        ready &= mAddDeviceData.setUsername(mCreateUserData.getValueFor("username"));

        return ready;
    }

    /**
     * Builds login credentials only from the stored account data, not from the screen. A GOOGLE
     * account logs in with its stored token in the password slot; every other provider uses the
     * stored password.
     */
    public boolean checkLoginFields() {
        boolean ready = true;
        mLoginData = new LoginData();

        resetFields();

        ready &= mLoginData.setUsername(mCreateUserData.getValueFor("username"));
        ready &= mLoginData.setPassword(mCreateUserData.getValueFor(mProvider.getProviderType() == PROVIDER_TYPE.GOOGLE? "token":"password"));

        return ready;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_sign_up_more);
        // init must run after setContentView, since it looks up views in this layout. It must also
        // run before the listeners below, which use the fields it assigns.
        init();

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CREATE_USER and ACTIVATION_CODE share the create path, because after a resent
                // code the user still has to create the account.
                switch (mRequest) {
                    case CREATE_USER:
                    case ACTIVATION_CODE:
                        if (checkAddUserFields())
                            mProvider.createUser(ScreenSignUpMore.this, mCreateUserData);
                        break;
                    case ADD_VIRTUAL_DEVICE:
                        if (checkAddDeviceFields())
                            mProvider.addDeviceVirtual(ScreenSignUpMore.this, mAddDeviceData);
                        break;
                    // Each branch validates first and sends nothing when a check fails, leaving
                    // the field errors visible.
                    case CUSTOMER_INFO:
                        if (checkLoginFields())
                            mProvider.getCustomerInfo(ScreenSignUpMore.this, mLoginData);
                        break;
                }
            }
        });

        ((EditText) mRePassword.findViewById(R.id.view_password_item_field)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares both password rows on every edit of the second one.
                ScreenSignUp.checkIfpasswordsMatch(mPassword , mRePassword);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always uses the VELVALIN provider, whatever provider this screen was opened with.
                // The result returns as ACTIVATION_CODE in onRequestFinished.
                Provider provider = ProviderFactory.createProvider(PROVIDER_TYPE.VELVALIN, ScreenSignUpMore.this);
                // The username serves as both owner and username, and the code is requested for
                // registration by email.
                AccessCodeData accessCodeData = new AccessCodeData();
                accessCodeData.setOwner(mCreateUserData.getValueFor("username"));
                accessCodeData.setUsername(mCreateUserData.getValueFor("username"));
                accessCodeData.setType("registration");
                accessCodeData.setDelivery("email");
                provider.requestActivationCode(ScreenSignUpMore.this, accessCodeData);
            }
        });
    }


    /** Dialog to alias taken **/
    private void handleDeviceAliasConflict () {
        // After a 409 from the device request, asks for another alias and resubmits the same
        // AddDeviceData, so phone and username stay unchanged. The dialog stays open until an
        // alias is accepted or it is cancelled.
        final CustomEditTextDialog dialog = new CustomEditTextDialog(this);
        dialog.show(getResources().getString(R.string.string_alias_exists),getResources().getString(R.string.string_device_alias), getResources().getString(R.string.string_device_conflict), null,
                getResources().getString(R.string.dialog_compose_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mAddDeviceData.setAlias(dialog.getFieldText())) {
                                dialog.dismiss();
                                mProvider.addDeviceVirtual(ScreenSignUpMore.this, mAddDeviceData);
                            } else {
                                dialog.setError(getResources().getString(R.string.string_required));
                            }
                        } catch (AliasException e) {
                            dialog.setError(e.getMessage());
                        }
                    }
                }, getResources().getString(R.string.dialog_cancel_label), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /** Load dialog to let the user choose about his account conflict**/
    private void handleAccountConflict() {
        // After a 409 from account creation, Yes skips creation and requests customer info with
        // the stored credentials; Cancel leaves the screen as it is.
        CustomDialog.show(
                true, this, null,
                getResources().getString(R.string.string_account_conflict),
                getResources().getString(R.string.dialog_compose_yes_label),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.dismiss();
                        if(checkLoginFields()) mProvider.getCustomerInfo(ScreenSignUpMore.this, mLoginData);
                    }
                },
                getResources().getString(R.string.dialog_cancel_label), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Entry point from the previous screen. The data is serialized to JSON and the provider type
     * travels as a Serializable, matching what initFromIntent reads back.
     */
    public static void startScreenSignUpMoreWithDataAndProvider(Context context, RequestData data, PROVIDER_TYPE providerType){
        Bundle extras = new Bundle();
        extras.putSerializable(ApplicationIntents.EXTRA_SIGNUP_DATA_PROVIDER_TYPE, providerType);
        extras.putString(ApplicationIntents.EXTRA_SIGNUP_DATA_OBJECT, data.toJson());
        context.startActivity(new Intent(context, ScreenSignUpMore.class).putExtras(extras));
    }

    /**
     * Callable from any thread. Finish is disabled while a request runs so it cannot be sent
     * twice.
     */
    private void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(show);
                mFinish.setEnabled(!show);
            }
        });
    }

    @Override
    public void onRequestStarted(REQUEST_TYPE requestType, PROVIDER_TYPE providerType) {
        showLoading(true);
    }

    @Override
    public void onRequestFinished(final REQUEST_TYPE type, PROVIDER_TYPE provider, final int responseCode, String headerMessage, final Object value) {
        // Storing the reported type makes the Finish button follow the last finished request:
        // after ACTIVATION_CODE it takes the create-user path, after ADD_VIRTUAL_DEVICE it only
        // retries the device, and after CUSTOMER_INFO it retries the customer info request.
        mRequest = type;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A 200 chains straight into the device request. If the alias check fails,
                    // mRequest becomes ADD_VIRTUAL_DEVICE, so the next Finish retries only the
                    // device and does not create the user again.
                    if (type == REQUEST_TYPE.CREATE_USER) {
                        switch (responseCode) {
                            case 200://can continue to add device
                                Logger.d("", "################ created user successfully! ::will add device::");
                                if (checkAddDeviceFields()) mProvider.addDeviceVirtual(ScreenSignUpMore.this, mAddDeviceData);
                                else {
                                    mRequest = REQUEST_TYPE.ADD_VIRTUAL_DEVICE;
                                    showLoading(false);
                                }
                                break;
                            // A 403 is treated as a wrong confirmation code.
                            case 403:
                                showLoading(false);
                                mCode.setError(getResources().getString(R.string.string_invalid_confirmation_code));
                                toastMessage(getResources().getString(R.string.string_invalid_confirmation_code));
                                break;
                            case 409:
                                showLoading(false);
                                handleAccountConflict();
                                break;
                            default:
                                showLoading(false);
                                toastMessage(getResources().getString(R.string.string_unable_to_process_request));
                        }
                    } else if (type == REQUEST_TYPE.ACTIVATION_CODE) {
                        switch (responseCode) {
                            case 200:
                                // have to enter the code
                                showLoading(false);
                                // A 200 here means a new code was sent: loading stops and the user
                                // is asked to enter it.
                                ScreenSignIn.showActivationCodeMessage(ScreenSignUpMore.this, getResources().getString(R.string.string_confirmation_code), getResources().getString(R.string.string_enter_code_message));
                                break;
                            default:
                                showLoading(false);
                                //show message
                                toastMessage(getResources().getString(R.string.string_unable_to_process_request));
                        }
                    } else if (type == REQUEST_TYPE.ADD_VIRTUAL_DEVICE) {
                        switch (responseCode) {
                            case 200://can continue to get the customer info
                                Logger.d("", "########## success added the device! ::will get the user info::");
                                // Chains into customer info. If the stored credentials are
                                // incomplete, Finish is pointed at CUSTOMER_INFO so a retry skips
                                // the device step.
                                if(checkLoginFields()) mProvider.getCustomerInfo(ScreenSignUpMore.this, mLoginData);
                                else {
                                    mRequest = REQUEST_TYPE.CUSTOMER_INFO;
                                    showLoading(false);
                                }
                                break;
                            case 409:
                                showLoading(false);
                                handleDeviceAliasConflict();
                                break;
                            default:
                                showLoading(false);
                                toastMessage(getResources().getString(R.string.string_unable_to_process_request));
                        }
                    } else if(type == REQUEST_TYPE.CUSTOMER_INFO) {
                        switch (responseCode) {
                            case 200:
                                Logger.d("", "######### success gotten the customer info! ::will try to get the device info::");
                                // The response body is cast to a JSON string; a cast or parse
                                // failure lands in the catch below and shows the generic error.
                                String response = (String) value;
                                JSONObject resultCustomer = new JSONObject(response);
                                User user = new User(ScreenSignUpMore.this);
                                if (user.addAccount(resultCustomer)) {
                                    //continue with the virtual device info
                                    JSONObject tvInfo = resultCustomer.getJSONObject("tv");
                                    AccountManage accountManage = new AccountManage(ScreenSignUpMore.this);
                                    // On full success loading is not hidden here. The provisioning
                                    // listener, if one is set, receives the session and this
                                    // activity.
                                    if (accountManage.addAccount(tvInfo)) {
                                        //notify the provisioning listener of the successful sign in
                                        if (GlobalConfiguration.getInstance().getProvisionListener() != null)
                                            GlobalConfiguration.getInstance().getProvisionListener().onProvisionSuccessfullySignIn(VelvalinProvisioning.getInstance().getUserSession(), ScreenSignUpMore.this);
                                    } else {
                                        showLoading(false);
                                        toastMessage(getResources().getString(R.string.string_unable_to_process_request));
                                    }
                                } else {
                                    showLoading(false);
                                    toastMessage(getResources().getString(R.string.string_unable_to_process_request));
                                }
                                break;
                            default:
                                showLoading(false);
                                toastMessage(getResources().getString(R.string.string_unable_to_process_request));
                        }
                    }
                } catch (Exception e) {
                    // Any exception above, including JSON errors, is reported as the generic
                    // failure and re-enables Finish.
                    showLoading(false);
                    toastMessage(getResources().getString(R.string.string_unable_to_process_request));
                    Logger.d(TAG, "Unable to process request");
                }
            }
        });
    }
}
