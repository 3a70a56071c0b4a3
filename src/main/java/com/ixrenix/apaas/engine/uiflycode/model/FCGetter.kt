/*
 * Base getter that keeps its source map private, so subclasses must read their own fields from the
 * constructor argument.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCGetter(jsGetter: Map<String, Any?>?) {
    private val rawValue = jsGetter
}
