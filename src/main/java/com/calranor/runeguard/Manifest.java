/*
 * Names the app's custom push-message permission as a string constant.
 */
package com.calranor.runeguard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calranor.runeguard.permission.C2D_MESSAGE";
    }
}
