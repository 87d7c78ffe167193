package org.velvaLin.common.utils;

import android.util.Log;

import org.velvaLin.common.utils.conf.Preferences;

/**
 * Android log wrapper for the common utilities; it writes nothing unless
 * Preferences.APP_DEBUG_ENABLED is set.
 */
public class Logger {

    public static int d(String tag, String msg) {
        // Returns 0 without logging while debugging is off, otherwise the result of Log.d.
        int result = 0;

        if (Preferences.APP_DEBUG_ENABLED)
            result = Log.d(tag, String.valueOf(msg));

        return result;
    }
}
