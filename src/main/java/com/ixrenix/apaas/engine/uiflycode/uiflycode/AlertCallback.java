/*
 * Single-method callback that is handed one title string.
 */
package com.ixrenix.apaas.engine.uiflycode.uiflycode;

public interface AlertCallback {
    void clickedTitle(String title);
}
