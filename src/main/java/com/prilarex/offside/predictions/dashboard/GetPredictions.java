/*
 * Background call that fetches the user's predictions and stats, stores them on the shared app
 * context and announces success with a local broadcast that DashboardFragment listens for.
 * doInBackground performs the API request and returns null on a JSON or IO error, while
 * parseResponse turns a JSON string into the model objects.
 */
package com.prilarex.offside.predictions.dashboard;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.model.Prediction;
import com.prilarex.offside.model.Stats;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

public class GetPredictions extends OffsideCall<Void, Void, Map<?, ?>> {
	private static final String TAG = "GetPredictions";

	@Override
	public boolean parseResponse(String response) {
		ObjectMapper mapper = Util.getObjectMapper();
		try {
			// Both fields are read from the same response; a missing field gives null, the
			// conversion then yields null, and the method returns false without touching the app
			// state.
			JsonNode rawPredictions = mapper.readTree(response).get(
					"predictions");
			JsonNode rawStats = mapper.readTree(response).get(
					"stats");
			Prediction[] predictions = mapper.convertValue(rawPredictions,
					Prediction[].class);
			Stats stats = mapper.convertValue(rawStats, Stats.class);
			if (predictions == null || stats == null) {
				return false;
			}
			// Arrays.asList yields a fixed-size list backed by the array. Stats are gathered here
			// so the totals are ready before the success broadcast goes out.
			OffsideAPP.sAppContext.mPredictions = Arrays.asList(predictions);
			OffsideAPP.sAppContext.mStats = stats;
			OffsideAPP.sAppContext.mStats.gatherStats();
			return true;
		} catch (JsonProcessingException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	@Override
	protected void onSuccess() {
		super.onSuccess();
		Intent successBroadcast = new Intent(
				Constants.PREDICTION_GET_SUCCESS_BROADCAST);
		// Sent through the application context, so it does not depend on any activity still being
		// alive.
		LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(
				successBroadcast);

	}

	@Override
	public Map<?, ?> doInBackground(Void... params) {
		try {
			return OffsideAPP.sAppContext.offsideAPI.getPredictions();
		} catch (JSONException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		return null;
	}

}
