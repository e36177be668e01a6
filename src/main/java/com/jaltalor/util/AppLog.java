/*
 * Static logging helpers that all write under one tag: d, debug and log at debug level, i and info
 * at info level, warn at warning level.
 */
package com.jaltalor.util;

import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    public static boolean isDebug = false;

    public static void d(Object msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
