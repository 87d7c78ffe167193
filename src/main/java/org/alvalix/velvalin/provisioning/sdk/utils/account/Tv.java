package org.alvalix.velvalin.provisioning.sdk.utils.account;

import android.content.Context;

import static org.alvalix.velvalin.provisioning.sdk.app.ApplicationPreferenceKeys.*;

import org.json.JSONObject;
import org.velvaLin.common.utils.Logger;

/**
 * TV account kept in the same preferences as the base account.
 */
public class Tv extends Account {

    private final static String TAG = Tv.class.getCanonicalName();


    public Tv(Context context) {
        super(context);
    }
    @Override
    public void setDefaults() {

    }

    public String getId(){
        return preferences.getString(PREF_KEY_TV_ID, "");
    }

    /**
     * This method is used to check whether the TV has connected to THIS phone before
     * @return True if connected before, false otherwise.
     */
    public boolean hasTvAccount() {
        return preferences.getBoolean(PREF_KEY_HAS_TV_ACCOUNT, false);
    }


    @Override
    public boolean addAccount(JSONObject phoneJson) {
        boolean result = false;
        if (phoneJson != null) {
            try {

                // Fails when the account has no id
                String id = phoneJson.getString("id").trim();

                // The id is written to PREF_KEY_TV_ID and the flag is stored.
                preferences.putString(PREF_KEY_TV_ID, id);
                preferences.putBoolean(PREF_KEY_HAS_TV_ACCOUNT, true);

                result = true;
            } catch (Exception e) {
               Logger.d(TAG, "Unable to add the phone account");
            }
        }
        return result;
    }

    @Override
    public boolean updateAccount(JSONObject phoneJson) {
        // Always returns false and changes nothing.
        return false;
    }

    @Override
    public boolean removeAccount() {
        // Clearing both keys makes hasTvAccount, and so Account.hasDeviceAccount, return false
        // afterwards.
        preferences.putString(PREF_KEY_TV_ID, "");
        preferences.putBoolean(PREF_KEY_HAS_TV_ACCOUNT, false);

        return true;
    }

}
