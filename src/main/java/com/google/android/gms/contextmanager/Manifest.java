/*
 * Declares the same C2D_MESSAGE permission string as a nested compile-time constant.
 */
package com.google.android.gms.contextmanager;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.calranor.runeguard.permission.C2D_MESSAGE";
    }
}
