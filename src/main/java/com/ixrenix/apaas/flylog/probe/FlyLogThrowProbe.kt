package com.ixrenix.apaas.flylog.probe

import android.util.Log

/** FlyLog's own failures: the message, or the throwable's stack trace. */
class FlyLogThrowProbe(private val message: String) : Probe() {
    constructor(t: Throwable) : this(Log.getStackTraceString(t))

    override val type: String = "flylogthrow"

    override fun getProperties(): Map<String, Any> = mapOf("message" to message)
}
