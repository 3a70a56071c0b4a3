/*
 * Holds a control setter read from a map. ctrlName can be set only through the secondary
 * constructor, which runs the primary one first, and it cannot be changed from outside afterwards.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCControlValueSetter(jsSetter: Map<String, Any?>?) : FCSetter(jsSetter) {
    val component: String? = jsSetter?.get("component") as? String
    var ctrlName: String? = null
        private set

    constructor(jsSetter: Map<String, Any?>?, ctrlName: String?) : this(jsSetter) {
        this.ctrlName = ctrlName
    }
}
