/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.garratia.bolla;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.couchbase.todolite.permission.C2D_MESSAGE";
    }
}
