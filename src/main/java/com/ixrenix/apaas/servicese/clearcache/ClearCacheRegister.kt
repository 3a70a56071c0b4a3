/*
 * Public entry for adding a step, since ClearCache.register is internal.
 */
package com.ixrenix.apaas.servicese.clearcache

object ClearCacheRegister {
    fun register(clear: Clear) {
        ClearCache.register(clear)
    }
}
