/*
 * Lets injected host objects fetch the operation currently running a script.
 */
package com.ixrenix.apaas.engine.uiflycode;

public interface UIFlyCodeObjectCallback {
    UIFlyCodeOperation peekOperation();
}
