/*
 * Builds named messages with map payloads and hands them to AppService.sendMessage for user info,
 * form list updates and console logs.
 */
package com.ixrenix.apaas.servicese.developer

import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

class SendMessage(private val appService: AppService) {
    fun updateUserInfo() {
        // A missing tenant yields empty code and name rather than null.
        appService.sendMessage("updateUserInfo", mapOf(
            "filePrefix" to BizContext.bizUserPath,
            "tenantCode" to (UserInfo.tenant?.code ?: ""),
            "tenantName" to (UserInfo.tenant?.name ?: ""),
        ))
    }

    /**
     * Both arguments are passed on unchanged under their own keys.
     */
    fun updateFormList(list: List<Map<String, Any?>>, updateOption: Map<String, Any?>) {
        appService.sendMessage("updateFormList", mapOf(
            "list" to list,
            "updateOption" to updateOption
        ))
    }

    fun console(message: String) {
        // The type is always log, whatever the message.
        appService.sendMessage("consoleLog", mapOf(
            "type" to "log",
            "message" to message
        ))
    }
}
