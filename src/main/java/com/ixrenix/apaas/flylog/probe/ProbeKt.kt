/*
 * Kotlin and Java entry points that hand a probe to FlyLog.sendProbeAsync.
 */
@file:JvmName("ProbeKt")

package com.ixrenix.apaas.flylog.probe

import com.ixrenix.apaas.flylog.FlyLog

fun Probe.sendProbe() {
    FlyLog.sendProbeAsync { this }
}

/** sendProbe(probe), the same as probe.sendProbe(). */
@JvmName("sendProbeOf")
fun sendProbe(probe: Probe) = probe.sendProbe()
