/*
 * Binds a log tag once and then logs under it at debug or error level. Each call to t makes a new
 * instance.
 */
package com.welrano.utils;

import android.util.Log;

/**
 * Tagged logger: PTLog.t(tag).d(message).
 */
public class PTLog {
    private final String tag;

    private PTLog(String tag) {
        this.tag = tag;
    }

    public static PTLog t(String tag) {
        return new PTLog(tag);
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    public void e(String message, Exception e) {
        Log.e(tag, message, e);
    }
}
