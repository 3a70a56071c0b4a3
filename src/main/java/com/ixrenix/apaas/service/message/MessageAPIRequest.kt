/*
 * Builds the HTTP calls to a message service. Each function gives the task group a BizServiceTask
 * request that POSTs to a path under messageAddress, with a header from
 * BizHttpHeader.makeHeader(), and turns the reply into an OK result. The address is worked out
 * again on every call. The tenant's message endpoint is used when it is set; otherwise the address
 * is built from the business endpoint. Arguments go in the POST body: a map from the caller for
 * tickets, or the single keys lastgettime, msgid or msgids.
 */
package com.ixrenix.apaas.service.message

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

object MessageAPIRequest {

    /**
     * Port put after the business host when the tenant has no message endpoint of its own.
     */
    private const val point = "7001"

    private val messageAddress: String
        get() {
            return if (UserInfo.tenant?.cloudServ?.message?.endpoint.isNullOrEmpty()) {
                /*
                 * 默认地址取值规则: BizHttpAddress.bizEndpoint 去掉端口号后拼接 ":7001"
                 * BizHttpAddress.bizEndpoint格式为: http://ip:PORT
                 */
                val index = BizHttpAddress.bizEndpoint.lastIndexOf(":")
                val ipAddress =  BizHttpAddress.bizEndpoint.substring(startIndex = 0, endIndex = index + 1)
                ipAddress+ point
            } else {
                // Reached only after the check above found this whole chain non-null and
                // non-empty.
                UserInfo.tenant!!.cloudServ!!.message!!.endpoint!!
            }
        }
    /**
     * 拉取消息ticket
     */
    fun getMessageTicket(taskGroup: BizTaskGroup, body: Map<String, String>?) =
        taskGroup.request(BizServiceTask::class) { it ->
            it.sendHttpRequest(
                "$messageAddress/api/teapi/message/mo/getMsgTicket",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST, body
            ).toOKResult()
        }

    /**
     * 确认拉取消息成功
     */
    fun confirmMessageTicket(taskGroup: BizTaskGroup, lastgetTime: String) =
        taskGroup.request(BizServiceTask::class) { it ->
            it.sendHttpRequest(
                "$messageAddress/api/teapi/message/mo/confirmMsgTicket",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST, mapOf("lastgettime" to lastgetTime)
            ).toOKResult()
        }

    /**
     * 根据 msgid 拉取消息 ticket
     */
    fun getMessageTicketByID(taskGroup: BizTaskGroup, msgID: String) =
        taskGroup.request(BizServiceTask::class) { it ->
            it.sendHttpRequest(
                "$messageAddress/api/teapi/message/mo/getMsgTicketById1",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST, mapOf("msgid" to msgID)
            ).toOKResult()
        }

    /**
     * 同步已读消息
     */
    fun syncReadMessages(taskGroup: BizTaskGroup, msgIDs: List<String>) =
        taskGroup.request(BizServiceTask::class) { it ->
            it.sendHttpRequest(
                "$messageAddress/api/teapi/message/mo/syncReadMessages",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST, mapOf("msgids" to msgIDs)
            ).toOKResult()
        }
}
