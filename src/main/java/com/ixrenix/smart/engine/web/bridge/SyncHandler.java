/*
 * Defines one synchronous handler callback: it takes a JavaScript call's parameters as Object and
 * returns a String.
 */
package com.ixrenix.smart.engine.web.bridge;

/**
 * {
 *   @javascriptInterface
 *   function nativeSync(option) {...}
 * }
 *
 * engine.registerSyncHandler('nativeSync', {
 *   onCalledSync(arg) {...}
 * })
 */
public interface SyncHandler {
    String onCalledSync(Object jsParams);
}
