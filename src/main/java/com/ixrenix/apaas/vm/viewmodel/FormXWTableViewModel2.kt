/*
 * Drives a form table widget from a row template: each data row becomes a row view model built
 * from the template's view-model tree, and the rows are handed to FormTable2 with header, footer
 * and statistics cells. setModel must run before the view is built, because it captures the table
 * config and builds the header and bottom view models. initView then creates the widget and fires
 * the load event. updateValue, insertRows and deleteRows rebuild rowVMs and showingRowVMs,
 * renumber the index column, recompute statistics and refresh the widget. Cell listeners track row
 * checks and report page-cache values keyed by primary key or row index, and cache values that
 * arrive before any row exists are queued until the next updateValue.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener
import com.ixrenix.apaas.base.component.view.OnTabValueChangeListener
import com.ixrenix.apaas.base.component.view.PageCacheGetValueDelegate
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerColVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.TabControlProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.TableRow
import com.ixrenix.apaas.vm.model.widget.FormXWTableBean2
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintHelper
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.widget.table2.FormTable2
import com.ixrenix.apaas.widget.table2.TableData
import com.ixrenix.apaas.widget.table2.XWTableViewCallback2
import com.ixrenix.apaas.widget.table2.column.ColumnDef
import com.ixrenix.apaas.widget.table2.column.StatisticsDef
import com.ixrenix.apaas.widget.table2.column.TableConfig
import com.ixrenix.apaas.widget.table2.column.indexOfColumnByKey
import com.ixrenix.apaas.widget.table2.merge.MergeCellHelper

class FormXWTableViewModel2 : FormArrayMiddlewareViewModel(), XWTableViewCallback2, BluePrintContentProtocol {

    /**
     * Created in initView and null before that, so every call on it is null-safe and does nothing
     * until the view exists.
     */
    var formTable2: FormTable2? = null

    /**
     * Taken from the bean in setModel; applyColumnHiddenToConfig replaces it with a copy whose
     * column carries the new hidden flag, so later readers see the updated columns.
     */
    var tableConfig: TableConfig? = null

    /**
     * 值缓存队列（在数据还未加载时缓存值，数据加载完成后统一设置）
     */
    private var hasCacheValueAndNotUpdate = false
    /**
     * Filled by setCacheValue only while rowVMs is empty; updateValue replays each entry through
     * the parent's setCacheValue once rows are built, then clears the list and resets the flag.
     */
    private val cacheValueInfos = mutableListOf<CacheValueInfo>()

    /** 表头/底部 ViewModel（缓存避免重复生成） */
    private var headerColumnVMs: List<FormViewModel?> = emptyList()
    /**
     * Built once per setModel and returned as-is by getHeaderVMs and getBottomVMs; an entry is
     * null where the factory could not build a tree for its bean.
     */
    private var bottomColumnVMs: List<FormViewModel?> = emptyList()

    /** 列级 ViewModel 缓存（hidden/readonly/required 动态状态） */
    private val colVMCache = mutableMapOf<String, ArrayContainerColVM>()

    init {
        // Assigns TableRow as rowClass during construction, before setModel runs or any row is
        // built.
        rowClass = TableRow::class.java
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Order matters here: tableConfig is set before the header and bottom parsers run, because
     * parseHeaderColumns reads tableConfig.rowReadOnly. A model that is not a FormXWTableBean2
     * leaves tableConfig unchanged and gives empty header and bottom lists.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        (model as? FormXWTableBean2)?.let { bean ->
            tableConfig = bean.tableConfig
        }
        headerColumnVMs = parseHeaderColumns()
        bottomColumnVMs = parseBottomColumns()
    }

    /**
     * 根据列定义创建单元格 ViewModel：
     * 使用 ViewModelFactory.makeViewModelTree 解析行模板生成容器 ViewModel，
     * 对于每个 ColumnDef 的 code，在容器 ViewModel 中找到对应的 FormViewModel 作为单元格，找不到时为 null
     */
    override fun onCreateCellVMs(columns: List<ColumnDef>): List<FormViewModel?> {
        // With no row template, or a template that fails to build, the result is a list of nulls
        // with one entry per column, so the caller still gets a list aligned with columns.
        val templateBean = (model as? FormXWTableBean2)?.rowBean ?: return arrayOfNulls<FormViewModel>(columns.size).toList()
        val containerVm = parseTable(templateBean) ?: return arrayOfNulls<FormViewModel>(columns.size).toList()
        val tempList = containerVm.childNodes ?: emptyList()
        // associateBy keeps the last child for a repeated code, so two template cells with the
        // same code resolve to a single cell for that column.
        val vmMap = tempList.associateBy { it.code }

        // Each matched cell has getView called with this table's context so its view exists before
        // the widget uses it; a column with no matching code gets null.
        return columns.map { col ->
            vmMap[col.code]?.apply { getView(this@FormXWTableViewModel2.context) }
        }
    }

    /**
     * Builds a fresh view-model tree from the bean on every call, so each row and each cell-VM
     * request gets its own cell instances; null when the factory returns nothing.
     */
    private fun parseTable(bean: ViewBean): FormViewModel? {
        val containerVm = ViewModelFactory.makeViewModelTree(bean) ?: return null
        val cellVms = containerVm.childNodes

        if (!cellVms.isNullOrEmpty()) {
            for (cellVm in cellVms) {
                cellVm.setMode("grid")
                cellVm.viewStyle = ViewStyle.Sheet
                // Table-wide read-only (rowReadOnly in the config or model readonly "1") applies
                // only to cells whose own bean leaves readonly empty; a cell with an explicit
                // readonly value keeps it.
                if ((tableConfig?.rowReadOnly == true || model?.readonly == "1")
                    && cellVm.controlBean?.readonly.isNullOrEmpty()
                ) {
                    cellVm.setReadonly(true)
                }

                // Runs after the read-only step, so when indexing or checking is enabled the
                // auto-index and check-button cells stay writable and not required even in a
                // read-only table.
                if (tableConfig?.indexable == true && cellVm.name?.contains("_autoindex") == true) {
                    cellVm.setReadonly(false)
                    cellVm.setRequired("0")
                }

                if (tableConfig?.checkable == true && cellVm.name?.contains("_checkbutton") == true) {
                    cellVm.setReadonly(false)
                    cellVm.setRequired("0")
                }
            }
        }

        containerVm.setMode("grid")
        containerVm.viewStyle = ViewStyle.Sheet
        // The container shares this table's form view model callback.
        containerVm.setFormViewModelCallback(getFormViewModelCallback())
        return containerVm
    }

    /**
     * 解析顶部表头列 ViewModel（从 model.headerColumns ViewBean 树生成）
     */
    private fun parseHeaderColumns(): List<FormViewModel?> {
        val bean = model as? FormXWTableBean2 ?: return emptyList()
        val headerBeans = bean.headerColumns ?: return emptyList()
        // One entry per header bean, in bean order; setArrayColsCtrlProperty uses the position in
        // this list as a column index when it updates titles.
        return headerBeans.map { viewBean ->
            ViewModelFactory.makeViewModelTree(viewBean)?.also { vm ->
                vm.viewStyle = ViewStyle.Sheet
                vm.setMode("grid")
                vm.setFormViewModelCallback(getFormViewModelCallback())

                if ((tableConfig?.rowReadOnly == true || model?.readonly == "1")
                    && viewBean.readonly.isNullOrEmpty()
                ) {
                    vm.setReadonly(true)
                }

                // Unlike row cells, a header auto-index cell is made writable and not required
                // whether or not tableConfig.indexable is on.
                if (vm.name?.contains("_autoindex") == true) {
                    vm.setReadonly(false)
                    vm.setRequired("0")
                }
                // Only a check-button header that is a FormTableTitleViewModel gets
                // setRequireContentInVisible(true).
                if (vm.name?.contains("_checkbutton") == true && vm is FormTableTitleViewModel) {
                    vm.setRequireContentInVisible(true)
                }
                // 将 title 设为表头列的值
                val titleValue = vm.title?.trim()
                // A header cell that holds a simple value shows its own trimmed title as that
                // value; other header cells keep theirs.
                if (vm is SimpleValueProtocol) {
                    vm.updateValue(titleValue, null)
                }
            }
        }
    }

    override fun getHeaderVMs(): List<FormViewModel?> = headerColumnVMs

    /**
     * 解析底部统计行 ViewModel（从 model.bottomColumns ViewBean 树生成）
     */
    private fun parseBottomColumns(): List<FormViewModel?> {
        val bean = model as? FormXWTableBean2 ?: return emptyList()
        val bottomBeans = bean.bottomColumns ?: return emptyList()
        // Built the same way as the header cells, but without the read-only, auto-index or title
        // handling.
        return bottomBeans.map { viewBean ->
            ViewModelFactory.makeViewModelTree(viewBean)?.also { vm ->
                vm.viewStyle = ViewStyle.Sheet
                vm.setMode("grid")
                vm.setFormViewModelCallback(getFormViewModelCallback())
            }
        }
    }

    override fun getBottomVMs(): List<FormViewModel?> = bottomColumnVMs

    /**
     * Parses the template again and lets createRowVM fill the cells from the row map and setter
     * properties; a null at any step means the caller skips this row.
     */
    private fun buildRow(row: Map<String, Any?>, propertyList: List<SetterPropertyMixture>?): ArrayContainerRowVM? {
        val rowBean = (model as? FormXWTableBean2)?.rowBean ?: return null
        val containerVm = parseTable(rowBean) ?: return null
        val rowVM = createRowVM(containerVm, row, propertyList) ?: return null

        wireCellListeners(rowVM)

        return rowVM
    }

    /**
     * Every cell in the row gets a tab-value listener, so any cell edit recomputes the footer
     * statistics.
     */
    private fun wireCellListeners(rowVM: ArrayContainerRowVM) {
        val cellVMs = rowVM.rowVMs ?: return

        for (cellVM in cellVMs) {
            cellVM.setOnTabValueChangeListener(object : OnTabValueChangeListener {
                override fun onTabValueChange(value: Any?, key: String?) {
                    val name_ = cellVM.name
                    // A check-button change sets the row's isChecked to whether the value is "1",
                    // then fires the table's onchecked event with no arguments if one is defined.
                    if (name_ != null && name_.contains("_checkbutton")) {
                        rowVM.isChecked = "1" == value?.toString()
                        val row_checked_event = getEvent("onchecked")
                        if (row_checked_event != null) {
                            execEvent2(row_checked_event, emptyList(), null, null)
                        }
                    }

                    // 统计逻辑
                    val statics = calculateStaticRow()
                    // Statistics are recomputed over all rows; an entry with no computed value
                    // keeps its configured value. Example: a "sum" entry on amount with
                    // decimaldigits 2 and rows 2 and 3 becomes "5.00".
                    val config = tableConfig?.statistics
                    val staticsArray = config?.map {
                        it.copy(value = statics[it.code] ?: it.value)
                    }
                    // When no statistics are configured, the footer is not refreshed.
                    if (staticsArray != null) {
                        formTable2?.refreshStaticsData(staticsArray)
                    }
                }
            })
        }
    }

    /**
     * Registers a listener on the first cell of each configured column that forwards page-cache
     * requests to the table's own listener with a row-qualified key path; nothing is registered
     * when the table has no such listener.
     */
    private fun wirePageCacheListener(rowVM: ArrayContainerRowVM, index: Int) {
        val onPageCacheNeedChange = getOnPageCacheNeedChangeListener() ?: return
        val primaryKey = tableConfig?.primaryKey

        tableConfig?.columns?.forEach { column ->
            val cellVM = rowVM.firstVMByCode(column.code) ?: return@forEach

            cellVM.setOnPageCacheNeedChangeListener(object : OnPageCacheNeedChangeListener {
                override fun onPageCacheNeedChange(callback: PageCacheGetValueDelegate) {
                    // A cell with no behavior bound ignores the request.
                    if (cellVM.behavior == null) return
                    onPageCacheNeedChange.onPageCacheNeedChange(object : PageCacheGetValueDelegate {
                        override fun getCacheValue(): CacheValueInfo? {
                            // With no cache value from the cell, an info carrying this table's ids
                            // and an empty key path and value is returned instead.
                            val info = callback.cacheValue
                                ?: return CacheValueInfo(formId, code, "", "")
                            // The key path is "pk:<primary key value>;<ctrlCode>" when a primary
                            // key is configured, otherwise "<index>;<ctrlCode>" with the index
                            // captured at wiring time, e.g. "pk:1001;price" or "3;price";
                            // setCacheValue splits this on ";" and expects two parts.
                            val keyPath = if (!primaryKey.isNullOrEmpty()) {
                                val pk = rowVM.fetchValue(primaryKey)?.toString() ?: ""
                                "pk:$pk;${info.ctrlCode}"
                            } else {
                                "$index;${info.ctrlCode}"
                            }
                            // The returned info carries the table's formId and code, not the
                            // cell's, together with the cell's value.
                            return CacheValueInfo(formId, code, keyPath, info.value)
                        }
                    })
                }
            })
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // Falls back from the current tableConfig to the bean's config, then to a config with no
        // columns, so the widget can always be created.
        val config = tableConfig
            ?: (model as? FormXWTableBean2)?.tableConfig ?: TableConfig(columns = emptyList())

        // The lambda stores the focused row index into focusIndexPath.row; the last argument is
        // true when flex parses to 0.
        formTable2 = FormTable2(
            context,
            config,
            this,
            { index ->
                focusIndexPath.row = index
            },
            SafeParser.safeToInt(flex) == 0
        )

        // 下拉刷新回调
        formTable2?.setOnRefreshListener {
            // 在表格视图上投递结束刷新
            fun endRefresh(table: FormTable2) {
                // cancelRefresh is posted to the table view, so it runs from that view's message
                // queue after the current work rather than inline.
                table.tableView.post { table.cancelRefresh() }
            }

            val loadView = formTable2 ?: return@setOnRefreshListener
            // A refresh uses the onrefresh event when present and otherwise falls back to onload.
            val refreshEvent = getEvent("onrefresh") ?: getEvent("onload")
            // Every path ends with endRefresh: a missing handler, a missing callback, or
            // completion of the event whatever its result.
            if (refreshEvent == null || refreshEvent.handler.isNullOrBlank()) {
                endRefresh(loadView)
                return@setOnRefreshListener
            }
            if (formViewModelCallback == null) {
                endRefresh(loadView)
                return@setOnRefreshListener
            }
            execEvent2(refreshEvent, emptyList(), null, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    endRefresh(loadView)
                }
            })
        }

        val onloadEvent: EventTriggerBean? = getEvent("onload")
        // The table is emptied in both branches; the load event runs only when its handler is not
        // blank.
        if (onloadEvent?.handler.isNullOrBlank()) {
            formTable2?.emptyData()
        } else {
            formTable2?.emptyData()
            execOnLoad2()
        }

        // formTable2 was assigned above in this method, so the non-null assertion holds here.
        return formTable2!!
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)

        // Rows set by updateValue before the view existed only reached a null widget, so they are
        // pushed to the widget here once it has loaded.
        if (rowVMs.isNotEmpty()) {
            val formViewData = FormViewData(TableData(rowVMs.toList(), tableConfig?.statistics))
            formTable2?.refresh(formViewData)
            onViewHeightChange()
        }
    }

    /**
     * Replaces every row: both row lists are cleared and rebuilt from values, then the index
     * column, queued cache values, statistics and widget are updated in that order.
     */
    override fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo: PagingModel?) {
        super.updateValue(setterMixture, values, pageInfo)

        val propertyList = setterMixture?.properties

        // Rows for which buildRow returns null are dropped, while the index given to
        // wirePageCacheListener is the row's position in values.
        rowVMs.clearRowVMs()
        showingRowVMs.clearRowVMs()

        // 解析行数据并创建 ViewModel
        values.forEachIndexed { index, rowData ->
            val rowVM = buildRow(rowData, propertyList)
            if (rowVM != null) {
                rowVMs.add(rowVM)
                wirePageCacheListener(rowVM, index)
            }
        }

        // showingRowVMs ends up holding the same rows as rowVMs in the same order.
        showingRowVMs.addAll(rowVMs)

        // 自增列刷新
        refreshAutoIndexIfNeeded()


        // Queued cache values are replayed only after the rows exist, and through super, so this
        // class's row lookup and footer refresh do not run for them; statistics are computed below
        // anyway.
        if (hasCacheValueAndNotUpdate) {

            cacheValueInfos.forEach { super.setCacheValue(it) }
            cacheValueInfos.clear()
            hasCacheValueAndNotUpdate = false
        }

        // 统计行刷新
        val statics = calculateStaticRow()
        val statisticsArray = tableConfig?.statistics?.map {
            it.copy(value = statics[it.code] ?: it.value)
        }

        // 刷新表格
        val formViewData = FormViewData(TableData(rowVMs.toList(), statisticsArray))
        formTable2?.refresh(formViewData)

        onViewHeightChange()
    }

    override fun insertRows(modelValue: Array<Map<*, *>>?, indexPath: Map<*, *>?, setter: FCArrayControlValueSetter?): Boolean {
        // The insert position comes from the "row" entry of indexPath, defaults to appending, and
        // is clamped. Example: with 4 rows, "10" inserts at 4 and "-2" inserts at 0.
        val insertIndex = indexPath?.get("row")?.toString()?.toIntOrNull() ?: rowVMs.size
        val safeIndex = insertIndex.coerceIn(0, rowVMs.size)

        val newRows = mutableListOf<ArrayContainerRowVM>()
        modelValue?.forEachIndexed { index, rowData ->
            val propertyList = setter?.rules?.map { SetterPropertyMixture(it) }
            val rowVM = buildRow(rowData as Map<String, Any?>, propertyList)
            if (rowVM != null) {
                // Offsetting by the loop index keeps the inserted rows in their given order; rows
                // A and B inserted at 1 land at positions 1 and 2.
                rowVMs.add(safeIndex + index, rowVM)
                wirePageCacheListener(rowVM, safeIndex + index)
                newRows.add(rowVM)
            }
        }
        // Rows after the inserted block are registered again with their new positions, so their
        // index-based cache key paths match where they now sit.
        for (i in safeIndex + newRows.size until rowVMs.size) {
            wirePageCacheListener(rowVMs[i], i)
        }

        // The new rows go into showingRowVMs at the same index, clamped to that list's own size.
        showingRowVMs.addAll(safeIndex.coerceAtMost(showingRowVMs.size), newRows)
        refreshAutoIndexIfNeeded()

        // 统计 + 刷新
        val statics = calculateStaticRow()
        val statisticsArray = tableConfig?.statistics?.map {
            it.copy(value = statics[it.code] ?: it.value)
        }
        val formViewData = FormViewData(TableData(rowVMs.toList(), statisticsArray))
        formTable2?.refresh(formViewData)

        onViewHeightChange()

        // Returns true whether or not any row was actually built.
        return true
    }

    /**
     * 删除指定行
     */
    override fun deleteRows(indexPaths: List<Map<*, *>>?): Boolean {
        // Returns false only when no index paths are given or nothing is showing; otherwise it
        // returns true even if no row matched.
        if (indexPaths.isNullOrEmpty() || showingRowVMs.isEmpty()) return false

        val indexSet = mutableSetOf<Int>()
        indexPaths.forEach { indexPath ->
            val indexString = indexPath?.get("row")?.toString()
            // Indices are read from each path's "row" entry and refer to positions in
            // showingRowVMs, not rowVMs.
            indexSet.add(SafeParser.safeToInt(indexString))
        }

        // An index outside showingRowVMs matches no row and is ignored.
        val targetRows = showingRowVMs.filterIndexed { index, _ -> indexSet.contains(index) }

        // 销毁控件
        targetRows.forEach { rowVM ->
            rowVM.rowVMs.forEach { itemVM ->
                itemVM.setBehavior(null)
                // Each cell of a removed row is detached from its behavior and destroyed before
                // the row leaves both lists.
                itemVM.onDestroy()
            }
        }

        // 从数据源移除
        rowVMs.removeAll(targetRows.toSet())
        showingRowVMs.removeAll(targetRows.toSet())

        // 自增列刷新
        refreshAutoIndexIfNeeded()

        // 统计刷新
        val statics = calculateStaticRow()
        val statisticsArray = tableConfig?.statistics?.map {
            it.copy(value = statics[it.code] ?: it.value)
        }
        val formViewData = FormViewData(TableData(rowVMs.toList(), statisticsArray))
        formTable2?.refresh(formViewData)

        onViewHeightChange()

        return true
    }

    /**
     * 自增列刷新（TableConfig.indexable 开启时按行号写入 _index 列）
     */
    private fun refreshAutoIndexIfNeeded() {
        val config = tableConfig
        // Numbering runs only when indexable is on; it counts from 1 in rowVMs order and writes
        // into the cell with code "_index". Example: three rows get "1", "2" and "3".
        if (config == null || !config.indexable) return

        var index = 0
        rowVMs.forEach { rowVM ->
            index += 1
            val indexVM = rowVM.firstVMByCode("_index")
            if (indexVM is SimpleValueProtocol) {
                indexVM.updateValue(index.toString(), null)
            }
        }
    }

    /********************************************** 缓存集成 ************************************************/

    override fun searchCache(properties: List<List<CacheConditionProperty?>>) {
        // After the parent search, the widget is refreshed with showingRowVMs rather than rowVMs;
        // when no row is showing, nothing is refreshed.
        super.searchCache(properties)
        if (showingRowVMs.isEmpty()) return

        // 统计刷新
        val statics = calculateStaticRow()
        val statisticsArray = tableConfig?.statistics?.map {
            it.copy(value = statics[it.code] ?: it.value)
        }

        val formViewData = FormViewData(TableData(showingRowVMs.toList(), statisticsArray))
        formTable2?.refresh(formViewData)

        onViewHeightChange()
    }

    override fun setCacheValue(info: CacheValueInfo?) {
        // A null info is ignored; while no rows exist the info is queued for updateValue and
        // nothing else happens.
        if (info == null) { return }
        if (rowVMs.isEmpty()) {
            hasCacheValueAndNotUpdate = true
            cacheValueInfos.add(info)
            return
        }

        super.setCacheValue(info)
        // Only a key path with exactly two ";" parts, as written by wirePageCacheListener, leads
        // to a row lookup; any other shape stops after super.
        val keys = info.keyPath.split(";")
        if (keys.size == 2) {
            val firstKey = keys[0]
            val primaryKey = tableConfig?.primaryKey

            // 通过主键或索引定位行
            val rowIndex = if (firstKey.startsWith("pk:") && !primaryKey.isNullOrEmpty()) {
                // Strips the "pk:" prefix and finds the first row whose primary key value, as a
                // string, matches; no match gives -1. Example: "pk:1001;price" looks for "1001".
                val targetPkValue = firstKey.substring(3)
                rowVMs.indexOfFirst { rowVM ->
                    rowVM.fetchValue(primaryKey)?.toString() == targetPkValue
                }
            } else {
                // A non-numeric index becomes Int.MAX_VALUE, which fails the range check below.
                SafeParser.safeToInt(firstKey, Int.MAX_VALUE)
            }

            // The widget and footer are redrawn only when the row was found.
            if (rowIndex >= 0 && rowIndex < rowVMs.size) {

                formTable2?.notifyMainDataChanged()
                val statics = calculateStaticRow()
                val statisticsArray = tableConfig?.statistics?.map {
                    it.copy(value = statics[it.code] ?: it.value)
                }
                if (statisticsArray != null) {
                    formTable2?.refreshStaticsData(statisticsArray)
                }
            }
        }
    }

    /************************************************  属性设置 ****************************************************/

    override fun setReadonly(readonly: String) {
        // Read-only state goes to the widget, to every cell of every existing row, and to the
        // template bean's subViewModels.
        super.setReadonly(readonly)
        formTable2?.setReadonly("1" == readonly)
        rowVMs.forEach { rowVM ->
            rowVM.rowVMs.forEach { itemVM ->
                itemVM.setReadonly(readonly)
            }
        }
        val rowBean = (model as? FormXWTableBean2)?.rowBean
        rowBean?.subViewModels?.forEach {
            it.setReadonly(readonly)
        }
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {

        // The CHECKED scope returns only checked rows; any other scope, or a null mixture, uses
        // the inherited fetch.
        if (getterMixture != null && getterMixture.getScope() == GetterMixture.ScopeType.CHECKED) {
            return fetchCheckedValue(getterMixture)
        }

        return super.fetchValue(getterMixture)
    }

    /**
     * 获取选中行的取值
     */
    private fun fetchCheckedValue(getterMixture: GetterMixture): FetchedValue {
        val propertyMixtureList = getterMixture.properties
        val keyName = getterMixture.keyName

        val rows = mutableListOf<FetchedValue>()
        val addedIndices = mutableSetOf<Int>()
        // occupiedToStart maps a row index to another row index; below, every key row whose mapped
        // value is the current row shares its check state and is collected with it.
        val mergeResult = formTable2?.tableView?.getMergeResult()

        rowVMs.forEachIndexed { index, rowVM ->
            val checkButton = rowVM.firstVMByName("_checkbutton")

            if (checkButton is SimpleValueProtocol) {
                // A row is checked when its check button's value is "1"; a row whose check button
                // is not a SimpleValueProtocol keeps its current isChecked.
                val checkStr = checkButton.fetchValue(null)
                if ("1" == checkStr) {
                    rowVM.isChecked = true

                    // 处理合并单元格
                    mergeResult?.occupiedToStart?.forEach { (key, value) ->
                        if (value == index && key < rowVMs.size) {
                            rowVMs[key].isChecked = true
                        }
                    }
                } else {
                    rowVM.isChecked = false
                }
            }

            // 获取选中行数据
            if (rowVM.isChecked && addedIndices.add(index)) {
                // addedIndices keeps each row from being collected twice, and mapped rows are
                // appended right after their start row. Example: with occupiedToStart {1:0, 2:0},
                // checking row 0 yields rows 0, 1 and 2, and later passes over rows 1 and 2 add
                // nothing.
                val row = rowVM.fetchValue2(propertyMixtureList)
                rows.add(row)
                mergeResult?.occupiedToStart?.forEach { (key, value) ->
                    if (value == index && key < rowVMs.size && addedIndices.add(key)) {
                        val sub = rowVMs[key].fetchValue2(propertyMixtureList)
                        rows.add(sub)
                    }
                }
            }
        }

        val resultValue = FetchedValue()
        // The result maps keyName to the list of each collected row's bizData.
        resultValue.appendBizData(mapOf(keyName to rows.map { it.bizData }))
        return resultValue
    }

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val fetchedValue = fetchValue(context)
        // A null context or an empty key name looks up the "" entry.
        val keyName = context?.keyName?.takeIf { it.isNotEmpty() } ?: ""
        val rows = fetchedValue?.bizData?.get(keyName)
        // A required table whose fetched row list under keyName is empty fails with a fixed
        // message; otherwise the inherited check decides.
        if (rows is List<*> && rows.isEmpty() && isRequired()) {
            return ValidateResult(false, "不能提交空数据")
        }

        return super.ctrlConstraintCheck(context)
    }

    override fun setReadonly(readonly: Boolean) {
        // Maps the boolean to "1" or "0" and goes through the string overload, so both overloads
        // update the same places.
        setReadonly(if (readonly) "1" else "0")
    }

    override fun setArrayColsCtrlProperty(newValue: String?, propertyName: String?, ctrlName: String?) {
        // Nothing changes unless value, property name and control name are all given.
        if (newValue == null || propertyName == null || ctrlName == null) return

        // The column VM is refreshed with the current cells before its flags are read or set.
        val gm = getColSubVMs(ctrlName)
        when (propertyName) {
            "hidden" -> {
                // "1" hides and any other value shows; the flag goes to the column VM, the config
                // copy, the widget column and the matching header VM.
                val hidden = "1" == newValue
                gm.hidden = hidden
                applyColumnHiddenToConfig(ctrlName, hidden)
                formTable2?.updateColumnProperty(ctrlName, "hidden", hidden)
                formTable2?.refreshColumns()

                val headerVm = headerColumnVMs.firstOrNull { it?.name == ctrlName || it?.code == ctrlName }
                headerVm?.setHidden(if (!hidden) "0" else "1")
            }
            "readonly" -> {
                gm.readonly = "1" == newValue
                formTable2?.updateColumnProperty(ctrlName, "readonly", "1" == newValue)
            }
            "required" -> {
                gm.required = "1" == newValue
                formTable2?.updateColumnProperty(ctrlName, "required", "1" == newValue)
            }
            "title" -> {
                gm.title = newValue
                // 更新表头列 ViewModel 的 title
                val colIndex = tableConfig?.columns?.let {
                    it.indexOfColumnByKey(ctrlName)
                } ?: -1
                // The header is looked up first by the column's position in tableConfig, and by
                // name or code when that position is -1 or past the end of the header list.
                val headerVm = headerColumnVMs.getOrNull(colIndex)
                    ?: headerColumnVMs.firstOrNull { it?.name == ctrlName || it?.code == ctrlName }
                headerVm?.setProperty("title", newValue)
                formTable2?.updateHeaderTitle(ctrlName, newValue)
            }
        }
    }

    /**
     * An unknown property, or a missing argument, reads as false.
     */
    override fun getArrayColsCtrlProperty(propertyName: String?, ctrlName: String?): Boolean {
        if (propertyName == null || ctrlName == null) return false

        val gm = getColSubVMs(ctrlName)
        return when (propertyName) {
            "hidden" -> gm.hidden
            "readonly" -> gm.readonly
            "required" -> gm.required
            else -> false
        }
    }

    /**
     * One column VM is cached per name so its flags persist across calls; dataVMs is rebuilt on
     * every call from the first cell with that name in each row, skipping rows that have none.
     */
    private fun getColSubVMs(colName: String): ArrayContainerColVM {
        val cached = colVMCache[colName]
        val cellVMs = rowVMs.mapNotNull { it.firstVMByName(colName) }

        return if (cached != null) {
            cached.dataVMs = cellVMs
            cached.ctrlName = colName
            cached
        } else {
            ArrayContainerColVM().apply {
                this.ctrlName = colName
                dataVMs = cellVMs
            }.also {
                colVMCache[colName] = it
            }
        }
    }

    /**
     * 将列的 hidden 状态写回 [tableConfig] 的 columns
     */
    private fun applyColumnHiddenToConfig(colName: String, hidden: Boolean) {
        // The config is copied only when the column exists and its hidden flag actually changes.
        val tc = tableConfig ?: return
        val cols = tc.columns
        val i = cols.indexOfColumnByKey(colName)
        if (i < 0 || i >= cols.size) return
        if (cols[i].hidden == hidden) return
        val newCols = cols.toMutableList()
        newCols[i] = newCols[i].copy(hidden = hidden)
        tableConfig = tc.copy(columns = newCols)
    }

    /**
     * 设置指定行控件的值，并刷新统计行
     */
    override fun setArrayRowControlValueByName(indexPath: Map<*, *>, ctrlName: String, newValue: Any?, fcSetter: FCSetter?) {
        super.setArrayRowControlValueByName(indexPath, ctrlName, newValue, fcSetter)

        // The row index refers to rowVMs; an out-of-range row or a missing or hidden cell stops
        // after super, with no redraw or statistics update.
        val row = FormIndexPath(indexPath).row
        if (row < 0 || row >= rowVMs.size) return

        val rowVM = rowVMs[row]
        val cellVM = rowVM.firstVMByName(ctrlName) ?: return

        if (cellVM.isHidden) return

        if (cellVM is TabControlProtocol) {
            cellVM.updateTabValue(newValue)
        }

        // The single-row redraw happens only when flex parses to 0; statistics are refreshed
        // either way.
        if (SafeParser.safeToInt(flex) == 0) {
            formTable2?.notifyMainDataItemChanged(row)
        }

        val statics = calculateStaticRow()

        val config = tableConfig?.statistics
        val staticsArray = config?.map {
            it.copy(value = statics[it.code] ?: it.value)
        }
        if (staticsArray != null) {
            formTable2?.refreshStaticsData(staticsArray)
        }
    }

    /**
     * 设置/取消行勾选
     */
    override fun setArrayRowIsChecked(indexPath: Any?, isChecked: Boolean) {
        super.setArrayRowIsChecked(indexPath, isChecked)

        // The row counts only when indexPath is a map whose row lies inside rowVMs.
        val map = indexPath as? Map<Any, Any>
        if (map != null) {
            val row = FormIndexPath(map).row
            if (row >= 0 && row < rowVMs.size) {
                // 处理合并单元格的联动勾选
                val mergeResult = formTable2?.tableView?.getMergeResult()
                // When occupiedToStart has an entry for this row, the mapped row gets the same
                // check state, and its check button is updated only when its value differs from
                // "1" or "0".
                val mappedRow = mergeResult?.occupiedToStart?.get(row)

                if (mappedRow != null && mappedRow in rowVMs.indices) {
                    val subRow = rowVMs[mappedRow]
                    subRow.isChecked = isChecked

                    val checkButton = subRow.firstVMByName("_checkbutton")
                    val value = if (isChecked) "1" else "0"
                    if (checkButton is SimpleValueProtocol) {
                        if (checkButton.fetchValue(null) != value) {
                            checkButton.updateValue(value, null)
                        }
                    }
                }
            }
        }

        // The whole table is redrawn on every call, including when the row was invalid.
        formTable2?.notifyMainDataChanged()
    }

    /**
     * 设置行控件隐藏/显示
     */
    override fun setArrayRowsCtrlHidden(isHidden: Boolean?, ctrlName: String?, indexPath: Any?) {
        super.setArrayRowsCtrlHidden(isHidden, ctrlName, indexPath)
        // Only a map index path with a row inside rowVMs triggers a redraw of that single row.
        if (indexPath == null) return

        val map = indexPath as? Map<Any, Any> ?: return
        val row = FormIndexPath(map).row
        if (row < 0 || row >= rowVMs.size) return

        formTable2?.notifyMainDataItemChanged(row)
    }

    /**
     * 重新计算合并单元格
     */
    fun recalculateMerge() {
        // Uses the showing rows when there are any, otherwise all rows; nothing happens without
        // rows, a config, or a mergeableCol above 0.
        val rows = if (showingRowVMs.isNotEmpty()) showingRowVMs else rowVMs
        if (rows.isEmpty()) return

        val config = tableConfig ?: return
        val mergeableCol = config.mergeableCol
        if (mergeableCol <= 0) return

        val (result) = MergeCellHelper.calculate(
            rows.toList(),
            config.columns,
            mergeableCol,
            config.freezeColumns
        )

        formTable2?.notifyMainDataChanged()
    }

    override fun onViewHeightChange() {
        // flex 大于 0 时不更新
        if (SafeParser.safeToInt(flex) > 0) return

        // Nothing happens when flex parses above 0; otherwise a FormFilterViewModel parent is
        // marked for layout instead of this view model.
        val parent = parentModel
        if (parent is FormFilterViewModel) {
            parent.markYogaDirty()
        } else {
            markYogaDirty()
        }
    }

    /**
     * 计算统计行：对可统计列计算 sum/avg/max/min/count
     */
    fun calculateStaticRow(): Map<String, String> {
        // Each statistics entry with a matching column reads the first cell by that code in every
        // row, keeps values that parse as doubles, and skips the entry when none do, so callers
        // fall back to its configured value. Unknown types are summed.
        val result = mutableMapOf<String, String>()
        val config = tableConfig ?: return result
        val statistics = config.statistics ?: return result
        val columns = config.columns ?: return result

        statistics.forEach { stat: StatisticsDef ->
            // 找到对应的列定义
            val column = columns.find { col: ColumnDef -> col.code == stat.code } ?: return@forEach

            // 从所有行获取该列的值
            val values = rowVMs.mapNotNull { rowVM ->
                val cellVM = rowVM.firstVMByCode(column.code) as? SimpleValueProtocol ?: return@mapNotNull null
                cellVM.fetchValue(null)?.toString()
            }.mapNotNull { it.toDoubleOrNull() }

            if (values.isEmpty()) return@forEach

            val operationResult: Double = when (stat.type) {
                "sum" -> values.sum()
                "avg" -> values.average()
                "average" -> values.average()
                "count" -> values.size.toDouble()
                "max" -> values.maxOrNull() ?: return@forEach
                "min" -> values.minOrNull() ?: return@forEach
                else -> values.sum()
            }

            // Formatting uses decimaldigits and the default locale. Example: "avg" over 1.5 and
            // 2.25 with 2 digits gives "1.88".
            val format = "%.${stat.decimaldigits}f"
            val str = format.format(operationResult)
            result[stat.code] = str
        }

        return result
    }

    /**
     * Splits limitCharNumber across the columns in proportion to their on-screen widths. Example:
     * widths 100 and 300 with 32 characters give 8 and 24.
     */
    override fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        val config = tableConfig ?: return emptyList()
        val columns = config.columns ?: return emptyList()
        if (columns.isEmpty()) return emptyList()

        val columnWidths = formTable2?.tableView?.getColumnWidths() ?: return emptyList()
        val totalWidth = columnWidths.sum().toInt()
        if (totalWidth <= 0) return emptyList()

        val columnCounts = columns.mapIndexed { index, _ ->
            val w = columnWidths.getOrElse(index) { 0f }
            (w / totalWidth * limitCharNumber.toFloat()).toInt()
        }

        val headerContents = columns.mapIndexed { idx, col ->
            BluePrintTextContent(col.name, columnCounts[idx])
        }
        // The widths are read back from the header contents after adjustment, so the body and
        // footer use whatever the helper settles on.
        BluePrintHelper.adjustTableColumnWidth(headerContents, limitCharNumber)

        val widths = headerContents.map { it.expectCharNumber ?: 0 }
        val texts = mutableListOf<String?>()

        if (config.hiddenHeader != true) {
            texts.addAll(BluePrintHelper.arrangeTexts(headerContents, limitCharNumber))
        }

        // A separator line follows the header position even when the header is hidden.
        texts.add(BluePrintHelper.sepLineString(limitCharNumber))

        // Prints the showing rows unless there are none, in which case every row is printed.
        val rowsToPrint = if (showingRowVMs.isEmpty()) rowVMs else showingRowVMs
        rowsToPrint.forEach { row ->
            val rowContents = columns.mapIndexed { idx, col ->
                val value = row.fetchValue(col.code)?.toString() ?: ""
                BluePrintTextContent(value, widths[idx])
            }
            texts.addAll(BluePrintHelper.arrangeTexts(rowContents, limitCharNumber))
        }

        val statistics = config.statistics
        if (statistics != null && statistics.isNotEmpty()) {
            val statics = calculateStaticRow()
            texts.add(BluePrintHelper.sepLineString(limitCharNumber))
            val footerContents = columns.mapIndexed { idx, col ->
                val value = if (idx == 0 && statistics.first().title != null) {
                    statistics.first().title
                } else {
                    val stat = statistics.firstOrNull { it.code == col.code }
                    stat?.let { statics[it.code] ?: it.value }
                }
                BluePrintTextContent(value ?: "", widths[idx])
            }
            texts.addAll(BluePrintHelper.arrangeTexts(footerContents, limitCharNumber))
        }

        val contents = mutableListOf<BluePrintContent>()
        // Each arranged line becomes one text content, followed by a single line break at the end.
        texts.forEach { contents.add(BluePrintTextContent(it ?: "", 1)) }
        if (contents.isNotEmpty()) contents.add(BluePrintNextLine())
        return contents
    }

    /**
     * Builds plain tab-separated text: an optional header of column names, then one line per row,
     * leaving out the column whose code is "_check".
     */
    fun printContent(): String {
        val config = tableConfig ?: return ""
        val columns = config.columns ?: return ""
        val hiddenHeader = config.hiddenHeader

        val sb = StringBuilder()
        val printableCols = columns.filter { it.code != "_check" }

        if (!hiddenHeader) {
            sb.append(printableCols.joinToString("\t") { it.name }).append("\n")
        }

        val rowsToPrint = if (showingRowVMs.isEmpty()) rowVMs else showingRowVMs
        rowsToPrint.forEach { row ->
            val rowStr = printableCols.joinToString("\t") { col ->
                row.fetchValue(col.code)?.toString() ?: ""
            }
            sb.append(rowStr).append("\n")
        }
        return sb.toString()
    }
}
