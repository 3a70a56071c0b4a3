/*
 * Wraps one work record's string map in read-only fields. Each field falls back to an empty string
 * when its key is absent, and the numeric visit status code becomes an enum value.
 */
package com.ixrenix.apaas.vm.scene.visitflow.model

class WorkRecordModel(raw: Map<String, String>) {

    enum class VisitStatusType(val value: String) {
        NONE("1"),
        VISITING("2"),
        VISITED("3"),
        SKIP("4"),
    }

    public val recordID = raw["recordid"] ?: ""
    public val recordDate = raw["recorddate"] ?: ""
    public val userID = raw["userid"] ?: ""
    public val customerID = raw["customerid"] ?: ""
    public val visitTime = raw["visittime"] ?: ""
    public val visitContent = raw["visitcontent"] ?: ""
    public val remark = raw["remark"] ?: ""
    public val customerType = raw["customertype"] ?: ""
    public val visitContentID = raw["visitcontentid"] ?: ""
    public val workID = raw["workid"] ?: ""
    public val stepID = raw["stepid"] ?: ""
    public val caseCode = raw["casecode"] ?: ""
    /**
     * A missing or unrecognised code, such as "7", falls back to NONE, so NONE can also mean the
     * status was not understood.
     */
    public val visitStatus = when(raw["visitstatus"] ?: "") {
        "1" -> VisitStatusType.NONE
        "2" -> VisitStatusType.VISITING
        "3" -> VisitStatusType.VISITED
        "4" -> VisitStatusType.SKIP
        else -> VisitStatusType.NONE
    }

}
