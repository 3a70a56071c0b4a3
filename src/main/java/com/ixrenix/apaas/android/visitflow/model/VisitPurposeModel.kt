/*
 * Holds one visit purpose read from a raw map, plus a mutable selectStatus that starts at 0.
 */
package com.ixrenix.apaas.android.visitflow.model

class VisitPurposeModel(raw: Map<String, Any?>) {
    /**
     * A missing or null entry turns into the text "null" here, not an empty string.
     */
    var purposename: String = raw["purposename"].toString()
    var purposeId: String = raw["purposeId"].toString()
    var required: String = raw["required"].toString()
    var status: String = raw["status"].toString()
    var updatetime: String = raw["updatetime"].toString()
    var caseCodes: List<String>? = raw["caseCodes"] as List<String>?
    var selectStatus:Int = 0
}
