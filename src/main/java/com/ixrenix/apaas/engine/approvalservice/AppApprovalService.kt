/*
 * Wires the approval feature into the engine: start registers the two flow actions with their bean
 * and delegate classes, links the codes 1001 and 1002 to ApprovalMsgNavigation, and registers each
 * module's entry activity and a fly-code implementation. Modules join through moduleRegister,
 * which must run before start for their entry activities to be registered.
 */
package com.ixrenix.apaas.engine.approvalservice

import androidx.lifecycle.LifecycleOwner
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation

object AppApprovalService{

    /**
     * 初始化入口.
     */
    fun start(){
        ActionRegister.register(
            "af_preaddflow",
            AppPreAddFlowBean::class.java.name,
            PreAddFlowDelegate::class.java.name
        )
        ActionRegister.register(
            "af_handleflow",
            AppHandlerFlowBean::class.java.name,
            HandlerFlowDelegate::class.java.name
        )

        MessageDisplayRegister.registerMessageLink(arrayOf("1001","1002"), ApprovalMsgNavigation::class.java)

        // Iterates a snapshot taken at this moment, so modules registered after start get no entry
        // activity from here.
        ApprovalRegisterMap.getRegisterModules().forEach {
            NativeActivityRegister.register(it.getId(),it.getEnter())
        }

        UIFlyCodeBizOperation.registerUIFlyCodeImp("com.ixrenix.apaas.engine.approvalservice.FlowPageImp")
    }

    fun moduleRegister(moduleClzName:String){
        ApprovalRegisterMap.register(moduleClzName)
    }

    /**
     * Returns 0 when no registered module has enter as its id.
     */
    suspend fun getUnreadMsgCount(enter:String,  lifecycleOwner: LifecycleOwner):Int{
        return if(ApprovalRegisterMap.getSelectedModule(enter) != null){
            ApprovalRegisterMap.getSelectedModule(enter)!!.getUnReadCount(lifecycleOwner)
        }else{
            0
        }

    }
}
