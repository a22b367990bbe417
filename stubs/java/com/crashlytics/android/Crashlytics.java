package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Crashlytics SDK, which no registry serves: it sends no reports, it writes each
 * one, with the keys set before it, to the log under the tag "Crashlytics".
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> sKeys = new TreeMap<String, String>();

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    public static synchronized void setInt(String key, int value) {
        sKeys.put(key, String.valueOf(value));
    }

    public static synchronized void logException(Throwable throwable) {
        Log.e(TAG, "report " + sKeys, throwable);
    }
}
