package com.ixrenix.apaas.flylog.probe

/** A log record: make() gives the fields that FlyLog sends. */
interface IProbe {
    fun make(): Map<String, String>
}
