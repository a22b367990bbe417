/*
 * Sends error reports and debug messages to Logcat or Crashlytics depending on whether the
 * installed build is debuggable. Every method drops the call when TAG or message is null, and w,
 * d, v and i write nothing in a non-debuggable build.
 */
package com.prilarex.offside.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.prilarex.offside.core.OffsideAPP;

import java.util.Map;

/**
 * This class is use to control the behaviour of the app when an exception or
 * a log has to be shown. In debug mode it'll use android Log class to show the
 * information. While in release mode it'll use the crashlytics logging system
 * to manage the exceptions.
 */
public final class LogHelper {
    
    /**
     * Read once when the class loads, from the installed package's FLAG_DEBUGGABLE, so
     * OffsideAPP.sAppContext must already be set before LogHelper is first used.
     */
    public static final boolean IS_DEBUG = (OffsideAPP.sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    
    private LogHelper() {
        
    }
    
    public static void e(String TAG, String message) {
        if(TAG != null && message != null) {
            // Debug builds print the message alone; release builds send an Exception built from
            // the message, whose stack trace starts in this method.
            if(IS_DEBUG) {
                Log.e(TAG, message);
            }else {
                Crashlytics.logException(new Exception(message));
            }
        }
    }
    
    public static void e(String TAG, String message, Exception e) {
        if(TAG != null && message != null) {
            if(IS_DEBUG) {
                Log.e(TAG, message);
            }else {
                // The caller's exception is sent as is, keeping its own stack trace; a null e
                // falls back to a new Exception from the message.
                Crashlytics.logException(e != null?e:new Exception(message));
            }
        }
    }
    
    public static void e(String TAG, String message, Map<String, String> keyVal) {
        if(TAG != null && message != null) {
            if(IS_DEBUG) {
                Log.e(TAG, message);
            }else {
                // Keys are set before logException so they go with that report; a null map sends
                // the exception alone.
                if(keyVal != null) {
                    for(Map.Entry<String, String> entry : keyVal.entrySet()) {
                        Crashlytics.setString(entry.getKey(), entry.getValue());
                    }
                }
                Crashlytics.logException(new Exception(message));
            }
        }
    }
    
    public static void e(String TAG, String message, Exception e, Map<String, String> keyVal) {
        if(TAG != null && message != null) {
            if(IS_DEBUG) {
                Log.e(TAG, message);
            }
        }
    }
    
    public static void w(String TAG, String message) {
        if(IS_DEBUG) {
            if(TAG != null && message != null) {
                Log.w(TAG, message);
            }
        }
    }
    
    public static void d(String TAG, String message) {
        if(IS_DEBUG) {
            if(TAG != null && message != null) {
                Log.d(TAG, message);
            }
        }
    }
    
    public static void v(String TAG, String message) {
        if(IS_DEBUG) {
            if(TAG != null && message != null) {
                Log.v(TAG, message);
            }
        }
    }
    
    public static void i(String TAG, String message) {
        if(IS_DEBUG) {
            if(TAG != null && message != null) {
                Log.i(TAG, message);
            }
        }
    }

}
