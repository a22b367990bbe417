package com.prilarex.offside.authentication;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * Logs in with an email and password. doInBackground posts the credentials, and the inherited
 * parseResponse stores the returned token. onSuccess then broadcasts LOGIN_SUCCESS_BROADCAST and
 * saves the username to preferences.
 */
public class OffsideLoginController extends OffsideAuthenticationController {

	private static final String TAG = OffsideLoginController.class
			.getSimpleName();

	private String mUsername;
	private String mPass;

	/**
	 * Used by subclasses that send their own data; the username and password stay null.
	 */
	protected OffsideLoginController() {

	}

	public OffsideLoginController(String username, String password) {
		super();
		mUsername = username;
		mPass = password;
	}

	@Override
	protected void onSuccess() {
		Intent intent = new Intent(Constants.LOGIN_SUCCESS_BROADCAST);
        LocalBroadcastManager.getInstance(sApp).sendBroadcast(intent);

		storeUsername(mUsername);
	}

	@Override
	public Map<?, ?> doInBackground(Void... params) {
		try {
			return sApp.offsideAPI.postLogin(mUsername, mPass);
		} catch (JSONException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		// Null is returned only after the request threw and the error was logged.
		return null;
	}

}
