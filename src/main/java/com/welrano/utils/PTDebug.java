/*
 * Thin wrappers over Android Log at debug, info and warning levels. The overloads without a tag
 * log under "PTDebug".
 */
package com.welrano.utils;

import android.util.Log;

/**
 * Logging of the PT network clients.
 */
public class PTDebug {
    private static final String TAG = "PTDebug";

    /**
     * Network data goes out at debug level, below the info level used for operations.
     */
    public static void log_networkData(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log_operation(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log_operation(String message) {
        log_operation(TAG, message);
    }

    public static void log_warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void log_warning(String message) {
        log_warning(TAG, message);
    }

    public static void log_warning(Throwable e) {
        Log.w(TAG, e);
    }
}
