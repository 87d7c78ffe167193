/*
 * Values that Preferences.getConfigurationForKey returns when the global brand id is
 * BRAND_DEVELOPMENT, keyed by the Preferences KEY_ constants.
 */
package com.alvalix.velvalin.api.sdk.utils.conf;

import java.util.HashMap;
import java.util.Map;

public class PreferenceDevelopment extends Preferences {

    public static final Map<String, Object> configuration = new HashMap<String, Object>() {
            {
                put(KEY_API_KEY_USERNAME, "smartphone");
                put(KEY_API_KEY_PASSWORD, "YOUR_API_PASSWORD");
                // Preferences uses this only when no non-empty domain was set through
                // setApiDomain.
                put(KEY_API_DOMAIN_URL, "https://api.staging.example/test/1/");
                put(KEY_API_BRAND_DOMAIN, "brand.example");
            }
        };

}
