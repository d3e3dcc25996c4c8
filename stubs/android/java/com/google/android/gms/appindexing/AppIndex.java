// Stand-in for Google Play services' AppIndex, for running and testing here, where Google Play
// services can't be had. API can be added to a GoogleApiClient; AppIndexApi's start and end index
// nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api<Void> API = new Api<>("AppIndex.API");

    public static final IndexApi AppIndexApi = new IndexApi();

    private AppIndex() {
    }

    /**
     * Here start and end return void, whereas in Google Play services they return a PendingResult
     * of Status.
     */
    public static final class IndexApi {

        private IndexApi() {
        }

        /** Does nothing: there is no index here. */
        public void start(GoogleApiClient client, Action action) {
        }

        /** Does nothing: there is no index here. */
        public void end(GoogleApiClient client, Action action) {
        }
    }
}
