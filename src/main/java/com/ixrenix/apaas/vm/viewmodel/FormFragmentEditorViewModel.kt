/*
 * Backs a form control that shows a repeatable list of fragment rows, where each row is its own
 * view model tree built from the same content template. The rowVMs list is the single source of
 * rows: the FormFragmentEditor view reads it through dataSource and reports add, delete, clean and
 * click actions back through delegate. Rows also change through updateValue, insertRows,
 * deleteRows and setCacheValue, and each change ends with updateView to refresh the placeholder
 * and the list. After user edits, the whole value is written to the page cache as JSON under
 * "fragmentCacheKey", which setCacheValue later reads back to rebuild the rows.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeToInt
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.FragmentEditorRow
import com.ixrenix.apaas.vm.model.widget.FormFragmentEditorBean
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.fragment.FormFragmentEditor
import com.ixrenix.apaas.widget.view.fragment.FragmentEditorDataSource
import com.ixrenix.apaas.widget.view.fragment.FragmentEditorDelegate
import com.ixrenix.apaas.widget.view.fragment.FragmentEditorHolder

class FormFragmentEditorViewModel : FormArrayMiddlewareViewModel() {
    init {
        rowClass = FragmentEditorRow::class.java
    }

    override fun clone() = super.clone()

    /**
     * Cast on every access, so a model that is not a FormFragmentEditorBean throws
     * ClassCastException here.
     */
    private val theModel get() = model as FormFragmentEditorBean

    /**
     * A mode set on this view model takes precedence over the bean's mode. It is read on each
     * access, so later changes to mode are seen.
     */
    private val viewMode get() = if (mode != null) mode!! else theModel.mode

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormFragmentEditor(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val formFragmentEditor = formViewBehavior as? FormFragmentEditor ?: return
        formFragmentEditor.setShape(theModel.fragmentShape)
        formFragmentEditor.setViewMode(viewMode)
        formFragmentEditor.setViewObservable(this)
        formFragmentEditor.setDataSource(dataSource)
        formFragmentEditor.setDelegate(delegate)
        formFragmentEditor.setStyle(theModel.style)
        formFragmentEditor.setHideDivider(theModel.hidedivider)
        formFragmentEditor.setBackgroundColor(ColorUtil.parseColor(theModel.bgColor))
        formFragmentEditor.setFragmentBackgroundColor(theModel.contentBean.bgColor)
        // The readonly flag is pushed into the bean only when it is true; a false value leaves the
        // bean's own setting as it is.
        if (isReadonly) {
            theModel.overrideReadonly(isReadonly)
        }

        // First load with no rows: build initNumber empty rows and return without
        // notifyDataSetChanged. The placeholder is refreshed when initial rows exist or when there
        // is no onload handler.
        if (rowVMs.isEmpty()) {
            createInitDataSource()
            if (SafeParser.safeToInt(theModel.initNumber) > 0) {
                // Setting isUpdateValue makes a later viewDidLoad that finds rows refresh the
                // placeholder as well.
                isUpdateValue = true
                formFragmentEditor.emptyPlaceHolder()
            }
            // With an onload handler and no initial rows, the placeholder is left to the
            // completion callback in viewWillDisplay.
            if (ctrlBean.onloadEvent == null || ctrlBean.onloadEvent.handler.isBlank()) {
                formFragmentEditor.emptyPlaceHolder()
            }
            return
        }

        if (isUpdateValue) {
            formFragmentEditor.emptyPlaceHolder()
        }
        formFragmentEditor.notifyDataSetChanged()
    }

    override fun viewWillDisplay() {
        // Onload runs only while isViewDisplay is false. The callback refreshes the placeholder
        // whatever the result is.
        if (isViewDisplay) {
            return
        }
        execOnLoad2(null, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                val formFragmentEditor = behavior as? FormFragmentEditor
                formFragmentEditor?.emptyPlaceHolder()
            }
        })
    }

    /**
     * Replaces every row: the old row view models are cleared and one new row is built per map in
     * values, starting at index 0.
     */
    override fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo: PagingModel?) {
        super.updateValue(setterMixture, values, pageInfo)
        updateStatus()
        rowVMs.clearRowVMs()
        createRowVMs(setterMixture, values, 0)
        updateView()
    }

    /**
     * Checks run in order: the base check first, then the lower row limit, then the required-list
     * check. For example, with lowerLimit 2 and one row, validation fails with the title followed
     * by the limit message.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val ctrlValidateResult = super.ctrlConstraintCheck(context)
        if (!ctrlValidateResult.isTrue) {
            return ctrlValidateResult
        }

        if (rowVMs.size < theModel.lowerLimit) {
            return ValidateResult(false, title + "最少需要添加的片段数量为" + theModel.lowerLimit)
        }

        val fetchValue: FetchedValue? = fetchValue(context)
        // A missing or non-list value passes the empty-list check below.
        val value = fetchValue?.bizData?.get(context?.keyName ?: "")
        // 必录情况判断：如果是集合，为空则不合法
        if (value is List<*> && value.isEmpty() && isRequired) {
            return ValidateResult(false, "不能提交空数据")
        }

        return ctrlValidateResult
    }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        // Only the string "1" counts as readonly. The flag is also passed to each row's sub view
        // models before the list is redrawn.
        theModel.overrideReadonly("1" == readonly)
        rowVMs.forEach {
            it.subVMs?.forEach { sub ->
                sub.setReadonly(readonly)
            }
        }
        updateView()
    }

    /**
     * clickFragmentRowAt also calls this, so clicking a row triggers a relayout unless flex is
     * set.
     */
    override fun onViewHeightChange() {
        if (SafeParser.safeToInt(flex) > 0) {
            // 指定了flex时不标记yoga重新布局
            return
        }
        markYogaDirty()
    }

    override fun insertRows(data: Array<Map<*, *>>?, indexPath: Map<*, *>?, setter: FCArrayControlValueSetter?): Boolean {
        // The base call runs before any validation, so it still happens when this method later
        // returns false.
        super.insertRows(data, indexPath, setter)

        updateStatus()

        val value = UpdateValue(data)
        if (!value.dataIsList()) {
            return false
        }
        val mixture = if (setter != null) SetterMixture(setter) else null
        // The target row comes from the "row" entry as a String. A missing, non-string or
        // unparsable value falls back to Int.MAX_VALUE, which the range check rejects. With 3
        // rows, "3" appends at the end and "4" is rejected.
        val insertIndex = ((indexPath?.get("row") as? String) ?: "").safeToInt(Int.MAX_VALUE)
        if (insertIndex < 0 || insertIndex > rowVMs.size) {
            return false
        }
        val rowList = value.convertToList()!!
        createRowVMs(mixture, rowList, insertIndex)
        updateView()
        return true
    }

    /**
     * Valid indices are collected before anything is removed, so removing one row cannot shift the
     * indices of the others. Unknown or out-of-range paths are ignored, and the method returns
     * false when none are valid.
     */
    override fun deleteRows(indexPaths: List<Map<*, *>>?): Boolean {
        if (indexPaths.isNullOrEmpty()) {
            return false
        }
        val willDeleteVMs = arrayListOf<ArrayContainerRowVM>()
        indexPaths.forEach {
            val indexPath = FormIndexPath(it)
            if (!indexPath.isUnKnowIndexPath && (indexPath.row ?: -1) in 0 until rowVMs.size) {
                willDeleteVMs.add(rowVMs[indexPath.row ?: -1])
            }
        }

        if (willDeleteVMs.size == 0) {
            return false
        }
        rowVMs.removeAllRowVM(willDeleteVMs)
        updateView()
        return true
    }

    /**
     * Each value map gets its own fresh template tree. When the template cannot be built the value
     * is skipped, so fewer rows than values may be inserted. The new rows go in as one block at
     * index.
     */
    private fun createRowVMs(setter: SetterMixture?, values: List<Map<String, Any?>>, index: Int) {
        val rowVMArray = arrayListOf<FragmentEditorRow>()
        for (i in values.indices) {
            val fragment = parserFragment() ?: continue
            val row = createRowVM(fragment, values[i], setter?.properties) as? FragmentEditorRow
            row?.apply {
                rowVMArray.add(this)
            }
        }

        rowVMs.addAll(index, rowVMArray)
    }

    /**
     * Refreshes only the empty placeholder, not the list itself.
     */
    private fun updateStatus() {
        val formFragmentEditor = behavior as? FormFragmentEditor
        formFragmentEditor?.emptyPlaceHolder()
    }

    /**
     * Clears any existing rows first. A zero or negative initNumber gives an empty range, so no
     * rows are added.
     */
    private fun createInitDataSource() {
        val initNumber = SafeParser.safeToInt(theModel.initNumber)
        rowVMs.clearRowVMs()
        for (i in 0 until initNumber) {
            createEmptyRowVM()?.apply {
                this@FormFragmentEditorViewModel.rowVMs.add(this)
            }
        }
    }

    private fun createEmptyRowVM(): FragmentEditorRow {
        return createRowVM(parserFragment(), null, null) as FragmentEditorRow
    }

    private fun parserFragment(): FormViewModel? {
        return ViewModelFactory.makeViewModelTree(theModel.contentBean)
    }

    private val dataSource: FragmentEditorDataSource = object : FragmentEditorDataSource {
        override fun onBindViewHolder(holder: FragmentEditorHolder?, position: Int) {
            if (position >= rowVMs.size) {
                return
            }
            val fragmentView = holder?.container ?: return
            // Tags each item view with type and position, for example "<type>_0" for the first
            // row.
            holder.itemView.contentDescription = "${theModel.type}_$position"
            val rowVM = rowVMs[position]
            // A holder creates its ArrayRowReuseVM on the first bind. Later binds attach the row
            // for the current position, so one holder view can show different rows.
            if (holder.getRowVM() == null) {
                holder.setRowVM(ArrayRowReuseVM(fragmentView, rowVM.rowVM))
            }
            (holder.getRowVM() as? ArrayRowReuseVM)?.attachRowVM(rowVM)
            // 切换为列表复用模式，并标记子节点需重新布局
            if (fragmentView.layout != null) {
                fragmentView.layout.setListResueMode()
                fragmentView.layout.markChildNodesDirty()
            }
            // Rebinding a position installs a new cache listener for that row. The cache key is
            // "position;ctrlCode", so row 2 with control code "name" is cached under "2;name". The
            // position used is the one captured at bind time.
            rowVM.setOnPageCacheNeedChangeListener { delegate ->
                if (delegate == null) {
                    return@setOnPageCacheNeedChangeListener
                }
                onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                    val cacheValue = delegate.cacheValue
                    CacheValueInfo(
                        formId,
                        code,
                        String.format("%s;%s", position, cacheValue.ctrlCode),
                        cacheValue.value
                    )
                }
            }
        }
        override fun getItemCount() = rowVMs.size
        override fun isFragmentReadonly(): Boolean = this@FormFragmentEditorViewModel.isReadonly
        override fun getFragmentFooterTitle() = if (theModel.addTitle.isNotEmpty()) theModel.addTitle else ""
        override fun getFragmentHeaderTitle(): String = title
        override fun isDisplayFooter(): Boolean {
            // The footer appears only for addMode "auto" or "custom" and only when the control is
            // not readonly.
            val isDisplay = theModel.addMode == "auto" || theModel.addMode == "custom"
            return this@FormFragmentEditorViewModel.isReadonly.not() && isDisplay
        }
        override fun isDisplayHeader() = title.isNotEmpty()
        override fun isDisplayRowHeader() = !theModel.titleKey.isNullOrEmpty()
        override fun canDeleteRow() = if (isReadonly) false else theModel.deletable()
        override fun canCleanAllRows() = if (isReadonly) false else theModel.cleanable == "1"
        // A titleKey starting with "le:" is evaluated as an expression, with {__index} replaced by
        // the 1-based position (position 0 gives "1"). Any other titleKey names a sub control in
        // that row, whose fetched value becomes the title. The title is empty when the control is
        // not found.
        override fun getFragmentRowHeaderTitle(position: Int): String {
            if (isDisplayRowHeader()) {
                if (theModel.titleKey.startsWith("le:")) {
                    var tempKey = theModel.titleKey
                    tempKey = tempKey.replace("{__index}", "${position + 1}")
                    return this@FormFragmentEditorViewModel.parseLogicExpression(tempKey)
                }

                if (rowVMs.isEmpty()) {
                    return ""
                }
                val subVM = rowVMs[position].let {
                    it.firstMemoryVMByName(theModel.titleKey) ?: return ""
                }
                val fetchValue = subVM.fetchValue()
                return fetchValue?.toString() ?: ""
            } else {
                return ""
            }
        }
    }
    private val delegate: FragmentEditorDelegate = object: FragmentEditorDelegate {
        override fun appendFragment() {
            // A null, empty or "auto" addMode appends an empty row locally, limited by upperLimit.
            // For example, with upperLimit 5 and 5 rows, only a toast is shown. After adding, the
            // new value is sent to the page cache.
            if (theModel.addMode == null || theModel.addMode == "" || theModel.addMode == "auto") {
                if (rowVMs.size >= theModel.upperLimit) {
                    TipDialog.showToast(translate("无法新增，超过最大限制"), context)
                    return
                }
                createEmptyRowVM().apply {
                    this@FormFragmentEditorViewModel.rowVMs.add(this)
                }
                updateStatus()
                updateView()
                executeCacheValueAction()
                return
            }

            // "custom" delegates adding to the onnew event, and any other addMode does nothing.
            if (theModel.addMode == "custom") {
                executeCustomAppendAction()
            }
        }

        override fun cleanFragment() {
            executeCleanAction()
        }

        override fun deleteFragmentRowAt(position: Int) {
            executeDeleteAction(position)
        }

        override fun clickFragmentRowAt(position: Int) {
            // Records the clicked row as the focused row before the height-change handling.
            this@FormFragmentEditorViewModel.focusIndexPath.row = position
            onViewHeightChange()
        }
    }

    /**
     * 自定义添加逻辑
     */
    private fun executeCustomAppendAction() {
        val onnew = getEvent("onnew")
        if (onnew == null || TextUtils.isEmpty(onnew.handler)) {
            return
        }
        execEvent2(onnew)
    }

    /**
     * 删除指定位置的数据
     */
    private fun deleteInPosition(model: FormFragmentEditorViewModel, position: Int, completion: (() -> Unit)? = null) {
        // Ignores out-of-range positions and does nothing without an activity. The row is removed
        // only when the positive button is chosen. The completion runs after the removal, the
        // redraw and the cache update.
        if (position < 0 || position >= model.rowVMs.size) {
            return
        }

        var activity = model.activity
        if (activity == null) return
        TipDialog.showTip(activity,
            translate("提示"),
            translate("是否确定删除?"),
            translate("确定"),
            translate("取消"), null) {
            if (this == TipDialog.ButtonType.POSITIVE) {
                // 从集合中删除该位置视图模型
                model.rowVMs.removeRowVM(position)
                model.updateView()
                model.executeCacheValueAction()
                completion?.invoke()
            }
        }
    }

    /**
     * 删除事件
     */
    private fun executeDeleteAction(position: Int) {
        // Three cases apply. With no ondelete handler and a non-custom deleteMode, the row is
        // deleted after confirmation. With deleteMode "custom", only the event fires and no row is
        // removed here. With a handler and a non-custom mode, the event fires after a confirmed
        // deletion.
        val ondelete = theModel.getEventWithTrigger("ondelete")
        val isCustomDelete = theModel.deleteMode == "custom"
        if (ondelete?.handler.isNullOrEmpty() && isCustomDelete.not()) {
            deleteInPosition(this, position)
            return
        }

        if (isCustomDelete) {
            execEvent2(ondelete)
            return
        }
        this.deleteInPosition(this, position) {
            execEvent2(ondelete)
        }
    }

    /**
     * 设置清除功能
     */
    private fun executeCleanAction() {
        // "custom" only fires onclean. The default path asks for confirmation, then clears all
        // rows, redraws, fires onclean and updates the cache.
        if (theModel.cleanMode == "custom") {
            // 执行自定义清除事件
            execEvent("onclean")
            return
        }

        // 默认清除处理
        val oldActivity = activity ?: return
        val oldSelf = this
        TipDialog.showTip(oldActivity, translate("提示"),
            translate("是否确定清除?"),
            translate("确定"),
            translate("取消"), null) {
            if  (this == TipDialog.ButtonType.POSITIVE) {
                oldSelf.rowVMs.clearRowVMs()
                oldSelf.updateView()
                oldSelf.execEvent("onclean")
                oldSelf.executeCacheValueAction()
            }
        }
    }

    /**
     * Refreshes the placeholder first, then reloads the list.
     */
    private fun updateView() {
        val formFragmentEditor = behavior as? FormFragmentEditor
        formFragmentEditor?.emptyPlaceHolder()
        val adapter = behavior as? FormFragmentEditor
        adapter?.notifyDataSetChanged()
    }

    /**
     * A false isCache skips the update; every call in this class uses the default. The cache value
     * is built by initCacheValueInfo inside the callback given to the listener.
     */
    private fun executeCacheValueAction(isCache: Boolean = true) {
        if (!isCache) return
        onPageCacheNeedChangeListener?.onPageCacheNeedChange {
            return@onPageCacheNeedChange initCacheValueInfo()
        }
    }

    /**
     * Serializes the fetched bizData to JSON, or an empty string when there is none. If
     * serialization fails, an empty value is stored under the same key.
     */
    private fun initCacheValueInfo(): CacheValueInfo {
        val fetchValue = fetchValue(null)?.bizData ?: ""
        val gson = Gson()
        try {
            val json = gson.toJson(fetchValue)
            return CacheValueInfo(formId, code, "fragmentCacheKey", json)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return CacheValueInfo(formId, code, "fragmentCacheKey", "")
    }

    /**
     * "fragmentCacheKey" rebuilds all rows through updateValue. Other key paths, such as the
     * per-row "position;ctrlCode" keys, go to the base class.
     */
    override fun setCacheValue(cacheValueInfo: CacheValueInfo?) {
        if (cacheValueInfo == null) {
            return
        }
        when (cacheValueInfo.keyPath) {
            "fragmentCacheKey" -> {
                val json = cacheValueInfo.value
                val gson = Gson()
                // The stored JSON is read back as a map, and only the entry under the empty key is
                // used as the row list. Unparseable JSON or a missing or non-list entry is skipped.
                val values = try {
                    gson.fromJson(json, HashMap::class.java)?.get("") as? List<Map<String, Any>>
                } catch (e: Exception) {
                    e.printStackTraceAndLog()
                    null
                } ?: return
                updateValue(null, values, null)
            }
            else -> {
                super.setCacheValue(cacheValueInfo)
            }
        }
    }
}
