/*
 * Fetches and stores the match list for the app. doInBackground asks the shared API client for
 * matches and returns null if it throws. parseResponse reads a JSON body, converts its "matches"
 * array into Matches objects and stores the processed result in the app-wide mMatches field.
 * onSuccess then sends MATCHES_UPDATED_BROADCAST locally, which MatchesFragment listens for.
 */
package com.prilarex.offside.matches;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.model.Matches;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.Util;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class GetMatches extends OffsideCall<Void, Void, Map<?, ?>>{
	private static final String	TAG						= "GetMatches";

	@Override
	public boolean parseResponse(String responseBody) {
		boolean success = false;

		ObjectMapper mapper = Util.getObjectMapper();
		try {
			final JsonNode json = mapper.readTree(responseBody);
			// json.get returns null when the body has no "matches" key.
			final JsonNode matchesNode = json.get("matches");

			Matches[] matches = mapper.convertValue(matchesNode, Matches[].class);
			// When conversion yields no array, the method returns false and mMatches keeps its
			// previous value.
			if (matches == null) {
				return false;
			}

			// Every screen that reads this shared field sees the new matches, so it is replaced
			// only after conversion succeeded.
			OffsideAPP.sAppContext.mMatches = Matches.processContent(matches);
			success = true;

		} catch (JsonProcessingException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}

		// Stays false if either exception was caught; both are only logged.
		return success;
	}

	@SuppressWarnings("unused")
	private Matches[] getTestingMatches() {

		Matches[] listMatches = new Matches[40];
		for (int i = 0; i < listMatches.length; i++) {
			Matches aux = new Matches();
			aux.id = 1000 + i;
			aux.mLocalName = "barcelona";
			aux.mVisitorName = "emelec";
			aux.mLocalScore = 2;
			aux.mVisitorScore = 0;
			aux.mStadium = "Test";
			aux.mDate = "2014/10/10";
			listMatches[i] = aux;
		}

		return listMatches;
	}

	@Override
	protected void onSuccess() {
		super.onSuccess();
		// MatchesFragment registers for this action only while resumed.
		Intent broadcastReceived = new Intent(Constants.MATCHES_UPDATED_BROADCAST);
		LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(broadcastReceived);
	}

	@Override
	public Map<?, ?> doInBackground(Void... params) {
		Map<?, ?> res = null;
		try {
			res = OffsideAPP.sAppContext.offsideAPI.getMatches();
		} catch (JSONException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		// Null whenever the API call threw.
		return res;
	}
}
