/*
 * Custom permission name strings, each prefixed with the application package name.
 */
package com.welsatra.camera.open;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welsatra.camera.open.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.welsatra.camera.open.permission.MAPS_RECEIVE";
    }
}
