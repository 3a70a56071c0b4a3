/*
 * Static relay for library-internal messages; they are dropped while no listener is set.
 */
package com.ixrenix.apaas.flylogserver.utils;

public class InnerLog {
    public static InnerLogInterface iif = null;

    static public void throwInnerLog(int level, String msg) {
        if (iif == null) {
            return;
        }
        iif.throwInnerLog(level, msg);
    }
}
