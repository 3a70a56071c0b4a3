/*
 * Holds one row rule of an array getter: component, key and name, each null when absent or not a
 * String.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCArrayRowControlValueGetter(jsGetter: Map<String, Any?>?) : FCGetter(jsGetter) {
    val component: String? = jsGetter?.get("component") as? String
    val key: String? = jsGetter?.get("key") as? String
    val name: String? = jsGetter?.get("name") as? String
}
