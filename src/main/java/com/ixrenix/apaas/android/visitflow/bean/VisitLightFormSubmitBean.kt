/*
 * Holds the fields of a submitted visit form as mutable strings that default to empty.
 * setPropertyValueMap snapshots eleven of them, all but pageCode, into propertyValueMap by field
 * name. Assignments made after the call do not reach the map until it runs again.
 */
package com.ixrenix.apaas.android.visitflow.bean

class VisitLightFormSubmitBean {
    var pageCode        = ""
    var collectionid    = ""
    var submitter       = ""
    var submittername   = ""
    var customerid      = ""
    var submittertime   = ""
    var customertype    = ""
    var customerstatusid= ""
    var workrecordid    = ""
    var visitactualid   = ""
    var actualvisitid   = ""
    var steptype        = ""

    val propertyValueMap = mutableMapOf<String,String>()

    fun setPropertyValueMap (){

        // Clearing first also removes entries other code put into the public map.
        propertyValueMap.clear()

        propertyValueMap["collectionid"]    = collectionid
        propertyValueMap["submitter"]       = submitter
        propertyValueMap["submittername"]   = submittername
        propertyValueMap["customerid"]      = customerid
        propertyValueMap["submittertime"]   = submittertime
        propertyValueMap["customertype"]    = customertype
        propertyValueMap["customerstatusid"]= customerstatusid
        propertyValueMap["workrecordid"]    = workrecordid
        propertyValueMap["visitactualid"]   = visitactualid
        propertyValueMap["actualvisitid"]   = actualvisitid
        propertyValueMap["steptype"]        = steptype
    }
}
