package com.alvalix.velvalin.api.sdk.utils.conf;

import android.util.Log;

import com.alvalix.velvalin.api.sdk.utils.GlobalConfiguration;
import com.alvalix.velvalin.api.sdk.utils.Validator;

/**
 * Provides different specific configurations for the library
 */
public abstract class Preferences extends GlobalConfiguration {

    /**
     * The only brand ids getConfigurationForKey recognises. Any other value, including the default
     * -1, yields empty strings.
     */
    public static final int BRAND_DEVELOPMENT = 0;
    public static final int BRAND_VELVALIN = 1;

    // Keys for the configuration
    protected static final String KEY_API_KEY_USERNAME = "key_api_key_username";
    protected static final String KEY_API_KEY_PASSWORD = "key_api_key_password";
    protected static final String KEY_API_DOMAIN_URL = "key_api_domain_url";
    protected static final String KEY_API_BRAND_DOMAIN = "key_api_brand_domain";

    // Configuration you can gather through the defined keys
    public static final String API_USERNAME = (String) getConfigurationForKey(KEY_API_KEY_USERNAME);
    /**
     * These are computed once, when the class initializes, from the brand id set at that moment. A
     * later setBrandId call does not change them.
     */
    public static final String API_PASSWORD = (String) getConfigurationForKey(KEY_API_KEY_PASSWORD);
    public static final String VELVALIN_API_DOMAIN = Validator.isNullOrEmpty(sGlobalApiDomain) ? (String) getConfigurationForKey(KEY_API_DOMAIN_URL) : sGlobalApiDomain;
    public static final String API_BRAND_DOMAIN = (String) getConfigurationForKey(KEY_API_BRAND_DOMAIN);

    // ==========================================================================================
    // Getter Area
    // ==========================================================================================

    /**
     * Return the configuration associated to the GlobalConfiguration.brandId and the given key
     *
     * @param key the key you want to retrieve the configuration
     *
     * @return the value associated to the key
     */
    private static Object getConfigurationForKey(String key) {
        Object value;

        switch (sGlobalBrandId) {
            case BRAND_DEVELOPMENT:
                // A key absent from the map gives null, not the empty string.
                value = PreferenceDevelopment.configuration.get(key);
                break;

            case BRAND_VELVALIN:
                value = PreferenceVelvalin.configuration.get(key);
                break;

            // With an unknown brand every API_* constant becomes the empty string rather than
            // null.
            default:
                Log.d("", "**** Unable to load configuration please call VelvalinRest.setBrand() " +
                        "in order to load the proper configuration");
                value = "";
                break;
        }

        return value;
    }
}
