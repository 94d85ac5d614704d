package com.obreto.android.util;

import android.util.Log;

/**
 * Logs through {@link Log} under one tag. Messages may be null (callers pass exception messages),
 * which Log itself refuses.
 */
public final class MyLog {
    public static final String TAG = "obreto";

    /**
     * Don't allow instantiation.
     */
    private MyLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String message, Throwable throwable) {
        Log.i(TAG, String.valueOf(message), throwable);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
