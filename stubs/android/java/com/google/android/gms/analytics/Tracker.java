// Stand-in for Google Play services' analytics Tracker, for running and testing here, where
// Google Play services can't be had. It keeps the screen name last set and the last hit sent (with
// that screen name added), and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;
    private Map<String, String> mLastHit;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Keeps a copy of the hit (see HitBuilders for its keys) with the screen name; nothing is sent. */
    public void send(Map<String, String> hit) {
        // Each send replaces the hit kept before, whereas Google Play services' Tracker queues
        // every hit it is given for dispatch to Google Analytics.
        mLastHit = new HashMap<>(hit);
        if (mScreenName != null) {
            mLastHit.put(HitBuilders.KEY_SCREEN_NAME, mScreenName);
        }
    }

    /** Stand-in only: the tracking id this tracker was made with. */
    public String getTrackingId() {
        return mTrackingId;
    }

    /** Stand-in only: the screen name last set, or null. */
    public String getScreenName() {
        return mScreenName;
    }

    /** Stand-in only: a copy of the last hit sent, or null. */
    public Map<String, String> getLastHit() {
        return mLastHit;
    }
}
