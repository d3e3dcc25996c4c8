// Stand-in for Google Play services' GoogleApiClient, for running and testing here, where Google
// Play services can't be had. It answers as on a device without Google Play: connect never
// connects, and a connection-failed listener, if one was given, hears SERVICE_MISSING.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private final OnConnectionFailedListener mFailedListener;

    private GoogleApiClient(OnConnectionFailedListener failedListener) {
        mFailedListener = failedListener;
    }

    /** Connects to nothing: reports SERVICE_MISSING to the failed listener, if any. */
    public void connect() {
        // The listener hears the failure at once, inside connect, whereas Google Play services
        // connects asynchronously and reports the result later.
        if (mFailedListener != null) {
            mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public void disconnect() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
        }

        /** Remembers the listener (which may be null); nothing follows the activity here. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mFailedListener);
        }
    }
}
