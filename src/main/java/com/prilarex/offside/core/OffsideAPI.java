/*
 * Wraps the app's HTTPS JSON endpoints, picking the dev or prod base URL from LogHelper.IS_DEBUG.
 * Each request method builds a URL from a path constant and opens a connection through
 * createConnection, which sets JSON headers, adds X_AUTH_TOKEN when a token is held, and writes
 * the JSON body for POST. getConnectionResponse then returns a map with the HTTP status under
 * STATUS_CODE and the raw response text under CONTENT, for callers to parse. The token sits in one
 * static field shared by all instances and is reloaded from SecurePreferences by the constructor.
 * A Facebook-login flag in default preferences decides whether the Facebook session must be
 * renewed.
 */
package com.prilarex.offside.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.SecurePreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that wraps the Offside API.
 * 
 */
public class OffsideAPI {

	private static final String BASE_URL_DEV = "https://dev.app.example/api/v1";
	private static final String BASE_URL_PROD = "https://app.example/api/v1";
	private static final String TAG = "OFFSIDEAPI";
	private static final String REGISTER_PATH = "/register/";
	private static final String FACEBOOK_LOGIN_PATH = "/facebook/";
	private static final String LOGIN_PATH = "/login/";
	/**
	 * This path and ADS_PATH already carry a query string, so anything appended to them must start
	 * with '&', not '?'.
	 */
	private static final String NEWS_PATH = "/nws/?rg=Ecuador";
	private static final String TABLE_PATH = "/st/";
	private static final String RESULTS_PATH = "/pm/";
	private static final String PREDICTION_PATH = "/prediction/";
	private static final String MATCH_PATH = "/fm/";
	private static final String ADS_PATH = "/ads/?rg=Ecuador";
	private static final String USERNAME_PARAM = "username";
	private static final String PASSWORD_PARAM = "password";
	private static final String FACEBOOK_ID_PARAM = "facebook_id";
	private static final String FIRST_NAME_PARAM = "first_name";
	private static final String LAST_NAME_PARAM = "last_name";
	private static final String AWAY_SCORE_PARAM = "away_score";
	private static final String LOCAL_SCORE_PARAM = "local_score";
	private static final String POINTS_PARAM = "points";
	private static final String MATCH_ID_PARAM = "match_id";
	/**
	 * Public keys of the map returned by every request method: CONTENT holds the body text and
	 * STATUS_CODE the integer HTTP status.
	 */
	public static final String CONTENT = "content";
	public static final String STATUS_CODE = "status code";
	
	/**
	 * Static, so a token set through any instance is seen by all of them and sent with every later
	 * request.
	 */
	private static String sAuthToken;
	
	private String getBaseUrl() {
		String baseUrl;
		if (LogHelper.IS_DEBUG) {
			baseUrl = BASE_URL_DEV;
		} else {
			baseUrl = BASE_URL_PROD;
		}
		return baseUrl;
	}
	
	public OffsideAPI() {
		// Reloads the stored token on each construction. When no key alias is saved, the static
		// token is left as it was.
		loadAuthToken();
	}
	
	public  void setAuthToken(String authToken) {
		sAuthToken = authToken;
	}
	
	public  String getAuthToken() {
		return sAuthToken;
	}

    /**
     * True only for an account flagged as Facebook-authenticated that has no active Facebook
     * session. An account without the flag never needs renewal.
     */
    public boolean shouldRenewFbSession() {
        boolean shouldRenew = false;
        boolean fbAuth = isAccountFbAuth();

        if(fbAuth && Session.getActiveSession() == null) {
            shouldRenew = true;
        }

        return shouldRenew;
    }
	
	/**
	 * getText gives the verb string handed to setRequestMethod. createConnection also compares the
	 * constant to decide whether a body may be sent.
	 */
	public enum HttpRequestMethod {
		PUT("PUT"), POST("POST"), DELETE("DELETE"), GET("GET");

        private final String mText;
		HttpRequestMethod(String text) {
			mText = text;
		}
		
		public String getText() {
			return mText;
		}
	}
    
    public HashMap<String, Object> getNews() throws JSONException, IOException {
    	HttpsURLConnection connection = createConnection(HttpRequestMethod.GET, getBaseUrl() + NEWS_PATH);
    	LogHelper.d(TAG, getBaseUrl() + NEWS_PATH);
    	return getConnectionResponse(connection);
    }
    
    public HashMap<String, Object> getAds() throws JSONException, IOException {
    	HttpsURLConnection connection = createConnection(HttpRequestMethod.GET, getBaseUrl() + ADS_PATH);
    	LogHelper.d(TAG, getBaseUrl() + ADS_PATH);
    	return getConnectionResponse(connection);
    }
    
    public HashMap<String, Object> getResults() throws JSONException, IOException {
    	HttpsURLConnection connection = createConnection(HttpRequestMethod.GET, getBaseUrl() + RESULTS_PATH);
    	LogHelper.d(TAG, getBaseUrl() + RESULTS_PATH);
    	return getConnectionResponse(connection);
    }
    
    public Map<String, Object> getMatches() throws JSONException, IOException {
    	HttpsURLConnection connection = createConnection(HttpRequestMethod.GET, getBaseUrl() + MATCH_PATH);
    	LogHelper.d(TAG, getBaseUrl() + MATCH_PATH);
    	return getConnectionResponse(connection);
    }
    
    public HashMap<String, Object> getTable() throws JSONException, IOException {
    	HttpsURLConnection connection = createConnection(HttpRequestMethod.GET, getBaseUrl() + TABLE_PATH);
    	LogHelper.d(TAG, getBaseUrl() + TABLE_PATH);
    	return getConnectionResponse(connection);
    }
    
	public HashMap<String, Object> postRegister(String username, String password) throws JSONException, IOException {
		String url = getBaseUrl() + REGISTER_PATH;
		JSONObject params = new JSONObject();
		params.put(USERNAME_PARAM, username);
		params.put(PASSWORD_PARAM, password);
		
		HttpsURLConnection connection = createConnection(HttpRequestMethod.POST, url, params.toString());
		LogHelper.d(TAG, url);
		return getConnectionResponse(connection);
	}
	
	/**
	 * The email is sent under the username key, alongside the Facebook id and names.
	 */
	public HashMap<String, Object> postRegisterFb(String facebook_id, String email, String first_name, String last_name) throws JSONException, IOException {
		String url = getBaseUrl() + FACEBOOK_LOGIN_PATH;
		JSONObject params = new JSONObject();
		params.put(USERNAME_PARAM, email);
		params.put(FACEBOOK_ID_PARAM, facebook_id);
		params.put(FIRST_NAME_PARAM, first_name);
		params.put(LAST_NAME_PARAM, last_name);
		
		HttpsURLConnection connection = createConnection(HttpRequestMethod.POST, url, params.toString());
		LogHelper.d(TAG, url + params.toString());
		return getConnectionResponse(connection);
	}
	
	public HashMap<String, Object> postLogin(String username, String password) throws JSONException, IOException {
		String url = getBaseUrl() + LOGIN_PATH;
		JSONObject params = new JSONObject();
		params.put(USERNAME_PARAM, username);
		params.put(PASSWORD_PARAM, password);
		
		HttpsURLConnection connection = createConnection(HttpRequestMethod.POST, url, params.toString());
		LogHelper.d(TAG, url);
		return getConnectionResponse(connection);
	}
	
	/**
	 * match_id is sent as a JSON number, while the scores and points go as strings exactly as
	 * passed.
	 */
	public HashMap<String, Object> postPrediction(long match_id, String local_score, String away_score, String points) throws JSONException, IOException {
		String url = getBaseUrl() + PREDICTION_PATH;
		JSONObject params = new JSONObject();
		params.put(MATCH_ID_PARAM, match_id);
		params.put(LOCAL_SCORE_PARAM, local_score);
		params.put(AWAY_SCORE_PARAM, away_score);
		params.put(POINTS_PARAM, points);
		
		HttpsURLConnection connection = createConnection(HttpRequestMethod.POST, url, params.toString());
		LogHelper.d(TAG, url + params.toString());
		return getConnectionResponse(connection);
	}
	
	/**
	 * Same path as postPrediction; only the GET verb makes this a read.
	 */
	public HashMap<String, Object> getPredictions() throws JSONException, IOException {
		String url = getBaseUrl() + PREDICTION_PATH;
		HttpsURLConnection connection = createConnection(HttpRequestMethod.GET, url);
		LogHelper.d(TAG, url);
		return getConnectionResponse(connection);
	}	
	
	private HttpsURLConnection createConnection(HttpRequestMethod requestMethod, String completeUrl) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(completeUrl).openConnection();
		
		// Output is enabled only for PUT and POST; GET and DELETE carry no body.
		final boolean doOutput = (HttpRequestMethod.GET != requestMethod
				&& HttpRequestMethod.DELETE != requestMethod);
		connection.setDoOutput(doOutput);
		connection.setRequestMethod(requestMethod.getText());
		connection.setRequestProperty("Content-type", "application/json");
		connection.setRequestProperty("Accept", "application/json");
		
		// With no token the header is left off, and the request goes out without it.
		if (sAuthToken != null) { 
			connection.setRequestProperty("X_AUTH_TOKEN", sAuthToken);
		}
		
		return connection;
	}
	
	private HttpsURLConnection createConnection(HttpRequestMethod requestMethod, String completeUrl, String params) throws IOException {
		HttpsURLConnection connection = createConnection(requestMethod, completeUrl);
		// Every header is already set by the call above, and getOutputStream starts the request,
		// so nothing can be configured on the connection after this. The body uses the platform's
		// default charset.
		OutputStream out = connection.getOutputStream();
		out.write(params.getBytes());
		out.close();
		return connection;
	}
	
	private HashMap<String, Object> getConnectionResponse(HttpsURLConnection connection) throws IOException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// For a POST the connection is already open from writing the body, so connect has no
		// effect. For a GET it opens the connection here.
		connection.connect();
		map.put(STATUS_CODE, connection.getResponseCode());
		BufferedReader in = null;
		// Codes below 400 are read from the normal stream and codes from 400 up from the error
		// stream. So a 201 reads the response body and a 404 reads the server's error text, and
		// both end up under CONTENT.
		if (connection.getResponseCode() < 400) {
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		} else {
			in = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));		
		}
		
		StringBuilder builder = new StringBuilder();
		// readLine drops line terminators, so a multi-line body is stored as one string with its
		// lines joined directly.
		String str = in.readLine();
		while (str != null) {
			builder.append(str);
			str = in.readLine();
		}
		
		map.put(CONTENT, builder.toString());
		connection.disconnect();
		
		return map;
	}
	
	/**
	 * Gets Auth token from secure shared preferences
	 * 
	 */
	public void loadAuthToken() {
		
		SecurePreferences securePreferences;
		// Depends on OffsideAPP.onCreate, which assigns sAppContext before it constructs the API
		// object.
		Context context = OffsideAPP.sAppContext;
		
		//Get/Create keys and get token from config
		SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The key alias saved in default preferences opens the secure store. While it is null, no
		// token is read.
		String key = defPrefs.getString(Constants.PREFERENCES_KEY, null);

		if(key != null) {
			securePreferences = new SecurePreferences(context, Constants.PREFERENCES_STORE, key, true);
			
			String authToken = securePreferences.getString(Constants.AUTH_TOKEN_PREFERENCES_KEY);
			setAuthToken(authToken);
		}
	}

    /**
     * Saves an boolean as shared preferences to check later if current
     * user was logged in via Facebook. This helps to know if Facebook's session
     * should be renewed
     */
    public void saveAccountAsFb() {
        String key;
        SharedPreferences config;
        Context context = OffsideAPP.sAppContext;

        //Get/Create keys and get token from config
        config = PreferenceManager.getDefaultSharedPreferences(context);
        key = config.getString(Constants.PREFERENCES_KEY, null);

        // The flag is recorded only when a key alias exists. Otherwise nothing is written and
        // isAccountFbAuth keeps returning false.
        if(key != null) {
            config.edit().putBoolean(Constants.FB_ACCT_AUTH_KEY, true).commit();
        }
    }

    /**
     * Checks if a FB account is logged in
     * @return true if is a FB account, false if not
     */
    public boolean isAccountFbAuth() {
        String key;
        boolean auth = false;
        SharedPreferences config;
        Context context = OffsideAPP.sAppContext;

        //Get/Create keys and get token from config
        config = PreferenceManager.getDefaultSharedPreferences(context);
        key = config.getString(Constants.PREFERENCES_KEY, null);

        // Returns false whenever no key alias is saved, even if the Facebook flag was stored
        // earlier.
        if(key != null) {
            auth = config.getBoolean(Constants.FB_ACCT_AUTH_KEY, false);
        }

        return auth;
    }

	
}
