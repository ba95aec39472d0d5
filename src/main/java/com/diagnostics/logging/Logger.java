/*
 * Routes the app's logging to android.util.Log: debug lines and untagged exceptions go under the
 * fixed tag, while tagged errors keep the caller's tag.
 */
package com.diagnostics.logging;

import android.util.Log;

/**
 * The app's logging, onto android.util.Log.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void logError(String tag, String message, Exception e) {
        error(tag, message, e);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    public static void error(Exception e) {
        // String.valueOf turns a null exception message into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
