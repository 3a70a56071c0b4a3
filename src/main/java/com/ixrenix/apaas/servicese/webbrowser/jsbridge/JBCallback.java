/*
 * Single-method callback taking any number of arguments of any type.
 */
package com.ixrenix.apaas.servicese.webbrowser.jsbridge;

public interface JBCallback {
    void apply(Object... arguments);
}
