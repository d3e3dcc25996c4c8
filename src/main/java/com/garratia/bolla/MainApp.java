/*
 * Application entry point: onCreate starts crash reporting, initializes Parse and its Facebook
 * utilities, and opens the local database before other components run, while getDefaultTracker
 * lazily builds one shared analytics tracker.
 */
package com.garratia.bolla;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.database.DatabaseHelper;
import com.garratia.bolla.model.managers.ParseManager;
import com.parse.ParseFacebookUtils;

import io.fabric.sdk.android.Fabric;

public class MainApp extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        ParseManager.initialize(this);
        ParseFacebookUtils.initialize(this);
        // Overrides the true default declared in Constants, so code checking isParse after startup
        // sees false.
        Constants.isParse = false;
        DatabaseHelper.initialize(getApplicationContext());
        DatabaseHelper.getInstance().openDatabase();
    }

    /**
     * Synchronized so that concurrent first calls create only one Tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(Constants.GOOGLE_ANALYTICS_ID);

        }
        return mTracker;
    }
}
