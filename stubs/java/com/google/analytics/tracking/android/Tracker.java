package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics v3's Tracker, which no registry serves: it sends nothing, it
 * writes each hit, with the fields set on the tracker, to the log under the tag "GAv3".
 */
public class Tracker {

    private final Map<String, String> mFields = new TreeMap<String, String>();

    /**
     * A field kept for every later hit, e.g. "&cd" for the screen name.
     */
    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<String, String>(mFields);
        fields.putAll(hit);
        Log.i("GAv3", "hit " + fields);
    }
}
