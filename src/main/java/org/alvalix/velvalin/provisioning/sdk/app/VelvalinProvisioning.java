/*
 * Serves as the entry point of a provisioning SDK. init stores the app context in the shared
 * GlobalConfiguration and configures the REST client, and getInstance then lazily creates one
 * instance that initializes the Facebook SDK. Each instance method first checks that a context was
 * recorded, and otherwise logs and returns null, false or nothing. After that check, the methods
 * launch the sign-in screen, build a session from the local device account, report or remove that
 * account, or read a shared session from a content provider and decrypt its token. init must run
 * before getInstance.
 */
package org.alvalix.velvalin.provisioning.sdk.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alvalix.velvalin.api.sdk.application.VelvalinRest;
import com.facebook.FacebookSdk;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.models.UserSessionItem;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenSignIn;
import org.alvalix.velvalin.provisioning.sdk.utils.GlobalConfiguration;
import org.alvalix.velvalin.provisioning.sdk.utils.account.AccountManage;
import org.alvalix.velvalin.provisioning.sdk.utils.account.User;
import org.alvalix.velvalin.provisioning.sdk.utils.delegate.OnProvisionListener;
import org.alvalix.velvalin.provisioning.sdk.utils.template.AES256Crypt;

public class VelvalinProvisioning {

    /**
     * Created lazily by getInstance and never cleared in this class, so signOut leaves it in
     * place.
     */
    private static VelvalinProvisioning sInstance;

    /**
     * This records the context and sets the brand id to 1 with REST debugging off. The API domain
     * comes from the velvalin_api_domain setting.
     */
    public static void init(Context context) {
        // Every other method tests this stored context to tell whether init has run.
        GlobalConfiguration.getInstance().setContext(context);

        /* Configuration */
        VelvalinRest.setApiDomain(context.getResources().getString(R.string.velvalin_api_domain));
        VelvalinRest.setBrandId(1);
        VelvalinRest.setDebugableEnabled(false);
    }

    public static void setProvisionListener(OnProvisionListener listener) {
        // Only stores the listener, and nothing in this class calls it.
        GlobalConfiguration.getInstance().setOnProvisionListener(listener);
    }


    public static VelvalinProvisioning getInstance() {

        if (sInstance == null) {
            // Without a context, start() could not initialize the Facebook SDK. Returning null
            // leaves sInstance unset, so a later call made after init can still create the
            // instance.
            if (GlobalConfiguration.getInstance().getContext() == null) {
                Log.d("", "Oops.... Unable to get instance. Please call VelvalinProvisioning.init() before getting the instance");
                return null;
            }

            sInstance = new VelvalinProvisioning().start();
        }

        return sInstance;
    }

    /**
     * Returns this so that construction and SDK setup fit in one assignment.
     */
    private VelvalinProvisioning start() {
        FacebookSdk.sdkInitialize(GlobalConfiguration.getInstance().getContext());
        return this;
    }

    public void startSignIn(Context context) {
        if (GlobalConfiguration.getInstance().getContext() == null) {
            Log.d("", "Oops..... Pleasse call VelvalinProvisioning.init() first");
            return;
        }

        Intent i = new Intent(context, ScreenSignIn.class);
        // NEW_TASK lets a non-Activity context start the screen. Combined with CLEAR_TASK, it
        // removes the task's existing activities so the sign-in screen stands alone.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /**
     * Unlike getUserSession, this reads the session through the content provider instead of the
     * local account.
     */
    public UserSessionItem getSharedSession() {
        if (GlobalConfiguration.getInstance().getContext() == null) {
            Log.d("", "Oops..... Pleasse call VelvalinProvisioning.init() first");
            return null;
        }

        return querySharedUserSession();
    }

    public UserSessionItem getUserSession() {
        if (GlobalConfiguration.getInstance().getContext() == null) {
            Log.d("", "Oops..... Pleasse call VelvalinProvisioning.init() first");
            return null;
        }

        User user = new User(GlobalConfiguration.getInstance().getContext());
        // The mapped email fills both the second and third constructor arguments. With no device
        // account, the result is null.
        if (user.hasDeviceAccount()) {
            return new UserSessionItem(user.getName(), user.getMappedEmail(), user.getMappedEmail(), user.getToken());
        }

        return null;
    }

    public boolean isActiveSession() {
        if (GlobalConfiguration.getInstance().getContext() == null) {
            Log.d("", "Oops..... Pleasse call VelvalinProvisioning.init() first");
            return false;
        }

        // The check goes through AccountManage, while getUserSession checks through User, so the
        // two may be tested separately.
        AccountManage accountManage = new AccountManage(GlobalConfiguration.getInstance().getContext());
        return accountManage.hasDeviceAccount();
    }

    public boolean signOut() {
        if (GlobalConfiguration.getInstance().getContext() == null) {
            Log.d("", "Oops..... Pleasse call VelvalinProvisioning.init() first");
            return false;
        }

        AccountManage accountManage = new AccountManage(GlobalConfiguration.getInstance().getContext());
        // Passes back removeAccount's result unchanged.
        return accountManage.removeAccount();
    }

    private UserSessionItem querySharedUserSession() {
        UserSessionItem userSessionItem = null;
        final Uri uri = Uri.parse(ApplicationConstants.AUTH_CONTENT_PROVIDER);
        // Null projection, selection and sort order leave the choice of columns and rows to the
        // provider.
        final Cursor cursor = GlobalConfiguration.getInstance().getContext().getContentResolver().query(uri, null, null, null, null);

        // Only the first row is read. A null or empty cursor leaves the result null.
        if (cursor != null && cursor.moveToNext()) {
            // getColumnIndex returns -1 for an absent column, so the provider must supply name,
            // username and token. The username is passed where an email is expected.
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String email = cursor.getString(cursor.getColumnIndex("username"));
            String token = cursor.getString(cursor.getColumnIndex("token"));

            /* Decrypt Token */
            AES256Crypt crypt = new AES256Crypt();
            // The cursor holds the token encrypted, and only the decrypted value goes into the
            // session.
            token = crypt.decrypt(token, "YOUR_AES256_KEY");

            userSessionItem = new UserSessionItem(name, email, email, token);
        }

        // The cursor is closed whether or not a row was found, and the needed values have already
        // been read out.
        if (cursor != null) {
            cursor.close();
        }

        return userSessionItem;
    }
}
