// Stand-in for Google Play services' ConnectionResult, for running and testing here, where Google
// Play services can't be had. It holds a status code; SERVICE_MISSING is the answer of every
// stand-in here.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
