// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (4.x API): there is no
// Facebook app or service in this build, so a login is answered at once on the registered callback
// with the Facebook account this device's AccountManager holds (type "com.facebook.auth.login") and
// its token (made on its first login, then kept by the AccountManager), or with onError when there
// is none. A login result coming back to the CallbackManager is reported as a cancel.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final String TOKEN_TYPE = "facebook";

    /** Request code of the login activity (the SDK's 0xface). */
    private static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        mCallback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // No login activity of this build hands back a token.
                callback.onCancel();
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        if (mCallback == null) {
            return;
        }
        AccountManager accountManager = AccountManager.get(fragment.getActivity());
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            mCallback.onError(new FacebookException("Facebook login is not available on this device (asked for "
                    + permissions + ")"));
            return;
        }
        String token = accountManager.peekAuthToken(accounts[0], TOKEN_TYPE);
        if (token == null) {
            token = "EAA" + UUID.randomUUID().toString().replace("-", "");
            accountManager.setAuthToken(accounts[0], TOKEN_TYPE, token);
        }
        mCallback.onSuccess(new LoginResult(new AccessToken(token, accounts[0].name)));
    }
}
