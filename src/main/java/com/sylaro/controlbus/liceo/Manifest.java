/*
 * Holds this app package's permission names as string constants, one per permission.
 */
package com.sylaro.controlbus.liceo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sylaro.controlbus.liceo.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.sylaro.controlbus.liceo.permission.MAPS_RECEIVE";
    }
}
