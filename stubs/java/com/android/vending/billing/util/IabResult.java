package com.android.vending.billing.util;

/**
 * Stand-in for the in-app billing sample's IabResult: a response code and its message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return mMessage + " (response: " + mResponse + ")";
    }
}
