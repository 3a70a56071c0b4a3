/*
 * Backs a static list widget with one row view model per data entry, held in two lists: rowVMs
 * holds every row, and showingRowVMs holds the rows currently shown. The two lists have the same
 * size unless a cache search or expansion has made them differ. Rows are built from the bean's row
 * template, either all at once in updateValue or through insertRows, and they are edited through
 * deleteRows and moveRow. Every change ends by refreshing the list view with a placeholder list of
 * zeros whose length is the row count, capped at 20. The view then pulls each row's content back
 * through bindContent.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.ListRow
import com.ixrenix.apaas.vm.model.widget.FormStaticListBean
import com.ixrenix.apaas.widget.view.staticlist.FormStaticListView
import com.ixrenix.apaas.widget.view.staticlist.FormStaticListView2

class FormStaticListViewModel : FormArrayMiddlewareViewModel(), FormStaticListView.VmOperDelegate {
    /**
     * Set while an onclicked row event is running, so that further clicks are ignored until the
     * event's completion callback clears it.
     */
    private var isItemClick = false
    init {
        // Rows built through createRowVM are expected to be ListRow instances, and only ListRow
        // results are stored below.
        rowClass = ListRow::class.java
    }

    override fun clone(): Any {
        return super.clone()
    }

    private fun getTheModel(): FormStaticListBean {
        return model as FormStaticListBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // The view is styled from the bean before use: the divider, the radius (only when it is
        // non-zero), the background colour and flex. It also gets this instance as its delegate
        // for item clicks.
        val view = FormStaticListView2(context)
        if (getTheModel().showDivider) {
            view.addItemDecoration()
        }
        if (getTheModel().cornerRadius != 0) {
            view.setRadius(getTheModel().cornerRadius)
        }
        view.setListBg(ColorUtil.parseColor(getTheModel().bgColor))
        view.setFlex(getTheModel().flex)
        view.setVmOperDelegate(this)
        return view
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val view = formViewBehavior as FormStaticListView2
        view.setListObservable(this)
        // Before any value update the list starts with zero items. Otherwise it starts with the
        // row count capped at 20, so 35 rows give 20 placeholders.
        val initSize = if (isUpdateValue) {
            rowVMs.size.coerceAtMost(20)
        } else {
            0
        }
        behavior?.refresh(FormViewData(MutableList(initSize) { 0 }))
    }

    override fun insertRows(modelValue: Array<Map<*, *>>?, indexPath: Map<*, *>?, setter: FCArrayControlValueSetter?): Boolean {
        super.insertRows(modelValue, indexPath, setter)
        // A missing or non-numeric "row" becomes 0. A row past the end is clamped to an append, so
        // "7" with 5 rows inserts at index 5. A negative row returns false, but only after
        // super.insertRows has already run.
        val row = (indexPath?.get("row") as? String)?.toIntOrNull() ?: 0
        if (row < 0) return false
        val insertRow = if (row > rowVMs.size) rowVMs.size else row
        val listRows = UpdateValue(modelValue).convertToList()
        val createRows = createRowVMs(setter?.let { SetterMixture(it) }, listRows, insertRow)
        // The placeholder size is measured after the insert, so it already includes the new rows.
        val initSize = rowVMs.size.coerceAtMost(20)
        //扩展时整体刷新
        if (showingRowVMs.size == rowVMs.size && createRows == 1) {
                (behavior as? FormStaticListView2)?.notifyItemInserted(insertRow, FormViewData(MutableList(initSize) { 0 }))
        } else {
            notifyDataSetChanged()
        }
        return true
    }

    /**
     * Returns how many rows were inserted. It returns 0 when modelValues is null or empty, and
     * also when setter is null, because no row is built without setter properties.
     */
    private fun createRowVMs(setter: SetterMixture?, modelValues: List<Map<String, Any?>>?, insertIndex: Int): Int {
        val insertRowVMs = mutableListOf<ListRow>()
        var isAppend = false
        if (modelValues != null && modelValues.isNotEmpty()) {
            for (index in modelValues.indices) {
                val theRowVMTree = ViewModelFactory.makeViewModelTree(getTheModel().rows)
                if (theRowVMTree != null && setter != null) {
                    val rowVMTree = this.createRowVM(theRowVMTree, modelValues[index], setter.properties)
                    if (rowVMTree is ListRow) {
                        if (isReadonly()) {
                            rowVMTree.setRowVMReadonly(isReadonly())
                        }
                        insertRowVMs.add(rowVMTree)
                    }
                }
            }
            // When the lists differ in size, new rows go only into rowVMs, so the filtered view is
            // not changed. The insert position in showingRowVMs is capped at its size so that
            // addAll cannot go out of range.
            if (!insertRowVMs.isEmpty()) {
                //扩展时只加入 rowVMs
                if (showingRowVMs.size != this.rowVMs.size) {
                    isAppend = true
                }
                this.rowVMs.addAll(insertIndex, insertRowVMs)
                if (!isAppend) {
                    this.showingRowVMs.addAll(insertIndex.coerceAtMost(this.showingRowVMs.size),insertRowVMs)
                }
                return insertRowVMs.size
            }
        }
        return 0
    }


    override fun deleteRows(indexPath: List<Map<*, *>>?): Boolean {
        val deleteRowVMs = mutableListOf<ArrayContainerRowVM>()
        // Every target row is looked up before anything is removed. One bad index returns false
        // and leaves both lists untouched.
        if (indexPath != null && indexPath.isNotEmpty() && behavior != null && rowVMs.isNotEmpty()) {
            for (index in indexPath.indices) {
                try {
                    val indexPathV = FormIndexPath(indexPath[index]).row
                    deleteRowVMs.add(this.rowVMs[indexPathV])
                } catch (e: Exception) {
                    return false
                }
            }
            //扩展时整体刷新
            val extend = showingRowVMs.size != rowVMs.size
            showingRowVMs.removeAllRowVM(deleteRowVMs)
            rowVMs.removeAllRowVM(deleteRowVMs)
            // Sorted in descending order, so first() is the highest index. A single, unfiltered
            // deletion gets an item-level removal notice, and any other deletion refreshes the
            // whole list.
            val indexList = indexPath.map{FormIndexPath(it).row }.sortedDescending()
            if(!extend && indexList.size <= 1) {
                val indexV = indexList.first()
                val initSize = rowVMs.size.coerceAtMost(20)
                (behavior as? FormStaticListView2)?.notifyItemRemoved(indexV,FormViewData(MutableList(initSize) { 0 }))
            }else{
                notifyDataSetChanged()
            }
            return true
        }
        return false
    }

    /**
     * Swaps the two rows rather than shifting the rows between them. It returns false if either
     * index is outside rowVMs.
     */
    override fun moveRow(fromIndexPath: Map<*, *>?, toIndexPath: Map<*, *>?): Boolean {
        val fromIndex = FormIndexPath(fromIndexPath)
        val to = FormIndexPath(toIndexPath)
        val fromRow = this.rowVMs.safeGet(fromIndex.row) ?: return false
        val toRow = this.rowVMs.safeGet(to.row) ?: return false
        // In the filtered case the indices refer to rowVMs, so only that list is swapped. In the
        // unfiltered case both lists share positions and are swapped alike.
        if (showingRowVMs.size != this.rowVMs.size) {
            this.rowVMs[fromIndex.row] = toRow
            this.rowVMs[to.row] = fromRow
            notifyDataSetChanged()
        } else {
            this.rowVMs[fromIndex.row] = toRow
            this.rowVMs[to.row] = fromRow
            this.showingRowVMs[fromIndex.row] = toRow
            this.showingRowVMs[to.row] = fromRow
            notifyDataSetChanged()
        }
        return true
    }

    override fun searchCache(properties: List<List<CacheConditionProperty?>>) {
        super.searchCache(properties)
        notifyDataSetChanged()
    }

    /**
     * An empty showingRowVMs falls back to the full list, so a refresh never shows zero rows while
     * rows exist.
     */
    private val displayRowVMs: List<ArrayContainerRowVM>
        get() = if (this.showingRowVMs.isEmpty()) {
            this.rowVMs
        } else {
            this.showingRowVMs
        }

    private fun notifyDataSetChanged() {
        val showNum = displayRowVMs.size
        val initSize = showNum.coerceAtMost(20)
        if (behavior != null) {
            (behavior as FormStaticListView2).notifyDataSetChanged(FormViewData(MutableList(initSize) { 0 }))
        }
    }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        // Readonly is pushed to the row template's sub-models, which affects rows built later, and
        // to the sub-view-models of every existing row.
        val subModels = this.getTheModel().rows.spreadAllSubModels
        subModels?.forEach {
            it.setReadonly(readonly)
        }
        rowVMs.forEach {
            it.subVMs.forEach {
                it.setReadonly(readonly)
            }
        }
        if (behavior != null) {
            notifyDataSetChanged()
        }
    }

    override fun viewWillDisplay() {
        super.viewWillDisplay()
        // The loading state is shown only when an onload event exists. The completion callback
        // switches the view to empty() whatever the result.
        if (getEvent("onload") != null) {
            (behavior as FormStaticListView2).loading()
        }
        this.execOnLoad2(null, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                (behavior as FormStaticListView2).empty()
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun release() {
        super.release()
    }

    override fun fetchControlValue(getter: FCGetter?): Any? {
        return super.fetchControlValue(getter)
    }


    override fun updateValue(setter: SetterMixture?, modelValues: List<Map<String, Any?>>, pageModel: PagingModel?) {
        super.updateValue(setter, modelValues, pageModel)

        // Both lists are cleared and rebuilt from modelValues, so earlier rows, inserts and
        // filtering are discarded.
        rowVMs.clearRowVMs()
        showingRowVMs.clearRowVMs()

        for (rowValue in modelValues) {
            buildRowVM(setter, this.getTheModel().rows, rowValue)
        }

        behavior?.refresh(FormViewData(MutableList(this.rowVMs.size.coerceAtMost(20)) { 0 }))
    }

    /**
     * Each built ListRow is added to both lists, keeping them the same size. It returns null when
     * the factory result is not a ListRow.
     */
    private fun buildRowVM(setter: SetterMixture?, listRow: FormStaticListBean.StaticListRow, rowValue: Map<String, Any?>): ArrayContainerRowVM? {
        val rowVM = ViewModelFactory.makeViewModelTree(listRow)
        val vm = this.createRowVM(rowVM, rowValue, setter?.properties)
        val listRowVM = if(vm is ListRow) vm else null
        if (listRowVM != null) {
            if (isReadonly()) {
                listRowVM.setRowVMReadonly(isReadonly())
            }
            rowVMs.add(listRowVM)
            showingRowVMs.add(listRowVM)
        }
        return listRowVM
    }

    override fun bindContent(position: Int, dynamicView: FormDynamicView) {
        // The shown list is tried first and the full list second. A position missing from both
        // leaves the view unbound.
        val fetchRowVM = showingRowVMs.safeGet(position) ?: rowVMs.safeGet(position) ?: return
        val selfFormVM = fetchRowVM.rowVM
        ArrayRowReuseVM(dynamicView, selfFormVM).attachRowVM(fetchRowVM)
        // The layout is marked dirty now, and the relayout is posted, so that it runs after the
        // reused view has been attached to its new row.
        dynamicView.layout?.apply {
            setListResueMode()
            markChildNodesDirty()
        }
        dynamicView.post {
            dynamicView.requestLayout()
        }
    }

    override fun onItemClick(position: Int) {
        if(isItemClick) return
        // The focused row is recorded even when there is no onclicked event, or no handler, to
        // run.
        focusIndexPath.row = position
        val event = getTheModel().getRowEventWithTrigger("onclicked") ?: return
        if (TextUtils.isEmpty(event.handler)) return
        // The row's data is taken from the shown list first and the full list second. Without row
        // data nothing runs, and the click lock stays off.
        val dataMap = showingRowVMs.safeGet(position)?.rowDataMap2 ?: rowVMs.safeGet(position)?.rowDataMap2 ?: return
        isItemClick =  true
        execEvent2(event,dataMap, null,object : EventCompletionCallback{
            override fun handler(result: Boolean) {
                isItemClick = false
            }

        })
    }
}
