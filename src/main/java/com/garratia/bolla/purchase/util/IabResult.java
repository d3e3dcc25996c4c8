/*
 * IabHelper builds every result through the package-private constructor, and callers only read the
 * code, the success test and the text. Success means exactly response 0.
 */
package com.garratia.bolla.purchase.util;

/**
 * Outcome of an in-app billing operation: a response code (0 = OK, the Google Play billing codes
 * 1..8, or a negative code of IabHelper's own) and a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        // A blank message falls back to the code's description alone; otherwise the description is
        // appended, e.g. (3, "Setup failed") gives "Setup failed (response: 3:Billing
        // Unavailable)".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
