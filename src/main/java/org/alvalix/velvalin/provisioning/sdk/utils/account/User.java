/*
 * Stores a signed-in user's profile in shared preferences. addAccount copies fields from a JSON
 * object, the getters read them back with empty-string defaults, and removeAccount blanks them.
 * The stored id also feeds getMappedEmail.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.account;

import android.content.Context;

import java.util.ArrayList;

import static org.alvalix.velvalin.provisioning.sdk.app.ApplicationPreferenceKeys.*;

import org.json.JSONObject;
import org.velvaLin.common.utils.Logger;
import org.velvaLin.common.utils.Validator;

/**
 * User account helpers
 */
public class User extends Account {

    public static final String TAG = User.class.getCanonicalName();


    public User(Context context) {
        super(context);
    }


    public String getName() {
        return preferences.getString(PREF_KEY_USER_NAME, "");
    }

    public String getUserName() {
        return preferences.getString(PREF_KEY_USER_USERNAME, "");
    }

    public String getToken() {
        return preferences.getString(PREF_KEY_USER_TOKEN, "");
    }

    public String getMappedEmail() {
        return preferences.getString(PREF_KEY_USER_ID, "") + "@accounts.example";
    }

    public String getProfileImage() {
        return preferences.getString(PREF_KEY_USER_PROFILE_IMAGE, "");
    }



    @Override
    public boolean addAccount(JSONObject account) {
        boolean result;

        if (account != null) {
            try {
                // Each getString throws when its key is missing or null; fields written before the
                // failing key stay stored, so a partial profile can remain while false is
                // returned.
                preferences.putString(PREF_KEY_USER_ID, account.getString("id"));
                // First and last names are joined by one space, e.g. "Ada" and "Lovelace" give
                // "Ada Lovelace".
                preferences.putString(PREF_KEY_USER_NAME, account.getString("firstname") + " " + account.getString("lastname"));
                preferences.putString(PREF_KEY_USER_USERNAME, account.getString("email"));
                preferences.putString(PREF_KEY_USER_TOKEN, account.getString("token"));
                // The "image" key is required as well; if it is missing, the add fails after the
                // id, name, username and token are already written.
                String userProfileImage = account.getString("image");
                preferences.putString(PREF_KEY_USER_PROFILE_IMAGE, Validator.isNullOrEmpty(userProfileImage) ? "" : userProfileImage);

                result = true;
            } catch (Exception e) {
                Logger.d(TAG, "#####Unable to add user");
                result = false;

            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean updateAccount(JSONObject user) {
        boolean result = false;

        return result;
    }

    @Override
    public boolean removeAccount() {
        boolean result;

        preferences.putString(PREF_KEY_USER_ID, "");
        preferences.putString(PREF_KEY_USER_NAME, "");
        preferences.putString(PREF_KEY_USER_PASSWORD, "");
        preferences.putString(PREF_KEY_USER_TOKEN, "");
        preferences.putString(PREF_KEY_USER_PROFILE_IMAGE, "");
        // Also replaces the stored device list with an empty list.
        preferences.putArray(new ArrayList<String>(), PREF_KEY_USER_AVAILABLE_DEVICES_ARRAY);
        // The username survives sign-out only when the remember flag is set, and that flag reads
        // as true if it was never written.
        if (!isUsernameRememberedSet()) {
            preferences.putString(PREF_KEY_USER_USERNAME, "");
        }

        result = true;

        return result;
    }

    @Override
    public void setDefaults() {

    }


}
