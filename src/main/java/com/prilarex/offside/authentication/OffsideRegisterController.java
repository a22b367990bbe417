package com.prilarex.offside.authentication;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * Creates an account from an email and password. The response is handled like a login: the
 * inherited parseResponse stores the returned token. On success it sends
 * REGISTER_SUCCESS_BROADCAST, which AuthenticationFragment turns into a toast and a switch to the
 * dashboard, and saves the username.
 */
public class OffsideRegisterController extends OffsideAuthenticationController {

	private static final String TAG = OffsideRegisterController.class
			.getSimpleName();

	/**
	 * Protected so that subclasses can read the credentials.
	 */
	protected String mUsername;
	protected String mPass;

	public OffsideRegisterController(String username, String password) {
		super();
		mUsername = username;
		mPass = password;
	}

	@Override
	protected void onSuccess() {
		// The base success handling runs first, then the broadcast is sent.
		super.onSuccess();
		Intent intent = new Intent(Constants.REGISTER_SUCCESS_BROADCAST);
        LocalBroadcastManager.getInstance(sApp).sendBroadcast(intent);

		storeUsername(mUsername);
	}

	@Override
	public Map<?, ?> doInBackground(Void... params) {
		try {
			return OffsideAPP.sAppContext.offsideAPI.postRegister(mUsername,
					mPass);
		} catch (JSONException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}

		return null;
	}

}
