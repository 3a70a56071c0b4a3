/*
 * Turns the condition groups of a cache-data request action into lists of filled-in conditions and
 * passes them to a container's cache search. It finds two view models by control code: the
 * container, which must support CacheSearchProtocol, and the view model holding the condition
 * values, which must support SimpleValueProtocol. It reads each condition's current value from the
 * second one and drops conditions that carry no usable value. It then passes one list per
 * non-empty group to searchCache. Every path shown returns YES, including when there are no
 * conditions or when either view model lacks its protocol.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.text.TextUtils

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CacheDataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheSearchProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol

class CacheDataRequestHandler : ActionHandler() {

    /**
     * Comparison modes for a condition; the condition's comparison text must match one of these
     * names exactly.
     */
    enum class Comparison {
        equal, contain, unequal, large, less;
    }
    /**
     * One condition resolved to its control code, field name, fetched value and comparison mode.
     */
    class ParamCacheSortValue(var ctrlcode:String,var fieldname:String,var value:String,var comparison: Comparison)

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val cacheDataRequestBean = actionBean as CacheDataRequestBean
        if (cacheDataRequestBean.conditions.properties.size == 0){
            return ActionResult(ActionResult.Type.YES)
        }
        /**
         * If the container view model is missing or cannot search its cache, there is nothing to
         * filter, so the action still succeeds.
         */
        val containerViewModel=formPage.dataVMSet.unsafeStore.firstViewVM(cacheDataRequestBean.containerCtrlCode)
        val containerCacheSearchProtocol: CacheSearchProtocol = containerViewModel as? CacheSearchProtocol
            ?: return ActionResult(ActionResult.Type.YES)
        formPage.dataVMSet.readVM { }
        val valueProtocol: SimpleValueProtocol = formPage.dataVMSet.unsafeStore.firstViewVM(cacheDataRequestBean.conditions.ctrlCode) as? SimpleValueProtocol
            ?: return ActionResult(ActionResult.Type.YES)

        val allCacheSrtValue = mutableListOf<List<ParamCacheSortValue>>()
        val allCacheConditionProperty = mutableListOf<List<CacheConditionProperty>>()
        /**
         * Each configured group becomes its own list, so the outer list keeps the original
         * grouping of conditions.
         */
        cacheDataRequestBean.conditions.properties.forEach { group ->
            val cacheSrtValue = mutableListOf<ParamCacheSortValue>()
            val cacheConditionProperty = mutableListOf<CacheConditionProperty>()
            group.forEach {
                // A null value becomes an empty string, which the check below then discards.
                val fieldValue = valueProtocol.fetchValue(GetterPropertyMixture(it)) ?: ""
                // A blank comparison defaults to equal; any other text that names no constant
                // makes valueOf throw IllegalArgumentException.
                val comparison = if (TextUtils.isEmpty(it.comparison))Comparison.equal
                else Comparison.valueOf(it.comparison!!)
                val sort = ParamCacheSortValue(it.ctrl.code, it.name, fieldValue,comparison)
                // Keeps only non-empty values and skips __ismodified when its value is "0". For
                // example, values "", "0" on __ismodified and "5" keep only the "5" condition.
                if (sort.value.length!=0 && !(sort.fieldname=="__ismodified" && sort.value=="0")){
                    cacheSrtValue.add(sort)
                    cacheConditionProperty.add(CacheConditionProperty(it).apply { value=fieldValue })
                }
            }
            // A group whose conditions were all skipped adds no empty list.
            if (cacheSrtValue.size!=0)
                allCacheSrtValue.add(cacheSrtValue)
            if (cacheConditionProperty.size!=0)
                allCacheConditionProperty.add(cacheConditionProperty)
        }
        containerCacheSearchProtocol.searchCache(allCacheConditionProperty)
        return ActionResult(ActionResult.Type.YES)
    }
}
