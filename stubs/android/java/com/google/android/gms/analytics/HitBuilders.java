// Stand-in for Google Play services' analytics HitBuilders, for running and testing here, where
// Google Play services can't be had. The builders make plain maps under the keys below, for
// Tracker.send to keep.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Plain key names are used here; the library's builders put Measurement Protocol parameters
     * such as &t, &ec and &ea into their maps instead.
     */
    public static final String KEY_HIT_TYPE = "hitType";
    /** Added by Tracker.send: the tracker's screen name when the hit was sent. */
    public static final String KEY_SCREEN_NAME = "screenName";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTION = "action";
    public static final String KEY_LABEL = "label";
    public static final String KEY_VALUE = "value";

    public static final String HIT_SCREEN_VIEW = "screenview";
    public static final String HIT_EVENT = "event";

    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put(KEY_HIT_TYPE, HIT_SCREEN_VIEW);
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            mHit.put(KEY_HIT_TYPE, HIT_EVENT);
        }

        public EventBuilder setCategory(String category) {
            mHit.put(KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put(KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put(KEY_LABEL, label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put(KEY_VALUE, Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
