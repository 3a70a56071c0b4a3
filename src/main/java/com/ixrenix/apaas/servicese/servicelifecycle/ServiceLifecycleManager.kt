/*
 * Sends each lifecycle event to every registered ServiceLifecycle, in registration order, on one
 * shared single-thread executor. Each perform method submits a task and blocks on get(), so the
 * caller waits until all hooks have run and two events never overlap. An exception from one hook
 * is caught for that service alone, so the remaining services still run. Login failures are also
 * reported as an alert probe. Services are added through ServiceLifecycleRegister.
 */
package com.ixrenix.apaas.servicese.servicelifecycle

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.AlertProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import java.util.concurrent.Executors

object ServiceLifecycleManager {
    /**
     * Iterated in insertion order by every perform method; registering the same instance twice
     * makes its hooks run twice.
     */
    private val registerServices: MutableList<ServiceLifecycle> = ArrayList()
    /**
     * One worker thread runs all lifecycle events one after another, so a login dispatch cannot
     * interleave with a logout dispatch.
     */
    private val queue = Executors.newSingleThreadExecutor()
    internal fun register(lifecycle: ServiceLifecycle) {
        registerServices.add(lifecycle)
    }


    fun performOnForceground() {
        try {
            // get() blocks until every hook has finished; exceptions from waiting or interruption
            // fall to the outer catch.
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onForceground()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun performOnBackground() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onBackground()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun performOnUserLogin() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onUserLogin()
                    } catch (e: java.lang.Exception) {
                        // The probe is sent asynchronously. The user id lookup is wrapped in
                        // runCatching and the tenant name falls back to empty, so building the
                        // probe does not throw again.
                        FlyEye.sendProbeAsync {
                            AlertProbe(
                                "ServiceLifecycle.onUserLogin failed", e, mapOf(
                                    "serviceClass" to it.javaClass.name,
                                    "userUniqueId" to (runCatching { UserInfo.getUserUniqueID() }.getOrNull() ?: ""),
                                    "entName" to (UserInfo.tenant?.name ?: "")
                                )
                            )
                        }
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun performOnInitData() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onInitData()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun performOnUserLogout() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onUserLogout()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
