/*
 * Holds the app's custom cloud-to-device messaging permission name as a string constant.
 */
package com.obvolix.caloriepaid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obvolix.caloriepaid.permission.C2D_MESSAGE";
    }
}
