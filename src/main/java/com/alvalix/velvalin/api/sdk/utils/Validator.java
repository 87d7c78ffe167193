package com.alvalix.velvalin.api.sdk.utils;

/**
 * Provides some methods to validate some data
 */
public class Validator {

    // ==========================================================================================
    // Validation Area
    // ==========================================================================================

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only input is not treated as empty: "  " returns false.
        return str == null || str.equals("");
    }
}
