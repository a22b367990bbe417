package com.prilarex.offside.authentication;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * Logs in with Facebook profile data by posting the id, email and names to the server's Facebook
 * registration call. The token is parsed and stored by the inherited parseResponse. On success it
 * sends FB_LOGIN_SUCCESS_BROADCAST instead of the plain login broadcast, and saves the email as
 * the username.
 */
public class OffsideFacebookLoginController extends OffsideLoginController {

	private static final String TAG = OffsideFacebookLoginController.class
			.getSimpleName();
	private String mFacebookId;
	private String mFirstName;
	private String mLastName;
	private String mEmail;

	public OffsideFacebookLoginController(String fbId, String firstName,
			String lastName, String email) {
		// The no-argument parent constructor leaves the inherited username and password null; this
		// class does not use them.
		super();
		mFacebookId = fbId;
		mFirstName = firstName;
		mLastName = lastName;
		mEmail = email;
	}

	@Override
	protected void onSuccess() {
		Intent intent = new Intent(Constants.FB_LOGIN_SUCCESS_BROADCAST);
        LocalBroadcastManager.getInstance(sApp).sendBroadcast(intent);

		storeUsername(mEmail);
	}

	@Override
	public Map<?, ?> doInBackground(Void... params) {
		try {
			// The argument order here is id, email, first name, last name, which differs from the
			// constructor's order.
			return sApp.offsideAPI.postRegisterFb(mFacebookId, mEmail,
					mFirstName, mLastName);
		} catch (JSONException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogHelper.e(TAG, e.getMessage(), e);
		}
		return null;
	}

}
