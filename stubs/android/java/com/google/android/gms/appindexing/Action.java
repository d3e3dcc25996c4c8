// Stand-in for Google Play services' App Indexing Action, for running and testing here, where
// Google Play services can't be had. It only holds the type, object and status it is built with.
package com.google.android.gms.appindexing;

public class Action {

    public static final String TYPE_VIEW = "ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "CompletedActionStatus";

    private final String mType;
    private final Thing mObject;
    private final String mActionStatus;

    private Action(String type, Thing object, String actionStatus) {
        mType = type;
        mObject = object;
        mActionStatus = actionStatus;
    }

    public static final class Builder {

        private final String mType;
        private Thing mObject;
        private String mActionStatus;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            mActionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject, mActionStatus);
        }
    }
}
