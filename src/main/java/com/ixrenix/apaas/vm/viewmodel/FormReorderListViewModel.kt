/*
 * Shows a form array control as a reorderable list of rows and keeps each row's display number in
 * a child value named "__autoindex". initView or viewDidLoad builds the list view and connects the
 * delegate, which binds rows to view holders, runs click and reorder events, and swaps entries in
 * rowVMs as rows are dragged. updateValue and insertRows rebuild or extend rowVMs through
 * createRowVMs, which numbers rows from 1, and then refresh the view. rowVMs is the single list
 * read by the delegate, so its order is the displayed order. reorderListView must be set by
 * initView or viewDidLoad before any rows are created.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils

import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.ReorderListRow
import com.ixrenix.apaas.vm.model.widget.FormReorderListBean
import com.ixrenix.apaas.widget.view.reorderlist.FormReorderListDelegate
import com.ixrenix.apaas.widget.view.reorderlist.FormReorderListView
import com.ixrenix.apaas.widget.view.reorderlist.FormReorderListViewHolder

import java.util.ArrayList
import java.util.Collections

class FormReorderListViewModel : FormArrayMiddlewareViewModel() {
    companion object {
        /**
         * Name of the row child whose value is the row's 1-based display number; the delegate and
         * createRowVMs read and rewrite it.
         */
        private const val AUTOINDEX = "__autoindex"
    }
    /**
     * lateinit: createRowVMs calls updatePlaceholder on it, so updateValue or insertRows before
     * initView or viewDidLoad would throw UninitializedPropertyAccessException.
     */
    private lateinit var reorderListView: FormReorderListView

    init {
        rowClass = ReorderListRow::class.java
    }

    /**
     * True while an item click event runs; onItemClickEvent ignores new clicks until the
     * completion callback resets it.
     */
    private var isItemClick: Boolean = false

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    private val mModel: FormReorderListBean
        get() = model as FormReorderListBean


    /**
     * Builds a new list view; indexing is on only when indexAble is exactly "1".
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        reorderListView = FormReorderListView.ReorderListBuilder(context)
                .setTitle(title)
                .setIndexAble("1" == mModel.indexAble)
                .setBackgroundColor(backGroundColor)
                .setDisplaySortBtn(isDisplaySortBtn)
                .setExeReorderClickEvent(isExeReorderClickEvent)
                .create()
        return reorderListView
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        if (formViewBehavior is FormReorderListView) {
            // Applies the same builder options as initView to the view being reused, through
            // viewReuse instead of create.
            reorderListView = FormReorderListView.ReorderListBuilder(context)
                    .setTitle(title)
                    .setIndexAble("1" == mModel.indexAble)
                    .setBackgroundColor(backGroundColor)
                    .setDisplaySortBtn(isDisplaySortBtn)
                    .setExeReorderClickEvent(isExeReorderClickEvent)
                    .viewReuse(formViewBehavior)
            reorderListView.setFormReorderListDelegate(delegate)
            // Rows may already be in rowVMs when the view is attached, so the placeholder and list
            // are refreshed to show them.
            if (isUpdateValue) {
                reorderListView.updatePlaceholder()
                reorderListView.notifyDataSetChanged()
            }
        }
    }

    override fun viewWillDisplay() {
        execOnLoad2()
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        // Both width and height are wrap content (-2).
        return FlexboxLayout.LayoutParams(-2, -2)
    }

    private val delegate: FormReorderListDelegate = object : FormReorderListDelegate {
        // Falls back to "0" when the row has no __autoindex child, the child isn't a
        // SimpleValueProtocol, or its value is null.
        override fun getRowAutoIndex(holder: FormReorderListViewHolder, position: Int): String {
            return rowVMs[position].firstVMByName(AUTOINDEX)?.let {
                if (it is SimpleValueProtocol) {
                    it.fetchValue(null)
                } else {
                    null
                }
            } ?: "0"
        }

        override fun getItemCount(): Int {
            return rowVMs.size
        }

        override fun onBindItemView(holder: FormReorderListViewHolder, position: Int) {
            if (holder == null) return
            holder.layoutContainer?.let { container ->
                holder.itemView.contentDescription = "${mModel.type}_$position"
                val rowVM = rowVMs[position]
                if (position > rowVMs.size) return

                /**设置状态为重用数组组件模式 */
                container.layout?.apply {
                    // Puts the row layout in list reuse mode and marks children dirty so layout is
                    // recomputed for the row now bound.
                    setListResueMode()
                    markChildNodesDirty()
                }

                /**使用内存重用VM，节省内存 */
                if (holder.getRowVM() == null) {
                    // Each holder creates one ArrayRowReuseVM on first bind; later binds attach a
                    // different row VM to it, so views are reused across rows.
                    holder.setRowVM(ArrayRowReuseVM(container, rowVM.rowVM))
                }
                (holder.getRowVM() as? ArrayRowReuseVM)?.attachRowVM(rowVM)

                // Any value change in the row makes this position the focused row.
                rowVM.setOnValueChangeListener { _, _ ->
                    focusIndexPath.row = position
                }
                // The cache key is the position and the control code joined by ";", so control
                // "name" in row 2 gives "2;name"; position is the one captured at bind time.
                rowVM.setOnPageCacheNeedChangeListener { cacheValueDelegate ->
                    if (cacheValueDelegate != null) {
                        onPageCacheNeedChangeListener.onPageCacheNeedChange {
                            val cacheValue = cacheValueDelegate.cacheValue
                            CacheValueInfo(formId,
                                    code,
                                    String.format("%s;%s", position, cacheValue.ctrlCode),
                                    cacheValue.value)
                        }
                    }
                }
            }
        }

        /**列表元素的点击事件 */
        override fun onItemClickEvent(position: Int) {
            if (isItemClick) return
            focusIndexPath.row = position
            // Runs only when an onclicked event with a non-empty handler exists; the row's data is
            // passed as beforeData and the guard is released in the completion callback.
            mModel.getEventWithTrigger("onclicked")?.let {
                if (TextUtils.isEmpty(it.handler)) return
                val beforeData = rowVMs[position].rowDataMap2
                isItemClick = true
                execEvent2(it, beforeData, null, object : EventCompletionCallback {
                    override fun handler(result: Boolean) {
                        isItemClick = false
                    }
                })
            }
        }

        /**排序列表中的元素
         * 更改元素的顺序 角标的顺序
         * @param from 原来的位置
         * @param to 移动之后的位置
         */
        override fun onMoveData(from: Int, to: Int) {
            // Each call moves the row one step only, toward to, by swapping it with its neighbour.
            // For from=2, to=5, the row at 2 goes from "3" to "4", the row at 3 goes from "4" to
            // "3", and the swap keeps each number equal to position + 1.
            if (from < to) {
                val fromModel = rowVMs[from].firstVMByName(AUTOINDEX)
                if (fromModel is SimpleValueProtocol) {
                    val value = fromModel.fetchValue(null)
                    // parseInt throws NumberFormatException on a non-numeric value; a null value
                    // is written back as null.
                    val nextIndex = value?.let { (Integer.parseInt(it) + 1).toString() }
                    fromModel.updateValue(nextIndex, null)
                }
                val toModel = rowVMs[from + 1].firstVMByName(AUTOINDEX)
                if (toModel is SimpleValueProtocol) {
                    val value = toModel.fetchValue(null)
                    val nextIndex = value?.let { (Integer.parseInt(it) - 1).toString() }
                    toModel.updateValue(nextIndex, null)
                }
                Collections.swap(rowVMs, from, from + 1)
            } else {
                // The first row can't move up, so nothing changes.
                if (from == 0) {
                    return
                }
                val fromModel = rowVMs[from].firstVMByName(AUTOINDEX)
                if (fromModel is SimpleValueProtocol) {
                    val value = fromModel.fetchValue(null)
                    val nextIndex = value?.let { (Integer.parseInt(it) - 1).toString() }
                    fromModel.updateValue(nextIndex, null)
                }
                val toModel = rowVMs[from - 1].firstVMByName(AUTOINDEX)
                if (toModel is SimpleValueProtocol) {
                    val value = toModel.fetchValue(null)
                    val nextIndex = value?.let { (Integer.parseInt(it) + 1).toString() }
                    toModel.updateValue(nextIndex, null)
                }
                Collections.swap(rowVMs, from, from - 1)
            }
        }

        /**拖动动作结束 */
        override fun onReorderedEvent() {
            // Runs the onreordered event without row data, only when its handler is non-empty.
            mModel.getReorderEventWithTrigger("onreordered")?.let {
                if (TextUtils.isEmpty(it.handler)) return
                execEvent2(it)
            }
        }
    }

    /**
     * Replaces all rows: clears rowVMs, builds the new rows from index 0, then refreshes the list.
     */
    override fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo: PagingModel?) {
        super.updateValue(setterMixture, values, pageInfo)
        rowVMs.clearRowVMs()
        createRowVMs(setterMixture, values, 0)
        updateReorderListView()
    }

    override fun insertRows(modelValue: Array<Map<*, *>>?, indexPath: Map<*, *>?, setter: FCArrayControlValueSetter?): Boolean {
        super.insertRows(modelValue, indexPath, setter)

        // 根据索引插入也是特殊处理之前，先整体处理一遍
        val row = indexPath?.get("row")
        // indexPath "row" must be a String; if it is missing or not a string, "" is parsed and
        // NumberFormatException is thrown.
        val insertOffset = Integer.parseInt(row as? String ?: "")
        // Offsets 0 through size are accepted, and size appends; this check runs after
        // super.insertRows.
        if (insertOffset < 0 || insertOffset > rowVMs.size) return false
        val setterMixture = if (setter != null) SetterMixture(setter) else null
        createRowVMs(setterMixture, UpdateValue(modelValue).convertToList(), insertOffset)
        updateReorderListView()
        return true
    }

    /**
     * Builds a row for each value, numbers it, inserts the batch at index and renumbers the rows
     * after it.
     */
    private fun createRowVMs(
            setterMixture: SetterMixture?,
            values: List<Map<String, Any?>>?,
            index: Int
    ) {
        // The placeholder is updated even when values is null or empty, in which case rowVMs is
        // left unchanged.
        reorderListView.updatePlaceholder()
        val rowVMNewArray: MutableList<ArrayContainerRowVM> = ArrayList()
        if (values != null && values.isNotEmpty()) {
            val mixtureChildren = setterMixture?.properties
            for (i in values.indices) {
                // Values are skipped when there is no row bean; numbering uses the batch size, so
                // skipped values leave no gaps.
                val rowVew = parseReorderListRowsView() ?: continue
                val rowVm = createRowVM(rowVew, values[i], mixtureChildren)
                // Returns without adding anything, which drops the rows already built in this
                // batch.
                if (rowVm !is ReorderListRow) {
                    return
                }
                // 行数从1开始计算
                val autoIndexModel = rowVm.firstVMByName(AUTOINDEX)
                // Numbering follows the row's position in the list, counted from 1.
                val autoIndex = (index + rowVMNewArray.size + 1).toString()
                // Inserting at index 2, the third new row gets 2 + 2 + 1 = "5".
                if (autoIndexModel is SimpleValueProtocol) {
                    autoIndexModel.updateValue(autoIndex, null)
                }

                //设置表格的只读状态
                if (isReadonly) {
                    rowVm.setRowVMReadonly(isReadonly)
                }
                rowVMNewArray.add(rowVm)
            }
            // Rows after the new block are renumbered j + 1; inserting 2 rows at index 1 into 4
            // rows numbers them 2 and 3, and the old rows at 3 to 5 become 4 to 6.
            rowVMs.addAll(index, rowVMNewArray)
            for (j in index + rowVMNewArray.size until rowVMs.size) {
                val laterModel = rowVMs[j].firstVMByName(AUTOINDEX)
                if (laterModel is SimpleValueProtocol) {
                    laterModel.updateValue((j + 1).toString(), null)
                }
            }
        }
    }

    private fun updateReorderListView() {
        // Refreshes through behavior, not reorderListView, and only when behavior is a
        // FormReorderListView.
        if (behavior == null) return
        if (behavior is FormReorderListView) {
            (behavior as? FormReorderListView)?.notifyDataSetChanged()
        }
    }

    private fun parseReorderListRowsView(): FormViewModel? {
        // Each call builds a new view model tree from rowBean, or returns null when there is none;
        // a rowBean that isn't a ViewBean throws ClassCastException.
        return mModel.rowBean?.let { ViewModelFactory.makeViewModelTree(it as ViewBean) }
    }

    /**是否要展示排序按钮，如果当前的列表主体有点击事件就展示 */
    private val isDisplaySortBtn: Boolean
        private get() {
            mModel.getEventWithTrigger("onclicked")?.let {
                return !TextUtils.isEmpty(it.handler)
            }
            return false
        }

    /**判断当前是否有发生拖动之后的事件 */
    private val isExeReorderClickEvent: Boolean
        /**
         * True only when an onreordered event with a non-empty handler exists, the same test
         * onReorderedEvent applies before running it.
         */
        private get() {
            mModel.getReorderEventWithTrigger("onreordered")?.let {
                return !TextUtils.isEmpty(it.handler)
            }
            return false
        }
}
