/*
 * Holds the shared string keys and local broadcast action names that components use to find each
 * other, plus one integer setting. Senders and receivers match these strings exactly, so changing
 * a value changes the key itself and anything stored or registered under the old string no longer
 * matches.
 */
package com.prilarex.offside.util;

public class Constants {
    public static final String PREFERENCES_KEY = "preferences safe key alias";

    public static final String PREFERENCES_STORE = "preferences_store";

    public static final String FB_ACCT_AUTH_KEY = "FB_ACCT_AUTH";

    public static final String AUTH_TOKEN_PREFERENCES_KEY = "auth token preferences key";
    
    public static final String USER_PREFERENCES_KEY = "username preferences key";
    
    /**
     * Each broadcast action must differ from the others; two equal strings would deliver one event
     * to the other's receivers.
     */
    public static final String PREDICTION_GET_SUCCESS_BROADCAST = "get prediction success broadcast";
    
    public static final String MATCHES_UPDATED_BROADCAST = "matches updated broadcast";
    
    public static final String NEWS_UPDATED_BROADCAST = "news updated broadcast";
    
    public static final String RESULTS_UPDATED_BROADCAST = "results updated broadcast";
    
    /**
     * GetTable.onSuccess sends an Intent with this action and TableFragment registers an
     * IntentFilter for it, so both sides must keep using this constant.
     */
    public static final String TABLE_UPDATED_BROADCAST = "table updated broadcast";

    public static final String PREDICTION_POST_SUCCESS_BROADCAST = "post prediction success broadcast";

    public static final String LOGIN_SUCCESS_BROADCAST = "login success broadcast";

    public static final String REGISTER_SUCCESS_BROADCAST = "register success broadcast";

    public static final String REQUEST_COMPLETE_BROADCAST = "request complete broadcast";

    public static final String MATCH_INTENT_POSITION = "match intent position";

    public static final String NEWS_INTENT_POSITION = "news intent position";
    
    public static final String FB_LOGIN_SUCCESS_BROADCAST = "facebook login success broadcast";
    
    public static final String PREDICTION_INTENT_LOAD_NEW = "prediction intent load new predictions";
    
    public static final String POPUP_PREDICTIONS_COUNTER = "popup predictions counter";
    
    public static final String DISCOVER_MENU_COUNTER = "discover menu counter";

    public static final String ADS_READY_BROADCAST = "ads ready broadcast";

    public static final String ADS_UPDATED_BROADCAST = "ads updated broadcast";

    public static final int ADS_ROTATION_LENGTH = 10000;
    
}
