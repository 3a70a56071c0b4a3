/*
 * Probe whose type and nullable properties come from the caller and are returned unchanged.
 */
package com.ixrenix.apaas.lbs.log

import com.ixrenix.apaas.flylog.probe.Probe

class QueryProbe(var queryProperties:Map<String, Any?>, queryType:String): Probe() {

    override val type = queryType

    override fun getProperties(): Map<String, Any?> {
        return queryProperties
    }

}
