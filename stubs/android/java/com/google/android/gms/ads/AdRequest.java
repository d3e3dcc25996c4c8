// Stand-in for Google Play services' AdRequest (Mobile Ads), for running and testing here, where
// Google Play services can't be had. It is an empty request: it carries no targeting and fetches
// nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
