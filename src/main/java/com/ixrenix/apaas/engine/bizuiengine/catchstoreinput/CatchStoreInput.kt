/*
 * Reports a page's data submission as a tracking probe. It finds the page's store-input view
 * model, reads its whole value, and packs that value into a StoreInputProbe. The probe also
 * carries the page code and title, the submit action code and the fetched business data. FlyEye
 * then sends the probe asynchronously.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchstoreinput

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataSubmitBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog

object CatchStoreInput {
    //上报提交数据
    internal fun submit(formPage:FormPage2,dataSubmitBean: DataSubmitBean,fetchedValue: FetchedValue){
        try {
            // A page without a probe group id reports under an empty group id.
            val trackGroupId = formPage.pageProbeManager.groupId ?: ""
            var storeInfo = ""
            val storeInput = formPage.dataVMSet.readVM {
                // Picks the first view model that is a FormViewModel of type "storeinput" and also
                // implements SimpleValueProtocol. The second check is what allows the later cast
                // to SimpleValueProtocol.
                val vm = it.firstOrNull { vm ->
                    val formVM = vm as? FormViewModel
                    formVM?.type == "storeinput" && vm is SimpleValueProtocol
                }
                vm
            }
            // A page without such a view model sends no probe.
            if (storeInput == null) {
                return
            }
            val storeInputVM = storeInput as SimpleValueProtocol
            // Asks the getter for component "all". A null value is reported as an empty string.
            storeInfo = storeInputVM.fetchValue(GetterPropertyMixture(FCControlValueGetter(mutableMapOf("component" to "all")))) ?: ""
            val probe= StoreInputProbe(
                trackGroupId,formPage.pageBean.code, formPage.pageBean.title.orEmpty()
            )
            probe.storeInfo = storeInfo
            probe.actionCode = dataSubmitBean.code
            probe.bizdata = fetchedValue.bizData
            FlyEye.sendProbeAsync { probe }
        } catch (e: Exception) {
            // An exception while collecting or sending is logged and not rethrown.
            e.printStackTraceAndLog()
        }
    }
}
