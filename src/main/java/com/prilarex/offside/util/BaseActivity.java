package com.prilarex.offside.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.prilarex.offside.ads.AdsTimerTask;
import com.prilarex.offside.ads.GetAds;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;

import java.util.Timer;

/**
 * Base of every activity: holds the shared data-update receiver and the ad rotation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * One per activity, created in onCreate, so a subclass points it at itself after
     * super.onCreate.
     */
    protected DataUpdateBroadcastReceiver mDataUpdateReceiver = null;

    protected static OffsideAPP sApp = null;

    protected AdsTimerTask mAdTimerTask;

    protected Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sApp = OffsideAPP.sAppContext;
        mDataUpdateReceiver = new DataUpdateBroadcastReceiver();
    }

    /**
     * Paired with the registrations subclasses make in onResume. The ad rotation stops here and
     * keeps its position, so the next one goes on from the same ad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDataUpdateReceiver);
        if (mAdTimerTask != null) {
            mAdTimerTask.cancel();
            mAdTimerTask.saveAdPosition();
            mAdTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The ads are fetched once per process: GetAds broadcasts "ads updated broadcast", which starts
     * the rotation in dataUpdateUI. Once they are loaded the rotation starts here at once.
     */
    protected void loadAds(int adViewId) {
        if (sApp.mAds == null) {
            new GetAds().execute();
        } else {
            mAdTimerTask = new AdsTimerTask(this, adViewId);
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(mAdTimerTask, 0L, Constants.ADS_ROTATION_LENGTH);
        }
    }

    /**
     * Receives the broadcasts that the subclass registers mDataUpdateReceiver for.
     */
    public abstract void dataUpdateUI(Intent intent);
}
