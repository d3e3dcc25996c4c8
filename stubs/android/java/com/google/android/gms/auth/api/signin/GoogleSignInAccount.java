// Stand-in for Google Play services' GoogleSignInAccount, for running and testing here, where
// Google Play services can't be had. It holds the id and email read from the sign-in result
// Intent (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mId;
    private final String mEmail;

    GoogleSignInAccount(String id, String email) {
        mId = id;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    /** May be null when the result Intent had no email. */
    public String getEmail() {
        return mEmail;
    }
}
