/*
 * Signs a user in through the Facebook SDK, passes the access token to a listener and keeps the
 * account's email. The fragment constructor creates a CallbackManager and registers one login
 * callback on the shared LoginManager. requestAuthToken then stores the listener and starts the
 * login from that fragment. On success a Graph "me" request fetches the email field, stores it and
 * reports the token with status 200; parse failures and login errors are reported as 500 with the
 * exception message. The context-only constructor sets neither the fragment nor the
 * CallbackManager.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.provider;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvalix.velvalin.api.sdk.utils.Validator;
import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;
import org.velvaLin.common.utils.Logger;

public class Facebook extends com.alvalix.velvalin.api.sdk.utils.provider.Facebook {

    /**
     * Null until the Graph request completes, and "" when the response has no email field, since
     * optString falls back to an empty string.
     */
    private String mEmail;

    private Fragment mFragment;
    private CallbackManager mCallbackManager;
    private OnHttpRequestListener mListener;
    private Context context;

    public Facebook(Context applicationContext) {
        super(applicationContext);
        this.context = applicationContext;
    }

    public Facebook(final Fragment fragment) {
        super(fragment.getActivity());

        // Each instance gets its own manager, and getCallbackManager exposes it so login results
        // can be passed into it.
        mCallbackManager = CallbackManager.Factory.create();

        // The callback is registered on the LoginManager singleton and receives the outcome of the
        // login that requestAuthToken starts.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        final String token = loginResult.getAccessToken().getToken();
                        // With an empty token or no listener set, the email is not fetched and
                        // nothing is reported.
                        if (!Validator.isNullOrEmpty(token) && mListener != null) {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            // Any failure while parsing the response is logged
                                            // and reported to the listener as an error.
                                            try {
                                                // The raw response text is parsed again instead of
                                                // using the object argument; a null raw response
                                                // throws here and lands in the 500 branch.
                                                JSONObject elements = new JSONObject(response.getRawResponse().toString());
                                                mEmail = elements.optString("email");

                                                // The token from the login result is reported, not
                                                // anything from the Graph response, so the email is
                                                // only reachable through getUsername.
                                                mListener.onRequestFinished(Provider.REQUEST_TYPE.TOKEN,
                                                        Provider.PROVIDER_TYPE.FACEBOOK, 200,
                                                        null, token);
                                            } catch (Exception e) {
                                                Logger.d("", "##### Error while getting email from Facebook SDK");
                                                mListener.onRequestFinished(Provider.REQUEST_TYPE.TOKEN,
                                                        Provider.PROVIDER_TYPE.FACEBOOK, 500,
                                                        e.getMessage(), null);
                                            }
                                        }
                                    });
                            // Only the email field is requested; executeAsync returns at once and
                            // onCompleted runs when the response arrives.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login only logs; the listener gets no callback.
                        Logger.d("", "############### on cancel taped :) ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.d("", "###################### here is the exception:) " + exception.getMessage());
                        mListener.onRequestFinished(Provider.REQUEST_TYPE.TOKEN, Provider.PROVIDER_TYPE.FACEBOOK, 500, exception.getMessage(), null);
                    }
                });

        mFragment = fragment;
    }

    @Override
    public void requestAuthToken(OnHttpRequestListener listener) {
        // A null listener is ignored and no login starts, so any earlier listener stays in place.
        if (listener != null) {
            mListener = listener;
            // Read access to the public profile and email is what lets the Graph request return
            // the email.
            LoginManager.getInstance().logInWithReadPermissions(mFragment, Arrays.asList("public_profile", "email"));
        }
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * Returns the stored email address, not a separate user name.
     */
    public String getUsername() {
        return mEmail;
    }
}
