/*
 * Runs one server request per instance: a network check and the subclass's doInBackground on a
 * worker thread, then status-driven callbacks on the UI thread. The subclass returns a response
 * map; GenericCall reads its status code, lets parseResponse digest a 200 body and records a
 * ResponseStatus. onPostExecute turns that into one of onSuccess, onAuthFail,
 * onAppLockedOutVersion, onOtherFail or onNoNetworkAvailable, each after onComplete, with a 503
 * also getting onServiceUnavailable.
 */
package com.prilarex.offside.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.prilarex.offside.core.OffsideAPI;
import com.prilarex.offside.core.OffsideAPP;

import java.util.Map;

/**
 * Wraps an AsyncTask so a subclass fetches on a background thread and gets one outcome callback on
 * the UI thread.
 */
public abstract class ServerCall<Params, Progress, Result> {
    
    private enum ResponseStatus {SUCCESS, AUTH_FAIL, OTHER_FAIL, NO_NETWORK, APP_OUTDATED}
    
    /**
     * An AsyncTask can be executed only once, so each ServerCall instance serves a single request
     * and callers create a new one per fetch.
     */
    private GenericCall mTask = new GenericCall();
    
    private class GenericCall extends AsyncTask<Params, Progress, Result> {
        
        /**
         * Written on the worker thread and read in onPostExecute on the UI thread; stays null when
         * the subclass returns no map.
         */
        private volatile ResponseStatus mStatus;
        
        @Override
        protected void onPreExecute() {
            ServerCall.this.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Result doInBackground(Params... values) {
            Result body = null;
            // With no connection the subclass is never called and body stays null, which
            // onPostExecute reports through onNoNetworkAvailable.
            if(!isNetworkAvailable()) {
                mStatus = ResponseStatus.NO_NETWORK;
            } else {
                body = ServerCall.this.doInBackground(values);
                // The subclass result must be a java.util.Map with an Integer under STATUS_CODE and
                // a String under CONTENT. A missing code fails on unboxing.
                Map<String, ?> result = (Map<String, ?>)body; 
                if(result != null) {
                    int code = (Integer)result.get(OffsideAPI.STATUS_CODE);
                    String content = (String)result.get(OffsideAPI.CONTENT);
                    switch (code) {
                        case 200:
                            // parseResponse runs here on the worker thread, before any UI
                            // callback; a false return turns a 200 into OTHER_FAIL, reported as
                            // onOtherFail(200, content).
                            if(ServerCall.this.parseResponse(content)) {
                                mStatus = ResponseStatus.SUCCESS;
                            } else {
                                mStatus = ResponseStatus.OTHER_FAIL;
                            }
                            break;
                        case 401:
                        case 403:
                            mStatus = ResponseStatus.AUTH_FAIL;
                            break;
                        case 406:
                            // onNotAcceptable also runs on the worker thread, and the request
                            // still ends in onOtherFail.
                            ServerCall.this.onNotAcceptable(content);
                            mStatus = ResponseStatus.OTHER_FAIL;
                            break;
                        case 410:
                        	mStatus = ResponseStatus.APP_OUTDATED;
                        	break;
                        default:
                            mStatus = ResponseStatus.OTHER_FAIL;
                            break;
                    }
                }
            }
            return body;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(Progress... values) {
            ServerCall.this.onProgressUpdate(values);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Result result) {
            // onComplete runs before every outcome callback, failures included.
            ServerCall.this.onComplete();
            if(result == null) {
                if(mStatus == ResponseStatus.NO_NETWORK) {
                    ServerCall.this.onNoNetworkAvailable();
                } else {
                    // Reached when the network was up but the subclass returned null, e.g. after a
                    // caught I/O error, giving onOtherFail(-1, null).
                    ServerCall.this.onOtherFail(-1, null);
                }
            } else {
                Map<String, ?> map = (Map<String, ?>)result; 
                int code = (Integer)map.get(OffsideAPI.STATUS_CODE);
                String content = (String)map.get(OffsideAPI.CONTENT);
                // these follow different logics, so they are handled separate from the switch
                switch (code) {
                    // A 503 maps to OTHER_FAIL in doInBackground, so it gets onServiceUnavailable
                    // here and then onOtherFail(503, content) below.
                    case 503:
                        ServerCall.this.onServiceUnavailable(content);
                        break;
                }
                switch (mStatus) {
                    case SUCCESS:
                        ServerCall.this.onSuccess();
                        break;
                    case AUTH_FAIL:
                        ServerCall.this.onAuthFail(content);
                        break;
                    case APP_OUTDATED:
                    	// E.g. a 410 reply gives onAppLockedOutVersion(410, content).
                    	ServerCall.this.onAppLockedOutVersion(code, content);
                    	break;
                    default:
                        ServerCall.this.onOtherFail(code, content);
                        break;
                }
            }
        }
    }
    
    /**
     * This method returns true if the network is available and false in opposite case.
     * @return boolean specifying if the network is available or not.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)OffsideAPP.sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) 
            return true;
        return false;
    }

    /**
     * Calling execute a second time on the same instance throws IllegalStateException from
     * AsyncTask.
     */
    public final void execute(@SuppressWarnings("unchecked") Params...params) {
        mTask.execute(params);
    }
    
    /**
     * Hooks with empty bodies; all but onNotAcceptable run on the UI thread.
     */
    protected void onSuccess() {
        
    }

    protected void onComplete() {
        
    }
    
    protected void onAuthFail(String content) {
        
    }
    
    protected void onOtherFail(int statusCode, String content) {
        
    }
    
    protected void onNoNetworkAvailable() {
        
    }
    
    protected void onPreExecute() {
        
    }
    
    protected void onProgressUpdate(Progress... values) {
        
    }
    
    protected void onNotAcceptable(String content) {
        
    }
    
    protected void onServiceUnavailable(String content) {
        
    }
    
    protected void onAppLockedOutVersion(int statusCode, String content) {
    	
    }
    
    public abstract boolean parseResponse(String content);

    /**
     * Runs on the worker thread, and only after the network check passes.
     */
    public abstract Result doInBackground(Params... values);
    
}
