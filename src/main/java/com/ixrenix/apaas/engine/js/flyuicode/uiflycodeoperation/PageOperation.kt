/*
 * Default implementations of page-level script operations, each acting on formPage2: alert
 * dialogs, a progress indicator, forward and back navigation, events, and reading or writing page
 * data held as MemoryVM entries in its dataVMSet. Forward navigation nests caller parameters under
 * PageNavigationParamsKey, and getLinkParams reads that same key back from the opened page's
 * navigation parameters. Data writes go through writeVM: an existing MemoryVM for a key is updated
 * in place, and a missing key makes the block produce a new MemoryVM. Methods that need an
 * activity do nothing when formPage2.activity is null.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.finish
import com.ixrenix.apaas.engine.bizuiengine.category.finishCount
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageCode
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageName
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * Key under which navigation parameters are nested; linkToPage and linkToPageCode write it, and
 * getLinkParams reads it.
 */
const val PageNavigationParamsKey = "__linkparam"

/**
 * 页面操作接口
 */
interface PageOperation : BaseOperation, UIFlyCodeOperation {

    /**
     * Buttons are assigned by how many titles are given. One title becomes the positive button.
     * With two, the first is negative and the second positive. With three or more, the first three
     * become neutral, negative and positive, and the rest are ignored.
     */
    override fun alert(type: String?, msg: String?, titles: Array<String?>?, callback: AlertCallback?) {
        // Without an activity no dialog is shown and the callback is never called.
        val activity = formPage2.activity ?: return

        // 生成标题
        val title = getAlertTitle(type ?: "info")

        // 提示消息
        val content = msg ?: "未知信息"

        // 按钮标题，如果不指定，则默认是【确定】按钮
        val btnTitles = titles?.map { it ?: "确定" } ?: emptyList()

        // 绑定按钮标题与枚举的映射关系
        val btnActionTitleMap = hashMapOf<DialogAction, String>()

        val builder = MaterialDialog.Builder(activity)
                .title(title) // 消息类型
                .canceledOnTouchOutside(false) // 不能通过其他区域点击来消掉提示框
                .content(content) // 消息内容

        // An empty titles array is treated like null: the default confirm button gets no onAny
        // handler, so the callback is not invoked for it.
        if (btnTitles.isNotEmpty()) {
            when (btnTitles.size) {
                1 -> {
                    builder.positiveText(btnTitles[0])
                    btnActionTitleMap[DialogAction.POSITIVE] = btnTitles[0]
                }
                2 -> {
                    builder.negativeText(btnTitles[0])
                    btnActionTitleMap[DialogAction.NEGATIVE] = btnTitles[0]
                    builder.positiveText(btnTitles[1])
                    btnActionTitleMap[DialogAction.POSITIVE] = btnTitles[1]
                }
                else -> {
                    // 其它数量按前三个处理
                    builder.neutralText(btnTitles[0])
                    btnActionTitleMap[DialogAction.NEUTRAL] = btnTitles[0]
                    builder.negativeText(btnTitles[1])
                    btnActionTitleMap[DialogAction.NEGATIVE] = btnTitles[1]
                    builder.positiveText(btnTitles[2])
                    btnActionTitleMap[DialogAction.POSITIVE] = btnTitles[2]
                }
            }
            // Maps the pressed DialogAction back to its title. For example, with titles
            // ["No","Yes"], pressing POSITIVE reports "Yes". A null entry reports the default
            // confirm text that replaced it above.
            builder.onAny { dialog, which ->
                callback?.clickedTitle(btnActionTitleMap[which])
                dialog.dismiss()
            }
        } else {
            // 如果一个都没有，则显示'确定'按钮
            builder.positiveText(R.string.confirm)
        }
        builder.show()
    }

    /**
     * Any type other than warning or error, including unknown strings, gets the generic prompt
     * title.
     */
    private fun getAlertTitle(type: String): String {
        return when (type) {
            "warning" -> "警告"
            "error" -> "错误"
            else -> "提示"
        }
    }

    override fun applyLayout() {

    }

    /**
     * Entries whose key is not a String are dropped, and null params post an empty list under
     * eventKey.
     */
    override fun callEvent(eventKey: String?, params: Map<*, *>?) {
        if (eventKey.isNullOrEmpty()) return

        val memoryVMS = mutableListOf<MemoryVM>()
        if (params != null) {
            for (entry in params.entries) {
                val key = entry.key as? String
                if (key != null) {
                    memoryVMS.add(MemoryVM(key, entry.value))
                }
            }
        }
        GlobalObservable.postUpdate(eventKey, memoryVMS)
    }

    override fun closeProgress() {
        ProgressDialog.Continue.close()
    }

    /**
     * scopeType is not used, so every ConstraintCheckProtocol VM in dataVMSet is checked. The loop
     * stops at the first failure, and a page with no such VM passes.
     */
    override fun constraintCheck(scopeType: String?): Boolean {
        var result = true
        formPage2.dataVMSet.readVM {
            for (vm in it) {
                if (vm is ConstraintCheckProtocol) {
                    if (!vm.constraintCheck(null).isTrue()) {
                        result = false
                        break
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns an empty map when there are no navigation params or the value under
     * PageNavigationParamsKey is not a map.
     */
    override fun getLinkParams(): Map<*, *> {
        return formPage2.navigationParams?.get(PageNavigationParamsKey) as? Map<*, *> ?: emptyMap<String, Any?>()
    }

    /**
     * Returns null when no MemoryVM has this key.
     */
    override fun getPageData(key: String): Any? {
        return formPage2.dataVMSet.readVM {
            it.firstMemoryVM(key)?.fetchValue()
        }
    }

    /**
     * A null param is passed on as an empty map, so the target page finds a map under
     * PageNavigationParamsKey.
     */
    override fun linkToPage(name: String, param: Map<*, *>?) {
        formPage2.activity?.let {
            val navigationParams = mapOf(
                    PageNavigationParamsKey to (param ?: emptyMap<String, Any?>())
            )
            FormPageActivityEntry.startByPageName(it, name, navigationParams)
        }
    }

    /**
     * Unlike linkToPage, this copies params into a String-keyed map. A null key becomes the empty
     * string and a null value becomes an empty string. Keys whose toString results collide
     * overwrite earlier entries.
     */
    override fun linkToPageCode(pageCode: String?, params: Map<*, *>?) {
        if (pageCode == null) return
        formPage2.activity?.let {
            val linkToPageParams: MutableMap<String, Any> = mutableMapOf()
            params?.let {
                for (param in params.entries) {
                    val key = param.key?.toString() ?: ""
                    linkToPageParams[key] = param.value ?: ""
                }
            }

            FormPageActivityEntry.start(it, pageCode, mapOf(PageNavigationParamsKey to linkToPageParams))
        }
    }

    /**
     * Uses a default loading message when msg is null; closeProgress closes the same shared dialog
     * without needing the activity.
     */
    override fun openProgress(msg: String?) {
        formPage2.activity?.let {
            ProgressDialog.Continue.open(it, msg ?: "加载中，请稍候")
        }
    }

    /**
     * A null, empty or literal "undefined" name closes only the current page; any other name
     * finishes back to that page.
     */
    override fun returnToPage(pageName: String?) {
        if (pageName.isNullOrEmpty() || pageName == "undefined") {
            formPage2.finish()
        } else {
            formPage2.finishToPageName(pageName)
        }
    }

    override fun returnToPageCode(pageCode: String?) {
        if (pageCode.isNullOrEmpty() || pageCode == "undefined") {
            formPage2.finish()
        } else {
            formPage2.finishToPageCode(pageCode)
        }
    }

    /**
     * Zero or negative counts do nothing.
     */
    override fun returnToPageCount(count: Int) {
        if (count <= 0) return
        formPage2.finishCount(count)
    }

    /**
     * Unlike callEvent, a non-String key becomes the empty string instead of being dropped. Null
     * params pass null to addParams.
     */
    override fun runEvent(eventName: String?, params: Map<*, *>?) {
        if (eventName.isNullOrEmpty()) return
        val formPageTempVar = formPage2
        val context = EventContext().apply {
            handlerID = eventName
            addParams(
                    params?.let {
                        val memoryVMS = mutableListOf<MemoryVM>()
                        for (item in params.entries) {
                            val key = item.key as? String ?: ""
                            memoryVMS.add(MemoryVM(key, item.value))
                        }
                        memoryVMS
                    }
            )
        }
        formPageTempVar.executeEvent(context, null)
    }

    /**
     * The block returns null after updating an existing entry in place; otherwise it returns a new
     * MemoryVM for the key.
     */
    override fun setPageData(key: String, value: Any?) {
        formPage2.dataVMSet.writeVM {
            val memoryVM = it.firstMemoryVM(key)
            if (memoryVM != null) {
                memoryVM.updateValue(value)
                null
            } else {
                MemoryVM(key, value)
            }
        }
    }

    /**
     * Existing keys are updated in place, and new ones are collected into the returned list.
     * Non-String keys are skipped, and a null map returns an empty list.
     */
    override fun setPageData(values: Map<*, *>?) {
        formPage2.dataVMSet.writeVM { vms ->
            val addVMDS = mutableListOf<MemoryVM>()
            values?.let {
                for (entry in it.entries) {
                    val key = entry.key as? String ?: continue
                    val memoryVM = vms.firstMemoryVM(key)
                    if (memoryVM != null) {
                        memoryVM.updateValue(entry.value)
                    } else {
                        addVMDS.add(MemoryVM(key, entry.value))
                    }
                }
            }
            addVMDS
        }
    }

    /**
     * Has no effect when the title is null or the activity is not a NavigationActivity.
     */
    override fun setTitle(title: String?) {
        (formPage2.activity as? NavigationActivity)?.let {
            if (title != null) {
                it.navigationBar.title = title
            }
        }
    }
}
