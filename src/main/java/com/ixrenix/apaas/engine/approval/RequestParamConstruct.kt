/*
 * Builds the request-body maps for approval-flow actions: starting a flow, submitting, picking a
 * choice, reading fallback node detail, editing, withdrawing, terminating and deleting. Most
 * builders copy the caller's business data into a new LinkedHashMap and nest a second map of af_
 * fields under the "__approvaldata" key. The select and fallback builders instead put af_ fields
 * at the top level, and the select builders store business data under "af_bizinfo". The functions
 * share no state and each call returns a new map, leaving the caller's input maps unmodified; only
 * the draft-submit builder calls another builder.
 */
package com.ixrenix.apaas.engine.approval

import java.util.LinkedHashMap

//构建流程的body参数
fun constructFlowApplyBody(processDefineKey:String, processInstanceName:String, businessObjName:String, businessObjPropertyName:String, businessModel:Map<String, Any>):Map<String, Any>{
    // LinkedHashMap keeps insertion order, so the keys come out in the order they are assigned
    // here.
    val approvalParam = LinkedHashMap<String, Any>()
    approvalParam["af_processdefinekey"] = processDefineKey
    approvalParam["af_processinstancename"] = processInstanceName
    approvalParam["af_businessobjname"] = businessObjName
    approvalParam["af_businessobjpropertyname"] = businessObjPropertyName
    val bizMap = LinkedHashMap<String, Any>()
    // Business fields are copied before "__approvaldata" is written, so a "__approvaldata" key
    // already in businessModel is replaced. For example, {"amount":100} becomes {"amount":100,
    // "__approvaldata":{af_processdefinekey:…, …}}. The copy is shallow, so nested values are
    // shared with the caller.
    bizMap.putAll(businessModel)
    bizMap["__approvaldata"] = approvalParam
    return bizMap
}
//构建流程提交的body参数
fun constructNewFlowSubmitBody(taskID:String, taskName:String, instanceID:String, bizData:Map<String, Any>, businessObjName:String, businessObjPropertyName:String, isJoinNode:String, nextStepMemberID:String):Map<String, Any>{
    val bizMap = LinkedHashMap<String, Any>()
    // The shallow copy comes first, so the approval map written last overrides any
    // "__approvaldata" entry in bizData.
    bizMap.putAll(bizData)
    val approvalParam = LinkedHashMap<String, Any>()
    approvalParam["af_taskid"] = taskID
    approvalParam["af_taskname"] = taskName
    approvalParam["af_processinstanceid"] = instanceID
    // This builder fixes the choice at 1, leaves the choice name, comments and fallback key empty,
    // and sets af_currentjoinnode to the string "false". af_jointnode comes from the caller as a
    // string.
    approvalParam["af_choice"] = 1
    approvalParam["af_choicename"] = ""
    approvalParam["af_comments"] = ""
    approvalParam["af_jointnode"] = isJoinNode
    approvalParam["af_currentjoinnode"] = "false"
    approvalParam["af_nextstepusers"] = nextStepMemberID
    approvalParam["af_fallbacknodekey"] = ""
    approvalParam["af_businessobjname"] = businessObjName
    approvalParam["af_businessobjpropertyname"] = businessObjPropertyName
    bizMap["__approvaldata"] = approvalParam
    return bizMap
}
//构建选择的body参数
fun constructFlowSelectBody(processDefineID:String, taskID:String, bizData:Map<String, Any>):Map<String, Any>{
    val bizMap = LinkedHashMap<String, Any>()
    // The layout is flat with no "__approvaldata" wrapper. bizData is stored under af_bizinfo as
    // the same map object, not copied.
    bizMap["af_processdefineid"] = processDefineID
    bizMap["af_taskid"] = taskID
    // The choice is fixed at 1 with the label 同意. The five-argument overload takes both values
    // from the caller instead.
    bizMap["af_choice"] = 1
    bizMap["af_choicename"] = "同意"
    bizMap["af_bizinfo"] = bizData
    return bizMap
}
//构建从草稿编辑流程提交的body参数
fun constructNewFlowFromDraftSubmitBody(taskID:String, taskName:String, processInstanceID:String, bizData:Map<String, Any>, businessObjName:String, businessObjPropertyName:String, isJoinNode:String, nextStepMemberID:String):Map<String, Any>{
    // The call passes its arguments through unchanged, so a draft submit body is identical to a
    // new-flow submit body.
    return constructNewFlowSubmitBody(taskID, taskName, processInstanceID, bizData, businessObjName, businessObjPropertyName, isJoinNode, nextStepMemberID)
}
//构建流程选择的body参数
fun constructFlowSelectBody(processDefineID:String, taskID:String, bizData:Map<String, Any>, choiceID:Int, choiceName:String):Map<String, Any>{
    // This uses the same flat layout as the three-argument overload, with the choice id and name
    // supplied by the caller.
    val bizMap = LinkedHashMap<String, Any>()
    bizMap["af_processdefineid"] = processDefineID
    bizMap["af_taskid"] = taskID
    bizMap["af_choice"] = choiceID
    bizMap["af_choicename"] = choiceName
    bizMap["af_bizinfo"] = bizData
    return bizMap
}
//构建回退节点详情的body参数
fun constructFallbackNodeDetail(taskKey:String, processInstanceId:String, processDefineId:String):Map<String, Any>{
    // The body holds only these three identifiers and no business data.
    val bizMap = LinkedHashMap<String, Any>()
    bizMap["af_taskkey"] = taskKey
    bizMap["af_processinstanceid"] = processInstanceId
    bizMap["af_processdefineid"] = processDefineId
    return bizMap
}
//构建编辑流程的body参数
fun constructEditedFlowSubmitBody(taskID:String, taskName:String, instanceID:String, currentJoinNode:String, bizData:Map<String, Any>, fallbackNodeKey:String, choiceID:Int, choiceName:String, comments:String, businessObjName:String, businessObjPropertyName:String, isJoinNode:String, nextStepMemberID:String):Map<String, Any>{
    val bizMap = LinkedHashMap<String, Any>()
    // This follows the same copy-then-nest pattern as the new-flow submit. Every approval field
    // here comes from the caller, including the choice, comments, fallback key and
    // current-join-node flag.
    bizMap.putAll(bizData)
    val approvalParam = LinkedHashMap<String, Any>()
    approvalParam["af_taskid"] = taskID
    approvalParam["af_taskname"] = taskName
    approvalParam["af_processinstanceid"] = instanceID
    approvalParam["af_choice"] = choiceID
    approvalParam["af_choicename"] = choiceName
    approvalParam["af_comments"] = comments
    approvalParam["af_jointnode"] = isJoinNode
    approvalParam["af_currentjoinnode"] = currentJoinNode
    approvalParam["af_nextstepusers"] = nextStepMemberID
    approvalParam["af_fallbacknodekey"] = fallbackNodeKey
    approvalParam["af_businessobjname"] = businessObjName
    approvalParam["af_businessobjpropertyname"] = businessObjPropertyName
    bizMap["__approvaldata"] = approvalParam
    return bizMap
}
//构建撤回的body参数
fun constructWithDrawSubmitBody(taskID:String, taskName:String, instanceID:String, bizData:Map<String, Any>, comments:String, businessObjName:String, businessObjPropertyName:String):Map<String, Any>{
    val bizMap = LinkedHashMap<String, Any>()
    bizMap.putAll(bizData)
    val approvalParam = LinkedHashMap<String, Any>()
    approvalParam["af_taskid"] = taskID
    approvalParam["af_taskname"] = taskName
    approvalParam["af_processinstanceid"] = instanceID
    // Withdraw uses choice 5 and is the only builder that adds af_turntype. Both join flags are
    // the string "false", and the next-step users and fallback key are blank.
    approvalParam["af_choice"] = 5
    approvalParam["af_choicename"] = "撤回"
    approvalParam["af_comments"] = comments
    approvalParam["af_jointnode"] = "false"
    approvalParam["af_currentjoinnode"] = "false"
    approvalParam["af_nextstepusers"] = ""
    approvalParam["af_fallbacknodekey"] = ""
    approvalParam["af_turntype"] = "withdraw"
    approvalParam["af_businessobjname"] = businessObjName
    approvalParam["af_businessobjpropertyname"] = businessObjPropertyName
    bizMap["__approvaldata"] = approvalParam
    return bizMap
}
//构建终止的body参数
fun constructAbandonSubmitBody(taskID:String, taskName:String, instanceID:String, bizData:Map<String, Any>, comments:String, businessObjName:String, businessObjPropertyName:String):Map<String, Any>{
    val bizMap = LinkedHashMap<String, Any>()
    bizMap.putAll(bizData)
    val approvalParam = LinkedHashMap<String, Any>()
    approvalParam["af_taskid"] = taskID
    approvalParam["af_taskname"] = taskName
    approvalParam["af_processinstanceid"] = instanceID
    // Terminate uses choice 3 with the label 终止. Comments come from the caller, and the routing
    // fields are fixed at "false" or blank.
    approvalParam["af_choice"] = 3
    approvalParam["af_choicename"] = "终止"
    approvalParam["af_comments"] = comments
    approvalParam["af_jointnode"] = "false"
    approvalParam["af_currentjoinnode"] = "false"
    approvalParam["af_nextstepusers"] = ""
    approvalParam["af_fallbacknodekey"] = ""
    approvalParam["af_businessobjname"] = businessObjName
    approvalParam["af_businessobjpropertyname"] = businessObjPropertyName
    bizMap["__approvaldata"] = approvalParam
    return bizMap
}
//构建删除时参数
fun constructNewDeleteSubmitBody(taskID:String, taskName:String, instanceID:String, bizData:Map<String, Any>, businessObjName:String, businessObjPropertyName:String):Map<String, Any>{
    val bizMap = LinkedHashMap<String, Any>()
    bizMap.putAll(bizData)
    val approvalParam = LinkedHashMap<String, Any>()
    approvalParam["af_taskid"] = taskID
    approvalParam["af_taskname"] = taskName
    approvalParam["af_processinstanceid"] = instanceID
    // Delete uses choice 9 with the label 删除. Unlike withdraw and terminate, it takes no comments
    // parameter, so af_comments is always blank.
    approvalParam["af_choice"] = 9
    approvalParam["af_choicename"] = "删除"
    approvalParam["af_comments"] = ""
    approvalParam["af_jointnode"] = "false"
    approvalParam["af_currentjoinnode"] = "false"
    approvalParam["af_nextstepusers"] = ""
    approvalParam["af_fallbacknodekey"] = ""
    approvalParam["af_businessobjname"] = businessObjName
    approvalParam["af_businessobjpropertyname"] = businessObjPropertyName
    bizMap["__approvaldata"] = approvalParam
    return bizMap
}
