/*
 * Fetches the ad list in the background and replaces the app-wide ad list with the parsed result.
 * It then announces the change with a local broadcast. doInBackground asks the API for the ads.
 * parseResponse reads the "ads" array of a JSON string into Ad objects and stores them. onSuccess
 * sends ADS_UPDATED_BROADCAST so that screens showing ads can refresh.
 */
package com.prilarex.offside.ads;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.model.Ad;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

public class GetAds extends OffsideCall<Void, Void, Map<?, ?>> {

	private static final String TAG = "GetAds";

	@Override
	public boolean parseResponse(String result) {
		boolean success = false;
		final ObjectMapper mapper = Util.getObjectMapper();
		try {
			JsonNode node = mapper.readTree(result);
			node = node.get("ads");
			Ad[] newAds = mapper.convertValue(node, Ad[].class);
			// When the response has no "ads" key, get returns null and convertValue turns that
			// into null. The stored list is then left as it was and failure is reported.
			if (newAds == null) {
				return false;
			}
			// The array is copied into a new ArrayList because Arrays.asList alone gives a
			// fixed-size view.
			OffsideAPP.sAppContext.mAds = new ArrayList<Ad>(Arrays.asList(newAds));
			success = true;
		} catch (JsonProcessingException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		return success;
	}
	
	@Override
	protected void onSuccess(){
		super.onSuccess();
		
		Intent intent = new Intent(Constants.ADS_UPDATED_BROADCAST);
        LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(intent);
	}

	@Override
	public Map<?, ?> doInBackground(Void... params) {
		try {
			return OffsideAPP.sAppContext.offsideAPI.getAds();
		} catch (JSONException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		// Reached only after one of the exceptions above has been logged, so null here means the
		// request failed.
		return null;
	}

}
