/*
 * Defines preference keys for the general, device and user settings, each made of this class's
 * canonical name plus a fixed suffix. Because the key text is tied to the class path, moving or
 * renaming the class changes every key, and values saved earlier are then no longer read back.
 */
package org.alvalix.velvalin.provisioning.sdk.app;

public class ApplicationPreferenceKeys {

    /**
     * Prefix for all preference keys
     **/
    private static final String TAG = ApplicationPreferenceKeys.class.getCanonicalName();

    /**
     * GENERAL
     **/
    public static final String PREF_KEY_APP_FIRST_TIME_USE = TAG + "_pref_key_app_first_time_use";
    /**
     * Example: the full key is
     * "org.alvalix.velvalin.provisioning.sdk.app.ApplicationPreferenceKeys_pref_key_dialer_first_time_use".
     */
    public static final String PREF_KEY_DIALER_FIRST_TIME_USE = TAG + "_pref_key_dialer_first_time_use";
    public static final String PREF_KEY_USER_REMEMBER_USERNAME = TAG + "_pref_key_user_remember_username";

    /**
     * DEVICE
     **/
    public static final String PREF_KEY_DEVICE_ID = TAG + "_pref_key_device_id";
    public static final String PREF_KEY_DEVICE_TYPE = TAG + "_pref_key_device_type";
    public static final String PREF_KEY_DEVICE_GROUP = TAG + "_pref_key_device_group";
    public static final String PREF_KEY_DEVICE_COUNTRY = TAG + "_pref_key_device_country";
    public static final String PREF_KEY_DEVICE_EMERGENCY_LEVEL = TAG + "_pref_key_device_emergency_level";
    public static final String PREF_KEY_TV_ID = TAG + "_pref_key_tv_id";
    /**
     * The "_v1" suffix is part of the key text. Changing it means earlier saved values are no
     * longer found, and reads fall back to their default.
     */
    public static final String PREF_KEY_HAS_TV_ACCOUNT = TAG + "_pref_key_has_tv_account_v1";


    /**
     * USER
     **/
    public static final String PREF_KEY_USER_ID = TAG + "_pref_key_user_id";
    public static final String PREF_KEY_USER_NAME = TAG + "_pref_key_user_name";
    public static final String PREF_KEY_USER_USERNAME = TAG + "_pref_key_user_username";
    public static final String PREF_KEY_USER_PASSWORD = TAG + "_pref_key_user_password";
    public static final String PREF_KEY_USER_PROFILE_IMAGE = TAG + "_pref_key_user_profile_image";
    public static final String PREF_KEY_USER_AVAILABLE_DEVICES_ARRAY = TAG + "_pref_key_user_available_devices_array";
    public static final String PREF_KEY_USER_TOKEN = TAG + "_pref_key_user_token";


}
