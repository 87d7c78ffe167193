/*
 * Defines keys for intent extras, each built from this class's canonical name plus a fixed suffix,
 * so every key carries the package path. Senders and receivers must use these constants, because
 * moving or renaming the class changes every key.
 */
package org.alvalix.velvalin.provisioning.sdk.app;

public class ApplicationIntents {

    /**
     * Prefix for all intent extra keys
     **/
    private static final String TAG = ApplicationIntents.class.getCanonicalName();

    /**
     * GENERAL
     **/
    public static final String EXTRA_ENABLE_DEVICE_ALIAS = TAG + "_EXTRA_ENABLE_DEVICE_ALIAS";
    /**
     * Example: this key's text is
     * "org.alvalix.velvalin.provisioning.sdk.app.ApplicationIntents_EXTRA_ENABLE_DEVICE_DATA_OBJECT".
     */
    public static final String EXTRA_ENABLE_DEVICE_DATA_OBJECT = TAG + "_EXTRA_ENABLE_DEVICE_DATA_OBJECT";
    public static final String EXTRA_SIGNUP_DATA_PROVIDER_TYPE = TAG + "_EXTRA_SIGNUP_DATA_PROVIDER_TYPE";
    public static final String EXTRA_SIGNUP_DATA_OBJECT = TAG + "_EXTRA_SIGNUP_DATA_OBJECT";
    public static final String EXTRA_SIGNUP_ADD_DEVICE_TO_ACCOUNT = TAG + "_EXTRA_SIGNUP_ADD_DEVICE_TO_ACCOUNT";

}
