/*
 * Holds the lowercase trace, span, group, page and trace-parameter key strings plus the two B3
 * header names as compile-time constants.
 */
package com.ixrenix.apaas.servicese.flyeye

internal object CONST {
    const val traceId = "traceid"
    const val spanId = "spanid"
    const val parentSpanId = "parentspanid"
    const val xb3TraceId = "X-B3-TraceId"
    const val xb3ParentSpanId = "X-B3-ParentSpanId"
    const val groupId = "groupid"
    const val pageCode = "pagecode"
    const val pageName = "pagename"
    const val traceParam = "traceparam"
}
