/*
 * Callback that receives internal log messages with a numeric level and text.
 */
package com.ixrenix.apaas.flylogserver.utils;

public interface InnerLogInterface {
    void throwInnerLog(int level, String msg);
}
