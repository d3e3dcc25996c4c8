/*
 * Two static helpers fetch the application's tracker on every call, so no tracker is kept here and
 * any screen can use them. A null context makes both calls return without sending anything.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.MainApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events to Google Analytics through the application's default tracker.
 * The context may be any context of the app; its application must be MainApp.
 */
public class GoogleAnalyticsManager {

    public static void trackScreenName(String name, Context context) {
        if (context == null) {
            return;
        }
        // The cast throws ClassCastException if the application object is not a MainApp.
        Tracker tracker = ((MainApp) context.getApplicationContext()).getDefaultTracker();
        // The screen name is set on the shared tracker, so later hits sent through it also carry
        // this name until another screen is tracked.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Note the parameter order used by every caller: category, label, action, value.
     */
    public static void trackEvents(String category, String label, String action, long value, Context context) {
        if (context == null) {
            return;
        }
        Tracker tracker = ((MainApp) context.getApplicationContext()).getDefaultTracker();
        // Each argument is set on the builder by name, so the label-before-action order of the
        // parameters still reaches the right fields.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
