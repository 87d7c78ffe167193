// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (4.x API): there is no
// Facebook app or service in this build, so a login ends at once with onError on the registered
// callback, and a login result coming back to the CallbackManager is reported as a cancel.
package com.facebook.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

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
        if (mCallback != null) {
            mCallback.onError(new FacebookException("Facebook login is not available on this device (asked for "
                    + permissions + ")"));
        }
    }
}
