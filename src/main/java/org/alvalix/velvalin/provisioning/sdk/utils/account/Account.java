package org.alvalix.velvalin.provisioning.sdk.utils.account;

import android.content.Context;

import static org.alvalix.velvalin.provisioning.sdk.app.ApplicationPreferenceKeys.*;

import org.alvalix.velvalin.provisioning.sdk.services.SharedPreferencesService;
import org.json.JSONObject;

/**
 * Base for stored accounts. Values are read and written through SharedPreferencesService under
 * fixed keys rather than held in the object, so separate instances built from the same context see
 * the same data.
 */
public abstract class Account {

    public enum ACCOUNT_TYPE {USER, TV};


    protected SharedPreferencesService preferences;
    protected Context context;


    public Account(Context context) {
        preferences = new SharedPreferencesService(context);
        this.context = context;
    }


    public String getDeviceId() {
        // Unset string values come back as "".
        return preferences.getString(PREF_KEY_DEVICE_ID, "");
    }

    public String getDeviceType() {
        return preferences.getString(PREF_KEY_DEVICE_TYPE, "");
    }

    public String getDeviceGroup() {
        return preferences.getString(PREF_KEY_DEVICE_GROUP, "");
    }

    public String getDeviceCountry() {
        return preferences.getString(PREF_KEY_DEVICE_COUNTRY, "");
    }

    public String getDeviceEmergencyLevel() {
        return preferences.getString(PREF_KEY_DEVICE_EMERGENCY_LEVEL, "");
    }

    /**
     * Defaults to true until setFirstTimeUse(false) is stored.
     */
    public boolean isFirstTimeUse() {
        return preferences.getBoolean(PREF_KEY_APP_FIRST_TIME_USE, true);
    }

    /**
     * An unset preference counts as true. This is why User.removeAccount keeps the username by
     * default.
     */
    public boolean isUsernameRememberedSet() {
        return preferences.getBoolean(PREF_KEY_USER_REMEMBER_USERNAME, true);
    }

    public boolean isVirtualDevice() {
        // Compares case-insensitively, so "Virtual" also matches. An unset type is "" and gives
        // false.
        return getDeviceType().equalsIgnoreCase("virtual");
    }

    public void setDeviceId(String value) {
        preferences.putString(PREF_KEY_DEVICE_ID, value);
    }

    public void setDeviceType(String value) {
        preferences.putString(PREF_KEY_DEVICE_TYPE, value);
    }

    public void setDeviceGroup(String value) {
        preferences.putString(PREF_KEY_DEVICE_GROUP, value);
    }

    public void setDeviceCountry(String value) {
        preferences.putString(PREF_KEY_DEVICE_COUNTRY, value);
    }

    public void setDeviceEmergencyLevel(String value) {
        preferences.putString(PREF_KEY_DEVICE_EMERGENCY_LEVEL, value);
    }

    public void setFirstTimeUse(boolean value) {
        preferences.putBoolean(PREF_KEY_APP_FIRST_TIME_USE, value);
    }

    public void setRememberUsername(boolean value) {
        preferences.putBoolean(PREF_KEY_USER_REMEMBER_USERNAME, value);
    }

    /**
     * Factory
     *
     * @param type The account type
     * @return The new account
     */
    public Account getAccount(ACCOUNT_TYPE type) {
        // Each call returns a new instance. A null type makes the switch throw
        // NullPointerException.
        Account result = null;
        switch (type) {
            case USER:
                result = new User(this.context);
                break;
            case TV:
                result = new Tv(this.context);
                break;
        }
        return result;
    }

    /**
     * Checks whether there is any stored device (TV) account
     * @return True if there is any signed in account, false otherwise.
     */
    public boolean hasDeviceAccount() {
        boolean result = false;
        // Only the TV flag is checked, so a stored user account alone does not make this true.
        Tv phone = new Tv(this.context);
        result |= phone.hasTvAccount();
        return result;
    }


    /**
     * Setting up defaults
     */
    public abstract void setDefaults();

    /**
     * This method is used to add a new account to the device
     * @param accountJson The account JSON data
     * @return True if user added successfully, false otherwise.
     */
    public abstract boolean addAccount(JSONObject accountJson);

    /**
     * This method is used to update an existing account
     * @param accountJson The account JSON data
     * @return True if successfully updated
     */
    public abstract boolean updateAccount(JSONObject accountJson);

    /**
     * This method is used to remove existing accounts from the device
     * @return True if removed successfully, false otherwise.
     */
    public abstract boolean removeAccount();

}
