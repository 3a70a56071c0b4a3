/*
 * Holds the fields of a skipped visit form as mutable strings that default to empty.
 * setPropertyValueMap copies them into propertyValueMap under keys equal to the field names. The
 * map is a snapshot, so set the fields first and call it again after any later change.
 */
package com.ixrenix.apaas.android.visitflow.bean

class VisitLightFormSkipSubmitBean {
    var pageCode        = ""
    var submitter  = ""
    var submittername     = ""
    var customerid           = ""
    var submittertime        = ""
    var customertype         = ""
    var customerstatusid     = ""
    var workrecordid         = ""
    var visitactualid        = ""
    var actualvisitid        = ""
    var skipreason           = ""
    var saleareaid           = ""
    var saleorgid            = ""

    val propertyValueMap = mutableMapOf<String,String>()

    fun setPropertyValueMap (){

        // Clearing first also removes entries other code put into the public map.
        propertyValueMap.clear()

        // pageCode is not copied; only the other twelve fields go into the map.
        propertyValueMap["submitter"]        = submitter
        propertyValueMap["submittername"]    = submittername
        propertyValueMap["customerid"]       = customerid
        propertyValueMap["submittertime"]    = submittertime
        propertyValueMap["customertype"]     = customertype
        propertyValueMap["customerstatusid"] = customerstatusid
        propertyValueMap["workrecordid"]     = workrecordid
        propertyValueMap["visitactualid"]    = visitactualid
        propertyValueMap["actualvisitid"]    = actualvisitid
        propertyValueMap["skipreason"]       = skipreason
        propertyValueMap["saleareaid"]       = saleareaid
        propertyValueMap["saleorgid"]        = saleorgid
    }
}
