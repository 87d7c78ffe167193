/*
 * Lets the user pick a Google account, then obtains an OAuth token for it with GoogleAuthUtil.
 * startChooseAccountDialog launches the account picker from an Activity or Fragment under
 * PICK_GOOGLE_ACCOUNT. setAuthAccount stores the account name that requestAuthToken passes to
 * getToken, so it has to be called first. requestAuthToken runs the blocking token call on a new
 * thread. It reports 200 with the token, REQUEST_AUTH_PERMISSION after launching a consent screen,
 * or 500 on I/O or auth failures. A fragment passed to the picker is remembered and preferred for
 * starting the consent screen.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.provider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alvalix.velvalin.api.sdk.utils.Validator;
import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;

import java.io.IOException;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.velvaLin.common.utils.Logger;

public class Google extends com.alvalix.velvalin.api.sdk.utils.provider.Google {
    public static final String TAG = Google.class.getCanonicalName();
    /**
     * Request codes that come back with the activity result: 3000 after the consent screen, 3001
     * after the account picker.
     */
    public static final int REQUEST_AUTH_PERMISSION = 3000;
    public static final int PICK_GOOGLE_ACCOUNT = 3001;

    /**
     * Null until setAuthAccount is called; getToken uses it as the account name.
     */
    private String emailAddress;
    /**
     * Only the fragment overload of startChooseAccountDialog sets this.
     */
    private Fragment mFragment;
    private Context context;

    public Google(Context context) {
        super(context);
        this.context = context;
    }

    public void setAuthAccount(String account) {
        this.emailAddress = account;
    }

    /**
     * Uses the constructor context, so the picker opens only if that context is an Activity; any
     * other context starts nothing and shows no dialog.
     */
    public void startChooseAccountDialog(final String forAction) {
        handleChooseAccount(forAction, context);
    }

    /**
     * The fragment is kept so a later consent screen can be started from it too.
     */
    public void startChooseAccountDialog(final String forAction, Fragment context) {
        mFragment = context;
        handleChooseAccount(forAction, context);
    }

    /**
     * Typed as Object so one method serves both an Activity and a Fragment; the error dialog still
     * uses the constructor context.
     */
    private void handleChooseAccount(final String forAction, final Object context) {
        // Limits the picker to the "com.google" account type, with no preselected account and no
        // forced prompt.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);

        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, PICK_GOOGLE_ACCOUNT);
            } else if (context instanceof Fragment) {
                ((Fragment) context).startActivityForResult(intent, PICK_GOOGLE_ACCOUNT);
            }
        } catch (ActivityNotFoundException e) {
            // Shown when no activity can handle the picker intent; forAction is formatted into the
            // message, and OK dismisses the dialog.
            CustomDialog.show(true,
                    this.context,
                    this.context.getResources().getString(R.string.string_oops),
                    String.format(this.context.getResources().getString(R.string.string_google_activity_chooser_not_found), forAction),
                    this.context.getResources().getString(R.string.dialog_compose_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.dismiss();
                        }
                    },
                    null,
                    null);
        }
    }

    @Override
    public void requestAuthToken(final OnHttpRequestListener listener) {
        // With a null listener no thread starts and no token is requested.
        if (listener != null) {
            // getToken blocks, so it runs off the calling thread, and every listener callback
            // arrives on this worker thread.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String scopeProfile = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
                        String scopeEmail = "https://www.googleapis.com/auth/userinfo.email";
                        listener.onRequestStarted(Provider.REQUEST_TYPE.TOKEN, Provider.PROVIDER_TYPE.GOOGLE);
                        final String TOKEN = GoogleAuthUtil.getToken(context.getApplicationContext(), emailAddress, scopeProfile + " " + scopeEmail);

                        // An empty or null token ends the thread without any finish callback after
                        // onRequestStarted.
                        if (!Validator.isNullOrEmpty(TOKEN)) {
                            listener.onRequestFinished(Provider.REQUEST_TYPE.TOKEN,
                                    Provider.PROVIDER_TYPE.GOOGLE, 200, null, TOKEN);
                        }
                    } catch (UserRecoverableAuthException userRecoverableException) {
                        // Without a fragment, an Activity context starts the consent screen for a
                        // result; any other context starts it in a new task.
                        if (mFragment != null && mFragment instanceof Fragment) {
                            mFragment.startActivityForResult(
                                    userRecoverableException.getIntent(),
                                    REQUEST_AUTH_PERMISSION);
                        } else if (context instanceof Activity) {
                        /* Start activity for result in order to get activity in the result to handle and open the dialog */
                            ((Activity) context).startActivityForResult(
                                    userRecoverableException.getIntent(),
                                    REQUEST_AUTH_PERMISSION);
                        } else {
                            // Starting an activity from a context that is not an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            Intent consentIntent = userRecoverableException.getIntent();
                            consentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(consentIntent);
                        }

                        // Status 3000 with no token tells the listener that a consent screen was
                        // launched instead of a token being delivered.
                        listener.onRequestFinished(Provider.REQUEST_TYPE.TOKEN,
                                Provider.PROVIDER_TYPE.GOOGLE,
                                REQUEST_AUTH_PERMISSION,
                                null,
                                null);
                    } catch (IOException e) {
                        // The listener gets 500 with no message; the cause goes only to the log.
                        Logger.d(TAG, "IOException: " + e.getMessage());
                        listener.onRequestFinished(Provider.REQUEST_TYPE.TOKEN,
                                Provider.PROVIDER_TYPE.GOOGLE,
                                500,
                                null,
                                null);
                    } catch (GoogleAuthException e) {
                        // Other auth failures are handled the same way: 500 to the listener,
                        // detail only in the log.
                        Logger.d(TAG, "GoogleAuthException: " + e.getMessage());
                        listener.onRequestFinished(Provider.REQUEST_TYPE.TOKEN,
                                Provider.PROVIDER_TYPE.GOOGLE,
                                500,
                                null,
                                null);
                    }

                }
            });

            thread.start();
        }
    }
}
