/*
 * Builds one visit record from a flat string map, copying each field by its lowercase key with an
 * empty string for missing keys and turning the visitstatus code into VisitStatusType; visitStatus
 * is the only field that can change after construction.
 */
package com.ixrenix.apaas.android.visitflow.model

class WorkRecordModel(raw:Map<String,String>) {
    /**
     * Each constant carries its status code; NONE also receives every code that is not matched
     * below.
     */
    enum class VisitStatusType(val value: String) {
        NONE("1"),
        VISITING("2"), //拜访中
        VISITED("3"),   //已拜访
        SKIP("4") //已跳过
    }
    val recordID:String
    val recordDate:String
    val userID:String
    val customerID:String
    val visitTime:String
    val visitContent:String
    val remark:String
    val customerType:String
    val visitContentID:String
    val workID:String
    val stepID:String
    val caseCode:String
    val skipreason:String
    val visitcustomerstatusid:String
    var visitStatus :VisitStatusType

    init {
        this.recordID = raw["recordid"]?:""
        this.recordDate = raw["recorddate"]?:""
        this.userID = raw["userid"]?:""
        this.customerID = raw["customerid"]?:""
        this.visitTime = raw["visittime"]?:""
        this.visitContent = raw["visitcontent"]?:""
        this.remark = raw["remark"]?:""
        this.customerType = raw["customertype"]?:""
        this.visitContentID = raw["visitcontentid"]?:""
        this.workID = raw["workid"]?:""
        this.stepID = raw["stepid"]?:""
        this.caseCode = raw["casecode"]?:""
        this.skipreason = raw["skipreason"]?:""
        this.visitcustomerstatusid = raw["visitcustomerstatusid"]?:""
        // A missing visitstatus becomes the text "null" and, like "1" or any unknown code, ends as
        // NONE.
        this.visitStatus = when(raw["visitstatus"].toString()) {
            "2" -> VisitStatusType.VISITING //拜访中
            "3" -> VisitStatusType.VISITED //已拜访
            "4" -> VisitStatusType.SKIP  //已跳过
            else -> VisitStatusType.NONE  //未开始
        }
    }
}
