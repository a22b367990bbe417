/*
 * Posts one prediction to the API on a background thread: the match id, both scores and the
 * points, all sent as given. The API's map is returned, or null when a JSON or IO error is logged.
 * onSuccess sends a local PREDICTION_POST_SUCCESS broadcast, which the prediction screen uses to
 * close itself with a success toast.
 */
package com.prilarex.offside.predictions;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * Post a new prediction to the Offside
 * API.
 */
public class PostPrediction extends OffsideCall<Void, Void, Map<?, ?>> {

    long mMatchId;
    String mScoreLocal;
    String mScoreAway;
    String mPoints;

    static final String TAG = PostPrediction.class.getSimpleName();

    public PostPrediction(long matchId, String scoreLocal, String scoreAway,
                          String points) {
        mMatchId = matchId;
        mScoreLocal = scoreLocal;
        mScoreAway = scoreAway;
        mPoints = points;
    }

    @Override
    public boolean parseResponse(String result) {
        // Always reports success; the response text is not inspected here.
        return true;
    }

    @Override
    public Map<?, ?> doInBackground(Void... params) {
        try {
            // Returns the API's response map. A JSON or IO failure is logged and leads to the null
            // below.
            return sApp.offsideAPI.postPrediction(mMatchId, mScoreLocal, mScoreAway, mPoints);
        } catch (JSONException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    @Override
    protected void onSuccess() {
        // The superclass's success handling runs before the broadcast.
        super.onSuccess();

        /* Broadcast the result */
        Intent intent = new Intent(Constants.PREDICTION_POST_SUCCESS_BROADCAST);
        // Sent through the application context, so the broadcast doesn't depend on any activity
        // still being alive.
        LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(intent);
    }

}
