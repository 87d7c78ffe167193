package com.alvalix.velvalin.api.sdk.utils;

/**
 * This class meant to provide global information about the library so it can perform better when needed
 */
public class GlobalConfiguration {

    /* Singleton */
    private static GlobalConfiguration sInstance;

    /* Global configuration */
    protected static int sGlobalBrandId = -1;
    /**
     * Shared by every subclass; Logger writes nothing while this stays false, which is the
     * default.
     */
    protected static boolean sGlobalDebugable = false;
    /**
     * API domain set by the host app; when set, Preferences uses it instead of the brand's domain.
     */
    protected static String sGlobalApiDomain = null;

    // ==========================================================================================
    // CONSTRUCTOR AREA
    // ==========================================================================================

    /**
     * Returns the GlobalConfiguration Singleton
     *
     * @return the GlobalConfiguration Singleton
     */
    public static GlobalConfiguration getInstance() {
        // Created lazily on first call. All settings are static, so every instance and subclass
        // sees the same values.
        if (sInstance == null)
            sInstance = new GlobalConfiguration();

        return sInstance;
    }

    // ==========================================================================================
    // Cool Area
    // ==========================================================================================

    /**
     * Set the SDK in debug mode or not
     *
     * @param isDebugable true if you want to enable the debug mode, false otherwise
     */
    public void setDebugable(boolean isDebugable) {
        sGlobalDebugable = isDebugable;
    }

    /**
     * Set the brand ID id
     *
     * @param brandId the ID for the brand
     */
    public void setBrandId(int brandId) {
        // Must be called before Preferences is first loaded. Its API_* constants read the brand id
        // only once, and the default -1 matches no brand.
        sGlobalBrandId = brandId;
    }

    /**
     * Set the API domain (base URL with a trailing slash) that replaces the brand's domain. Like
     * the brand id, it must be set before Preferences is first loaded.
     *
     * @param apiDomain the API domain, or null/empty to keep the brand's domain
     */
    public void setApiDomain(String apiDomain) {
        sGlobalApiDomain = apiDomain;
    }

}
