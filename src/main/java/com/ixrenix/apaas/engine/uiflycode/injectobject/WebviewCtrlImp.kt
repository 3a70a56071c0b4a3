/*
 * Exposes web view navigation to script code: each method passes the control name to the inherited
 * operation, typed as WebviewCtrlOperation, and returns its result unchanged.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject

import com.ixrenix.apaas.FlyCodeAnnotation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback
import com.ixrenix.apaas.engine.uiflycode.operation.WebviewCtrlOperation

@FlyCodeAnnotation(name = "XPEFCWebViewControl")
class WebviewCtrlImp(
    callback: UIFlyCodeObjectCallback
) : UIFlyCodeObject<WebviewCtrlOperation>(callback) {
    /**
     * Scripts can check this before calling goBack; the answer comes straight from the operation
     * for the named control.
     */
    @FlyCodeAnnotation(name = "canGoBack")
    fun canGoBack(ctrlName: String): Boolean {
        return operation.canGoBack(ctrlName)
    }

    @FlyCodeAnnotation(name = "goBack")
    fun goBack(ctrlName: String) {
        operation.goBack(ctrlName)
    }

    @FlyCodeAnnotation(name = "canGoForward")
    fun canGoForward(ctrlName: String): Boolean {
        return operation.canGoForward(ctrlName)
    }

    @FlyCodeAnnotation(name = "goForward")
    fun goForward(ctrlName: String) {
        operation.goForward(ctrlName)
    }

    @FlyCodeAnnotation(name = "reload")
    fun reload(ctrlName: String) {
        operation.reload(ctrlName)
    }
}
