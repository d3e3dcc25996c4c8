// Stand-in for Crashlytics, for running and testing here, where Fabric's Crashlytics can't be had.
// setString keeps the keys and values in memory; no crash report is made and nothing is sent.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Map<String, String> sValues = new HashMap<>();

    public Crashlytics() {
    }

    public static synchronized void setString(String key, String value) {
        // Keys here have no limit, unlike Crashlytics, which keeps at most 64.
        sValues.put(key, value);
    }

    /** Stand-in only: the value last set for key, or null. */
    public static synchronized String getString(String key) {
        return sValues.get(key);
    }
}
