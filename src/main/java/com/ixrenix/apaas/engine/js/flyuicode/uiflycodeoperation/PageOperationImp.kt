/*
 * Carries out page-level operations that script code calls on the current form page. These include
 * reading and writing page data held as memory view models, opening and returning from pages,
 * progress, alert and toast display, event dispatch, and constraint checks. Most members act
 * through formPage2: its activity, its dataVMSet, or the finish extensions. The navigation and
 * event methods first add an event to the span probe of UIFlyCodeThread's current operation, when
 * that operation is a TraceOperation, and only then act. Methods that need an activity return
 * silently when the page has none.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.finish
import com.ixrenix.apaas.engine.bizuiengine.category.finishCount
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageCode
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageName
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.PageOperation
import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.toast.ToastConfig
import com.ixrenix.apaas.widget.toast.QuaroraToast

/**
 * 页面操作指令
 */
interface PageOperationImp : BaseOperation, PageOperation {

        override fun getLinkParams(): Map<*, *>
            {
                // The link params are the map that linkToPage and linkToPageCode store under
                // "__linkparam". A missing entry or a non-map value gives an empty map.
                return formPage2.navigationParams?.get("__linkparam") as? Map<*, *> ?: emptyMap<Any?, Any?>()
            }

        override fun getPageData(key: String): Any? {
            // The lookup runs inside the VM set's read access and takes the first memory VM with
            // this key, so null means no VM matches or its value is null.
            return formPage2.dataVMSet.readVM { vmSet ->
                vmSet.firstMemoryVM(key)?.fetchValue()
            }
        }

        override fun setPageData(key: String, value: Any?) {
            formPage2.dataVMSet.writeVM { vmSet ->
                val vm = vmSet.firstMemoryVM(key)
                // An existing VM is updated in place and the lambda yields null. Otherwise it
                // yields a new MemoryVM(key, value) to writeVM.
                if (vm != null) {
                    vm.updateValue(value)
                    null
                } else {
                    MemoryVM(key, value)
                }
            }
        }

        override fun setPageData(values: Map<*, *>?) {
            formPage2.dataVMSet.writeVM { vmSet ->
                val newVMs = mutableListOf<MemoryVM>()
                // A null map changes nothing, and entries whose key is not a String are skipped.
                // Keys with no matching VM are collected and returned together. Example: with
                // {"a":1, 2:"x", "b":null} where only "a" exists, a is updated, key 2 is skipped
                // and one new VM "b" is returned.
                values?.forEach { entry ->
                    (entry.key as? String)?.also { key ->
                        vmSet.firstMemoryVM(key)?.updateValue(entry.value) ?: newVMs.add(MemoryVM(key, entry.value))
                    }
                }
                newVMs
            }
        }

        override fun linkToPage(name: String, params: Map<*, *>?, mode1: String, mode2: String) {
            val spanProbe = ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe)
            // The trace event is added before the activity check, so it is recorded even when no
            // page is opened.
            spanProbe?.addEvent("linkToPage", mutableMapOf("params" to (params ?: emptyMap<Any, Any?>()), "topagecode" to "", "topagename" to name))
            val formPage2 = formPage2
            val activity = formPage2.activity ?: return
            val paramMap = LinkedHashMap<String, Any>()
            // Keys are turned into strings, and null keys and null values become "" because the
            // map holds non-null values. Insertion order is kept. Example: {null:null, "x":1}
            // becomes {"":"", "x":1}.
            params?.forEach { paramMap[it.key?.toString() ?: ""] = it.value ?: "" }
            val navParams = mutableMapOf<String, Any>()
            navParams["__linkparam"] = paramMap
            val title = paramMap.get("__title")?.toString()
            // A missing or blank "__title", such as "  ", leaves the new page without a title
            // entry.
            if (title?.isNotBlank() == true) {
                navParams["title"] = title
            }
            // The target page is opened by name and carries the current page's probe group info.
            FormPageActivityEntry.startByPageName(activity, name, navParams, formPage2.pageProbeManager.groupInfo)
            // With "replace_app" the current activity is finished only after the next page has
            // been started.
            if (mode1 == "replace_app") {
                activity.finish()
            }
        }

        override fun linkToPageCode(pageCode: String?, params: Map<*, *>?, mode1: String, mode2: String) {
            val spanProbe = ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe)
            // The target title is looked up with UIForm.getPageIndex. The event is added before
            // the null check, so a null code is traced as "".
            spanProbe?.addEvent("linkToPageCode", mutableMapOf("params" to (params ?: emptyMap<Any, Any?>()), "topagecode" to (pageCode ?: ""), "topagename" to (UIForm.getPageIndex(pageCode ?: "")?.title
                ?: "")))
            if (pageCode == null) return
            val formPage2 = formPage2
            val activity = formPage2.activity ?: return
            val paramMap = LinkedHashMap<String, Any>()
            params?.forEach { paramMap[it.key?.toString() ?: ""] = it.value ?: "" }
            val navParams = mutableMapOf<String, Any>()
            navParams["__linkparam"] = paramMap
            val title = paramMap.get("__title")?.toString()
            if (title?.isNotBlank() == true) {
                navParams["title"] = title
            }
            // Codes with the "native:" prefix start a native activity with null params, so link
            // params and title are not passed to it. Other codes get navParams and the group info.
            if (pageCode.startsWith("native:")) {
                NativeActivityEntry.start(activity, pageCode, null)
            } else {
                FormPageActivityEntry.start(activity, pageCode, navParams, formPage2.pageProbeManager.groupInfo)
            }
            if (mode1 == "replace_app") {
                activity.finish()
            }
        }

        override fun canReturnToPageCode(pageCode: String?): Boolean {
            // Null, empty or the literal "undefined" gives false without asking
            // FormPageNavigation.
            if (pageCode.isNullOrEmpty() || pageCode == "undefined") {
                return false
            }
            return FormPageNavigation.isExistPage(pageCode ?: "")
        }

        override fun returnToPage(pageName: String?) {
            val spanProbe = ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe)
            spanProbe?.addEvent("returnToPage", mutableMapOf("topagename" to (pageName ?: "")))
            val formPage2 = formPage2
            // An empty or "undefined" name closes only this page. Otherwise the page is finished
            // back to the named page.
            if (pageName.isNullOrEmpty() || pageName == "undefined") {
                formPage2.finish()
            } else {
                formPage2.finishToPageName(pageName)
            }
        }

        override fun returnToPageCode(pageCode: String?) {
            val spanProbe = ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe)
            spanProbe?.addEvent("returnToPageCode", mutableMapOf("topagecode" to (pageCode ?: "")))
            val formPage2 = formPage2
            // Same rule as returnToPage, but the target is matched by page code.
            if (pageCode.isNullOrEmpty() || pageCode == "undefined") {
                formPage2.finish()
            } else {
                formPage2.finishToPageCode(pageCode)
            }
        }

        override fun returnToPageCount(count: Int) {
            ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe)?.addEvent("returnToPageCount", mutableMapOf("tocount" to count.toString()))
            // Zero or negative counts are traced but never navigate.
            if (count <= 0) return
            formPage2.finishCount(count)
        }

        override fun openProgress(msg: String?) {
            val activity = formPage2.activity ?: return
            // A null message falls back to a default loading text.
            ProgressDialog.Continue.open(activity, msg ?: "加载中，请稍候")
        }

        override fun closeProgress() {
            // Closing needs no activity or page.
            ProgressDialog.Continue.close()
        }

        override fun callEvent(eventKey: String?, params: Map<*, *>?) {
            ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe)?.addEvent("call", mutableMapOf("key" to (eventKey ?: ""), "params" to mapOf("bizdata" to params)))
            if (!eventKey.isNullOrEmpty()) {
                // Empty keys post nothing. Otherwise the update carries the page's group info map
                // plus traceid and spanid, which are "" outside a traced operation. When groupInfo
                // is null, "trace" is null.
                GlobalObservable.postUpdate(eventKey, mutableMapOf("trace" to formPage2.pageProbeManager.groupInfo?.toMap(true)?.toMutableMap()?.apply {
                    this["traceid"] = ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.traceId ?: "")
                    this["spanid"] = ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.spanId ?: "")
                }, "params" to params))
            }
        }

        override fun popsubview(viewCode: String, viewWidth: String, viewHeight: String, viewTitle: String) {
            try {
                val formPage2 = formPage2
                // The handler class name registered for "popsubview" is loaded by reflection and
                // its showPopSubView is invoked with page, code, title, width and height, in that
                // order. Any exception, including a missing class or method, is printed and
                // swallowed.
                var className = ActionRegister.getHandlerClass("popsubview")
                val handlerClass = Class.forName(className)
                handlerClass.getDeclaredMethod("showPopSubView", FormPage2::class.java, String::class.java, String::class.java, String::class.java, String::class.java).invoke(handlerClass, this.formPage2, viewCode, viewTitle, viewWidth, viewHeight)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun runEvent(eventName: String?, params: Map<*, *>?) {
            ((UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe)?.addEvent("runEvent", mutableMapOf("eventname" to (eventName ?: ""), "params" to (params ?: emptyMap<Any, Any?>())))
            // An empty name is traced only. Otherwise params become MemoryVMs, with non-String
            // keys mapped to "", and the page runs the event whose handler ID is eventName.
            if (!eventName.isNullOrEmpty()) {
                val target = formPage2
                EventContext().apply {
                    this.handlerID = eventName
                    this.addParams(params?.map { entry ->
                        MemoryVM(entry.key as? String ?: "", entry.value)
                    })
                    target.executeEvent(this, null)
                }
            }
        }

        override fun constraintCheck(scopeType: String?): Boolean {
            var ret = true
            formPage2.dataVMSet.readVM {
                // Only VMs implementing ConstraintCheckProtocol are checked, and the search stops
                // at the first failure. An empty set returns true.
                val tempVM = it.firstOrNull { it is ConstraintCheckProtocol && !it.constraintCheck(null).isTrue }
                if (tempVM != null) {
                    ret = false
                }
            }
            return ret
        }

        override fun constraintCheckResult(scopeType: String?): Map<String, Any> {
            var ret: Map<String, Any> = mapOf("check" to true, "message" to "")
            formPage2.dataVMSet.readVM {
                // Same scan as constraintCheck, but the first failing VM's message is kept.
                // return@readVM ends only the lambda, so the default {"check":true, "message":""}
                // remains when nothing fails.
                for (tempVM in it) {
                    if (tempVM is ConstraintCheckProtocol) {
                        val checkRet = tempVM.constraintCheck(null)
                        if (!checkRet.isTrue) {
                            ret = mapOf("check" to checkRet.isTrue, "message" to checkRet.message)
                            return@readVM
                        }
                    }
                }
            }
            return ret
        }

        override fun alert(type: String?, msg: String?, titles: Array<String?>?, callback: AlertCallback?) {
            // Without an activity no dialog is shown and the callback is never called.
            val activity = formPage2.activity
                ?: return
            val title = getAlertTitle(type ?: "info")
            val content = msg ?: "未知信息"
            // Null entries become "确定". A null array takes the default-button branch below.
            val allTitles: List<String> = titles?.map { it ?: "确定" } ?: emptyList()
            val map = HashMap<DialogAction, String>()

            val firstCount = 3
            val thirdCount = 2

            val builder = MaterialDialog.Builder(activity)
                .title(title)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .content(content)

            if (allTitles.isNotEmpty()) {
                // 显示对应按钮
                when {
                    // Three or more titles fill neutral, negative and positive in that order, and
                    // extras are dropped. Example: ["A","B","C","D"] gives neutral A, negative B,
                    // positive C. Two titles give negative and positive; one gives positive.
                    allTitles.count() >= firstCount -> {
                        builder.neutralText(allTitles[0])
                        map[DialogAction.NEUTRAL] = allTitles[0]

                        builder.negativeText(allTitles[1])
                        map[DialogAction.NEGATIVE] = allTitles[1]

                        builder.positiveText(allTitles[2])
                        map[DialogAction.POSITIVE] = allTitles[2]
                    }
                    allTitles.count() == thirdCount -> {
                        builder.negativeText(allTitles[0])
                        map[DialogAction.NEGATIVE] = allTitles[0]

                        builder.positiveText(allTitles[1])
                        map[DialogAction.POSITIVE] = allTitles[1]
                    }
                    else -> {
                        builder.positiveText(allTitles[0])
                        map[DialogAction.POSITIVE] = allTitles[0]
                    }
                }
                // 监听按钮事件
                builder.onAny { dialog: MaterialDialog, which: DialogAction ->
                    callback?.clickedTitle(map[which])
                    // The callback receives the title mapped to the pressed button, then the
                    // dialog is dismissed.
                    dialog.dismiss()
                }
            } else {
                // 设置默认确定按钮
                builder.positiveText(R.string.confirm)
                // With no titles there is a single confirm button, and the callback receives the
                // confirm string resource.
                builder.onPositive { dialog: MaterialDialog, _: DialogAction ->
                    callback?.clickedTitle(activity.getString(R.string.confirm))
                    dialog.dismiss()
                }
            }
            builder.show()
        }

        override fun toast(msg: String?, type: String?, title: String?, duration: Any?, position: String?) {
            val activity = formPage2.activity ?: return
            // When normalize returns null, no toast is shown.
            val config = ToastConfig.normalize(
                message = msg,
                title = title,
                style = type,
                duration = duration,
                position = position
            ) ?: return
            QuaroraToast.show(activity, config)
        }

        private fun getAlertTitle(type: String): String {
            // Types other than "warning" and "error", including "info", get the generic title.
            return when (type) {
                "warning" -> "警告"
                "error" -> "错误"
                else -> "提示"
            }
        }

        override fun setTitle(title: String?) {
            val activity = formPage2.activity
            // The title is set only on a NavigationActivity, and a null title leaves it unchanged.
            if (activity is NavigationActivity) {
                title?.also {
                    activity.navigationBar.setTitle(it)
                }
            }
        }

        override fun getTitle(): String {
            // This returns the page's title field, not the navigation bar text.
            return formPage2.title
        }

        /**
         * This has an empty body, so a call has no effect.
         */
        override fun applyLayout() {
        }

        override fun clearPageCache(pageCode: String?) {
            // pageCode must be non-null; null throws NullPointerException.
            PageCacheManager.deleteCache(pageCode!!)
        }

}
