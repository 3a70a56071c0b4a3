/*
 * Handles a message link by asking every registered module to open its detail screen, whatever the
 * message type.
 */
package com.ixrenix.apaas.engine.approvalservice

import android.content.Context
import com.ixrenix.apaas.engine.message.customermessage.MessageLink

class ApprovalMsgNavigation : MessageLink(){
    override fun link(context: Context, msgType: String, param: Map<String,Any?> ) {
        ApprovalRegisterMap.getRegisterModules().forEach {
            it.naviToDetail(context,param)
        }
    }
}
