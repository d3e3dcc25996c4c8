// Stand-in for Google Play services' InterstitialAd, for running and testing here, where Google
// Play services can't be had. loadAd fetches no ad and nothing is ever shown; it only remembers
// the last request.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdRequest mLastRequest;

    public InterstitialAd(Context context) {
    }

    /** Records the request; no ad is fetched. */
    public void loadAd(AdRequest request) {
        // No check here, unlike the real one, which throws IllegalStateException without an ad
        // unit ID.
        mLastRequest = request;
    }

    /** Stand-in only: the last request given to loadAd, or null. */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }
}
