/*
 * Holds the given protocol only weakly, so a register never keeps it from being garbage collected.
 */
package com.ixrenix.smart.engine.web.api

import java.lang.ref.WeakReference

open class JSNativeAPIRegister(protocol: JSNativeAPIRegisterProtocol) {
    protected var protocol = WeakReference(protocol)
}
