/*
 * Carries a result back: a data string on success, or a code and message on failure.
 */
package com.ixrenix.enginesdk.common;

public interface EngineCallback {
    void onSuccess(String data);

    void onFailed(String code, String message);
}
