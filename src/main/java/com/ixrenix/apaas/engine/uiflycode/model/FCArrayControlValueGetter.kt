/*
 * Holds the getter settings for an array control, read from a map. Any entry that is missing or
 * has the wrong type leaves its property null. dataType does not come from the map.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCArrayControlValueGetter(jsGetter: Map<String, Any?>?) : FCGetter(jsGetter) {
    var dataType: String = "1"
    val scope: String? = jsGetter?.get("scope") as? String
    val name: String? = jsGetter?.get("name") as? String
    /**
     * Only an Array value is read here, so a List gives null. An element that is not a map still
     * yields a row getter built from null.
     */
    val rules: List<FCArrayRowControlValueGetter>? =
        (jsGetter?.get("rules") as? Array<*>)?.map {
            FCArrayRowControlValueGetter(
                it as? Map<String, Any?>
            )
        }
    val indexes: List<Int>? = jsGetter?.get("indexes") as? List<Int>
}
