/*
 * Declares a single permission-name string constant under a nested permission class.
 */
package com.ixrenix.apaas.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ixrenix.smartsfa.permission.JPUSH_MESSAGE";
    }
}
