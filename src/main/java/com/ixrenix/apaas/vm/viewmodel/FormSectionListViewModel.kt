/*
 * Shows a sectioned list control whose value is a list of maps, where each map holds an optional
 * header map and a list of row maps, and each row map names its row template. updateControlValue
 * turns that value into header and row view models through createSectionVM and createRowVM. Those
 * view models are kept in two places: `sections`, grouped by section, and `flatSections`, in
 * adapter order. The SectionCallBack object maps adapter positions back to section and row
 * indexes, binds the views, and records touches and clicks in `focusedIndexPath`. FOCUSED value
 * reads, the page cache, and row events all rely on those positions.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener
import com.ixrenix.apaas.base.component.view.PageCacheGetValueDelegate
import com.ixrenix.apaas.base.component.view.PageCacheSetValueDelegate
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.section.holder.SectionViewHolder
import com.ixrenix.apaas.section.listener.SectionCallBack
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.SectionRowVM
import com.ixrenix.apaas.vm.model.widget.FormRowBean
import com.ixrenix.apaas.vm.model.widget.FormSectionListBean
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormSectionListView

import java.util.ArrayList

@SuppressLint("LogNotTimber")
class FormSectionListViewModel: FormViewModel(), FCControlProtocol, SectionListFCProtocol, SectionRowControlFCProtocol,
    ConstraintCheckProtocol, PageCacheSetValueDelegate, ComplexValueProtocol{

    /**
     * Reserved map keys. The header and rows keys shape each section entry of the control value.
     * The header cache key stands in the middle part of a header's cache path. The template name
     * key is read from each row map to pick its template in rowsBeanMap.
     */
    companion object{
        const val SectionListHeaderDataKey = "__sectionlist_header";
        const val  SectionListRowDataKey = "__sectionlist_rows"

        const val SectionListHeaderCacheKey = "__header_cache_key";
        const val SectionListRowTemplateName = "__row_template";
    }

    /**
     * Source of truth grouped by section. Value reads, validation, click handling and release all
     * walk this list.
     */
    private val sections = ArrayList<SectionListRow>()
    /**
     * Adapter-order list: for each section its header (if any) followed by its rows. getItemCount
     * and the position lookups read it, so it must be rebuilt before the view is notified.
     */
    private val flatSections = arrayListOf<SectionRowVM>()

    /**
     * One shared object that touches, clicks and row events update in place. fetchValue with
     * FOCUSED scope and getTotalRowVMs read it back.
     */
    private val focusedIndexPath: FormIndexPath = FormIndexPath()

    private val theModel : FormSectionListBean
        get() = model as FormSectionListBean

    override fun initView(context: Context): FormViewBehavior<*> {
       return FormSectionListView<Any>(context, false, false)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        // Only a FormSectionListView can receive the callback, so any other behavior type stops
        // setup here.
        val view = formViewBehavior as? FormSectionListView<*> ?: return

        view.setSectionCallBack(callBack)
        view.setViewObservable(this)

        var loadEvent = getEvent("onload")
        when{
            // With no onload handler nothing will fill the list, so the empty placeholder is
            // applied right away instead of after the event.
            loadEvent == null || loadEvent.handler.isBlank() ->{
                behavior.let { (it as? FormSectionListView<*>)?.emptyPlaceHolder() }
            }
        }
        behavior.let { (it as? FormSectionListView<*>)?.notifyDataSetChanged() }
    }

    override fun viewWillDisplay() {
        // The onload event runs only while the view is not yet marked displayed. The placeholder
        // is applied when it completes, whatever the result.
        if (isViewDisplay) return

        execOnLoad2(null, object : EventCompletionCallback{
            override fun handler(result: Boolean) {
                behavior.let { (it as? FormSectionListView<*>)?.emptyPlaceHolder() }
            }
        })
    }

    /**
     * Rebuilds the value from the live view models. For example, one section with a header and two
     * rows gives [{__sectionlist_header: h, __sectionlist_rows: [r1, r2]}]. The header key is left
     * out for sections without a header VM.
     */
    override fun fetchControlValue(getter: FCGetter?): Any {
        val list = ArrayList<Any?>()
        this.sections.forEach { listRow ->
            val sectionMap = mutableMapOf<String, Any?>()
            listRow.headerVM?.let {
                sectionMap[SectionListHeaderDataKey] = it.fetchValue2(null).bizData
            }

            val rowList = ArrayList<Any?>()
            listRow.rowsVM?.forEach rowFe@{
                rowList.add(it.fetchValue2(null).bizData)
            }
            sectionMap[SectionListRowDataKey] = rowList
            list.add(sectionMap)
        }
        return  list
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // The placeholder call runs before the list check, so it happens even when the value is
        // rejected below.
        behavior.let { (it as? FormSectionListView<*>)?.emptyPlaceHolder() }

        val arraySetter: SetterMixture? = if (setter is FCArrayControlValueSetter) SetterMixture(setter) else null

        var updateValue = UpdateValue(value)

        // A value that is not a list leaves the current sections and view untouched.
        if (updateValue.dataIsList().not()) return

        // Clearing first and then refreshing empties flatSections too. createSectionVM appends to
        // flatSections, so skipping this would leave stale entries in adapter positions.
        sections.clear()
        refreshSectionsVMPosition()

        val newSectionList = updateValue.convertToList()
        createSectionVM(arraySetter, newSectionList ?: emptyList(), 0)

        reloadView()
    }

    override fun updateControlProperty(property: String, value: Any?) {
        // Properties are stored as strings. A null value is passed as null, not "null".
        setProperty(property, value?.toString())
    }

    override fun fetchControlPropertyValue(property: String): Any? {
        return getProperty(property)
    }

    override fun callControlTriggerEvent(trigger: String) {
        execEvent(trigger)
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * 执行行校验规则
     */
    private fun checkVMs(vms: List<DataVM>): ValidateResult {
        //判断所有的Section VM 的校验规则是否通过。如果其中存在一行通不过，就显示不通过。
        var invalidResult: ValidateResult? = null
        // Every VM that implements ConstraintCheckProtocol is checked, even after a failure, but
        // only the first failing result is kept. VMs of other types are skipped.
        for (sub in vms) {
            if (sub !is ConstraintCheckProtocol) continue
            val res = sub.constraintCheck(null);
            if (invalidResult == null && !res.isTrue()) {
                invalidResult = res;
            }
        }
        if (invalidResult == null) {
            invalidResult = ValidateResult.right();
        }

        return invalidResult
    }

    /**
     * 校验控件规则
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        //判断所有的Section VM 的校验规则是否通过。如果其中存在一行通不过，就显示不通过。
        var invalidResult: ValidateResult? = null

        // Headers and rows are checked section by section in list order. The reported failure is
        // the earliest one in that order, for example the header of section 0 before any row of
        // section 0.
        for (value in sections){
            value.headerVM?.getSubVMs()?.let {
                val result = checkVMs(it)

                if (invalidResult == null && !result.isTrue()) {
                    invalidResult = result;
                }
            }

            value.rowsVM?.let {
                for (row in it){
                    val result = checkVMs(row.getSubVMs())

                    if (invalidResult == null && !result.isTrue()) {
                        invalidResult = result;
                    }
                }
            }
        }

        if (invalidResult == null) {
            invalidResult = ValidateResult.right();
        }
        return invalidResult!!
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        // For a FOCUSED read, the row at focusedIndexPath is returned if it exists. If the section
        // or row index is out of range, the read falls through to the default whole-control fetch.
        if (getterMixture != null && getterMixture.getScope() === GetterMixture.ScopeType.FOCUSED) {
            //获取当前焦点row的值
            val section = sections.safeGet(focusedIndexPath.section)
            val row = section?.rowsVM?.safeGet(focusedIndexPath.row)

            if (row != null) {
                return row.fetchValue2(getterMixture.properties)
            }
        }

        return super<ComplexValueProtocol>.fetchValue(getterMixture)
    }

    override fun getFocusFormIndexPath(): FormIndexPath {
        return focusedIndexPath
    }

    override fun getSectionsVM(): MutableList<SectionListRow> {
        return sections
    }

    override fun getTotalRowVMs(): List<ArrayContainerRowVM> {
        val target = arrayListOf<ArrayContainerRowVM>()
        Log.d("FormSectionListViewModel", "focusedIndexPath:${focusedIndexPath.section}")

        if (sections.isNotEmpty()){

            // An Integer.MAX_VALUE section index is treated as section 0, so the first section's
            // rows are returned when no section has been recorded.
            val position = if (focusedIndexPath.section != Integer.MAX_VALUE) focusedIndexPath.section else 0
            val section = sections.safeGet(position) ?: return target

            section.rowsVM?.forEach {
                target.add(it as ArrayContainerRowVM)
            }
        }
        return target
    }

    /**
     * Renumbers every header and row after the sections list changes, and rebuilds flatSections in
     * the same header-then-rows order. A section whose rowsVM is null gets its header renumbered
     * but adds nothing to flatSections.
     */
    override fun refreshSectionsVMPosition() {
        flatSections.clear()

        for (i in getSectionsVM().indices) {
            val section = getSectionsVM()[i]
            section.headerVM?.sectionPosition = i

            if (section.rowsVM != null) {
                for (j in section.rowsVM!!.indices) {
                    section.rowsVM!![j].rowPosition = j
                    section.rowsVM!![j].sectionPosition = i
                }

                section.headerVM?.let {
                    flatSections.add(it)
                }
                section.rowsVM?.let {
                    flatSections.addAll(it)
                }
            }
        }
    }

    override fun updateList(rowsData: Array<Map<*, *>>?, setter: FCArrayControlValueSetter?) {
        this.updateControlValue(rowsData, setter)
    }

    override fun reloadView() {
        behavior.let { (it as? FormSectionListView<*>)?.notifyDataSetChanged() }
    }

    /**
     * Builds SectionListRow objects for the given section maps and inserts them into `sections` at
     * `index`. Section positions start at `index` and count only accepted sections. For example,
     * with values [A without a rows list, B, C] and index 0, B gets position 0 and C gets position
     * 1.
     */
    override fun createSectionVM(
        setter: SetterMixture?,
        values: List<Map<String, Any?>>,
        index: Int
    ) {
        val sections: MutableList<SectionListRow> = ArrayList()

        for (i in values.indices) {
            val updateValue = UpdateValue(values[i][SectionListRowDataKey])

            // Entries whose rows value is not a list are skipped entirely, with no header and no
            // section.
            if (!updateValue.dataIsList()) continue

            val mRowValueList = updateValue.convertToList()

            if (mRowValueList != null) {
                val sectionPosition = index + sections.size
                val section = SectionListRow()
                val headBean = theModel.headerBean
                // A header VM is built only when the model defines a header template. Its data
                // comes from the entry's header map, or from a copy of the first row's map when
                // that map is null or empty.
                if (headBean != null) {
                    // 没有header ,使用数据源Value的第一个作为sectionHeaderValue
                    var sectionHeaderValue = values[i]["__sectionlist_header"] as? MutableMap<String, Any?>
                    if ((sectionHeaderValue?.isEmpty() == true || sectionHeaderValue == null) && mRowValueList.isNotEmpty()) {
                        sectionHeaderValue = mRowValueList.first().toMutableMap()
                    }

                    val vm = parseView(headBean)
                    if (vm != null) {
                        val sectionHeaderVM = createRowVM(vm,  sectionHeaderValue, setter?.properties) as? SectionRowVM
                        if (sectionHeaderVM != null) {
                            sectionHeaderVM.sectionPosition = sectionPosition
                            section.headerVM = sectionHeaderVM
                        }
                    }
                }
                // Rows whose template cannot be resolved are dropped. rowPosition comes from
                // vms.size, so the kept rows stay numbered 0, 1, 2… with no gaps.
                val vms: MutableList<SectionRowVM> = ArrayList()
                for (row in mRowValueList) {
                    val rowVM = createRowVM(setter, row)
                    if (rowVM != null) {
                        rowVM.rowPosition = vms.size
                        rowVM.sectionPosition = sectionPosition
                        vms.add(rowVM)
                    }
                }

                section.rowsVM = vms

                sections.add(section)

                // Header and rows are appended at the end of flatSections, in the same
                // header-then-rows order used by refreshSectionsVMPosition.
                section.headerVM?.let {
                    flatSections.add(it)
                }
                section.rowsVM?.let {
                    flatSections.addAll(it)
                }
            }
        }

        // Everything is built in a local list first and inserted in one step at `index`.
        this.sections.addAll(index, sections)
    }

    /**
     * Resolves the row's template from the "__row_template" value through rowsBeanMap. It returns
     * null if that value is missing, not a String, unknown, fails to parse into a VM tree, or
     * yields something that is not a SectionRowVM.
     */
    override fun createRowVM(setter: SetterMixture?, data: Map<String, Any?>): SectionRowVM? {
        val rowCode = data[SectionListRowTemplateName] as? String ?: return null

        var rowModel = theModel.rowsBeanMap[rowCode] ?: return null

        val rowView = parseView(rowModel) ?: return null
        // 过滤event set
        rowView.setEventList(filterEventSet(rowView.eventSet))

        // "onclicked" events are stripped from the template above. That trigger is run instead by
        // onChildItemClick, which reads it from the template bean with the row's data.
        val vm = createRowVM(rowView, data, setter?.properties)

        val vm2 = vm as? SectionRowVM ?: return null

        return vm2
    }

    override fun setCacheValue(info: CacheValueInfo?) {
        // The key path has the form "section;row;ctrlCode", or
        // "section;__header_cache_key;ctrlCode" for a header. These are the formats written in
        // onBindGroupHolder and onBindChildHolder. Any other part count is ignored, which includes
        // a ctrlCode that itself contains ";".
        if (info?.keyPath == null) return
        val keyPathList = info.keyPath!!.split(";")

        if (keyPathList.size != 3) return

        // 控件对应的section,row的indxPath以及 在容片器的code
        val section = SafeParser.safeToInt(keyPathList[0], Integer.MAX_VALUE);
        val row = SafeParser
            .safeToInt(keyPathList[1], Integer.MAX_VALUE);
        val ctrlCode = keyPathList[2]

        // 判断是header 还是 rows
        var targetVM: FormViewModel? = null
        // For a header path, the middle part is not a number, so the row value parsed as
        // Integer.MAX_VALUE is unused. For example, "0;2;amount" reaches control "amount" in row 2
        // of section 0.
        if (keyPathList[1] == SectionListHeaderCacheKey){
            targetVM = sections.safeGet(section)?.headerVM?.firstVMByCode(ctrlCode)
        }else{
            targetVM = sections.safeGet(section)?.rowsVM?.safeGet(row)?.firstVMByCode(ctrlCode)
        }

        (targetVM as PageCacheSetValueDelegate?)?.setCacheValue(info)
    }

    /**
     * 宽度与父布局一致
     */
    override fun getFlexParams(): FlexboxLayout.LayoutParams? {
        val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        return layoutParams
    }

    /**
     * 因为Row可能是一个模板文件, 需要根据bean 解析ViewModel
     */
    private fun parseView(model: ViewBean): FormViewModel?{
        return ViewModelFactory.makeViewModelTree(model)
    }

    /**
     * 过滤掉对点击事件的监听.
     */
    private fun filterEventSet(eventSet: List<EventTriggerBean>?): List<EventTriggerBean> {
        if (eventSet.isNullOrEmpty()) return emptyList()

        // Only the "onclicked" trigger is removed. Every other event of the row template is kept
        // in its original order.
        val result = eventSet.filter {
            it.trigger != "onclicked"
        }.toMutableList()

        return result
    }

    /**
     * Searches section by section, checking the header before that section's rows, and returns the
     * first VM whose identifier matches.
     */
    private fun findRowVM(identifier: String): SectionRowVM? {
        if (sections.isEmpty()) return null

        sections.forEach { section->

            if (section.headerVM?.identifier == identifier){
                return section.headerVM
            }

            section.rowsVM?.forEach {
                if (it.getIdentifier() == identifier){
                    return it
                }
            }
        }
        return null
    }



    /**
     * Adapter callback for the list view. Flat adapter positions index flatSections, and section
     * or row indexes index `sections`.
     */
    private val callBack = object :SectionCallBack{
        override fun getSectionPosition(positon: Int): Int {
            // An out-of-range position yields 0 rather than failing.
            return flatSections.safeGet(positon)?.sectionPosition ?: 0
        }

        override fun getRowPosition(position: Int): Int {
            return flatSections.safeGet(position)?.rowPosition ?: 0
        }


        override fun getChildView(parent: ViewGroup): View {
            val childView = LayoutInflater.from(context).inflate(R.layout.selection_item_layout, parent, false)

            val padding = DisplayUtil.dp2px(3f)
            childView.setPadding(padding, padding, padding, padding)

            return childView
        }

        override fun getGroupView(parent: ViewGroup): View {
            return LayoutInflater.from(context).inflate(R.layout.selection_item_layout, parent, false)
        }

        override fun onGroupItemClick(position: Int, sectionPosition: Int, view: View?) {
            // A touch on a header moves only the focused section. The focused row keeps its
            // previous value.
            if (sections.size <= sectionPosition){
                return
            }

            focusedIndexPath.section = sectionPosition

            // The header "onclick" event comes from the shared header template and runs with this
            // section's header data.
            val headBean = theModel.headerBean as? ControlBean ?: return

            val onClickEvent = headBean.getEventWithTrigger("onclick") ?: return

            execEvent2(onClickEvent, sections[sectionPosition].headerVM?.getRowDataMap2(), null, null)
        }

        override fun onChildItemClick(postion: Int, sectionPosition: Int, rowPosition: Int, view: View?) {
            if (sections.size <= sectionPosition){
                return
            }

            // These bounds checks guard the direct indexing below. Focus changes only for a
            // position that exists.
            if (sections[sectionPosition]?.rowsVM == null) return

            if (sections[sectionPosition]?.rowsVM!!.size <= rowPosition) return

            focusedIndexPath.section = sectionPosition
            focusedIndexPath.row = rowPosition

            val rowVMDataMap = sections[sectionPosition].rowsVM?.get(rowPosition)?.getRowDataMap2()

            // 获取 Row 绑定的模板.
            val rowTemplate = rowVMDataMap?.first {
                (it as? MemoryVM)?.name == SectionListRowTemplateName
            } as? MemoryVM ?: return
            val rowCode = rowTemplate.fetchStringValue()

            // row 对应的容器
            val rowBean = theModel.rowsBeanMap[rowCode] as? ControlBean ?: return
            // row 对应的 click 事件
            val eventTriggerBean = rowBean.getEventWithTrigger("onclicked") ?: return

            execEvent2(eventTriggerBean, rowVMDataMap, null, null)
        }

        override fun onGroupTouch(position: Int, sectionPosition: Int) {
            if (sections.size <= sectionPosition){
                return
            }

            focusedIndexPath.section = sectionPosition
        }

        override fun onChildTouch(position: Int, sectionPosition: Int, rowPosition: Int) {
            if (sections.size <= sectionPosition){
                return
            }

            if (sections[sectionPosition]?.rowsVM == null) return

            if (sections[sectionPosition]?.rowsVM!!.size <= rowPosition) return

            focusedIndexPath.section = sectionPosition
            focusedIndexPath.row = rowPosition
        }

        override fun onGroupItemLongClick(position: Int, sectionPosition: Int, view: View?) {
            if (sections.size <= sectionPosition){
                return
            }

            focusedIndexPath.section = sectionPosition
        }

        override fun onChildItemLongClick(
            position: Int,
            sectionPosition: Int,
            rowPosition: Int,
            view: View?
        ) {
            if (sections.size <= sectionPosition){
                return
            }

            if (sections[sectionPosition]?.rowsVM == null) return

            if (sections[sectionPosition]?.rowsVM!!.size <= rowPosition) return

            focusedIndexPath.section = sectionPosition
            focusedIndexPath.row = rowPosition

            // A delete prompt appears only for FormRowBean templates whose deletable value is "1".
            // Any other template type, or any other value, ends here with only the focus updated.
            val rowCode = sections[sectionPosition].rowsVM?.get(rowPosition)?.getRowDataMap()?.get(SectionListRowTemplateName) ?: return
            val rowBean = theModel.rowsBeanMap[rowCode]

            when(rowBean){
                !is FormRowBean ->{return}

                is FormRowBean ->{
                    if ("1" != rowBean.deletable) return//.deletable 1可删除
                }
            }
            showDeleteDialog(sectionPosition, rowPosition)
        }

        override fun getItemViewType(position: Int): Int {
            val item = flatSections.safeGet(position)
            // Returns 1 when the flat entry has no rowPosition (or the position is out of range)
            // and 2 otherwise.
            return when(item?.rowPosition){
                null ->{
                    1
                }
                else ->{
                    2
                }
            }
        }

        override fun onBindGroupHolder(holder: SectionViewHolder?, sectionPosition: Int, position: Int) {
            sections.safeGet(sectionPosition)?.let { section->
                val sectionHeadVM = section.headerVM ?: return

                val view = (holder ?: return).getHeadView() as? FormDynamicView ?: return
                val vm = sectionHeadVM.getRowVM() ?: return
                if (vm.isHidden()) return
                holder.itemView.contentDescription = "${theModel.getType()}_section_$sectionPosition"
                ViewModelRenderer.render((view.context as Activity?)!!, view, vm)
                view.layout?.markChildNodesDirty()

                // Cache changes from header controls are re-keyed as
                // "section;__header_cache_key;ctrlCode", so setCacheValue can route a cached value
                // back to this header.
                sectionHeadVM.setOnPageCacheNeedChangeListener(object : OnPageCacheNeedChangeListener {
                    override fun onPageCacheNeedChange(callback: PageCacheGetValueDelegate) {
                        if (onPageCacheNeedChangeListener == null) return
                        this@FormSectionListViewModel.onPageCacheNeedChangeListener.onPageCacheNeedChange(
                            PageCacheGetValueDelegate {
                                val value = callback.cacheValue
                                CacheValueInfo(
                                    this@FormSectionListViewModel.formId,
                                    this@FormSectionListViewModel.code,
                                    String.format("%s;%s;%s", sectionPosition, SectionListHeaderCacheKey, value.ctrlCode),
                                    value.value)
                            })
                    }
                })
            }
        }

        override fun onBindChildHolder(holder: SectionViewHolder?, sectionPosition: Int, rowPosition: Int, position: Int) {
            sections.safeGet(sectionPosition)?.let {section->
                val row = section.rowsVM?.safeGet(rowPosition) ?: return

                val view = (holder ?: return).getRowView() as? FormDynamicView ?: return

                holder.itemView.contentDescription = "${theModel.getType()}_section_${sectionPosition}_row_${rowPosition}"

                // A new ArrayRowReuseVM is built only when the holder has none, or when the last
                // row it held used a different template. Otherwise the existing view tree is
                // reused and only the new row VM is attached.
                if (holder.getRowVM() == null || row.getRowDataMap()?.get(SectionListRowTemplateName) != (holder.getRowVM() as? ArrayRowReuseVM)?.lastRowVM?.get()?.getRowDataMap()?.get(SectionListRowTemplateName)){
                    holder.setRowVM(ArrayRowReuseVM(view, row.getRowVM()))
                }
                (holder.getRowVM() as? ArrayRowReuseVM)?.attachRowVM(row as ArrayContainerRowVM)

                // Cache changes from row controls are re-keyed as "section;row;ctrlCode", using
                // the positions captured at bind time.
                row.setOnPageCacheNeedChangeListener(OnPageCacheNeedChangeListener{value->
                    if (value == null) return@OnPageCacheNeedChangeListener

                    this@FormSectionListViewModel.onPageCacheNeedChangeListener?.onPageCacheNeedChange(
                        PageCacheGetValueDelegate {
                            val value = value.cacheValue
                            CacheValueInfo(
                                this@FormSectionListViewModel.formId,
                                this@FormSectionListViewModel.code,
                                String.format("%s;%s;%s", sectionPosition, rowPosition, value.ctrlCode),
                                value.value)
                        })
                })

                view.layout?.apply {
                    setListResueMode()
                    markChildNodesDirty()
                }
            }
        }

        override fun getItemCount(): Int {
            // Headers and rows each take one adapter slot, so a section with a header and three
            // rows counts as 4.
            return flatSections.size
        }

        override fun onRefresh() {
            if ("1" == theModel.pageable){
            }
        }

        override fun onLoadMore(pageIndex: Int) {
            if ("1" == theModel.refreshable){
            }
        }

    }

    /**
     * Confirming does not remove the row here. It only runs the template's "ondelete" event with
     * the row's data. The row and template are looked up again when the button is tapped.
     */
    private fun showDeleteDialog(sectionPostion: Int, rowPostion: Int) {
        AlertDialog
            .Builder(context)
            .setTitle("提示!")
            .setMessage("您确定要删除此条数据")
            .setPositiveButton(
                "确定"
            ) { _, _ ->
                val dataMaps = sections[sectionPostion].rowsVM?.get(rowPostion)?.getRowDataMap2()

                // 获取 Row 绑定的模板.
                val rowTemplate = dataMaps?.first {
                    (it as? MemoryVM)?.name == SectionListRowTemplateName
                } as? MemoryVM ?: return@setPositiveButton
                val rowCode = rowTemplate.fetchStringValue()

                // row 对应的容器
                val rowBean = theModel.rowsBeanMap[rowCode] as? ControlBean ?: return@setPositiveButton
                // row 对应的 delete 事件
                val eventTriggerBean = rowBean.getEventWithTrigger("ondelete") ?: return@setPositiveButton

                execEvent2(eventTriggerBean, dataMaps, null, null)

            }
            .setNegativeButton(
                "取消"
            ) { dialog, _ -> dialog.dismiss() }
            .show()

    }

    private fun createRowVM(
        containerVM: FormViewModel,
        values: Map<String, Any?>?,
        properties: List<SetterPropertyMixture>?
    ): ArrayContainerRowVM?{
        try {
            // SectionRowVM is built by reflection through its FormViewModel constructor, with
            // accessibility forced so a non-public constructor can be used.
            val constructor = SectionRowVM::class.java.getDeclaredConstructor(FormViewModel::class.java)
            constructor.isAccessible = true
            val vm = constructor.newInstance(containerVM) as ArrayContainerRowVM

            vm.updateValues2(properties, values)

            var identifier = vm.getIdentifier()

            // Each row VM gets its own callback bound to its identifier, so events raised inside
            // the row can find it again through findRowVM.
            vm.resetCallback(ArrayControlCallbackImp(identifier))

            return vm

        }catch (e: Exception){
            // Any failure during construction or data loading yields null, and callers then skip
            // that header or row.
            e.printStackTrace()
            return null
        }
    }

    /**
     * Passes row-level callback calls on to the list's own formViewModelCallback. Only execEvent
     * adds behavior of its own.
     */
    inner class ArrayControlCallbackImp(private val identifier: String): FormViewModelCallback{
        override fun getActivity(): Activity? {
            return formViewModelCallback!!.getActivity()
        }

        override fun getPageBean(): PageBean {
            return formViewModelCallback!!.getPageBean()
        }

        override fun getNavigationParam(): Map<String, Any?> {
            return formViewModelCallback!!.getNavigationParam()
        }

        override fun execEvent(eventContext: EventContext, completionCallback: EventCompletionCallback?) {
            // Without a parent callback the event is dropped.
            formViewModelCallback?: return

            val exts = hashMapOf<String, Any>()
            // The row identifier is attached to the event's user info, and the row's position
            // becomes the focused index path. Its data VMs are added as event params, so FOCUSED
            // reads during the event resolve to this row.
            exts["ARRAY_ROW_IDENTIFIER_KEY"] = identifier
            eventContext.appendUserInfo(exts)

            findRowVM(identifier)?.let {
                focusedIndexPath.row = it.rowPosition
                focusedIndexPath.section = it.sectionPosition
                eventContext.addParams(it.getRowDataMap2())
            }

            formViewModelCallback?.execEvent(eventContext, completionCallback)
        }

        override fun setPageCache(key: String, value: Any?) {
            formViewModelCallback?.setPageCache(key, value)
        }

        override fun getPageCache(key: String): Any? {
            return formViewModelCallback?.getPageCache(key)
        }

        override fun getPageDataVMSet(): Any? {
            return formViewModelCallback?.getPageDataVMSet()
        }

        override fun parseLogicExpression(expression: String): String {
            return formViewModelCallback?.parseLogicExpression(expression) ?: ""
        }

        override fun getPageCacheOperation(): Any? {
            return formViewModelCallback?.getPageCacheOperation()
        }

    }

    override fun release() {
        super.release()

        // Releases the header and row VMs of every section.
        for (section in sections){
            (section.headerVM as? ArrayContainerRowVM)?.release()
            // Header and row VMs are released only when they are ArrayContainerRowVM instances.
            // Others are left as they are.
            section.rowsVM?.forEach {
                (it as? ArrayContainerRowVM)?.release()
            }
        }
    }
}
