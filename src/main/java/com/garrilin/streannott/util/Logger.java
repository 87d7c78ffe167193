package com.garrilin.streannott.util;

import android.util.Log;

/**
 * The app's log: every message goes to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "StreanOTT";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
