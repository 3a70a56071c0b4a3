/*
 * Holds one row rule of an array setter: component, key and name, each null when absent or not a
 * String.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCArrayRowControlValueSetter(jsSetter: Map<String, Any?>?) : FCSetter(jsSetter) {
    val component: String? = jsSetter?.get("component") as? String
    val key: String? = jsSetter?.get("key") as? String
    val name: String? = jsSetter?.get("name") as? String
}
