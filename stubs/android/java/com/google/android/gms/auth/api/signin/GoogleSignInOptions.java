// Stand-in for Google Play services' GoogleSignInOptions, for running and testing here, where
// Google Play services can't be had. It only remembers whether the email was asked for; the
// stand-in sign-in flow does not read it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean mRequestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        mRequestEmail = requestEmail;
    }

    public static final class Builder {

        private boolean mRequestEmail;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail);
        }
    }
}
