/*
 * Copies one value within a form page: it reads the bean's single getter from the data view models
 * and writes that value's bizData through the single setter. It then checks the "__pagestatus"
 * memory view model. When that status is the string "3", the root view model is made read-only and
 * switched to compact mode. It always returns YES.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataTransferBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 *  @description ： 加载数据并更新绑定值处理器
 */
class DataTransferHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as DataTransferBean

        // 读数据
        val fetchValue: FetchedValue = formPage.dataVMSet.readVM { vmList ->
            ValueFetcher.fetchGetterValue(
                formPage.uiFlyCodePage,
                vmList,
                GetterMixture(eventContext, actionBean.getter)
            )
        }

        // 写数据
        formPage.dataVMSet.writeVM { vmList ->
            ValueUpdater.updateSetterValue(
                formPage.formID,
                vmList,
                SetterMixture(eventContext, actionBean.setter),
                fetchValue.bizData
            )
        }

        // 设置业务状态
        //1：录入阶段(表单可编辑)
        //2：执行阶段（表单数据只读）
        //3：完成阶段（已完成）
        val ps = formPage.dataVMSet
            .readVM { vmList ->
                vmList.firstOrNull { it is MemoryVM && it.name == "__pagestatus" }
            }
        // Only a MemoryVM named "__pagestatus" whose value is a String is considered. A missing
        // view model or a non-string value leaves the form unchanged, and so do "1" and "2".
        val v = (ps as? MemoryVM)?.fetchValue()
        if (v is String) {
            if ("3" == v) {
                //表单加只读，紧凑模式
                setReadOnly(formPage, true)
                setCompactMode(formPage)

            } else if ("2" == v) {
                //只读模式，不用处理
            } else if ("1" == v) {
                //录入阶段，不做处理
            }
        }

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Does nothing when the page has no root view model; otherwise it passes "1" for read-only or
     * "0" for editable.
     */
    private fun setReadOnly(formPage: FormPage2, readonly: Boolean) {
        formPage.uiSet.rootViewModel?.let { rootVM ->
            //fp只读
            rootVM.setReadonly(if (readonly) "1" else "0")
        }
    }

    private fun setCompactMode(formPage: FormPage2) {
        formPage.uiSet.rootViewModel?.let {
            setVmMode(it, "compact")
        }
    }

    /**
     * 对 ViewModel 及其子节点设置 mode，但跳过那些已经有 mode 的节点（即不覆盖已设置的值）
     */
    private fun setVmMode(vm: FormViewModel, mode: String) {
        // 如果当前节点没有 mode 才设置
        if (vm.getMode().isEmpty()) {
            vm.setMode(mode)

            // 然后处理子节点
            vm.getChildNodes().forEach { child ->
                if (child.getMode().isEmpty()) {
                    // A child that already has a mode is skipped along with its whole subtree. For
                    // example, if the root and child "a" have no mode, both get "compact", while
                    // child "b" with mode "card" keeps it and its children are never visited.
                    setVmMode(child, mode)
                }
            }
        }
    }
}
