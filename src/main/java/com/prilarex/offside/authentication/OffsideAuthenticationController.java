package com.prilarex.offside.authentication;

import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.SecurePreferences;
import com.prilarex.offside.util.Util;

import java.io.IOException;
import java.util.Map;

/**
 * Base class for the login, Facebook login and register calls. It reads an auth token from the
 * server response, stores it encrypted and has the API reload it. Subclasses supply the request in
 * doInBackground and their own success handling. storeUsername saves the account name in the
 * default shared preferences.
 */
public abstract class OffsideAuthenticationController extends
		OffsideCall<Void, Void, Map<?, ?>> {

	private static final String TAG = OffsideAuthenticationController.class
			.getSimpleName();

	@Override
	public boolean parseResponse(String result) {
		boolean success = false;
		final ObjectMapper mapper = Util.getObjectMapper();
		try {
			JsonNode node = mapper.readTree(result);
			node = node.get("auth_token");

			final String tokenString = node.textValue();
			SecurePreferences.encryptAndStoreAuthToken(tokenString);
			OffsideAPP.sAppContext.offsideAPI.loadAuthToken();

			// Success is set only when reading, storing and reloading the token have all returned
			// without an exception.
			success = true;
		} catch (JsonProcessingException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		return success;
	}
	
	public void storeUsername(String username) {
		// commit writes to disk synchronously and returns only when the write is done.
		PreferenceManager
				.getDefaultSharedPreferences(sApp)
				.edit()
				.putString(Constants.USER_PREFERENCES_KEY, username)
				.commit();
	}
}
