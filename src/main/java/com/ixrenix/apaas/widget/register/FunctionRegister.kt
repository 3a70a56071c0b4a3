package com.ixrenix.apaas.widget.register

import java.lang.ref.WeakReference

/**
 * Subclasses reach the page only through protocol.get(), which returns null once the page is
 * collected.
 */
open class FunctionRegister(protocol: FunctionRegisterProtocol) {
    // Held weakly so registered handlers do not keep the page alive
    protected var protocol: WeakReference<FunctionRegisterProtocol> = WeakReference(protocol)
}
