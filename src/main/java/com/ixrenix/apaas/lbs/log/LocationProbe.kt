/*
 * Wraps any LocationLog as a "location" probe and builds its properties again on each
 * getProperties call.
 */
package com.ixrenix.apaas.lbs.log

import com.ixrenix.apaas.flylog.probe.Probe

class LocationProbe(val locationLog:LocationLog):Probe() {

    override val type = "location"

    override fun getProperties(): Map<String, Any> {
        return locationLog.toProperties()
    }

}
