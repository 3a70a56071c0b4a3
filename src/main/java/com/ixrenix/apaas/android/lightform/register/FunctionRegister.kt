package com.ixrenix.apaas.android.lightform.register

import java.lang.ref.WeakReference

/**
 * Base register holding its protocol weakly; protocol.get() may return null.
 */
open class FunctionRegister(protocol: FunctionRegisterProtocol) {
    protected var protocol:WeakReference<FunctionRegisterProtocol> = WeakReference(protocol)
}
