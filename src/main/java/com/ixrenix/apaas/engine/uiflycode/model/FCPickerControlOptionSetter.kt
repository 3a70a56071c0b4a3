/*
 * Turns the rules Array into a list of maps, putting an empty map in place of each non-map
 * element. The list is null when rules is not an Array.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCPickerControlOptionSetter(jsSetter: Map<String, Any?>?) : FCSetter(jsSetter) {
    val rules = (jsSetter?.get("rules") as? Array<*>)?.map {
        (it as? Map<String, Any?>) ?: emptyMap()
    }
}
