// Stand-in for Google Play services' GcmListenerService, for running and testing here, where
// Google Play services can't be had. It is a plain Service that cannot be bound; no push message
// ever arrives here, so onMessageReceived is only called by whoever calls it directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** For subclasses: one push message, from the given sender, with its data. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
