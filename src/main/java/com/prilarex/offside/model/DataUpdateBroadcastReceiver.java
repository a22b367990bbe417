package com.prilarex.offside.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays broadcasts to a single UI callback; setting a new callback replaces the previous one.
 */
public class DataUpdateBroadcastReceiver extends BroadcastReceiver {


    public interface DataUpdateUI {
        public void dataUpdateUI(Intent intent);
    }

    DataUpdateUI mDataUpdateUI;

    public void setUpdateInterface(DataUpdateUI dui) {
        mDataUpdateUI = dui;
    }

    /*
     * Forwards the received broadcast to the registered interface callback
     * so the UI side can update.
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before any callback is set are dropped.
        if (mDataUpdateUI != null) {
            mDataUpdateUI.dataUpdateUI(intent);
        }
    }
}
