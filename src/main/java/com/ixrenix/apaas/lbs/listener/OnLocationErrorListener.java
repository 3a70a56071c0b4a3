/*
 * Callback with one parameterless method, onLocationOverLimit, for the implementer to react to.
 */
package com.ixrenix.apaas.lbs.listener;

/**
 *地圖服務報錯
 * 控件相关的错误提示
 */
public interface OnLocationErrorListener {
    void onLocationOverLimit();
}
