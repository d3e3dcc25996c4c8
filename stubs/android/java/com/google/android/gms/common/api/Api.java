// Stand-in for Google Play services' Api, for running and testing here, where Google Play services
// can't be had. It only names an API that a GoogleApiClient.Builder can be given; O is the type of
// the options that go with it.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
