/*
 * Checks control constraints for getters and throws a ConstrainException carrying formID when a
 * check fails. validateGettersValue checks a getter's own control when it has a ctrlCode, and
 * otherwise delegates to validatePropertiesValue for its properties. Only the first failure across
 * all getters is kept and thrown after the loop, whereas validatePropertiesValue gathers the
 * message of every failing property into one exception.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol

internal object ValueValidator {

    /**
     * 验证GetterMixture类型的获取器 数据及属性
     */
    @Throws(ConstrainException::class)
    fun validateGettersValue(formID: String, vms: Array<DataVM>, getters: List<GetterMixture>) {
        // Holds the first failure only. Later failing getters are still checked, but their
        // messages are dropped.
        var exception: ConstrainException? = null

        for (eachGetterBean in getters) {
            if (eachGetterBean.ctrlCode.isNotEmpty()) {
                val ctrlCode = eachGetterBean.ctrlCode
                // The first ConstraintCheckProtocol ViewVM with this code is checked, and if none
                // exists the getter passes.
                val ctrlVM = vms.find { it is ConstraintCheckProtocol && it is ViewVM && it.code == ctrlCode }
                (ctrlVM as? ConstraintCheckProtocol)?.constraintCheck(eachGetterBean)?.let {
                    if (exception == null && !it.isTrue) {
                        // Uses the result's message, or a default naming the ctrlCode when that
                        // message is null.
                        exception = ConstrainException(formID).also { ex ->
                            val message = it.message?:"${eachGetterBean.ctrlCode}控件值不能为空"
                            ex.addErrorMessage(message)
                        }
                    }
                }
            }else{
                try {
                    // A ConstrainException from the properties counts as this getter's failure and
                    // is kept only if no failure was recorded yet.
                    validatePropertiesValue(formID,vms,eachGetterBean.properties)

                }catch (e: ConstrainException) {
                    if (exception == null) {
                        exception = e
                    }

                }

            }
            
        }
        // Thrown only after every getter has been checked.
        exception?.let { throw it }
    }


    /**
     * 验证属性
     */
    @Throws(ConstrainException::class)
    fun validatePropertiesValue(formID: String, vms: Array<DataVM>, properties: List<GetterPropertyMixture>) {
        val errMessages = mutableListOf<String>()
        properties.forEach{
            val ctrlCode = it.ctrlCode
            if(ctrlCode.isNotEmpty()){
                val ctrlVM= vms.find { vm -> vm is ConstraintCheckProtocol && vm is ViewVM && vm.code == ctrlCode } as? ConstraintCheckProtocol
                ctrlVM?.let{ vm ->
                    val result = vm.constraintCheck(null)
                    if(!result.isTrue){
                        val messages = result.message
                        // An empty message is replaced with a default naming ctrlCode, so each
                        // failing property adds exactly one message.
                        if(messages.isNotEmpty())errMessages.add(result.message)
                        else errMessages.add("${ctrlCode}控件值不能为空")
                    }
                }
            }
        }
        // One exception carries all the messages, in property order.
        if (errMessages.isNotEmpty()){
            val e = ConstrainException(formID)
            errMessages.forEach{e.addErrorMessage(it)}
            throw e
        }
    }

}
