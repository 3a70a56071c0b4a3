/*
 * Passes every callback from one row of an array control on to the array control's own callback,
 * so that events raised inside a row reach the page as that row's events. The array view model is
 * held only through a weak reference, and the forwarding target is looked up again on each call.
 * execEvent first tags the event with this row's identifier, then moves the array's focus to this
 * row and adds the row's data as parameters, and only then forwards the event. The page cache,
 * expression parsing and page data calls are passed straight through without change.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * identifier is the identifier of the row this instance belongs to, and
 * FormArrayMiddlewareViewModel.createRowVM supplies it when it builds the row.
 */
class ArrayControlCallbackImp(
    private val identifier: String,
    callBack: FormArrayMiddlewareViewModel
) : FormViewModelCallback {

    //控件执行事件时，转发到数组控件的事件执行者callback
    private val callBack: FormViewModelCallback?
        get() = weakArrayCtrl.get()?.formViewModelCallback

    /**
     * Held weakly. Once the control is gone, getActivity, getPageBean and getNavigationParam throw,
     * the other calls do nothing or give null, and parseLogicExpression returns "".
     */
    private var weakArrayCtrl: WeakReference<FormArrayMiddlewareViewModel> = WeakReference(callBack)

    /**
     * callBack reads the weak reference again on each access, so these three getters fail with a
     * NullPointerException as soon as the array view model is gone.
     */
    override fun getActivity(): Activity? = callBack!!.getActivity()

    override fun getPageBean(): PageBean = callBack!!.getPageBean()

    override fun getNavigationParam(): Map<String, Any?> = callBack!!.getNavigationParam()

    override fun execEvent(eventContext: EventContext, completionCallback: EventCompletionCallback?) {
        // Returns without doing anything when either the forwarding callback or the array view
        // model is already gone, so the row is never tagged or focused for an event that cannot be
        // delivered.
        if (callBack == null) return
        val arrayCtrl = weakArrayCtrl.get() ?: return
        val userInfo: MutableMap<String, Any> = HashMap<String, Any>()

        //当前行标识
        userInfo["ARRAY_ROW_IDENTIFIER_KEY"] = identifier
        // The key string is the same text as
        // FormArrayMiddlewareViewModel.ARRAY_ROW_IDENTIFIER_KEY, and shouldRequestOption reads it
        // from the context to find the row that raised the event.
        eventContext.appendUserInfo(userInfo)

        //当前行数据
        val rowVM = arrayCtrl.getRowVMByIdentifier(identifier)
        rowVM?.let {
            // When no filter has filled showingRowVMs, the focus row is the index in the full row
            // list; otherwise it is the index in the filtered list. For example, a row at full
            // index 4 that is second among the shown rows gets focus row 1. If the row is missing
            // from the chosen list, indexOf sets the focus row to -1.
            if (arrayCtrl.showingRowVMs.isEmpty()) {
                arrayCtrl.focusIndexPath.row = arrayCtrl.rowVMs.indexOf(it)
            } else {
                arrayCtrl.focusIndexPath.row = arrayCtrl.showingRowVMs.indexOf(it)
            }
            val rowData = it.rowDataMap2
            // The row's field values are added as event parameters, so handlers receive the data
            // of the row that raised the event.
            eventContext.addParams(rowData)
        }
        // Reaching this line requires a row found by identifier for focus and params to be set; if
        // no row matches, the event is still forwarded, only tagged with the identifier.
        callBack?.execEvent(eventContext, completionCallback)
    }

    override fun setPageCache(key: String, value: Any?) {
        callBack?.setPageCache(key, value)
    }

    override fun getPageCache(key: String): Any? {
        return callBack?.getPageCache(key)
    }

    override fun parseLogicExpression(expression: String): String {
        // If the array view model has been collected, an empty string comes back instead of null.
        return callBack?.parseLogicExpression(expression) ?: ""
    }

    override fun getPageDataVMSet(): Any? = callBack?.getPageDataVMSet()

    override fun getPageCacheOperation(): Any? = callBack?.getPageCacheOperation()

}
