package com.prilarex.offside.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;

/**
 * Base for fragments that report a screen view to Google Analytics on every resume.
 */
public abstract class TrackedFragment extends Fragment {
    
    /**
     * One per fragment, so a fragment's onPause unregisters its own receiver and not the one of
     * the fragment replacing it. Created in onCreate, so a subclass must use it after
     * super.onCreate.
     */
    protected DataUpdateBroadcastReceiver mDataUpdateReceiver = null;

    protected Tracker mTracker;
    
    protected static OffsideAPP sApp = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = EasyTracker.getInstance(getActivity());
        
        mDataUpdateReceiver = new DataUpdateBroadcastReceiver();
        sApp = OffsideAPP.sAppContext;
    }
    
    /**
     * The screen name reported on each resume.
     */
    public abstract String getAnalyticsFragmentName();

    @Override
    public void onResume() {
        super.onResume();
        // Tracking
        mTracker.set("&cd", getAnalyticsFragmentName());
        
        // Send a screen view.
        mTracker.send(MapBuilder
                .createAppView()
                .build()
        );
    }
}
