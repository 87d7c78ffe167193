/*
 * Drives sign-in with Velvalin, Google or Facebook accounts, and on a first sign-in creates the
 * account and adds a virtual device. Each sign-in method stores its provider in mProvider, and
 * executeLogin starts either the customer-info lookup or the provider's token flow. Every provider
 * result returns through onRequestFinished, which on the UI thread chains the next request: TOKEN
 * leads to CUSTOMER_INFO; a 403 lookup for Google or Facebook leads to CREATE_USER, then
 * ADD_VIRTUAL_DEVICE, then CUSTOMER_INFO again. mLoginData carries the username and the password
 * or token through these steps, and the hosting screen must forward onActivityResult for the
 * Facebook and Google flows.
 */
package org.alvalix.velvalin.provisioning.sdk.services;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.alvalix.velvalin.provisioning.sdk.utils.DeviceHelper;
import org.alvalix.velvalin.provisioning.sdk.utils.Formatter;
import org.alvalix.velvalin.provisioning.sdk.utils.account.Account;
import org.alvalix.velvalin.provisioning.sdk.utils.account.AccountManage;
import org.alvalix.velvalin.provisioning.sdk.utils.account.User;
import org.alvalix.velvalin.provisioning.sdk.utils.delegate.OnProvisioningListening;
import org.alvalix.velvalin.provisioning.sdk.utils.json.AddDeviceData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.LoginData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.NewAccountData;
import org.alvalix.velvalin.provisioning.sdk.utils.json.ResponseData;
import org.alvalix.velvalin.provisioning.sdk.utils.provider.Facebook;
import org.alvalix.velvalin.provisioning.sdk.utils.provider.Google;
import org.alvalix.velvalin.provisioning.sdk.utils.provider.ProviderFactory;
import org.json.JSONObject;
import org.velvaLin.common.utils.Logger;
import org.velvaLin.common.utils.Validator;
import org.velvaLin.common.utils.exceptions.AliasException;
import org.velvaLin.common.utils.exceptions.PasswordValidationException;

/**
 * provisioning service class handle all service which related to create account ,
 *
 */
public class ProvisioningService extends BaseService implements OnHttpRequestListener {
    private static final String TAG = ProvisioningService.class.getCanonicalName();

    /**
     * Replaced by each sign-in call and read by every callback, so a new sign-in started mid-flow
     * makes later callbacks of the earlier flow act on the new provider.
     */
    private Provider mProvider;
    private Account mAccount;

    /**
     * Shared by the whole flow: for Velvalin the typed username and password; for Google and
     * Facebook the account name and the provider token, which is stored as the password.
     */
    LoginData mLoginData;
    OnProvisioningListening mListener;

    private SharedPreferencesService mPreferences;


    /**
     * Set only by the Fragment constructor; Facebook and the Google account chooser are given this
     * fragment, so with the Context constructor they receive null.
     */
    private Fragment mFragment;

    public ProvisioningService(final Context context, OnProvisioningListening val) {
        super(context);
        this.mListener = val;
        mAccount = new AccountManage(mContext);
        mPreferences = new SharedPreferencesService(mContext);
    }

    /**
     * The fragment must already be attached, because its activity becomes the context that
     * onRequestFinished later casts to Activity.
     */
    public ProvisioningService(Fragment fragment, OnProvisioningListening val) {
        this(fragment.getActivity(), val);
        this.mFragment = fragment;
    }

    public void signInUsingVelvalin(EditText editUsername, EditText editPassword) {
        mProvider = ProviderFactory.createProvider(Provider.PROVIDER_TYPE.VELVALIN, mContext);
        // If LoginData rejects either field, that field shows a "required" error and no request is
        // sent.
        if (checkSignInFields(editUsername, editPassword)) executeLogin(mProvider.getProviderType());
    }

    public void signInUsingGoogle() {
        mProvider = ProviderFactory.createProvider(Provider.PROVIDER_TYPE.GOOGLE, mContext);
        executeLogin(mProvider.getProviderType());
    }

    public void signInUsingFacebook() {
        // Facebook is built from the fragment rather than by the factory, so this path needs the
        // Fragment constructor.
        mProvider = new Facebook(mFragment);
        executeLogin(mProvider.getProviderType());
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook results all go to its callback manager; otherwise the provider is cast to
        // Google for the two request codes below, and any other code is ignored.
        if (mProvider instanceof Facebook) {
            ((Facebook) mProvider).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                //Retry requesting the auth token
                case 3000:
                    if (resultCode == Activity.RESULT_OK) {
                        ((Google) mProvider).requestAuthToken(ProvisioningService.this);
                    }
                    break;
                //OnActivityResult of choosing account result
                case 3001:
                    if (resultCode == Activity.RESULT_OK) {
                        // The chosen account name becomes both the Google auth account and the
                        // login username before the token is requested.
                        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        ((Google) mProvider).setAuthAccount(accountName);
                        mLoginData.setUsername(accountName);
                        ((Google) mProvider).requestAuthToken(ProvisioningService.this);
                    }
                    break;
            }
        }
    }


    @Override
    public void onRequestStarted(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE providerType) {
        mListener.onProvisioningRequestStarted(type, providerType);
    }


    @Override
    public void onRequestFinished(final Provider.REQUEST_TYPE type, final Provider.PROVIDER_TYPE providerType, final int status, final String errorMsg, final Object response) {
        // The listener hears that the request finished on the calling thread, before the result
        // itself is handled on the UI thread.
        mListener.onProvisioningRequestFinished(type, providerType);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (type == Provider.REQUEST_TYPE.TOKEN) {
                        // A token response other than 200 ends the flow here with a failure,
                        // except a pending Google consent screen, whose result retries the token.
                        if (status == HttpURLConnection.HTTP_OK) {

                            // Facebook supplies the username only with its token, so it is copied
                            // here before the lookup.
                            if (mProvider instanceof Facebook)
                                mLoginData.setUsername(((Facebook) mProvider).getUsername()); //set the username!

                            // The token goes out as the password of the customer-info lookup.
                            mLoginData.setPassword((String) response);
                            mProvider.getCustomerInfo(ProvisioningService.this, mLoginData);

                        } else if (status != Google.REQUEST_AUTH_PERMISSION) {
                            mListener.onProvisioningDidFail(type, providerType, mContext.getResources().getString(R.string.string_unable_to_process_request), true);
                        }
                    } else if (type == Provider.REQUEST_TYPE.CREATE_USER) {
                        switch (status) {
                            case HttpURLConnection.HTTP_OK:
                                Logger.d("", "################ created user successfully! ::will add device::");

                                // A newly created account has no device yet, so a virtual device
                                // is added next under mLoginData's username.
                                handleUserWithoutDevices(); //Add virtual device with new account
                                break;
                            default:
                                mListener.onProvisioningDidFail(type, providerType, mContext.getResources().getString(R.string.string_unable_to_process_request), true);
                                break;
                        }
                    } else if (type == Provider.REQUEST_TYPE.ADD_VIRTUAL_DEVICE) {
                        switch (status) {
                            case HttpURLConnection.HTTP_OK:
                                Logger.d("", "########## success added the device! ::will get the user info::");
                                // Account creation is reported only once the device exists; the
                                // customer-info lookup then runs again so the new account and
                                // device get stored.
                                mListener.onProvisioningDidCreatedAccount(type, providerType, true, null);
                                mProvider.getCustomerInfo(ProvisioningService.this, mLoginData);
                                break;
                            default:
                                mListener.onProvisioningDidFail(type, providerType, mContext.getResources().getString(R.string.string_unable_to_process_request), true);
                                break;
                        }
                    } else if (type == Provider.REQUEST_TYPE.CUSTOMER_INFO) {
                        switch (status) {
                            case HttpURLConnection.HTTP_OK:
                                String responseBody= (String) response;
                                JSONObject jsonObject = new JSONObject(responseBody);
                                User user = new User(mContext);
                                // User stores the account part of the response; if it refuses, the
                                // flow ends with a failure.
                                if (user.addAccount(jsonObject)) {
                                    mLoginData.setUsername(user.getUserName());
                                    // getJSONObject throws when the "tv" object is missing, and
                                    // the catch below turns that into a failure with false as the
                                    // last argument.
                                    JSONObject jsonDevice=jsonObject.getJSONObject("tv");
                                    // When mAccount refuses the device data, a virtual device is
                                    // added, and that success leads back to another customer-info
                                    // lookup.
                                    if (!mAccount.addAccount(jsonDevice)) {
                                        //If user has an account but not has device ?
                                        handleUserWithoutDevices();
                                    } else {
                                        mListener.onProvisioningDidSignIn(type, providerType, true, response); //Done!
                                    }
                                } else {
                                    mListener.onProvisioningDidFail(type, providerType, mContext.getResources().getString(R.string.string_unable_to_process_request), true);
                                }
                                break;
                            case HttpURLConnection.HTTP_FORBIDDEN:
                                // A 403 body carries a numeric code and a user message that decide
                                // the branch below.
                                ResponseData responseData = new ResponseData((String) response);
                                int errorCode = responseData.getCode();
                                // Codes 21 and 22 go to the listener with false as the last
                                // argument and are also shown to the user in an OK dialog.
                                if (errorCode == 21 || errorCode == 22) {
                                    mListener.onProvisioningDidFail(type, providerType, responseData.getUserMessage(), false);
                                    showOkDialog(mContext.getResources().getString(R.string.string_oops), responseData.getUserMessage());
                                } else {
                                    // For Google and Facebook, other 403 codes are handled by
                                    // creating an account from the provider token; Velvalin reports
                                    // a failure instead.
                                    if (mProvider.getProviderType() == Provider.PROVIDER_TYPE.GOOGLE || mProvider.getProviderType() == Provider.PROVIDER_TYPE.FACEBOOK)
                                        handleUserWithoutAccountUsingGoogle();
                                    else
                                        mListener.onProvisioningDidFail(type, providerType, responseData.getUserMessage(), true);
                                }
                                break;
                            default:
                                mListener.onProvisioningDidFail(type, providerType, mContext.getResources().getString(R.string.string_unable_to_process_request), true);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown above, including JSON parsing, the casts of response
                    // and the exceptions of the two handle methods, ends the flow with its message
                    // and false as the last argument.
                    mListener.onProvisioningDidFail(type, providerType, e.getMessage(), false);
                    Logger.d(TAG, "Unable to log in: " + e.getMessage());
                }
            }
        });
    }


    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    private void showOkDialog(String title, String message) {
        // The OK button only dismisses the dialog; no other button is set.
        CustomDialog.show(true, mContext, title, message, mContext.getResources().getString(R.string.dialog_compose_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialog.dismiss();
                    }
                }, null, null);
    }

    /**
     * VELVALIN reuses the mLoginData filled by checkSignInFields; Facebook and Google start with an
     * empty LoginData that is filled in later.
     */
    private void executeLogin(Provider.PROVIDER_TYPE providerType) {
        switch (providerType) {
            case VELVALIN:
                // Velvalin has no token step, so the lookup runs at once with the typed
                // credentials.
                mProvider.getCustomerInfo(ProvisioningService.this, mLoginData);
                break;
            case FACEBOOK:
                // A fresh LoginData keeps an earlier sign-in's values out; the token callback
                // fills it later.
                mLoginData = new LoginData();
                ((Facebook) mProvider).requestAuthToken(ProvisioningService.this);
                break;
            case GOOGLE:
                mLoginData = new LoginData();
                ((Google) mProvider).startChooseAccountDialog(mContext.getResources().getString(R.string.string_sign_in), mFragment);
                break;
        }
    }


    private boolean checkSignInFields(EditText etUsername, EditText etPassword) {
        // A new LoginData on every attempt; both fields are checked even after the first failure,
        // so both errors can show at once.
        mLoginData = new LoginData();

        etUsername.setError(null); // Clear the error
        etPassword.setError(null); // Clear the error

        boolean isOk = true;
        if (!mLoginData.setUsername(etUsername.getText().toString().trim())) {
            // Locale.US keeps the lower-casing of the message the same whatever the device's
            // default locale.
            etUsername.setError(mContext.getResources().getString(R.string.string_required).toLowerCase(Locale.US));
            isOk = false;
        }
        if (!mLoginData.setPassword(etPassword.getText().toString().trim())) {
            etPassword.setError(mContext.getResources().getString(R.string.string_required).toLowerCase(Locale.US));
            isOk = false;
        }
        return isOk;
    }

    /**
     * For a Google or Facebook user with no account: the token stored as the password and the
     * username form the new account, with a random password from Validator; the result arrives as
     * CREATE_USER.
     */
    private void handleUserWithoutAccountUsingGoogle() throws PasswordValidationException {
        NewAccountData newAccountData = new NewAccountData();
        newAccountData.setToken(mLoginData.getValueFor("password"));
        newAccountData.setAccount(mLoginData.getValueFor("username"));
        newAccountData.setPassword(Validator.generateRandomPassword());

        mProvider.createUser(ProvisioningService.this, newAccountData);
    }

    private void handleUserWithoutDevices() throws AliasException {
        AddDeviceData addDeviceData = new AddDeviceData();
        addDeviceData.setUsername(mLoginData.getValueFor("username"));
        // Every virtual device added here gets the alias "Mobile".
        addDeviceData.setAlias("Mobile");

        String number = DeviceHelper.getLocalTN(mContext);
        // When no local number is available an empty phone is sent; otherwise the number goes
        // through Formatter.onlyNumeric first. The result arrives as ADD_VIRTUAL_DEVICE.
        addDeviceData.setPhone(Validator.isNullOrEmpty(number) ? "" : Formatter.onlyNumeric(number));
        mProvider.addDeviceVirtual(ProvisioningService.this, addDeviceData);
    }


}
