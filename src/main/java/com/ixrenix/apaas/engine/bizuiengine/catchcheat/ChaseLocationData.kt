/*
 * Lets form view models offer a location map to the cheat-detection submit path.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchcheat

interface ChaseLocationData {

    fun chaseLocationData(): Map<String, Any>? = emptyMap()

    fun isLocationDataNotEmpty(): Boolean = true

}
