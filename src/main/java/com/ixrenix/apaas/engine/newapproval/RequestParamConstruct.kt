/*
 * Builds the request bodies a process engine receives for each approval action. There is one
 * top-level function per action, and each returns a freshly allocated map with no state shared
 * between calls, so they can be called in any order. All but three builders copy the caller's
 * business map into a new mutable map and nest the engine fields, all keyed with an af_ prefix,
 * under "__approvaldata". The two constructFlowSelectBody overloads and
 * constructFallbackNodeDetail instead return a flat af_ map. Most actions fix their own numeric
 * af_choice code together with a Chinese label in af_choicename, while the caller supplies ids,
 * names and users.
 */
package com.ixrenix.apaas.engine.newapproval

/*
 * 接入流程引擎所需的参数 - 全部封装在这里
 */

/**
 * 流程初始化时构造的请求body
 */
fun constructFlowApplyBody(
    processDefineKey: String,
    processInstanceName: String,
    businessObjName: String,
    businessObjPropertyName: String,
    businessModel: Map<String, Any?>
): Map<String, Any?> {
    // A read-only map of exactly four entries; unlike the other builders it carries no task id and
    // no choice code.
    val approvalData = mapOf(
        "af_processdefinekey" to processDefineKey,
        "af_processinstancename" to processInstanceName,
        "af_businessobjname" to businessObjName,
        "af_businessobjpropertyname" to businessObjPropertyName)

    // Business fields are copied first and "__approvaldata" is put last, so a "__approvaldata" key
    // already in businessModel is replaced. For example, {"amount" to 5, "__approvaldata" to "x"}
    // yields amount 5 plus the four-entry map. Null values in businessModel are kept as they are.
    val body = mutableMapOf<String, Any?>().apply {
        putAll(businessModel)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 流程提交时构造的请求body - 新增
 */
fun constructNewFlowSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any?>,
    nodekey: String,
    businessObjName: String,
    businessObjPropertyName: String,
    isJoinNode: String,
    nextStepMemberID: String,
    turnType: String,
    autoNodes: String
): Map<String, Any?> {
    // Values are typed Any without nulls, so every field here is a non-null String or Int, and
    // empty strings stand for absent values.
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskid", taskID)
        put("af_taskname", taskName)
        put("af_processinstanceid", instanceID)
        // Choice is fixed at 0 with label 提交 (submit) and empty comments; the caller cannot set
        // them, unlike in constructEditedFlowSubmitBody.
        put("af_choice", 0)
        put("af_choicename", "提交")
        put("af_comments", "")
        put("af_jointnode", isJoinNode)
        // Always the string "false" here, not a Boolean, while af_jointnode takes whatever string
        // isJoinNode holds.
        put("af_currentjoinnode", "false")
        put("af_nextstepusers", nextStepMemberID)
        // The nodekey parameter fills the fallback node key slot; this builder adds no
        // af_notifyusers entry.
        put("af_fallbacknodekey", nodekey)
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
        put("af_turntype", turnType)
        put("af_autonodes", autoNodes)
    }
    // Same merge order as the apply body: bizData first, then "__approvaldata", which overwrites
    // any same-named business key.
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 流程提交时构造的请求body - 已有流程
 */
fun constructFlowSelectBody(
    processDefineID: String,
    taskID: String,
    bizData: Map<String, Any>
): Map<String, Any?> {
    // A flat body with business data nested under af_bizinfo rather than merged at the top level.
    // The mixed String, Int and Map values infer MutableMap<String, Any>, which is returned
    // through the Map<String, Any?> type. Choice is fixed at 1 with label 同意 (agree).
    val body = mutableMapOf("af_processdefineid" to processDefineID,
        "af_taskid" to taskID,
        "af_choice" to 1,
        "af_choicename" to "同意",
        "af_bizinfo" to bizData
    )
    return body
}

//业务系统调用此接口，可自定义choice（类型），和choiceName（描述）
fun constructFlowSelectBody(
    processDefineID: String,
    taskID: String,
    bizData: Map<String, Any>,
    choiceID: Int,
    choiceName: String
): Map<String, Any?> {
    // Same five-key layout as the overload above, but with af_choice and af_choicename taken from
    // the caller. Calling it with choiceID 1 and "同意" yields a map equal to the three-argument
    // overload's.
    val body = mutableMapOf(
        "af_processdefineid" to processDefineID,
        "af_taskid" to taskID,
        "af_choice" to choiceID,
        "af_choicename" to choiceName,
        "af_bizinfo" to bizData
    )
    return body
}

/**
 * Builds a flat three-entry body that pairs a task key with a process instance id and a definition
 * id; it carries no business data and no choice code.
 */
fun constructFallbackNodeDetail(
    taskKey: String,
    processInstanceId: String,
    processDefineId: String
): Map<String, Any?> {
    val body = mutableMapOf("af_taskkey" to taskKey,
        "af_processinstanceid" to processInstanceId,
        "af_processdefineid" to processDefineId
    )
    return body
}

/**
 * Every field of the new-submit builder, plus af_notifyusers, comes from the caller here. Passing
 * choiceID 0, "提交", empty comments, "false" for currentJoinNode and the same remaining values
 * reproduces constructNewFlowSubmitBody's entries, apart from the extra af_notifyusers key.
 */
fun constructEditedFlowSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    currentJoinNode: String,
    bizData: Map<String, Any>,
    fallbackNodeKey: String,
    choiceID: Int,
    choiceName: String,
    comments: String,
    businessObjName: String,
    businessObjPropertyName: String,
    isJoinNode: String,
    nextStepMemberID: String,
    turnOver: String,
    notifyUsers: String,
    autoNodes: String
): Map<String, Any?> {
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskid", taskID)
        put("af_taskname", taskName)
        put("af_processinstanceid", instanceID)
        // Choice code and label come straight from the caller, with no check that they belong
        // together.
        put("af_choice", choiceID)
        put("af_choicename", choiceName)
        put("af_comments", comments)
        put("af_jointnode", isJoinNode)
        put("af_currentjoinnode", currentJoinNode)
        put("af_nextstepusers", nextStepMemberID)
        put("af_fallbacknodekey", fallbackNodeKey)
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
        // The turnOver parameter is stored under af_turntype, the same key
        // constructNewFlowSubmitBody fills from turnType.
        put("af_turntype", turnOver)
        put("af_notifyusers", notifyUsers)
        put("af_autonodes", autoNodes)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}
/**
 * 撤回流程
 */
fun constructWithDrawSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any>,
    comments: String,
    businessObjName: String,
    businessObjPropertyName: String
): Map<String, Any?> {
    // Withdraw body with choice 5 (撤回). Both join flags are "false" and next-step users and
    // fallback node are blank. Unlike the terminate, delete, add-signer and comment builders, it
    // also sets af_turntype, to "withdraw".
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskid", taskID)
        put("af_taskname", taskName)
        put("af_processinstanceid", instanceID)
        put("af_choice", 5)
        put("af_choicename", "撤回")
        put("af_comments", comments)
        put("af_jointnode", "false")
        put("af_currentjoinnode", "false")
        put("af_turntype", "withdraw")
        put("af_nextstepusers", "")
        put("af_fallbacknodekey", "")
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 终止流程
 */
fun constructAbandonSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any>,
    comments: String,
    businessObjName: String,
    businessObjPropertyName: String
): Map<String, Any?> {
    // Same fields as the withdraw body, but with choice 3 (终止) and no af_turntype entry.
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskid", taskID)
        put("af_taskname", taskName)
        put("af_processinstanceid", instanceID)
        put("af_choice", 3)
        put("af_choicename", "终止")
        put("af_comments", comments)
        put("af_jointnode", "false")
        put("af_currentjoinnode", "false")
        put("af_nextstepusers", "")
        put("af_fallbacknodekey", "")
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 删除流程
 */
fun constructNewDeleteSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any>,
    businessObjName: String,
    businessObjPropertyName: String
): Map<String, Any?> {
    // Delete body with choice 9 (删除); comments are fixed to an empty string, so the caller
    // supplies no comment text.
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskid", taskID)
        put("af_taskname", taskName)
        put("af_processinstanceid", instanceID)
        put("af_choice", 9)
        put("af_choicename", "删除")
        put("af_comments", "")
        put("af_jointnode", "false")
        put("af_currentjoinnode", "false")
        put("af_nextstepusers", "")
        put("af_fallbacknodekey", "")
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 加签
 */
fun constructAddPersonSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any>,
    businessObjName: String,
    businessObjPropertyName: String,
    nextStepMemberID: String
): Map<String, Any?> {
    // Choice 12 with label 沟通; nextStepMemberID is the only caller value beyond the task and
    // business-object fields, and it fills af_nextstepusers.
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskid", taskID)
        put("af_taskname", taskName)
        put("af_processinstanceid", instanceID)
        put("af_choice", 12)
        put("af_choicename", "沟通")
        put("af_comments", "")
        put("af_jointnode", "false")
        put("af_currentjoinnode", "false")
        put("af_nextstepusers", nextStepMemberID)
        put("af_fallbacknodekey", "")
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 评论
 */
fun constructCommentSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any>,
    comments: String,
    businessObjName: String,
    businessObjPropertyName: String
): Map<String, Any?> {
    // Comment body with choice 13 (评论), carrying the caller's comments text. Join flags are
    // "false", and next-step users and fallback node are blank.
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskid", taskID)
        put("af_taskname", taskName)
        put("af_processinstanceid", instanceID)
        put("af_choice", 13)
        put("af_choicename", "评论")
        put("af_comments", comments)
        put("af_jointnode", "false")
        put("af_currentjoinnode", "false")
        put("af_nextstepusers", "")
        put("af_fallbacknodekey", "")
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 流程分享
 */
fun constructShareSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any>,
    userStrList: String
): Map<String, Any?> {
    // A shorter approval map of six entries, with choice 16 (分享). It has no business object names,
    // comments or join flags, and the users to notify travel in af_notifyusers as a single string.
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskname", taskName)
        put("af_choice", 16)
        put("af_choicename", "分享")
        put("af_processinstanceid", instanceID)
        put("af_taskid", taskID)
        put("af_notifyusers", userStrList)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}

/**
 * 流程催办
 */
fun constructHastenSubmitBody(
    taskID: String,
    taskName: String,
    instanceID: String,
    bizData: Map<String, Any>,
    businessObjName: String,
    businessObjPropertyName: String
): Map<String, Any?> {
    // Eight entries with choice 17 (催办) and af_comments fixed to "1". There are no join flags,
    // next-step users or fallback key.
    val approvalData = mutableMapOf<String, Any>().apply {
        put("af_taskname", taskName)
        put("af_choice", 17)
        put("af_choicename", "催办")
        put("af_comments", "1")
        put("af_processinstanceid", instanceID)
        put("af_taskid", taskID)
        put("af_businessobjname", businessObjName)
        put("af_businessobjpropertyname", businessObjPropertyName)
    }
    val body = mutableMapOf<String, Any?>().apply {
        putAll(bizData)
        put("__approvaldata", approvalData)
    }
    return body
}
