package com.prilarex.offside.core;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prilarex.offside.R;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.ServerCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for all calls to the server used in the application
 * 
 * @param <Param> is the parameter that pass the execute method
 * @param <Progress> type used to keep progress update
 * @param <Result> type used to keep the result
 *
 */
public abstract class OffsideCall<Param, Progress, Result> extends ServerCall<Param, Progress, Result> {
	
	/**
	 * Read once when the class is initialised. It is null if that happens before
	 * OffsideAPP.onCreate.
	 */
	protected static OffsideAPP sApp = OffsideAPP.sAppContext;
	
	@Override
	protected void onNoNetworkAvailable() {
		super.onNoNetworkAvailable();
		Toast.makeText(OffsideAPP.sAppContext, OffsideAPP.sAppContext.getString(R.string.server_no_connection_available),  Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onOtherFail(int statusCode, String content) { 
		super.onOtherFail(statusCode, content);
		
		String error = null;
		
		// When content is null, no toast is shown and no crash report is sent.
		if(content != null) {
			
			try {
				JSONObject obj = new JSONObject(content);
				// Throws when the body is not JSON or has no error_message. The generic error is
				// then shown.
				error = obj.getString("error_message");
			} catch (JSONException e) { 
				LogHelper.e("OFFSIDECALL", e.getMessage(), e);
			}
			
			if(error == null) {
				error = OffsideAPP.sAppContext.getString(R.string.generic_error);
			}
			
			Toast.makeText(OffsideAPP.sAppContext, error, Toast.LENGTH_LONG).show();		
			
			// 403 responses are shown to the user but never reported to Crashlytics.
			if (statusCode != 403) {
				Crashlytics.setInt("Response code", statusCode);
				Crashlytics.setString("Content", content);
				Crashlytics.logException(new Exception("onOtherFail"));
			}
		}

	}
	
	@Override
	protected void onComplete() {
		super.onComplete();
		// Lets any screen listening for local broadcasts react once a call has finished.
		Intent intent = new Intent(Constants.REQUEST_COMPLETE_BROADCAST);
		LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(intent);
	}

}
