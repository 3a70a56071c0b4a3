/*
 * Holds a control getter read from a map. ctrlName can be set only through the secondary
 * constructor, which runs the primary one first, and it cannot be changed from outside afterwards.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCControlValueGetter(jsGetter: Map<String, Any?>?) : FCGetter(jsGetter) {
    val component: String? = jsGetter?.get("component") as? String
    var ctrlName: String? = null
        private set

    constructor(jsGetter: Map<String, Any?>?, ctrlName: String?) : this(jsGetter) {
        this.ctrlName = ctrlName
    }
}
