/*
 * Runs the receipt action. It reads the amount and payee name from the form controls named in the
 * bean and packs them into an intent for ReceiptActivity. The intent also carries the interface
 * ids, handler ids, order info, channel list and fetched input params, and the activity is
 * started. A listener is then placed in ReceiptRequestManager that runs a given handler id as an
 * event on this same form page; ReceiptSuccessFragment uses it on completion. The method returns
 * YES right away and does not wait for the activity.
 */
package com.ixrenix.apaas.vm.scene.receipt.beanhandler

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.scene.receipt.OnExcEventListener
import com.ixrenix.apaas.vm.scene.receipt.ReceiptActivity
import com.ixrenix.apaas.vm.scene.receipt.ReceiptRequestManager
import java.io.Serializable

class ReceiptHandler : ActionHandler() {
    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        // The cast throws ClassCastException if a bean of another type is passed.
        val actionBean = actionBean as ReceiptBean
        val amount = getAmount(formPage, actionBean.amount)
        val receiptName = getReceiptName(formPage, actionBean.receiptName)
        val intent = Intent(activity, ReceiptActivity::class.java)
        intent.putExtra("amount", amount)
        intent.putExtra("receiptname", receiptName)
        intent.putExtra("formId", formPage.formID)
        // When service is "qufuba", fixed interface ids replace those in the bean's interfaces
        // object and the qufuba extra is "1"; for any other service, the configured ids are used
        // and the extra is "0".
        if ("qufuba" == actionBean.service){
            intent.putExtra("getreceipturl", "1120878392602923095")
            intent.putExtra("receiptwithcode", "1120878392602923097")
            intent.putExtra("getstatus", "1120878392602923093")
            intent.putExtra("qufuba", "1")
        } else{
            intent.putExtra("getreceipturl", actionBean.interfaces.getReceiptURL)
            intent.putExtra("receiptwithcode", actionBean.interfaces.receiptWithCode)
            intent.putExtra("getstatus", actionBean.interfaces.getStatus)
            intent.putExtra("qufuba", "0")
        }

        intent.putExtra("exceptionhandling", actionBean.exceptionHandling)
        intent.putExtra("complationhandling", actionBean.complationHandling)
        intent.putExtra("orderinfoStr", actionBean.orderInfoStr)
        // putStringArrayListExtra requires an ArrayList, so the array is copied into one.
        intent.putStringArrayListExtra("channels", ArrayList(actionBean.getChannels().toMutableList()))
        var param = this.getInputParams(formPage, eventContext, actionBean)
        val bundle = Bundle()
        // The cast throws at runtime if bizData is not Serializable.
        bundle.putSerializable("inputParam",param.bizData as Serializable)
        intent.putExtras(bundle);
        activity.startActivity(intent)
        // There is a single listener slot, so a later receipt action replaces this one. It keeps a
        // reference to formPage until it is replaced. It is set after startActivity, which returns
        // before the new activity can show a button.
        ReceiptRequestManager.onExcEventListener = object : OnExcEventListener {
            override fun excEvent(handlerId: String) {
                // A fresh EventContext carries only the handler id; the original eventContext is
                // not reused.
                val context = EventContext()
                context.handlerID = handlerId
                formPage.executeEvent(context, null)
            }
        }

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * 获取入参
     */
    private fun getInputParams(page: FormPage2, eventContext: EventContext, actionBean: ReceiptBean) =
        FetchedValue().also { fetchedValue ->
            page.dataVMSet.readVM { dataVMList ->
                fetchedValue.appendFetchedValue(ValueFetcher.fetchGettersValue(
                    page.uiFlyCodePage,
                    dataVMList,
                    actionBean.getOrderinfo().map { getter -> GetterMixture(eventContext, getter) }
                ))
                // The lambda's value is not needed because results accumulate in fetchedValue.
                Unit
            }
        }

    /**
     * Returns the control's value, or "" if that value is null, or "0.00" if the control found is
     * not a SimpleValueProtocol. For example, a value control holding "12.50" gives "12.50", while
     * a non-value control gives "0.00".
     */
    private fun getAmount(page: FormPage2, ctrlCode: String): String {
        return page.dataVMSet.readVM { dataVMList ->
            //收款金额
            val dataVM = firstViewVM(dataVMList, ctrlCode)
            if (dataVM is SimpleValueProtocol) {
                 dataVM.fetchValue(propertyMixture = null) ?: ""
            } else "0.00"
        }
    }

    /**
     * Same lookup as getAmount, but every fallback is "".
     */
    private fun getReceiptName(page: FormPage2, ctrlCode: String): String{
        return page.dataVMSet.readVM { dataVMList ->
            //收款方名称
            val dataVM = firstViewVM(dataVMList, ctrlCode)
            if (dataVM is SimpleValueProtocol) {
                dataVM.fetchValue(propertyMixture = null) ?: ""
            } else ""
        }
    }

}
