/*
 * Public entry point that forwards to the manager's internal register.
 */
package com.ixrenix.apaas.servicese.servicelifecycle

object ServiceLifecycleRegister {
    fun register(lifecycle: ServiceLifecycle) {
        ServiceLifecycleManager.register(lifecycle)
    }
}
