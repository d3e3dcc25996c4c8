// Stand-in for Google Play services' GooglePlayServicesUtil, for running and testing here, where
// Google Play services can't be had. It answers as a device without Google Play: the services are
// missing, and the error dialog is a plain AlertDialog that says so.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Always SERVICE_MISSING. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /** A dialog, not yet shown, that says Google Play services are missing; the codes are not used. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are missing on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
