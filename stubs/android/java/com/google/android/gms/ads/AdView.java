// Stand-in for Google Play services' banner AdView, for running and testing here, where Google Play
// services can't be had. It is a plain, empty FrameLayout that layouts can name (both inflation
// constructors exist). loadAd fetches and shows no ad; it only remembers the last request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest mLastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Records the request; no ad is fetched and nothing changes on screen. */
    public void loadAd(AdRequest request) {
        // No check is made here, unlike the real AdView, which throws IllegalStateException when
        // the ad size or ad unit ID was not set first.
        mLastRequest = request;
    }

    /** Stand-in only: the last request given to loadAd, or null. */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }
}
