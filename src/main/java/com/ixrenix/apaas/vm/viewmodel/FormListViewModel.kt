/*
 * Drives a form list widget: it builds a FormList view, feeds it rows through a delegate, and
 * turns pull-to-refresh and load-more gestures into onrefresh, onloadmore or onload events that
 * carry paging parameters. Data comes in through updateList or updateControlValue and reaches
 * updateValue. On the first page, or when there is no paging, updateValue clears the rows. It then
 * appends new ListRow view models through createRowVMs and decides whether more pages remain.
 * refreshStatus stops loads from overlapping, and fetchControlValue reads it to report the page
 * index a running script should request. Insert, delete and move change rowVMs and showingRowVMs
 * together, then redraw the list.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.ListRow
import com.ixrenix.apaas.vm.model.widget.FormNormalListBean
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.view.normallist.FormList
import com.ixrenix.apaas.widget.view.normallist.FormNormalListDelegate
import com.ixrenix.apaas.widget.view.normallist.FormNormalListViewHolder
import com.ixrenix.apaas.widget.view.normallist.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.normallist.OnPullRefreshListener

class FormListViewModel : FormArrayMiddlewareViewModel() {

    /**
     * NONE means idle. REFRESH is set while a first-page reload runs and LOADMORE while the next
     * page is requested. The completion callbacks of both loads set it back to NONE.
     */
    private enum class RefreshStatus {
        NONE, REFRESH, LOADMORE
    }

    init {
        // Rows here are ListRow; createRowVMs drops any created row view model that is not one.
        rowClass = ListRow::class.java
    }

    /**
     * mIndex is the last page index received and mSize the page size, 20 until updateValue gets a
     * PagingModel. Load-more requests page mIndex + 1 with size mSize.
     */
    private var mIndex = 0
    private var mSize = 20
    /**
     * Starts false, so a load-more gesture before any data arrives closes its indicator without
     * firing an event.
     */
    private var isCanLoadMore = false
    private var refreshStatus = RefreshStatus.NONE

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Throws ClassCastException if the model is not a FormNormalListBean.
     */
    private val theModel
        get() = model as FormNormalListBean

    private var listView: FormList? = null

    override fun initView(context: Context): FormViewBehavior<*> {
        listView = FormList(context, "1" == theModel.checkAble)
        listView?.setRowStyle(theModel.rowStyle)
        listView?.setBgColor(theModel.rowbgColor)
        // Dividers show only when rowStyle is not "card" and hidedivider is "0". For example,
        // "plain"/"0" gives true and "plain"/"1" gives false.
        listView?.setDivide(!(theModel.rowStyle.equals("card") || !theModel.hidedivider.equals("0")))
        return listView as FormList
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)

        listView?.setViewObservable(this)
        listView?.setDelegate(delegate)
        ((listView as? View)?.setFillColor(ColorUtil.parseColor(theModel.actualBackGroundColor)))
        // 判断是否设置flex或高度
        listView?.canScroll = SafeParser.safeToInt(flex) > 0 || SafeParser.safeToInt(height) > 0
        listView?.setDivide(!(theModel.rowStyle.equals("card") || !theModel.hidedivider.equals("0")))

        val onLoadEvent = getEvent("onload")
        // Without an onload handler no load will ever fill the list, so the empty placeholder is
        // shown at once.
        if (onLoadEvent == null || onLoadEvent.handler.isBlank()) {
            listView?.emptyPlaceholder()
        }

        if ("1" == theModel.refreshAble) {
            listView?.onPullRefreshListener = (object : OnPullRefreshListener {
                override fun onRefresh() {
                    var refreshEvent = getEvent("onrefresh")
                    if (refreshEvent == null || TextUtils.isEmpty(refreshEvent.handler)) {
                        // 执行onLoad事件
                        refreshEvent = getEvent("onload")
                    }

                    // If neither onrefresh nor onload has a handler, the refresh indicator is
                    // closed at once so it does not keep spinning.
                    if (TextUtils.isEmpty(refreshEvent?.handler)) {
                        listView?.refreshComplete()
                        return
                    }

                    // 刷新
                    execLoadData(refreshEvent)
                }
            })
        }

        if ("1" == theModel.pageAble) {
            listView?.onLoadMoreListener = (object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // isCanLoadMore is false when paging reported that all items are loaded, or
                    // before the first updateValue. In that case the indicator closes and no event
                    // fires.
                    if (!isCanLoadMore) {
                        listView?.loadMoreComplete()
                        return
                    }
                    // 加载更多
                    execLoadMoreData()
                }
            })
        }

        // When isUpdateValue is set, the placeholder and rows are redrawn from the rows already
        // held.
        if (isUpdateValue) {
            listView?.emptyPlaceholder()
            listView?.notifyDataSetChanged()
        }
    }

    override fun viewWillDisplay() {
        // The callback re-checks the placeholder whatever the result of the onload run.
        execOnLoad2(null, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                listView?.emptyPlaceholder()
            }
        })
    }

    override fun execEvent(trigger: String?) {
        // onload goes through execLoadData so that it sets REFRESH status and sends page 0
        // parameters, rather than taking the base event path.
        if ("onload" == trigger) {
            execLoadData(getEvent("onload"))
            return
        }
        super.execEvent(trigger)
    }

    override fun setCacheValue(info: CacheValueInfo?) {
        if (info == null) return

        val keyPath = info.keyPath
        // keyPath has the form "row;ctrlCode", as built by the row cache listeners, for example
        // "3;listcheck". A row that fails to parse becomes Int.MAX_VALUE, and the size check below
        // then rejects it.
        val list = keyPath.split(";")
        if (list.size != 2) return
        val rowIndex = SafeParser.safeToInt(list[0], Int.MAX_VALUE)
        val ctrlCode = list[1]
        val value = info.value
        if (rowVMs.size == 0 || rowIndex >= rowVMs.size) return

        // listcheck restores only the row's check state; every other control code goes to the base
        // class.
        if ("listcheck" == ctrlCode) {
            rowVMs[rowIndex].isChecked = "1" == value
            listView?.notifyDataSetChanged()
        } else {
            super.setCacheValue(info)
        }
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        // Width matches the parent and height starts at 0, which leaves the final height to the
        // flexbox layout.
        return FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    }

    override fun insertRows(
        modelValue: Array<Map<*, *>>?,
        indexPath: Map<*, *>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        super.insertRows(modelValue, indexPath, setter)
        updateStatus()
        // row may range from 0 to rowVMs.size inclusive, where the size value appends. With 5
        // rows, row 5 appends and row 6 returns false. A missing or non-numeric row gives -1 and
        // also returns false.
        val row = SafeParser.safeToInt(indexPath?.get("row")?.toString() ?: "", -1)
        if (row >= 0 && row <= rowVMs.size) {
            createRowVMs(
                setter?.let { SetterMixture(it) },
                UpdateValue(modelValue).convertToList(),
                row
            )
            listView?.notifyDataSetChanged()
        } else {
            return false
        }
        return true
    }

    override fun deleteRows(indexPath: List<Map<*, *>>?): Boolean {
        val willDeleteVMs = ArrayList<ArrayContainerRowVM>()
        // Returns false without changes when there is nothing to delete, no view, or no rows.
        if (indexPath == null || indexPath.isEmpty() || listView == null || rowVMs.isEmpty()) {
            return false
        }
        // All index paths are resolved before anything is removed, so one bad path (null or
        // out-of-range row) aborts the whole delete and leaves both lists as they were.
        for (obj in indexPath) {
            try {
                val ip = FormIndexPath(obj)
                val row = rowVMs[ip.row!!]
                willDeleteVMs.add(row)
            } catch (e: Exception) {
                return false
            }
        }

        // Removal is by view model instance, so it works even when showingRowVMs orders rows
        // differently from rowVMs.
        showingRowVMs.removeAllRowVM(willDeleteVMs)
        rowVMs.removeAllRowVM(willDeleteVMs)

        listView?.notifyDataSetChanged()
        return true
    }

    /**
     * 交换两行数据
     * @param fromIndexPath 第一行的位置
     * @param toIndexPath 第二行的位置
     */
    override fun moveRow(fromIndexPath: Map<*, *>, toIndexPath: Map<*, *>): Boolean {
        // row 从 0 开始
        val fromIp = FormIndexPath(fromIndexPath)
        val toIp = FormIndexPath(toIndexPath)
        // Either index being out of range returns false before anything is swapped.
        val moveForm = rowVMs.safeGet(fromIp.row!!) ?: return false
        val moveTo = rowVMs.safeGet(toIp.row!!) ?: return false
        rowVMs[fromIp.row!!] = moveTo
        rowVMs[toIp.row!!] = moveForm

        // showingRowVMs is swapped only when it holds both rows; otherwise only rowVMs changes.
        val fromRealIndex = showingRowVMs.indexOf(moveForm)
        val toRealIndex = showingRowVMs.indexOf(moveTo)
        if (fromRealIndex >= 0 && toRealIndex >= 0) {
            showingRowVMs[fromRealIndex] = moveTo
            showingRowVMs[toRealIndex] = moveForm
        }

        listView?.notifyDataSetChanged()
        return true
    }

    override fun setArrayRowIsChecked(indexPath: Any?, isChecked: Boolean) {
        // Throws ClassCastException if indexPath is not a Map. Unknown index paths are ignored.
        val ip = FormIndexPath(indexPath as Map<Any, Any>)
        if (ip.isUnKnowIndexPath) {
            return
        }

        // fromOutSide is true so the list redraws even in multi-select mode.
        updateCheckedStatus(ip.row!!, isChecked, true)
    }

    override fun updateList(rowsData: Array<Map<*, *>>?, setter: FCArrayControlValueSetter) {

        val mixture = SetterMixture(setter)
        // pageSize above 0 marks a paged update. For example, pageIndex "2", pageSize "20" and
        // itemCount "95" give PagingModel(2, 20, 95). A blank pageSize gives null, so the list is
        // replaced as a whole.
        val pageIndex = SafeParser.safeToInt(setter.pageIndex)
        val pageSize = SafeParser.safeToInt(setter.pageSize)
        val itemCount = SafeParser.safeToInt(setter.itemCount)
        // 判断是否是分页结构
        val pagingModel = if (pageSize > 0) PagingModel(pageIndex, pageSize, itemCount) else null
        updateValue(UpdateValue(rowsData, pagingModel), mixture)
    }

    override fun fetchControlValue(getter: FCGetter?): Any? {
        if (getter is FCControlValueGetter) {
            // Only the page index component gets an answer; any other component of a control
            // getter yields null.
            if (getter.component != PagingModel.Key_index) {
                return null
            }
            var index = mIndex
            // During a refresh the answer is "0". During load-more it is mIndex + 1 (mIndex 2
            // gives "3"), and otherwise it is mIndex.
            if (refreshStatus == RefreshStatus.REFRESH) {
                index = 0
            } else if (refreshStatus == RefreshStatus.LOADMORE) {
                index += 1
            }
            return if (index == 0) "0" else index.toString()

        } else {
            return super.fetchControlValue(getter)
        }
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // A setter that is not an array setter gives a null mixture, and createRowVMs then creates
        // no rows.
        val setterMixture = (setter as? FCArrayControlValueSetter)?.let { SetterMixture(it) }
        updateValue(UpdateValue(value), setterMixture)
    }

    override fun updateValue(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
        super.updateValue(setterMixture, values, pageInfo)
        if (pageInfo != null) {
            mIndex = pageInfo.pageIndex
            mSize = pageInfo.pageSize
        }
        // No paging, or page 0, replaces the rows; later pages append. Pages 0, 1 and 2 of size 20
        // therefore build up 60 rows.
        if (pageInfo == null || mIndex == 0) {
            rowVMs.clearRowVMs()
            showingRowVMs.clear()
        }

        updateStatus()
        // New rows go at the end because the insert index is the current row count.
        createRowVMs(setterMixture, values, rowVMs.size)
        val formList = behavior as? FormList
        if (formList != null) {
            isCanLoadMore = true
            // 分页解析
            if ("1" == theModel.pageAble) {
                // With itemCount 45 and size 20, pages 0 and 1 give 20 and 40 rows, so more
                // remain. Page 2 brings 45 rows, so noMore is set and load-more stops.
                if (pageInfo == null || rowVMs.size >= pageInfo.itemCount) {
                    formList.noMore = true
                    isCanLoadMore = false
                } else {
                    // Clears noMore after a refresh brings the row count back under itemCount.
                    if (formList.noMore && rowVMs.size < pageInfo.itemCount) {
                        formList.noMore = false
                    }
                }
            }
            formList.notifyDataSetChanged()
        }
    }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        // 设置空白元素属性
        theModel.rowBean?.spreadAllSubModels?.forEach { sub ->
            sub.setReadonly(readonly)
        }
        // 设置实际数据
        rowVMs.forEach { row ->
            row.subVMs.forEach {
                it.setReadonly(readonly)
            }
        }
        val formList = behavior as? FormList
        formList?.notifyDataSetChanged()
    }

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // An empty List or Map under keyName counts as no data. A required list then fails with
        // the message below. Null or other values go to the base check.
        val result = fetchValue(context)
        val key = context?.keyName ?: ""
        val values = result?.bizData?.get(key)
        val isEmptyList = (values is List<*> && values.isEmpty())
        return if ((values is Map<*, *> && values.isEmpty()) || isEmptyList) {
            // 判断为空
            if (isRequired) {
                ValidateResult(false, "不能提交空数据")
            } else {
                super.ctrlConstraintCheck(context)
            }
        } else {
            super.ctrlConstraintCheck(context)
        }
    }

    override fun searchCache(properties: List<List<CacheConditionProperty?>>) {
        super.searchCache(properties)
        updateStatus()
        listView?.notifyDataSetChanged()
    }

    /**
     * 更新状态,例如空白占位图
     */
    private fun updateStatus() {
        val formList = behavior as? FormList
        // Lets FormList re-evaluate its empty placeholder against the current rows.
        formList?.emptyPlaceholder()
    }

    /**
     * Each delegate position indexes showingRowVMs, not rowVMs. Methods that touch rowVMs convert
     * the position with indexOf.
     */
    private val delegate = object : FormNormalListDelegate {

        override fun onBindItemView(holder: FormNormalListViewHolder, position: Int) {
            val container = holder?.layoutContainer ?: return
            val rowVM = showingRowVMs.safeGet(position) ?: return

            holder.itemView.contentDescription = "${theModel.type}_$position"
            // Each holder builds its ArrayRowReuseVM once, from the first row bound to it; later
            // binds only attach the new row.
            if (holder.getRowVM() == null) {
                holder.setRowVM(ArrayRowReuseVM(container, rowVM.rowVM))
            }

            (holder.getRowVM() as? ArrayRowReuseVM)?.attachRowVM(rowVM)

            // Any value change marks the bound position as focused and asks for a new layout.
            rowVM.setOnValueChangeListener { _, _ ->
                focusIndexPath.row = position
                markYogaDirty()
            }

            // This replaces the listener set by registerRowCacheListener for the bound row. Its
            // key uses the row's index in rowVMs, formatted as "row;ctrlCode".
            rowVM.setOnPageCacheNeedChangeListener { getter ->
                getter ?: return@setOnPageCacheNeedChangeListener
                // The index is looked up when the cache changes, not when the row is bound, so it
                // follows moves. A deleted row gives -1 and is ignored.
                val index = rowVMs.indexOf(rowVM)
                if (index < 0) return@setOnPageCacheNeedChangeListener
                onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                    val cache = getter.cacheValue
                    CacheValueInfo(formId, code, String.format("%s;%s", index, cache.ctrlCode), cache.value)
                }
            }

            val layout = container.layout
            // A recycled container reuses its layout nodes, so they are marked dirty to force a
            // relayout for the new row.
            layout?.setListResueMode()
            layout?.markChildNodesDirty()
        }

        override fun getItemCount(): Int {
            return showingRowVMs.size
        }

        override fun isItemCheck(position: Int): Boolean {
            // Throws if position is outside showingRowVMs.
            return showingRowVMs[position].isChecked
        }

        override fun updateItemCheck(position: Int, checkStatus: Boolean) {
            focusIndexPath.row = position
            // The check goes to rowVMs at the index of the shown row. The onchecked handler then
            // receives that row's data.
            updateCheckedStatus(rowVMs.indexOf(showingRowVMs[position]), checkStatus)
            val event = getEvent("onchecked") ?: return
            if (TextUtils.isEmpty(event.handler)) return
            val parameter = showingRowVMs[position].rowDataMap2
            execEvent2(event, parameter, null, null)
        }

        override fun onItemClickEvent(position: Int) {
            // Blocks a second click while an onclicked event is running; the completion callback
            // clears the flag.
            if (isItemClick) return
            focusIndexPath.row = position
            val event = theModel.getRowEventWithTrigger("onclicked") ?: return
            if (TextUtils.isEmpty(event.handler)) return
            val parameter = showingRowVMs[position].rowDataMap2
            isItemClick = true
            execEvent2(event, parameter, null, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    isItemClick = false
                }
            })
        }

        override fun isCanItemClick(): Boolean {
            val onclickEvent = theModel.getRowEventWithTrigger("onclicked")
            // True only in checkable mode when no onclicked handler is set.
            return theModel.checkAble == "1" && (onclickEvent == null || TextUtils.isEmpty(onclickEvent.handler))
        }

        override fun canShowArrow(): Boolean {
            return theModel.indicatorType == "1"
        }
    }

    internal var isItemClick = false

    /**
     * 执行下拉刷新,加载数据的事件
     */
    private fun execLoadData(loadEvent: EventTriggerBean?) {
        // A second refresh is ignored while one is running, but a running load-more does not block
        // a refresh. Paged lists always request page 0 with size mSize.
        if (loadEvent != null && !TextUtils.isEmpty(loadEvent.handler) && refreshStatus != RefreshStatus.REFRESH) {
            refreshStatus = RefreshStatus.REFRESH

            val values = ArrayList<DataVM>()
            if ("1" == theModel.pageAble) {
                // 传入分页大小
                values.add(MemoryVM(PagingModel.name, PagingModel(0, mSize).toHashMap()))
                values.add(MemoryVM(PagingModel.Key_index, 0))
            }
            execEvent2(loadEvent, values, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    refreshStatus = RefreshStatus.NONE
                    listView?.refreshComplete()
                }
            })
        }
    }

    /**
     * 加载更多
     */
    private fun execLoadMoreData() {

        var loadMoreEvent = getEvent("onloadmore")
        if (loadMoreEvent == null || TextUtils.isEmpty(loadMoreEvent.handler)) {
            // 执行onLoad事件
            loadMoreEvent = getEvent("onload")
        }

        // With no onloadmore or onload handler, the status resets and the indicator is closed
        // instead of firing.
        if (loadMoreEvent == null || TextUtils.isEmpty(loadMoreEvent.handler)) {
            refreshStatus = RefreshStatus.NONE
            listView?.refreshComplete()
            return
        }

        // No load-more starts while any load is running.
        if (refreshStatus == RefreshStatus.REFRESH || refreshStatus == RefreshStatus.LOADMORE) {
            return
        }

        refreshStatus = RefreshStatus.LOADMORE

        val values = ArrayList<DataVM>()
        if ("1" == theModel.pageAble) {
            // 传入分页大小
            values.add(MemoryVM(PagingModel.name, PagingModel(mIndex + 1, mSize).toHashMap()))
            values.add(MemoryVM(PagingModel.Key_index, mIndex + 1))
        }

        execEvent2(loadMoreEvent, values, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                refreshStatus = RefreshStatus.NONE
                listView?.loadMoreComplete()
            }

        })
    }

    /**
     * Builds one row tree per value from the row template and inserts the batch at index in
     * rowVMs. In showingRowVMs the index is capped at its size: index 8 with 5 shown rows appends
     * at 5. No rows are made when the template or setterMixture is missing.
     */
    private fun createRowVMs(setterMixture: SetterMixture?, values: List<Map<String, Any?>>?, index: Int) {
        val tmpRowVMs = ArrayList<ListRow>()
        if (values != null && values.isNotEmpty()) {
            val count = values.size
            for (i in 0 until count) {
                // 创建元素
                val rowModel = parseRow() ?: continue
                if (setterMixture == null) continue
                val rowVM = createRowVM(rowModel, values[i], setterMixture.properties)
                val rowVMList = rowVM as? ListRow
                        ?: continue

                // 状态统一
                if (isReadonly) {
                    // New rows take the list's current readonly state.
                    rowVMList.setRowVMReadonly(isReadonly)
                }
                tmpRowVMs += rowVMList
            }
            rowVMs.addAll(index, tmpRowVMs)
            showingRowVMs.addAll(index.coerceAtMost(showingRowVMs.size), tmpRowVMs)
            tmpRowVMs.forEach {
                // Listeners are registered after insertion so their indexOf lookup finds the row.
                registerRowCacheListener(it)
            }
        }
    }

    private fun registerRowCacheListener(rowVM: ListRow) {
        rowVM.setOnPageCacheNeedChangeListener { getter ->
            getter ?: return@setOnPageCacheNeedChangeListener
            val index = rowVMs.indexOf(rowVM)
            if (index < 0) return@setOnPageCacheNeedChangeListener
            onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                val cache = getter.cacheValue
                CacheValueInfo(formId, code, String.format("%s;%s", index, cache.ctrlCode), cache.value)
            }
        }
    }

    private fun parseRow(): FormViewModel? {
        val children = theModel.rowBean
        return if (children != null) {
            // Each call builds a new view model tree from the template, so rows never share
            // sub-view models.
            ViewModelFactory.makeViewModelTree(children)
        } else null
    }

    /**
     * 勾选状态处理,单选时取消其他行的勾选
     * @param fromOutSide 是否是外部调整勾选状态
     */
    private fun updateCheckedStatus(currentChecked: Int, isChecked: Boolean, fromOutSide: Boolean = false) {

        // An out-of-range index changes no row. In radio style the loop below still unchecks every
        // other row, so -1 clears all checks.
        val checkedRowVM = rowVMs.safeGet(currentChecked)
        checkedRowVM?.isChecked = isChecked
        // In multi-select mode only calls from outside redraw the list; taps from the list do not
        // trigger a redraw here.
        if (!theModel.isRadioStyle()) {
            if (fromOutSide) {
                listView?.notifyDataSetChanged()
            }
            return
        }
        // Radio style keeps at most one checked row by unchecking every row except currentChecked,
        // even when isChecked is false.
        rowVMs.withIndex().forEach { (index, vm) ->
            if (index != currentChecked) {
                vm.isChecked = false
            }
        }
        listView?.notifyDataSetChanged()
    }
}
