/*
 * Wraps android.util.Log so that its four static methods write only while sGlobalDebugable,
 * inherited from GlobalConfiguration and set through setDebugable, is true. When the flag is
 * false, nothing is logged and 0 is returned; otherwise Log's own return value is passed through.
 */
package com.alvalix.velvalin.api.sdk.utils;

import android.util.Log;

/**
 * Android log wrapper, it doesn't log if the debugable is set to false
 */
public class Logger extends GlobalConfiguration {

    // ==========================================================================================
    // Log Area
    // ==========================================================================================

    public static int d(String tag, String msg) {
        int result = 0;

        // The flag is read on every call, so a later setDebugable call takes effect on the next
        // log call.
        if (sGlobalDebugable)
            result = Log.d(tag, msg);

        return result;
    }

    public static int e(String tag, String msg) {
        int result = 0;

        if (sGlobalDebugable)
            result = Log.e(tag, msg);

        return result;
    }

    public static int w(String tag, String msg) {
        int result = 0;

        if (sGlobalDebugable)
            result = Log.w(tag, msg);

        return result;
    }

    public static int i(String tag, String msg) {
        int result = 0;

        if (sGlobalDebugable)
            result = Log.i(tag, msg);

        return result;
    }
}
