/*
 * Lets an implementer expose its process detail as a nullable map.
 */
package com.ixrenix.apaas.engine.approvalservice

interface ProcessDetailInterface {
    //ProcessDetail 转换成map
    fun getProcessDetail():Map<String,Any>?
}
