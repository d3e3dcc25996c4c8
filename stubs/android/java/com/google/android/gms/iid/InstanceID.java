// Stand-in for Google Play services' InstanceID, for running and testing here, where Google Play
// services can't be had. The id and the token are random UUIDs made on first use and kept in this
// install's SharedPreferences, so they stay the same until the app's data is cleared. No server is
// asked; the sender id and scope are not used.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "stand_in_instance_id";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static InstanceID sInstance;

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new InstanceID(app != null ? app : context);
        }
        return sInstance;
    }

    public String getId() {
        return valueFor(KEY_ID);
    }

    /** The token of this install; never throws here, though a real fetch could. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // The token comes at once from local storage, whereas the Google Play services call makes
        // a blocking network request and must not run on the main thread.
        return valueFor(KEY_TOKEN);
    }

    private synchronized String valueFor(String key) {
        String value = mPrefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
