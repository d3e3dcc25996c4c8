// Stand-in for Google Play services' GoogleSignInApi, for running and testing here, where Google
// Play services can't be had. getSignInIntent makes an Intent with ACTION_SIGN_IN for a sign-in
// activity to answer; nothing in this build answers it, so on a device starting it finds no
// activity unless one is installed for that action. getSignInResultFromIntent reads the account
// from the result Intent's extras EXTRA_ID and EXTRA_EMAIL: no Intent or no EXTRA_ID gives a failed
// result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_ID = "googleSignInAccount.id";
    public static final String EXTRA_EMAIL = "googleSignInAccount.email";

    public GoogleSignInApi() {
    }

    /**
     * The client is ignored, so options such as requestEmail never reach the Intent, whereas
     * Google Play services builds its sign-in Intent from the client's options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL)));
    }
}
