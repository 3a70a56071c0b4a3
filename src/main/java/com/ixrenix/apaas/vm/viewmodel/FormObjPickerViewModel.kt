/*
 * Backs a form control for picking one or more business-object records that are loaded page by
 * page through an event handler. setModel copies the picker configuration from FormObjPickerBean.
 * viewDidLoad connects the view's refresh, load-more, search and submit callbacks to request
 * methods. Each request fills an EventContext with objectmark, querytext, queryproperties and
 * responseproperties, plus paging and extra parameters where used, and runs it through execEvent.
 * Response data comes back through updateRawValue, which uses isRequestSearch to pick the plain
 * list or the search list. Selection is held in selectNodes and selectNodeMap and shares Node
 * objects with both lists, so a record with a known key reuses the same node and shows as checked.
 * Values enter as JSON through updateValue and leave through packUpValue as keys, texts or full
 * objects.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.RawValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormObjPickerBean
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.FormObjPickerView
import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerDataConvert
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * @description:业务对象选择器控件
 */
class FormObjPickerViewModel: FormControlViewModel(), SimpleValueProtocol, PickerProtocol,
    ConstraintCheckProtocol, RawValueProtocol {

    /**
     * Set only in setModel; updateDataSource, updateSearchDataSource and createObjPickerNode read
     * it, so setModel must run before any data arrives.
     */
    private lateinit var objPickerBean: FormObjPickerBean
    /**
     * Decides between a JSON array and a single value, both when parsing input in updateValue and
     * when packing output.
     */
    private var multiSelectable = false
    /**
     * Used as the handler ID of every data request this control sends.
     */
    private var objdatasourcefortable = ""

    private var queryProperties = ""
    private var queryText = ""
    /**
     * Sent as the objectmark parameter and also used as the key under which a response map holds
     * its list of records.
     */
    private var objectMark = ""

    /*检索查询参数*/
    private var searchQueryProperties = ""
    private var searchResponseProStr = ""

    /*返回响应参数*/
    private var responseProStr = ""
    /**
     * When this list is empty, both updateDataSource and updateSearchDataSource ignore every
     * response, the search one included.
     */
    private var responseProperties: List<String> = listOf()
    private var propertyMap: Map<String, FormObjPickerBean.Property> = linkedMapOf()
    /**
     * Optional getter; when present, each request gets one extra parameter named after it.
     */
    private var extraparams: DataGetterBean? = null

    /**
     * Search results, keyed by keyValue in searchNodeMap below; both are rebuilt on a first page
     * and appended to on later pages.
     */
    private val searchDataSourceList = mutableListOf<Node>()
    private val searchNodeMap = linkedMapOf<String, Node>()

    private val dataSourceList = mutableListOf<Node>()
    /**
     * Current selection; selectNodeMap holds the same nodes keyed by keyValue and is rebuilt
     * whenever this list changes.
     */
    private var selectNodes = mutableListOf<Node>()
    private val selectNodeMap = linkedMapOf<String, Node>()
    /**
     * Nodes here may be the same objects as in selectNodeMap or searchNodeMap, so setting
     * isChecked on one shows in every list that holds it.
     */
    private val dataSourceNodeMap = linkedMapOf<String, Node>()
    private val gson = Gson()
    /**
     * Page index reported by the last plain response; load-more asks for mIndex + 1, so after a
     * first page with index 0 the next request asks for page 1.
     */
    private var mIndex = 0
    /**
     * Page size; a response with fewer rows than this ends paging.
     */
    private var mSize = 20
    private var isCanLoadMore = false

    /**
     * Set by whichever request method ran last and read by updateRawValue when the response
     * arrives, to route it to the plain or the search list.
     */
    private var isRequestSearch = false //是否处于检索阶段
    private var isSearchCanLoadMore = false
    private var mSearchIndex = 0
    private var mSearchSize = 20

    /**
     * Guards load-more requests; execLoadMoreData sends nothing while the plain status is REFRESH
     * or LOADMORE, and each completion callback sets it back to NONE.
     */
    private enum class RefreshStatus {
        NONE,
        REFRESH,
        LOADMORE
    }

    private var refreshStatus = RefreshStatus.NONE
    private var searchRefreshStatus = RefreshStatus.NONE

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Copies configuration out of the bean; the cast throws ClassCastException for any other
     * ControlBean type.
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        objPickerBean = model as FormObjPickerBean
        multiSelectable = objPickerBean.multiselectable
        objdatasourcefortable = objPickerBean.objdatasourcefortable
        // A null mark becomes an empty string.
        objectMark = objPickerBean.obj.mark ?: ""
        queryProperties = objPickerBean.queryProperties
        searchQueryProperties = objPickerBean.searchQueryProperties
        responseProStr = objPickerBean.getResponseProStr()
        responseProperties = objPickerBean.responseProperties
        searchResponseProStr = objPickerBean.getSearchResponseProStr()
        propertyMap = objPickerBean.propertyMap
        extraparams = objPickerBean.extraparams
    }

    override fun getFormViewType(): FormViewType? {
        return FormViewType.Picker
    }

    /**
     * The clear button is hidden only when hiddenClearBtn is exactly "1".
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return FormObjPickerView(
            context,
            mode,
            0,
            multiSelectable,
            model as ViewBean
        ).also {
            it.setReadonly(isReadonly)
            it.setTitle(title)
            it.setPlaceholder(placeholder)
            it.setHideClearCtrl((model as FormObjPickerBean).hiddenClearBtn == "1")
        }
    }

    /**
     * Applies the display settings again, registers this model as the view's observer and wires
     * every view callback to this model.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as? FormObjPickerView)?.let { view ->
            view.viewObservable = this
            view.setReadonly(isReadonly)
            view.setTitle(title)
            view.setPlaceholder(placeholder)
            view.setRequired(isRequired)
            view.setHideClearCtrl((model as FormObjPickerBean).hiddenClearBtn == "1")
            view.setDataOperation(object : FormObjPickerView.ViewDataOperation {
                // Unchecks the old nodes first, because the same objects may still sit in the
                // data-source lists, then drops the selection and reports the change.
                override fun resetSelection() {
                    selectNodes.forEach {
                        it.isChecked = false
                    }
                    selectNodeMap.clear()
                    selectNodes = mutableListOf()
                    view.refresh(FormViewData(selectNodes))
                    valueDidChange()
                }
            })
            view.setNodeSubmitListener(object : NodeSubmitListener {
                override fun onSubmit(nodes: List<Node>) {
                    // The submitted list itself becomes the selection; the map is rebuilt from it,
                    // so for two nodes with the same key the map keeps the later one.
                    selectNodes = nodes as MutableList<Node>
                    selectNodeMap.clear()
                    selectNodes.forEach {
                        selectNodeMap[it.keyValue] = it
                    }
                    view.refresh(FormViewData(selectNodes))
                    valueDidChange()
                }
            })
            // Shows any selection that was set before the view loaded, for example through
            // updateValue.
            view.refresh(FormViewData(selectNodes))
            view.setDSPullRefreshListener(object : OnPullRefreshListener {
                override fun onRefresh() {
                    // requestDataSource only ends the spinner once the plain list already has
                    // rows; it fetches again only after clearOptions empties the list.
                    requestDataSource()
                }
            })
            view.setDSLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // When the last response held fewer rows than a page, the load-more spinner is
                    // just stopped and nothing is requested.
                    if (!isCanLoadMore) {
                        (behavior as? FormObjPickerView)?.setDsLoadMoreComplete()
                        return
                    }
                    execLoadMoreData()
                }
            })
            view.setSearchLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    if (!isSearchCanLoadMore) {
                        (behavior as? FormObjPickerView)?.setSearchLoadMoreComplete()
                        return
                    }
                    // Uses the query text stored by the last search request, not a new one.
                    execSearchLoadMoreData(queryText)
                }
            })
            view.setBizSearchListener(object : BizSearchRequestListener {
                override fun searchRequest(queryText: String) {
                    requestSearchDataSource(queryText)
                }
            })
        }
    }

    /**
     * A null value becomes an empty string, which clears the selection.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        updateValue(propertyMixture?.component ?: "", value?.toString() ?: "")
    }

    /**
     * The component name picks the output form in packUpValue.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return packUpValue(propertyMixture?.component ?: "")
    }

    /**
     * Clears the selection, then parses value only when ObjPickerDataConvert.isParseJson accepts
     * it; otherwise the selection stays empty. Every node built here is checked. For example, in
     * single mode {"key":"7","text":"A"} gives one node with key 7 and text A.
     */
    private fun updateValue(component: String, value: String) {
        selectNodes.forEach {
            it.isChecked = false
        }
        selectNodes.clear()
        selectNodeMap.clear()
        if (multiSelectable) {
            // Multi mode expects a JSON array; elements that are not objects are skipped.
            if (ObjPickerDataConvert.isParseJson(value)) {
                val jsonArray = gson.fromJson(value, JsonArray::class.java)
                jsonArray.forEach {
                    createObjPickerNode(it as? JsonObject)?.let { node ->
                        node.isChecked = true
                        selectNodes.add(node)
                        selectNodeMap[node.keyValue] = node
                    }
                }
            }
        } else {
            if (ObjPickerDataConvert.isParseJson(value)) { //是json格式才转
                // Text that starts with "[" or ends with "]" is read as an array even in single
                // mode, so every object in it is added to the selection.
                if (value.startsWith("[") || value.endsWith("]")) {
                    val jsonArray = gson.fromJson(value, JsonArray::class.java)
                    jsonArray.forEach {
                        createObjPickerNode(it as? JsonObject)?.let { node ->
                            node.isChecked = true
                            selectNodes.add(node)
                            selectNodeMap[node.keyValue] = node
                        }
                    }
                } else {
                    val jsonObject = gson.fromJson(value, JsonObject::class.java)
                    createObjPickerNode(jsonObject)?.let { node ->
                        node.isChecked = true
                        selectNodes.add(node)
                        selectNodeMap[node.keyValue] = node
                    }
                }
            }
        }
        (behavior as? FormObjPickerView)?.refresh(FormViewData(selectNodes))
        // The new value is checked against the constraints at once and the result is shown on the
        // view.
        ctrlConstraintCheck(null).let {
            setCheckResult(it.isTrue, it.message)
        }
    }

    /**
     * Empty, "key", "value" and any unknown name all give the key form; only "text" and
     * "fullvalue" differ.
     */
    private fun packUpValue(component: String): String {
        return when (component) {
            "" -> packKeyValue()
            "key" -> packKeyValue()
            "value" -> packKeyValue()
            "text" -> packTextValue()
            "fullvalue" -> packFullValue()
            else -> packKeyValue()
        }
    }

    /**
     * Multi mode gives a JSON array of keys, e.g. ["7","9"]; single mode gives the first node's
     * key; an empty selection gives "".
     */
    private fun packKeyValue(): String {
        if (selectNodes.isNullOrEmpty()) {
            return ""
        }
        val keyValue = if (multiSelectable) {
            val list = mutableListOf<String>()
            selectNodes.forEach {
                list.add(it.keyValue)
            }
            gson.toJson(list)
        } else {
            selectNodes[0].keyValue
        }
        return keyValue ?: ""
    }

    /**
     * Same shape as packKeyValue but with text values, e.g. ["A","B"] in multi mode.
     */
    private fun packTextValue(): String {
        if (selectNodes.isNullOrEmpty()) {
            return ""
        }
        val textValue = if (multiSelectable) {
            val list = mutableListOf<String>()
            selectNodes.forEach {
                list.add(it.textValue)
            }
            gson.toJson(list)
        } else {
            selectNodes[0].textValue
        }
        return textValue ?: ""
    }

    /**
     * Each node becomes an object with key, text and one field per extra property, e.g.
     * {"key":"7","text":"A","code":"X"}; multi mode wraps them in an array, single mode uses the
     * first node only.
     */
    private fun packFullValue(): String {
        if (selectNodes.isNullOrEmpty()) {
            return ""
        }
        if (multiSelectable) {
            val array = JsonArray()
            selectNodes.forEach { item ->
                val objectJson = JsonObject().also {
                    it.addProperty("key", item.keyValue)
                    it.addProperty("text", item.textValue)
                    if (item.extraProperties.isNotEmpty()) {
                        item.extraProperties.forEach { extra ->
                            it.addProperty(extra.name, extra.value)
                        }
                    }
                }
                array.add(objectJson)
            }
            return array.toString()
        }
        val objectJson = JsonObject()
        val item = selectNodes[0]
        objectJson.let {
            it.addProperty("key", item.keyValue)
            it.addProperty("text", item.textValue)
            if (item.extraProperties.isNotEmpty()) {
                item.extraProperties.forEach { extra ->
                    it.addProperty(extra.name, extra.value)
                }
            }
        }
        return objectJson.toString()
    }

    /**
     * Besides the base handling, a "title" property is also pushed to the view, with null becoming
     * an empty string.
     */
    override fun setProperty(property: String, value: String?) {
        super.setProperty(property, value)
        if (property == "title") {
            setTitle(value ?: "")
        }
    }

    private fun setTitle(title: String) {
        (behavior as? FormObjPickerView)?.setTitle(title)
    }

    /**
     * The title is read from the view, so it is null until the view exists.
     */
    override fun getProperty(propertyName: String): String? {
        return when (propertyName) {
            "title" -> (behavior as? FormObjPickerView)?.titleView?.title
            else -> super.getProperty(propertyName)
        }
    }

    /**
     * Does nothing without a view; the validation message can change the view's height, so layout
     * is marked dirty afterwards.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior ?: return
        behavior.refreshViewAfterValidate(isLegal, msg)
        onViewHeightChange()
    }

    /**
     * Requests the first plain page. No paging parameter is sent, so the response has no paging
     * model and updateDataSource replaces the whole list.
     */
    private fun requestDataSource() {
        if (!dataSourceList.isNullOrEmpty()) {
            (behavior as? FormObjPickerView)?.refreshDSComplete()
            return
        }
        isRequestSearch = false //请求非检索数据源
        //请求数据源
        val params = hashMapOf<String, Any?>().also {
            it["objectmark"] = objectMark
            it["querytext"] = ""
            it["queryproperties"] = queryProperties
            it["responseproperties"] = responseProStr
        }
        // Each parameter becomes a MemoryVM; a HashMap gives no fixed order for them.
        val paramsValue = params.keys.map {
            MemoryVM(it, params[it])
        }
        val context = EventContext().also {
            it.setHandlerID(objdatasourcefortable)
            it.setRawValueCtrlCode(code)
            it.addParams(paramsValue)
        }
        // The extra value is read through ValueFetcher inside the page data set, with a context
        // that already holds the parameters above. A found value is serialised with Gson, e.g. a
        // list ["a"] becomes ["a"] as text; a missing value or missing data set gives "".
        extraparams?.let { extra ->
            val extraparamsVal = mutableListOf<MemoryVM>()
            val extraParams = (formViewModelCallback?.getPageDataVMSet() as? PageDataVMSet)?.readVM { gStoreCtx ->
                ValueFetcher.fetchGetterValue(
                    null,
                    gStoreCtx,
                    GetterMixture(context, extra)
                ).bizData
            }
            extraParams?.let {
                val extraParamsValue = it[extra.name]
                val value = if (extraParamsValue == null) {
                    ""
                } else {
                    gson.toJson(extraParamsValue)
                }
                extraparamsVal.add(MemoryVM(extra.name, value))
            } ?: let {
                extraparamsVal.add(MemoryVM(extra.name, ""))
            }
            context.addParams(extraparamsVal)
        }
        // When the event finishes, the status goes back to NONE and the pull-refresh spinner
        // stops.
        formViewModelCallback?.execEvent(context) {
            refreshStatus = RefreshStatus.NONE
            (behavior as? FormObjPickerView)?.refreshDSComplete()
        }
    }

    /**
     * Stores queryText so later search pages use it. No paging parameter is sent, so the response
     * replaces the whole search list.
     */
    private fun requestSearchDataSource(queryText: String) {
        this.queryText = queryText
        isRequestSearch = true  //请求检索的数据源
        //请求数据源
        val params = hashMapOf<String, Any?>().also {
            it["objectmark"] = objectMark
            it["querytext"] = queryText
            it["queryproperties"] = searchQueryProperties
            it["responseproperties"] = searchResponseProStr
        }
        val paramsValue = params.keys.map {
            MemoryVM(it, params[it])
        }
        val context = EventContext().also {
            it.setHandlerID(objdatasourcefortable)
            it.setRawValueCtrlCode(code)
            it.addParams(paramsValue)
        }
        extraparams?.let { extra ->
            val extraparamsVal = mutableListOf<MemoryVM>()
            val extraParams = (formViewModelCallback?.getPageDataVMSet() as? PageDataVMSet)?.readVM { gStoreCtx ->
                ValueFetcher.fetchGetterValue(
                    null,
                    gStoreCtx,
                    GetterMixture(context, extra)
                ).bizData
            }
            extraParams?.let {
                val extraParamsValue = it[extra.name]
                val value = if (extraParamsValue == null) {
                    ""
                } else {
                    gson.toJson(extraParamsValue)
                }
                extraparamsVal.add(MemoryVM(extra.name, value))
            } ?: let {
                extraparamsVal.add(MemoryVM(extra.name, ""))
            }
            context.addParams(extraparamsVal)
        }
        formViewModelCallback?.execEvent(context) {
            searchRefreshStatus = RefreshStatus.NONE
            (behavior as? FormObjPickerView)?.refreshSearchComplete()
        }
    }

    /**
     * Sets the plain routing flag even when the status guard below skips the request.
     */
    private fun execLoadMoreData() {
        isRequestSearch = false //请求非检索加载更多的数据源
        // Skips the request while another plain refresh or load-more is in flight; otherwise marks
        // LOADMORE until the completion callback resets it.
        if (refreshStatus != RefreshStatus.REFRESH && refreshStatus != RefreshStatus.LOADMORE) {
            refreshStatus = RefreshStatus.LOADMORE
            //请求数据源
            val params = hashMapOf<String, Any?>().also {
                it["objectmark"] = objectMark
                it["querytext"] = ""
                it["queryproperties"] = queryProperties
                it["responseproperties"] = responseProStr
            }
            val paramsValue = params.keys.map {
                MemoryVM(it, params[it])
            }
            val paramsValue2 = mutableListOf<MemoryVM>()
            // Asks for the page after the last one reported, e.g. index 1 with size 20 after a
            // first page with index 0.
            paramsValue2.add(
                MemoryVM(
                    PagingModel.name,
                    PagingModel(mIndex + 1, mSize).toHashMap()
                )
            )
            val context = EventContext().also {
                it.setHandlerID(objdatasourcefortable)
                it.setRawValueCtrlCode(code)
                it.addParams(paramsValue)
                it.addParams(paramsValue2)
            }
            extraparams?.let { extra ->
                val extraparamsVal = mutableListOf<MemoryVM>()
                val extraParams = (formViewModelCallback?.getPageDataVMSet() as? PageDataVMSet)?.readVM { gStoreCtx ->
                    ValueFetcher.fetchGetterValue(
                        null,
                        gStoreCtx,
                        GetterMixture(context, extra)
                    ).bizData
                }
                extraParams?.let {
                    val extraParamsValue = it[extra.name]
                    val value = if (extraParamsValue == null) {
                        ""
                    } else {
                        gson.toJson(extraParamsValue)
                    }
                    extraparamsVal.add(MemoryVM(extra.name, value))
                } ?: let {
                    extraparamsVal.add(MemoryVM(extra.name, ""))
                }
                context.addParams(extraparamsVal)
            }
            formViewModelCallback?.execEvent(context) {
                refreshStatus = RefreshStatus.NONE
                (behavior as? FormObjPickerView)?.setDsLoadMoreComplete()
            }
        }
    }

    /**
     * Requests the next search page, mSearchIndex + 1 with mSearchSize, using the search query and
     * response properties.
     */
    private fun execSearchLoadMoreData(queryText: String) {
        isRequestSearch = true //请求检索加载更多的数据源
        //请求数据源
        val params = hashMapOf<String, Any?>().also {
            it["objectmark"] = objectMark
            it["querytext"] = queryText
            it["queryproperties"] = searchQueryProperties
            it["responseproperties"] = searchResponseProStr
        }
        val paramsValue = params.keys.map {
            MemoryVM(it, params[it])
        }
        val paramsValue2 = mutableListOf<MemoryVM>()
        paramsValue2.add(
            MemoryVM(
                PagingModel.name,
                PagingModel(mSearchIndex + 1, mSearchSize).toHashMap()
            )
        )
        val context = EventContext().also {
            it.setHandlerID(objdatasourcefortable)
            it.setRawValueCtrlCode(code)
            it.addParams(paramsValue)
            it.addParams(paramsValue2)
        }
        extraparams?.let { extra ->
            val extraparamsVal = mutableListOf<MemoryVM>()
            val extraParams = (formViewModelCallback?.getPageDataVMSet() as? PageDataVMSet)?.readVM { gStoreCtx ->
                ValueFetcher.fetchGetterValue(
                    null,
                    gStoreCtx,
                    GetterMixture(context, extra)
                ).bizData
            }
            extraParams?.let {
                val extraParamsValue = it[extra.name]
                val value = if (extraParamsValue == null) {
                    ""
                } else {
                    gson.toJson(extraParamsValue)
                }
                extraparamsVal.add(MemoryVM(extra.name, value))
            } ?: let {
                extraparamsVal.add(MemoryVM(extra.name, ""))
            }
            context.addParams(extraparamsVal)
        }
        formViewModelCallback?.execEvent(context) {
            searchRefreshStatus = RefreshStatus.NONE
            (behavior as? FormObjPickerView)?.refreshSearchComplete()
        }
    }

    /**
     * Inside a FormFilterViewModel the parent's layout is marked dirty rather than this control's
     * own.
     */
    override fun onViewHeightChange() {
        when (val parentModel = getParentModel()) {
            is FormFilterViewModel -> {
                parentModel.markYogaDirty()
            }
            else -> {
                markYogaDirty()
            }
        }
    }

    /**
     * After the matching list is updated it is handed to the view in full.
     */
    override fun updateRawValue(values: Any?) {
        if (isRequestSearch) {
            updateSearchDataSource(values)
            (behavior as? FormObjPickerView)?.setSearchDataSource(searchDataSourceList)
        } else {
            updateDataSource(values)
            (behavior as? FormObjPickerView)?.setDataSource(dataSourceList)
        }
    }

    //更新数据源
    private fun updateDataSource(values: Any?) {
        // Does nothing unless values is a map with an entry under objectMark and
        // responseProperties is not empty. Paging index and size are read only as strings;
        // non-string values fall back to 0 and 20, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        values ?: return
        val map = values as? MutableMap<String, Any>
        val mapObjs = map?.get(objectMark)
        if (mapObjs == null || responseProperties.isNullOrEmpty()) { //值为空 或响应参数为空时不处理
            return
        }
        val pageModelData = map[PagingModel.name]
        pageModelData?.let {  //分页模型的数据
            if (pageModelData is MutableMap<*, *>) {
                val pageModelMap = pageModelData as MutableMap<String, Any?>
                mIndex = (pageModelMap[PagingModel.Key_index] as? String)?.let {
                    Integer.parseInt(it)
                } ?: 0
                mSize = (pageModelMap[PagingModel.Key_size] as? String)?.let {
                    Integer.parseInt(it)
                } ?: 20
            }
        }
        // A response without a paging model, or with index 0, is a first page and replaces the
        // list; any later index appends, e.g. index "2" adds to the rows already shown.
        if (pageModelData == null || mIndex == 0) { //切换数据源的时候
            dataSourceList.clear()
            dataSourceNodeMap.clear()
        }
        if (map[objectMark] !is MutableList<*>) {
            return
        }
        val valueList = map[objectMark] as MutableList<MutableMap<String, Any>>
        // With mSize 20, a page of 12 rows turns load-more off; a full page of 20 leaves it on,
        // even if the next page turns out empty.
        isCanLoadMore = true
        if (valueList.size < mSize) {
            (behavior as? FormObjPickerView)?.setDSNoMoreData(true)
            isCanLoadMore = false
        }
        if (valueList.isNullOrEmpty()) {
            return
        }
        // Key and text are read from the fields named by the configured obj.key and obj.text; a
        // value that is not a string becomes "".
        for (item in valueList) {
            val key = item[objPickerBean.obj.key] as? String ?: ""
            val text = item[objPickerBean.obj.text] as? String ?: ""
            // A node already in the selection or the search results is reused, so both lists and
            // the selection share one object per key.
            val node = if (selectNodeMap.containsKey(key)) {  //选中数据源里面，重新生成即
                selectNodeMap[key]!!
            } else if (searchNodeMap.containsKey(key)) { //检索数据源里面，重新生成即
                searchNodeMap[key]!!
            } else {
                Node()
            }
            node.also {
                it.keyValue = key
                it.textValue = text
                // When the configuration defines properties, the extra properties are rebuilt from
                // this row, overwriting those on a reused node.
                objPickerBean.obj.properties?.let { ps ->
                    it.extraProperties.clear()
                    ps.forEach { p ->
                        it.extraProperties.add(ExtraProperty().also {
                            it.value = (item[p.name] as? String) ?: ""
                            it.title = p.title ?: ""
                            it.name = p.name ?: ""
                        })
                    }
                }
                // Selected keys are checked; a reused node that is not selected keeps whatever
                // isChecked it had.
                if (selectNodeMap.containsKey(it.keyValue)) {
                    it.isChecked = true
                }
                // A key that appears twice is added twice to the list, while the map keeps the
                // last node.
                dataSourceList.add(it)
                dataSourceNodeMap[it.keyValue] = it
            }
        }
    }

    //更新检索数据源
    private fun updateSearchDataSource(values: Any?) {
        // Mirrors updateDataSource for search results, with its own index, size and load-more
        // flag, and reuses nodes from the selection or the plain list.
        values ?: return
        val map = values as? MutableMap<String, Any>
        val mapObjs = map?.get(objectMark)
        if (mapObjs == null || responseProperties.isNullOrEmpty()) { //值为空 或响应参数为空时不处理
            return
        }
        val pageModelData = map[PagingModel.name]
        pageModelData?.let {  //分页模型的数据
            if (pageModelData is MutableMap<*, *>) {
                val pageModelMap = pageModelData as MutableMap<String, Any?>
                mSearchIndex = (pageModelMap[PagingModel.Key_index] as? String)?.let {
                    Integer.parseInt(it)
                } ?: 0
                mSearchSize = (pageModelMap[PagingModel.Key_size] as? String)?.let {
                    Integer.parseInt(it)
                } ?: 20
            }
        }
        // A search response without a paging model, or with index 0, replaces the search list;
        // later pages append.
        if (pageModelData == null || mSearchIndex == 0) { //切换数据源的时候
            searchDataSourceList.clear()
            searchNodeMap.clear()
        }
        if (map[objectMark] !is MutableList<*>) {
            return
        }
        val valueList = map[objectMark] as MutableList<MutableMap<String, Any>>
        isSearchCanLoadMore = true
        // With mSearchSize 20, a search page of fewer than 20 rows tells the view there is no more
        // data and stops search paging.
        if (valueList.size < mSearchSize) {
            (behavior as? FormObjPickerView)?.setSearchNoMoreData(true)
            isSearchCanLoadMore = false
        }
        if (valueList.isNullOrEmpty()) {
            return
        }
        for (item in valueList) {
            val key = item[objPickerBean.obj.key] as? String ?: ""
            val text = item[objPickerBean.obj.text] as? String ?: ""
            val node = if (selectNodeMap.containsKey(key)) {  //选中数据源里面，重新生成即
                selectNodeMap[key]!!
            } else if (dataSourceNodeMap.containsKey(key)) { //数据源里面，重新生成即
                dataSourceNodeMap[key]!!
            } else {
                Node()
            }
            node.also {
                it.keyValue = key
                it.textValue = text
                objPickerBean.obj.properties?.let { ps ->
                    it.extraProperties.clear()
                    ps.forEach { p ->
                        it.extraProperties.add(ExtraProperty().also {
                            it.value = (item[p.name] as? String) ?: ""
                            it.title = p.title ?: ""
                            it.name = p.name ?: ""
                        })
                    }
                }
                if (selectNodeMap.containsKey(it.keyValue)) {
                    it.isChecked = true
                }
                searchDataSourceList.add(it)
                searchNodeMap[it.keyValue] = it
            }
        }
    }

    /**
     * Builds a selection node from one JSON object; a missing "key" or "text" becomes "", and a
     * non-primitive value there can make asString throw.
     */
    private fun createObjPickerNode(data: JsonObject?): Node? {
        if (data == null) {
            return null
        }
        val key = if (data.has("key")) {
            data["key"].asString
        } else {
            ""
        }
        val text = if (data.has("text")) {
            data["text"].asString
        } else {
            ""
        }
        // A node already in the plain list is reused with its existing extra properties; otherwise
        // a new node takes extras from matching fields of the JSON, with empty titles.
        val node = if (dataSourceNodeMap.containsKey(key)) { //数据源里面，重新生成即
            dataSourceNodeMap[key]!!
        } else {
            Node().also {
                objPickerBean.obj.properties?.let { ps ->
                    it.extraProperties.clear()
                    ps.forEach { p ->
                        val name = p.name ?: ""
                        it.extraProperties.add(ExtraProperty().also {
                            it.value = if (name.isNotEmpty() && data.has(name)) {
                                data[name].asString
                            } else {
                                ""
                            }
                            it.title = ""
                            it.name = name
                        })
                    }
                }
            }
        }.also {
            // Key and text are written on reused nodes too, so the JSON wins over the values
            // loaded earlier.
            it.keyValue = key
            it.textValue = text
        }
        return node
    }

    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {

    }

    /**
     * Empties only the plain list and its map and resets its paging and status, so the next pull
     * refresh fetches from the first page again; search results are kept.
     */
    override fun clearOptions() {
        dataSourceList.clear()
        dataSourceNodeMap.clear()
        mIndex = 0
        refreshStatus = RefreshStatus.NONE
        (behavior as? FormObjPickerView)?.setDataSource(dataSourceList)
    }

    /**
     * Constraint checks for this control run whenever its value changes.
     */
    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }
}
