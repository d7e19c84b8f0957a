/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.brimetec.randomcard;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.brimetec.randomcard.permission.C2D_MESSAGE";
    }
}
