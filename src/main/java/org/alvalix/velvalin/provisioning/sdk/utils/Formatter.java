/*
 * Keeps only the digits of a string, so "(55) 1-2" becomes "5512"; input flagged by
 * Validator.isNullOrEmpty is returned unchanged.
 */
package org.alvalix.velvalin.provisioning.sdk.utils;

import org.velvaLin.common.utils.Validator;

public class Formatter {

    public static String onlyNumeric(String value) {
        if (!Validator.isNullOrEmpty(value)) {
           return value.replaceAll("[^0-9]", "").trim();
        }
        return value;
    }

}
