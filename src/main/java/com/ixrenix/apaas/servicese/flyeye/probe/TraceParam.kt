/*
 * Holds a trace id, a parent span id and two optional attribute maps. Each given map is copied
 * into a new LinkedHashMap, so later edits to the caller's map do not show here. The second
 * constructor reads the ids from the lowercase keys "traceid" and "parentspanid". Those are the
 * same keys toMap writes.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

class TraceParam {
    val traceId: String
    
    var parentSpanId: String = ""

    var attributes: MutableMap<String, String>? = null

    var inheritAttributes: MutableMap<String, Any>? = null
    constructor(traceId: String, parentSpanId: String? = "",  
                attributes: Map<String, String>? = null, inheritAttributes: Map<String, Any>? = null) {
        this.traceId = traceId
        this.parentSpanId = parentSpanId ?: ""
        attributes?.let {
            this.attributes = LinkedHashMap(it)
        }
        inheritAttributes?.let {
            this.inheritAttributes = LinkedHashMap(it)
        }
    }

    /**
     * A missing "traceid" or "parentspanid" key becomes an empty string, so construction never
     * fails on a partial map.
     */
    constructor(traceParam: Map<String, String>,  attributes: Map<String, String>? = mapOf(),  
                inheritAttributes: Map<String, String>? = null) 
        : this(traceParam["traceid"] ?: "",
             traceParam["parentspanid"] ?: "", 
                attributes, inheritAttributes) {

    }

    fun toMap(): Map<String, Any> {
        val traceParam = LinkedHashMap<String, Any>()
        traceParam["traceid"] = traceId
        traceParam["parentspanid"] = parentSpanId
        // Inherited attributes are merged after the ids, so a key "traceid" or "parentspanid"
        // among them replaces the id; the plain attributes map is never written out.
        inheritAttributes?.let {
            traceParam.putAll(it)
        }

        return traceParam
    }
}
