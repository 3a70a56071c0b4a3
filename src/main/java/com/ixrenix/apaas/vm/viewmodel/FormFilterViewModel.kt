/*
 * Builds a filter bar from a FormFilterBean, turns its search, sort, scan and advanced-search
 * beans into child view models, and connects their changes to filter events. setModel stores the
 * binding control and search condition, then makeViewModel creates the children, registers each by
 * code in filterViewModels and sorts them into the basic, advanced and sort lists. initView reads
 * those lists, so setModel must run first; it renders either a grid layout or a flex/scan layout
 * and then attaches listeners. Those listeners end in execFilterEvent, which fires the bound
 * control's trigger and this control's "onvaluechange" event. The getters and report helpers read
 * child values by code or in basicSearch order.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.SortValue
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ReportFilterItemProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.model.widget.FormFilterBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.protocol.adjust
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.view.filter.FilterItemContainer
import com.ixrenix.apaas.widget.view.filter.FilterYogaLayout
import com.ixrenix.apaas.widget.view.filter.FormFilterGridView
import com.ixrenix.apaas.widget.view.filter.FormFilterScanView
import com.ixrenix.apaas.widget.view.filter.OnAdvanceDelegate

/**
 * Serves as the parent of every filter child, answers value and option requests for them by code,
 * and reports basic-search values as code/value pairs.
 */
class FormFilterViewModel : FormControlViewModel(), SimpleValueProtocol, ComplexValueProtocol,
    ReportFilterItemProtocol {
    /**
     * Every child built by the list-based makeViewModel is keyed here by code, so a later child
     * with the same code replaces the earlier entry while both stay in their lists.
     * layoutSearchModel is never stored here.
     */
    private val filterViewModels: MutableMap<String, FormViewModel> = HashMap()
    /**
     * Holds basic, then main, then buttons children in that order. It stays null when the search
     * condition or all three lists are absent.
     */
    private var basicSearch: MutableList<FormViewModel>? = null
    private var advancedSearch //高级筛选列表
            : MutableList<FormViewModel>? = null
    /**
     * When hasFoldedSortButton is true, sortVM is the single folded button built from sortBean
     * itself, and these items are shown only inside its pop-up window.
     */
    private var sortVMs: MutableList<FormViewModel>? = null //基本排序列表
    private var sortVM //排序模型
            : FormViewModel? = null
    private var scanVM //扫描模型
            : FormViewModel? = null
    /**
     * advanceSearchVM is the button that opens the advanced window. layoutSearchModel is the
     * container that the advanced children are added to and rendered into.
     */
    private var advanceSearchVM: FormViewModel? = null
    private var layoutSearchModel: FormViewModel? = null
    private var bindingCtrl: FormFilterBean.BindingCtrl? = null
    private var searchCondition: FormFilterBean.SearchCondition? = null

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * In grid display the base params are returned unchanged. Otherwise, in advance mode, the node
     * gets position type "1", a right offset of 10 and a bottom offset taken from the model
     * margin. rs!! throws if the base class returns null.
     */
    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        val rs = super.layoutParamConfig(context)
        if ("grid" == theModel.display) {
            return rs!!
        }
        if (theModel.isAdvanceMode()) {
            FormLayoutSetting(rs, context).apply {
                setYogaPositionType("1")
                setYogaPositionRight("10")
                setYogaPositionBottom(theModel.marginBottomInFloat())
            }
        }
        return rs!!
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The cast throws ClassCastException for any other bean type. Both fields are set before
        // makeViewModel because it reads searchCondition.
        model as FormFilterBean
        bindingCtrl = model.bindingCtrl
        searchCondition = model.searchCondition
        makeViewModel()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // Children are rendered into the view before execOnLoad2 and setViewObservable run, so
        // both see a filled view.
        return if ("grid" == theModel.display) {
            FormFilterGridView(context).apply {
                renderGridFilter(this)
                execOnLoad2()

                setViewObservable(this@FormFilterViewModel)
            }
        } else {
            FormFilterScanView(context, theModel.isAdvanceMode()).apply {
                renderFlexFilter(this)
                execOnLoad2()

                setViewObservable(this@FormFilterViewModel)
            }
        }
    }

    /**
     * Returns "" when the mixture is null, its code is empty, no child has that code, or the child
     * is not a SimpleValueProtocol. Otherwise it returns the child's value, which may be null.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        if (propertyMixture != null) {
            val ctrlCode = propertyMixture.ctrlCode
            if (!TextUtils.isEmpty(ctrlCode)) {
                val model = filterViewModels[ctrlCode]
                if (model is SimpleValueProtocol) {
                    return (model as SimpleValueProtocol).fetchValue(propertyMixture)
                }
            }
        }
        return ""
    }

    /**
     * Builds { keyName: { propertyKey: value } }, using "" as the outer key when getterMixture is
     * null. Each property key is first set to "". A code with no matching simple child keeps ""
     * and ignores its default. A matching child that returns null falls back to the parsed
     * default, then to "". An empty code uses the parsed default directly. Duplicate key names
     * keep the last value.
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val results: MutableMap<String, Map<String, String?>> = LinkedHashMap()
        val keyMaps: MutableMap<String, String?> = LinkedHashMap()
        results[getterMixture?.keyName ?: ""] = keyMaps

        val getProperties = getterMixture?.properties ?: emptyList()
        for (mixture in getProperties) {
            keyMaps[mixture.keyName] = ""
            val ctrlCode = mixture.ctrlCode
            if (!TextUtils.isEmpty(ctrlCode)) {
                val model = filterViewModels[ctrlCode]
                if (model != null && model is SimpleValueProtocol) {
                    keyMaps[mixture.keyName] =
                        (model as SimpleValueProtocol).fetchValue(mixture)
                            ?: parseLogicExpressionNoException(mixture.defaultValue) ?: ""
                }
            } else {
                keyMaps[mixture.keyName] =
                    parseLogicExpressionNoException(mixture.defaultValue) ?: ""
            }
        }
        return FetchedValue(results)
    }

    override fun readonlyDidChange() {
    }

    /**
     * Claims only codes registered by makeViewModel, so events for layoutSearchModel's own code
     * are not handled here.
     */
    override fun isResponsible(ctrlCode: String, context: EventContext): Boolean {
        return filterViewModels.containsKey(ctrlCode)
    }

    /**
     * Returns false for unknown codes and for children that are not pickers, so the caller can
     * route the update elsewhere.
     */
    override fun acceptInnerCtrl(
        ctrlCode: String,
        os: SetterMixture,
        values: Map<String, Any?>
    ): Boolean {
        val model = filterViewModels[ctrlCode]
        if (model is PickerProtocol) {
            (model as PickerProtocol).updateOption2(os, UpdateValue(values))
            return true
        }
        return false
    }

    /**
     * Returns an empty array when basicSearch is null. Every basic child yields one {code, value}
     * entry, and children that are not SimpleValueProtocol report "".
     */
    override fun fetchReportFilterItemValue(): JsonArray {
        val array = JsonArray()
        for (model in basicSearch ?: return array) {
            val value = if (model is SimpleValueProtocol) model.fetchValue(null) else null
            val item = JsonObject()
            item.addProperty("code", model.code)
            item.addProperty("value", value ?: "")
            array.add(item)
        }
        return array
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
    }

    // 配置viewmodel
    private fun makeViewModel() {
        // 1. 获取筛选条件
        if (searchCondition != null) {
            // Basic, main and buttons children all get the Filter style and the "free_basic" mode.
            // Advanced children below get neither.
            if (searchCondition!!.basic != null) {
                // 基本筛选
                val basicFilters = makeViewModel(searchCondition!!.basic)
                basicFilters.forEach {
                    it.viewStyle = ViewStyle.Filter
                    it.mode = "free_basic"
                }
                // The basic list replaces basicSearch. A present but empty basic list still leaves
                // an empty, non-null basicSearch.
                basicSearch = ArrayList<FormViewModel>().apply { addAll(basicFilters) }
            }
            if (searchCondition!!.main != null) {
                // 放在查询按钮左边的筛选组件
                val mainFilters = makeViewModel(searchCondition!!.main)
                mainFilters.forEach {
                    it.viewStyle = ViewStyle.Filter
                    it.mode = "free_basic"
                }
                // Main and buttons children are appended, and the list is created if basic was
                // absent. Grid rendering therefore looks children up by code rather than by
                // position.
                basicSearch ?: run {
                    basicSearch = ArrayList<FormViewModel>()
                }
                basicSearch?.addAll(mainFilters)
            }
            if (searchCondition!!.buttons != null) {
                // 放在查询按钮和清空按钮之间的筛选组件
                val buttonFilters = makeViewModel(searchCondition!!.buttons)
                buttonFilters.forEach {
                    it.viewStyle = ViewStyle.Filter
                    it.mode = "free_basic"
                }
                basicSearch ?: run {
                    basicSearch = ArrayList<FormViewModel>()
                }
                basicSearch?.addAll(buttonFilters)
            }
            // advancedSearch is assigned only for a non-empty list. It stays null otherwise, which
            // is what bindAdvancedSearch tests.
            if (searchCondition!!.advanced?.isNotEmpty() == true) {
                // 高级筛选
                val advancedFilters = makeViewModel(searchCondition!!.advanced)
                advancedSearch =
                    ArrayList<FormViewModel>()
                        .apply { addAll(advancedFilters) }
            }
        }
        // 2. 获取排序条件
        theModel.sortBean?.subViewModels?.let {
            // The folded sort button is built from sortBean itself, so it is also registered in
            // filterViewModels under sortBean's code.
            if (it.isNotEmpty()) {
                val sorts = makeViewModel(it)
                sortVMs =
                    ArrayList<FormViewModel>().apply { addAll(sorts) }
                if (theModel.hasFoldedSortButton()) {
                    sortVM = makeViewModel(listOf(theModel.sortBean!!)).firstOrNull()
                }
            }
        }
        // 3. 获取扫描
        theModel.scanBean?.let {
            // firstOrNull leaves scanVM null when the factory fails or returns null for the scan
            // bean.
            scanVM = makeViewModel(listOf(it)).firstOrNull()
        }
        // 4. 获取高级筛选查询
        theModel.advanceSearchBean?.let {
            advanceSearchVM = makeViewModel(listOf(it)).firstOrNull()
        }
        // 5. 获取高保真高级筛选内容部分
        theModel.layoutAdvancedSearchBean?.let {
            // Built straight through the factory, so it is neither registered by code nor added as
            // a child here.
            layoutSearchModel = ViewModelFactory.makeViewModel(it)
        }

        // buildChildViewModels
        addChildViews(basicSearch)
        addChildViews(advancedSearch)
        addChildViews(sortVMs)
        addChildView(scanVM)
    }

    /**
     * Each bean is built inside its own try/catch, so a failing bean is logged and skipped while
     * the rest are still created. Results keep the input order minus failures and nulls, and each
     * one is registered and added as a child.
     */
    private fun makeViewModel(viewBeans: List<ViewBean>?): MutableList<FormViewModel> {
        val result = ArrayList<FormViewModel>()
        viewBeans?.let {
            if (it.isNotEmpty()) {
                it.forEach {
                    try {
                        val model = ViewModelFactory.makeViewModel(it)
                        if (model != null) {
                            filterViewModels[model.code] = model
                            addChildView(model)
                            result.addAll(listOf(model))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return result
    }

    /**
     * Lays out the items in a fixed order. For example, a scan bean, two basic items and three
     * sorts give [scan, b1, b2, sortVM] when a folded sort button exists, and [scan, b1, b2, s1,
     * s2, s3] when it does not. The advanced-search button, if any, is appended last.
     */
    private fun renderFlexFilter(filterView: FormFilterScanView) {
        filterView.setBackgroundColor(ColorUtil.parseColor(theModel.bgColor))

        // 展示顺序：扫描、筛选、排序、高级筛选
        val filterItems: MutableList<FormViewModel> = ArrayList()
        // 1. 扫描
        scanVM?.let {
            filterItems.add(it)
        }
        // 2.1 筛选
        basicSearch?.let {
            filterItems.addAll(it)
        }
        // 2.2 排序
        sortVM?.let {
            filterItems.add(it)
        }

        if (!theModel.hasFoldedSortButton()) {
            sortVMs?.let {
                filterItems.addAll(it)
            }
        }
        // 3. 高级筛选
        advanceSearchVM?.let {
            filterItems.add(it)
        }
        // Hidden items are dropped before adjust and before views are created, so they get neither
        // a view nor a node in the bar.
        filterItems.withIndex().filter { !it.value.isHidden }.let { visibleItems ->
            val visibleFilterItems = visibleItems.map { it.value }.toMutableList()

            visibleFilterItems.adjust()

            visibleFilterItems.forEach { model ->
                val itemView = model.getView(filterView.context)
                // FilterContentCtrl items are wrapped in a full-width container whose node is
                // configured from their own item type. Other items use MIN_NORMAL directly, and
                // itemView!! throws if their view is null.
                if (model is FilterContentCtrl) {
                    val container = FilterItemContainer(filterView.context)
                    container.addView(
                        itemView,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                    filterView.addChildView(container)?.let {
                        FilterItemType.configYogaNode((model as FilterContentCtrl).filterItemType, it)
                        if ((model as FilterContentCtrl).isSelfAdaption) {
                            // 宽度随内容自适应
                            it.setWidth(1E21f)
                        }
                    }
                } else {
                    filterView.addChildView(itemView!!)?.let {
                        FilterItemType.configYogaNode(FilterItemType.MIN_NORMAL, it)
                    }
                }
            }

            // The view is redrawn and the Yoga layout marked dirty after all children are added,
            // so the new nodes get measured.
            filterView.invalidate()
            markYogaDirty()

            // Listeners are bound only after the views exist, because bindFoldedSort and
            // bindAdvancedSearch attach click handlers to views created above.
            bindScan(filterView)

            bindFoldedSort(filterView)

            bindBasicSearch()

            // The counterpart of bindFoldedSort, this runs only without a folded sort button.
            bindUnFoldedSort()

            bindAdvancedSearch(filterView)
        }
    }

    /**
     * A scan value change shows the scanned text, with non-strings shown as null, and fires the
     * filter. The close and reopen handlers are installed only when unset, so a later call does
     * not replace them.
     */
    private fun bindScan(filterView: FormFilterScanView) {
        // 3. 监听
        // 扫描数据变化
        scanVM?.setOnValueChangeListener { value, label ->
            filterView.showScanContentView(value as? String)
            execFilterEvent()
        }
        // 扫描清空
        if (filterView.onScanIconClosed == null) {
            filterView.setOnScanIconClose(View.OnClickListener {
                (scanVM as? SimpleValueProtocol)?.updateValue("", null)
                execFilterEvent()
            })
        }
        // 扫描框
        if (filterView.onScanIconReopen == null) {
            filterView.setOnScanIconReopened(View.OnClickListener {
                (scanVM as? FormScanViewModel)?.onClick()
            })
        }
    }


    /**
     * Only changes whose label is empty or "value" fire the filter. Changes reported under any
     * other label are ignored.
     */
    private fun bindBasicSearch() {

        ////////////////////////////////基本筛选监听///////////////////////////////////////
        if (basicSearch != null) {
            for (item in basicSearch!!) {
                item.setOnValueChangeListener { value, label ->
                    if (TextUtils.isEmpty(label) || "value" == label) {
                        execFilterEvent()
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a folded sort button. With relation "or", changing one sort resets the
     * others through updateVMData before the filter may fire.
     */
    private fun bindFoldedSort(filterView: FormFilterScanView) {

        if (!theModel.hasFoldedSortButton()) {
            return
        }
        ////////////////////////////////基本排序监听///////////////////////////////////////
        if (sortVMs != null) {
            for (model in sortVMs!!) {
                model.setOnValueChangeListener { value, label ->
                    val sortIsSub = "or" == theModel.sortBean?.relation
                    if (sortIsSub) {
                        updateVMData(model, sortVMs!!)
                    }
                    if (TextUtils.isEmpty(label) || "value" == label) {
                        execFilterEvent()
                    }
                }
            }
        }
        if (sortVM != null) {
            // Uses this view model's own context to get the folded button's view, which is the
            // view that opens the sort window.
            val view = sortVM!!.getView(context)
            if (view != null) {
                view.setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        filterView.showSortWindow(object : OnAdvanceDelegate {
                            override fun onShow(contentView: LinearLayout?) {
                                if (null == contentView) return

                                val flexLayout = FilterYogaLayout(contentView.context)
                                val params = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                contentView.addView(flexLayout, params)

                                // Each sort view is reused every time the window opens, so it is
                                // first removed from its old parent. Android's addView throws for
                                // a view that already has a parent. Items that are not
                                // FilterContentCtrl are detached but never re-added.
                                sortVMs?.forEach {
                                    val itemView = it.getView(contentView.context)
                                    (itemView.parent as? ViewGroup)?.let {
                                        it.removeView(itemView)
                                    }

                                    if (it is FilterContentCtrl) {
                                        val container = FilterItemContainer(contentView.context)
                                        FilterItemType.configYogaNode(
                                            (it as FilterContentCtrl).filterItemType,
                                            flexLayout.addChildView(container)
                                        )
                                        container.addView(itemView, params)
                                    }
                                }
                            }
                            override fun onClose(contentView: LinearLayout?, tag: Boolean) {

                            }
                            override fun onReset(contentView: LinearLayout?) {

                            }
                        }, view)
                    }
                })
            }
        }
    }

    /**
     * Used only without a folded sort button. Here every change resets the sibling sorts whatever
     * the relation is, and the filter event is fired before the reset.
     */
    private fun bindUnFoldedSort() {
        if (theModel.hasFoldedSortButton()) {
            return
        }
        if (sortVMs != null) {
            for (model in sortVMs!!) {
                model.setOnValueChangeListener { value, label ->
                    if (TextUtils.isEmpty(label) || "value" == label) {
                        execFilterEvent()
                    }
                    updateVMData(model, sortVMs!!)
                }
            }
        }
    }

    /**
     * Returns at once when there are no advanced filters. Each call adds every advanced child to
     * layoutSearchModel again.
     */
    private fun bindAdvancedSearch(filterView: FormFilterScanView) {
        if (advancedSearch == null) {
            return
        }

        ////////////////////////////////高级筛选///////////////////////////////////////
        for(model in advancedSearch!!) {
            layoutSearchModel?.addChildView(model)
        }
        if (advanceSearchVM != null) {
            val view = advanceSearchVM!!.getView(context)
            if (view != null) {
                val listener = object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        filterView.showSearchWindow(object : OnAdvanceDelegate {
                            override fun onShow(contentView: LinearLayout?) {
                                // When layoutSearchModel is null the window opens empty. Rendering
                                // casts the context to Activity and throws ClassCastException for
                                // any other context.
                                if (layoutSearchModel != null) {
                                    contentView ?: return
                                    val inflatedView = LayoutInflater.from(contentView.context).inflate(R.layout.layout_form_dynamicview, contentView, true)
                                    val formDynamicView = inflatedView.findViewById<View>(R.id.form_dynamicview) as? FormDynamicView
                                    formDynamicView?.apply {
                                        ViewModelRenderer.render(context as Activity, this, layoutSearchModel!!)
                                    }
                                }
                            }

                            // tag true fires the filter. The rendered view is then detached from
                            // its parent so the next onShow can inflate and attach it again.
                            override fun onClose(contentView: LinearLayout?, tag: Boolean) {
                                if (tag) {
                                    execFilterEvent()
                                }
                                if (layoutSearchModel != null) {
                                    val view = layoutSearchModel!!.getView(activity)
                                    val parent = view.parent
                                    if (parent is ViewGroup) {
                                        parent.removeView(view)
                                    }
                                }
                            }

                            // Reset clears only the advanced children that implement
                            // SimpleValueProtocol and does not fire the filter by itself.
                            override fun onReset(contentView: LinearLayout?) {
                                advancedSearch!!.forEach {
                                    (it as? SimpleValueProtocol)?.emptyValue()
                                }
                            }
                        })
                    }
                }
                view.setOnClickListener(listener)
                // In advance mode, tapping anywhere on the filter view also opens the advanced
                // window.
                if (theModel.isAdvanceMode())
                    filterView.setOnClickListener(listener)
            }
        }

    }

    // 网格平铺
    private fun renderGridFilter(filterView: FormFilterGridView) {
        // 基本样式
        filterView.setBackgroundColor(ColorUtil.parseColor(theModel.bgColor))

        // 放在查询按钮左边的筛选组件
        searchCondition?.main?.let {
            // Main children are placed in search-condition order, matched by code in basicSearch.
            // Hidden or unmatched entries are skipped, and a null view throws.
            it.forEach {
                // 1. 相关布局
                val childModel =
                    basicSearch?.find { model -> model.code == it.code }
                childModel?.let {
                    if (!it.isHidden) {
                        val childView = it.getView(filterView.context)
                        filterView.addMainView(childView!!, it.width, it.flex)
                    }
                }
            }
        }
        // 查询按钮
        if (theModel.bindCallBtn == "1")
            // The inner search button is added only for bindCallBtn "1".
            filterView.addInnerSearchButton()
        // 高级筛选
        if (!advancedSearch.isNullOrEmpty())
            // The advanced button appears for any non-empty advanced list, even when
            // layoutSearchModel is null and no listener gets attached below.
            filterView.addInnerAdvancedButton()
        // 扫描
        if (scanVM != null && !scanVM!!.isHidden)
            filterView.addInnerScanButton()

        // 放在查询按钮和清空按钮之间的筛选组件
        theModel.searchCondition?.buttons?.let {
            it.forEach {
                // 1. 相关布局
                val childModel =
                    basicSearch?.find { model -> model.code == it.code }
                childModel?.let {
                    if (!it.isHidden) {
                        val childView = it.getView(filterView.context)
                        filterView.addButton(childView!!, it.width, it.flex)
                    }
                }
            }
        }

        // 高级筛选/排序 - 基本筛选
        searchCondition?.basic?.let {
            // Weights come from each child's span, with null or empty giving "1". For example,
            // spans null, "" and "2" give ["1", "1", "2"]. The column count defaults to "3".
            if (it.isNotEmpty()) {
                val basicViews = ArrayList<View>()
                val basicWeights = ArrayList<String>()
                it.forEach {
                    val childModel =
                        basicSearch?.find { model -> model.code == it.code }
                    childModel?.let {
                        if (!it.isHidden) {
                            val childView = it.getView(filterView.context)
                            basicViews.add(childView!!)
                            val weight = it.ctrlBean.span ?: "1"
                            basicWeights.add(if (weight.isEmpty()) "1" else weight)
                        }
                    }
                }
                if (basicViews.isNotEmpty()) {
                    val columns = searchCondition?.basicColumns ?: "3"
                    filterView.addGridViews(columns, basicViews, basicWeights)
                }
            }
        }

        // The first listener reopens scanning and the second clears the scan value and fires the
        // filter. The value-change listener mirrors bindScan.
        if (scanVM != null) {
            filterView.setScanListener(View.OnClickListener {
                (scanVM as? FormScanViewModel)?.onClick()
            }, View.OnClickListener {
                (scanVM as? SimpleValueProtocol)?.updateValue("", null)
                execFilterEvent()
            })
            // 返回事件
            scanVM!!.setOnValueChangeListener { value, label ->
                filterView.showScanContentView(value as? String)
                execFilterEvent()
            }
        }

        // 监听-事件
        if (theModel.bindCallBtn == "0") {
            // "0" fires the filter on each basic change. Any other value, not only "1", makes the
            // filter fire only from the search button's listener.
            if (basicSearch != null) {
                for (item in basicSearch!!) {
                    item.setOnValueChangeListener { value, label ->
                        if (TextUtils.isEmpty(label) || "value" == label) {
                            execFilterEvent()
                        }
                    }
                }
            }
        } else {
            // 筛选事件
            filterView.setSearchListener(View.OnClickListener {
                execFilterEvent()
            })
        }

        // 高级筛选
        if (advancedSearch == null || advancedSearch!!.isEmpty() || layoutSearchModel == null) {
            // Unlike the flex path, the advanced window is bound here only when layoutSearchModel
            // exists.
            return
        }
        for (model in advancedSearch!!) {
            layoutSearchModel?.addChildView(model)
        }
        // Has the same show, close and reset behaviour as the delegate in bindAdvancedSearch.
        filterView.setAdvancedListener(object : OnAdvanceDelegate {
            override fun onShow(contentView: LinearLayout?) {
                if (layoutSearchModel != null) {
                    contentView ?: return
                    val inflatedView = LayoutInflater.from(contentView.context).inflate(R.layout.layout_form_dynamicview, contentView, true)
                    val formDynamicView = inflatedView.findViewById<View>(R.id.form_dynamicview) as? FormDynamicView
                    formDynamicView?.apply {
                        ViewModelRenderer.render(context as Activity, this, layoutSearchModel!!)
                    }
                }
            }

            override fun onClose(contentView: LinearLayout?, tag: Boolean) {
                if (tag) {
                    execFilterEvent()
                }
                if (layoutSearchModel != null) {
                    val view = layoutSearchModel!!.getView(activity)
                    val parent = view.parent
                    if (parent is ViewGroup) {
                        parent.removeView(view)
                    }
                }
            }

            override fun onReset(contentView: LinearLayout?) {
                advancedSearch!!.forEach {
                    if (it is SimpleValueProtocol) {
                        it.emptyValue()
                    }
                }
            }
        })
    }

    /**
     * The bound control's trigger runs first, then this control's own "onvaluechange" event.
     * Either one is skipped when it is missing.
     */
    private fun execFilterEvent() {
        // 查询事件
        val event: EventTriggerBean? = getEvent("onvaluechange")
        // 触发组件动作
        bindingCtrl?.let {
            execAnotherViewModelEvent2(it.code, it.trigger)
        }
        event?.let { execEvent2(it) }
    }

    /**
     * Every other model is compared with != (equals), and those that are SimpleValueProtocol are
     * set to SortValue.getName(1). Other kinds are left unchanged.
     */
    private fun updateVMData(viewModel: FormViewModel, viewModels: List<FormViewModel>) {
        for (model in viewModels) {
            if (model != viewModel) {
                (model as? SimpleValueProtocol)?.updateValue(SortValue.getName(1), null)
            }
        }
    }

    /**
     * Unlike fetchReportFilterItemValue, children that are not SimpleValueProtocol are left out
     * instead of being reported with "".
     */
    fun allConditionValues(): List<Map<String, String>> {
        val results: MutableList<Map<String, String>> = ArrayList()
        if (basicSearch == null) {
            return results
        }
        if (basicSearch!!.isEmpty()) {
            return results
        }
        for (model in basicSearch!!) {
            var value: String? = null
            if (model is SimpleValueProtocol) {
                value = model.fetchValue(null)
                results.add(hashMapOf("code" to model.code, "value" to (value ?: "")))
            }
        }
        return results
    }

    /**
     * posList and valueList are parallel lists. Each basic index i takes valueList[k] for the last
     * k with posList[k] == i, because addProperty replaces the earlier value. Positions out of
     * range are ignored. For example, with [a, b, c], posList [2, 0] and valueList ["x", "y"], the
     * result is a = "y", b = its current value and c = "x". A shorter valueList throws when a
     * matching position is reached.
     */
    fun resetReportConditionValue(posList: List<Int>, valueList: List<String>): JsonArray {
        val valueArray = JsonArray()
        val criteriaViewModels = basicSearch ?: return valueArray
        for (i in criteriaViewModels.indices) {
            var value: String? = null
            val model = criteriaViewModels[i]
            if (model is SimpleValueProtocol) {
                value = model.fetchValue(null)
            }
            val item = JsonObject()
            item.addProperty("code", criteriaViewModels[i].code)
            var update = false
            for (k in posList.indices) {
                if (posList[k] == i) {
                    item.addProperty("value", valueList[k])
                    update = true
                }
            }
            if (!update) {
                item.addProperty("value", value ?: "")
            }
            valueArray.add(item)
        }
        return valueArray
    }

    /**
     * Casts the base model on every access, so it throws until a FormFilterBean has been set.
     */
    private val theModel: FormFilterBean
        get() = model as FormFilterBean
}
