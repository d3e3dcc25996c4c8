// Stand-in for Google Play services' App Indexing Thing, for running and testing here, where
// Google Play services can't be had. It only holds the name, description and URL it is built with.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    private final String mName;
    private final String mDescription;
    private final Uri mUrl;

    private Thing(String name, String description, Uri url) {
        mName = name;
        mDescription = description;
        mUrl = url;
    }

    public static final class Builder {

        private String mName;
        private String mDescription;
        private Uri mUrl;

        public Builder() {
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mDescription, mUrl);
        }
    }
}
