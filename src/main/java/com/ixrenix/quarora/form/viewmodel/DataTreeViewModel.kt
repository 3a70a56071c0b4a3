/*
 * Backs a form control that lets the user pick one or several nodes from a tree of organizations,
 * administrative regions or sales areas, and hands that choice to the form engine. setModel copies
 * the bean's settings, initView builds a filter, picker or navigation view according to scene, and
 * viewDidLoad fills in defaults, rebinds a reused view, requests the tree data and, for regions,
 * may start a location lookup. Tree data, location results, user picks and engine writes all
 * update the raw selection fields; the two update helpers derive the reported selection from them
 * and push it to the view. fetchValue reads that derived selection back as JSON or as single
 * fields.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.datatree.DataTreeRequestHelper
import com.ixrenix.quarora.datatree.bean.Node
import com.ixrenix.quarora.datatree.form.FormDataTreeFilterStyleView
import com.ixrenix.quarora.datatree.form.FormDataTreeNavStyleView
import com.ixrenix.quarora.datatree.form.FormDataTreePickerStyleView
import com.ixrenix.quarora.datatree.generator.TreeDataGenerator
import com.ixrenix.quarora.datatree.listener.OnDataTreeRequestListener
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener
import com.ixrenix.quarora.form.model.DataTreeBean

import java.util.ArrayList
import java.util.HashMap

/**
 * Selection state is kept in two layers: the raw picks (singleSelectNode, multiSelectNodes) and
 * the reported picks (realSingleSelectNode, realMultiSelectNodes) derived from them by the
 * intermediate selection mode, and fetchValue reads only the reported layer.
 */
class DataTreeViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol, ConstraintCheckProtocol, FilterContentCtrl {
    /**
     * Settings copied from the bean in setModel; flag-like values such as searchable and
     * autofillvalue count as on only when they equal "1", and viewDidLoad replaces empty ones with
     * defaults.
     */
    private var textstyle: String? = null
    private var searchable: String? = null
    private var scene: String? = null
    private var intermediateselectmode: String? = null
    private var datasource: String? = null
    private var autofillvalue: String? = null
    private var bgcolor: String? = null
    /**
     * Flat list of every tree node built by TreeDataGenerator; it is replaced when a data request
     * completes or updateOption2 runs, and it is the list searched when an address, an org code or
     * an engine value is matched to a node.
     */
    private var nodes: List<Node>? = ArrayList<Node>()
    /**
     * Raw single pick; realSingleSelectNode is derived from it in updateFirstPageSingleSelectText
     * and is the node that fetchValue reports.
     */
    private var singleSelectNode: Node? = null
    private var realSingleSelectNode: Node? = null
    /**
     * Raw multi picks; this list can be replaced wholesale by the list from the view listener, the
     * generator or a rebuilt match list, so code must not keep references to an older instance.
     */
    private var multiSelectNodes: ArrayList<Node>? = ArrayList<Node>()
    /**
     * Only Node fields marked with Gson's Expose annotation are written by fetchValue and read by
     * updateValue.
     */
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    /**
     * Mode-filtered multi selection that fetchValue serializes; it is recomputed from
     * multiSelectNodes only while a view is attached.
     */
    private var realMultiSelectNodes: List<Node>? = ArrayList<Node>()
    /**
     * Derived from scene by setMultiselectable: true only for "pickermulti" and "filtermulti".
     */
    private var multiselectable = false

    private var lazyload: String? = null
    /**
     * Last location result kept; once it holds a non-empty address, later location results and new
     * lookups are skipped.
     */
    private var locationValue: LocationValue? = null

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The cast throws ClassCastException for any other bean type; after it, model is
        // smart-cast to DataTreeBean for the reads below.
        model as DataTreeBean
        textstyle = model.textstyle
        searchable = model.searchable
        scene = model.scene
        intermediateselectmode = model.intermediateselectmode
        datasource = model.datasource
        autofillvalue = model.autofillvalue
        bgcolor = model.bgcolor
        // Must run after scene is assigned, because multiselectable is computed from it.
        setMultiselectable()
    }

    /**
     * Chooses the view style from scene; flags are read as they currently stand, so an unset
     * searchable or autofillvalue is passed as false here, since only "1" turns them on.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        scene?.let {
            when (it) {
                "filter", "filtermulti" -> {
                    return FormDataTreeFilterStyleView.Builder(context)
                            .setMultiselectable(multiselectable)
                            .setSearchable("1" == searchable)
                            .setPlaceholder(placeholder)
                            .setIntermediateselectmode(intermediateselectmode)
                            .setRequire("1" == required)
                            .setReadonly("1" == readonly)
                            .setAutofillvalue("1" == autofillvalue)
                            .setDatasource(datasource)
                            .setOnDataTreeSelectListener(selectListener)
                            .setOnMultiDelListener(onMultiDelListener)
                            .create()
                }
                "pickermulti", "picker" -> {
                    // Unlike the other styles, the picker style also receives mode, the bean, this
                    // view model as its observable and the hidden-clear-button flag.
                    return FormDataTreePickerStyleView.Builder(context)
                            .mode(mode)
                            .multiselectable(multiselectable)
                            .searchable("1" == searchable)
                            .placeholder(placeholder)
                            .intermediateselectmode(intermediateselectmode)
                            .require("1" == required)
                            .readonly("1" == readonly)
                            .autofillvalue("1" == autofillvalue)
                            .title(title)
                            .datasource(datasource)
                            .model(model as ViewBean)
                            .setHiddenClearBtn("1" == (model as DataTreeBean).hiddenClearBtn)
                            .viewObservable(this)
                            .setOnDataTreeSelectListener(selectListener)
                            .onMultiDelListener(onMultiDelListener)
                            .create()
                }
                "navigation" -> {
                    return FormDataTreeNavStyleView.Builder(context)
                            .setMultiselectable(multiselectable)
                            .setSearchable("1" == searchable)
                            .setPlaceholder(placeholder)
                            .setIntermediateselectmode(intermediateselectmode)
                            .setRequire("1" == required)
                            .setReadonly("1" == readonly)
                            .setAutofillvalue("1" == autofillvalue)
                            .setTitle(title)
                            .setDatasource(datasource)
                            .setOnDataTreeSelectListener(selectListener)
                            .setOnMultiDelListener(onMultiDelListener)
                            .create()
                }
            }
        }
        // Used when scene is null or not one of the listed values; it matches the picker branch
        // except that mode is not passed.
        return FormDataTreePickerStyleView.Builder(context)
                .multiselectable(multiselectable)
                .searchable("1" == searchable)
                .placeholder(placeholder)
                .intermediateselectmode(intermediateselectmode)
                .require("1" == required)
                .readonly("1" == readonly)
                .autofillvalue("1" == autofillvalue)
                .title(title)
                .datasource(datasource)
                .model(model as ViewBean)
                .setHiddenClearBtn("1" == (model as DataTreeBean).hiddenClearBtn)
                .viewObservable(this)
                .setOnDataTreeSelectListener(selectListener)
                .onMultiDelListener(onMultiDelListener)
                .create()
    }

    /**
     * Reported as Picker for every scene, including filter and navigation.
     */
    override fun getFormViewType(): FormViewType {
        return FormViewType.Picker
    }

    override fun viewDidLoad(behavior: FormViewBehavior<*>?) {
        super.viewDidLoad(behavior)
        // Defaults for empty settings; for example an empty searchable becomes "1", so the
        // rebinding below enables search.
        textstyle = if (TextUtils.isEmpty(textstyle)) "summary" else textstyle
        searchable = if (TextUtils.isEmpty(searchable)) "1" else searchable
        intermediateselectmode = if (TextUtils.isEmpty(intermediateselectmode)) "individual" else intermediateselectmode
        autofillvalue = if (TextUtils.isEmpty(autofillvalue)) "0" else autofillvalue
        // A reused view is reconfigured through viewReuse instead of create, with the settings as
        // they stand after the defaults above; the navigation rebind also passes scene, and the
        // picker rebind omits mode, the bean and the observable.
        if (behavior is FormDataTreeNavStyleView) {
            FormDataTreeNavStyleView.Builder(context)
                    .setMultiselectable(multiselectable)
                    .setSearchable("1" == searchable)
                    .setPlaceholder(placeholder)
                    .setIntermediateselectmode(intermediateselectmode)
                    .setRequire("1" == required)
                    .setReadonly("1" == readonly)
                    .setAutofillvalue("1" == autofillvalue)
                    .setTitle(title)
                    .setDatasource(datasource)
                    .setScene(scene)
                    .setOnDataTreeSelectListener(selectListener)
                    .setOnMultiDelListener(onMultiDelListener)
                    .viewReuse(behavior)
        } else if (behavior is FormDataTreeFilterStyleView) {
            FormDataTreeFilterStyleView.Builder(context)
                    .setMultiselectable(multiselectable)
                    .setSearchable("1" == searchable)
                    .setPlaceholder(placeholder)
                    .setIntermediateselectmode(intermediateselectmode)
                    .setRequire("1" == required)
                    .setReadonly("1" == readonly)
                    .setAutofillvalue("1" == autofillvalue)
                    .setDatasource(datasource)
                    .setOnDataTreeSelectListener(selectListener)
                    .setOnMultiDelListener(onMultiDelListener)
                    .viewReuse(behavior)
        } else if (behavior is FormDataTreePickerStyleView) {
            FormDataTreePickerStyleView.Builder(context)
                    .multiselectable(multiselectable)
                    .searchable("1" == searchable)
                    .placeholder(placeholder)
                    .intermediateselectmode(intermediateselectmode)
                    .require("1" == required)
                    .readonly("1" == readonly)
                    .autofillvalue("1" == autofillvalue)
                    .title(title)
                    .datasource(datasource)
                    .setOnDataTreeSelectListener(selectListener)
                    .onMultiDelListener(onMultiDelListener)
                    .viewReuse(behavior)
        }
        // The background is applied only for a non-empty color string.
        if (!TextUtils.isEmpty(bgcolor)) {
            super.setBackgroundColor(bgcolor!!)
        }

        // One request per known datasource, each answered through onDataTreeRequestListener; with
        // any other or a null datasource nothing is requested and nodes stays empty until
        // updateOption2 fills it.
        datasource?.let {
            when {
                it == "organization" -> DataTreeRequestHelper.requestOrganizationData(onDataTreeRequestListener)
                it == "administrativeregion" -> DataTreeRequestHelper.requestRegionData(onDataTreeRequestListener)
                it == "salesarea" -> DataTreeRequestHelper.requestSalesAreaData(onDataTreeRequestListener)
            }
        }

        // Location-based auto-fill runs only for an editable control with autofillvalue "1" over
        // administrative regions.
        if ("1" != readonly && "1" == autofillvalue && "administrativeregion" == datasource) {
            // An address already known means a lookup ran before, so a repeated viewDidLoad does
            // not locate again.
            if (locationValue != null && !TextUtils.isEmpty(locationValue!!.address)) {
                return
            }

            // The option carries a fixed scene label for the location service.
            val option: LbsOption = LbsOption().setScene("数据树")
            QuaroraLBSService.doLocation(context, option, object : OnLocationResultListener {
                override fun onLocationStart() {
                }

                // The result may arrive before the tree data; then nodes is still empty, no node
                // matches, and the stored locationValue is matched again when the data request
                // completes.
                override fun onLocationResult(result: LocationValue) {
                    // Only the first result with an address is applied.
                    if (locationValue != null && !TextUtils.isEmpty(locationValue!!.address)) {
                        return
                    }
                    locationValue = result
                    if (multiselectable) {
                        // A missing list is created; an existing one only gets the matched node if
                        // it is not already in it, so repeated matches add no duplicates.
                        if (multiSelectNodes == null) {
                            multiSelectNodes = ArrayList<Node>()
                            val selectNode: Node? = getSelectNodeByAddress(result, nodes)
                            if (selectNode != null) {
                                multiSelectNodes!!.add(selectNode)
                            }
                        } else {
                            val selectNode: Node? = getSelectNodeByAddress(result, nodes)
                            if (selectNode != null && !multiSelectNodes!!.contains(selectNode)) {
                                multiSelectNodes!!.add(selectNode)
                            }
                        }
                        updateFirstPageMultiSelectText()
                    } else {
                        // In single mode the match replaces the pick outright, and becomes null
                        // when no node matches.
                        singleSelectNode = getSelectNodeByAddress(result, nodes)
                        updateFirstPageSingleSelectText()
                    }
                }
            })
        }
    }

    /**
     * Only the picker style shows the validation outcome, but layout is marked dirty for every
     * style because the message can change the height.
     */
    override fun setCheckResult(legal: Boolean, msg: String?) {
        if (behavior != null && behavior is FormDataTreePickerStyleView) {
            (behavior as FormDataTreePickerStyleView).refreshViewAfterValidate(legal, msg)
        }
        onViewHeightChange()
    }

    /**
     * Inside a filter container the container's yoga layout is marked dirty, since it owns the
     * layout; otherwise this control's own layout is.
     */
    override fun onViewHeightChange() {
        if (parentModel is FormFilterViewModel) {
            (parentModel as FormFilterViewModel).markYogaDirty()
        } else {
            markYogaDirty()
        }
    }

    /**
     * The base class handles the property first; title and titlecolor are then also pushed to a
     * picker-style view, and for other styles nothing more happens.
     */
    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            "title" -> setTitle(value)
        }
    }

    /**
     * A null title is shown as an empty string; non-picker views are left unchanged.
     */
    private fun setTitle(title: String?) {
        var view: FormDataTreePickerStyleView? = null
        val behavior = this.behavior
        if (behavior is FormDataTreePickerStyleView) {
            view = behavior
        }
        view?.setTitle(if (title == null) "" else title)
    }

    /**
     * Only a picker-style view has a readable title; for other styles "title" returns null instead
     * of falling back to the base class.
     */
    override fun getProperty(propertyName: String?): String? {
        return when (propertyName) {
            "title" -> {
                var view: FormDataTreePickerStyleView? = null
                val behavior = this.behavior
                if (behavior is FormDataTreePickerStyleView) {
                    view = behavior
                }
                view?.titleView?.title
            }
            else -> super.getProperty(propertyName)
        }
    }

    /**
     * Applied only when scene names a picker and the current view really is the picker style.
     */
    private fun setTitlecolor(titlecolor: String?) {
        if ("picker" == scene || "pickermulti" == scene) {
            var view: FormDataTreePickerStyleView? = null
            val behavior = this.behavior
            if (behavior is FormDataTreePickerStyleView) {
                view = behavior
            }
            view?.setTitlecolor(titlecolor)
        }
    }

    /**
     * 树数据请求完成后生成节点，并处理自动带入的选中项
     */
    private val onDataTreeRequestListener = object : OnDataTreeRequestListener {
        // A null or empty result leaves nodes and the selection untouched.
        override fun onComplete(treeMapList: List<Map<String, Any>>?) {
            treeMapList?.let {
                if (it.isNotEmpty()) {
                    if (multiselectable) {
                        // The generator receives the current multi selection, and its returned
                        // multiSelectNodes replaces the field; when it returns null, nothing here
                        // changes but the view is still refreshed below.
                        TreeDataGenerator.createTreeNode(it, datasource, multiSelectNodes)?.let {
                            gtreeData ->
                            nodes = gtreeData.allNodes
                            multiSelectNodes = gtreeData.multiSelectNodes as ArrayList<Node>?

                            //自动定位-行政机构
                            if ("1" != readonly && "1" == autofillvalue && "administrativeregion" == datasource
                                    && locationValue != null && multiselectable) {
                                // Covers a location result that arrived before the tree data, with
                                // the same no-duplicate rule as the location callback.
                                if (multiSelectNodes == null) {
                                    multiSelectNodes = ArrayList<Node>()
                                    val selectNode: Node? = getSelectNodeByAddress(locationValue, nodes)
                                    if (selectNode != null) {
                                        multiSelectNodes!!.add(selectNode)
                                    }
                                } else {
                                    val selectNode: Node? = getSelectNodeByAddress(locationValue, nodes)
                                    if (selectNode != null && !multiSelectNodes!!.contains(selectNode)) {
                                        multiSelectNodes!!.add(selectNode)
                                    }
                                }
                            }

                            //自动带入-组织机构
                            if ("1" != readonly && "1" == autofillvalue && "organization" == datasource) {
                                // Auto-fill for organizations selects the node whose id equals the
                                // signed-in user's org code; the not-null assertion throws if
                                // there is no account info.
                                val orgCode = UserInfo.accountInfo!!.orgCode
                                if (multiselectable) {
                                    if (multiSelectNodes == null) {
                                        multiSelectNodes = ArrayList<Node>()
                                        val selectNode: Node? = getSelectNodeByUserOrgCode(orgCode, nodes)
                                        if (selectNode != null) {
                                            multiSelectNodes!!.add(selectNode)
                                        }
                                    } else {
                                        val selectNode: Node? = getSelectNodeByUserOrgCode(orgCode, nodes)
                                        if (selectNode != null && !multiSelectNodes!!.contains(selectNode)) {
                                            multiSelectNodes!!.add(selectNode)
                                        }
                                    }
                                }
                            }
                        }
                        // Refreshes the reported selection and the view even when the generator
                        // returned null.
                        updateFirstPageMultiSelectText()
                    } else {
                        // Single mode mirrors the multi branch: the generator gets the current
                        // pick and its singleSelectNode replaces it.
                        TreeDataGenerator.createTreeNode(it, datasource, singleSelectNode)?.let {
                            gtreeData ->
                            nodes = gtreeData.allNodes
                            singleSelectNode = gtreeData.singleSelectNode

                            //自动定位-行政机构
                            if ("1" != readonly && "1" == autofillvalue && "administrativeregion" == datasource && locationValue != null) {
                                // The location match overrides any pick from the generator, and
                                // sets null when nothing matches.
                                singleSelectNode = getSelectNodeByAddress(locationValue, nodes)
                            }

                            //自动带入-组织机构
                            if ("1" != readonly && "1" == autofillvalue && "organization" == datasource) {
                                // The org-code match likewise overrides the pick, and sets null
                                // when no node id equals the code.
                                val orgCode = UserInfo.accountInfo!!.orgCode
                                singleSelectNode = getSelectNodeByUserOrgCode(orgCode, nodes)
                            }
                        }

                        updateFirstPageSingleSelectText()
                    }
                    // The full node list goes to the view after the selection is settled.
                    setPageAllNodes(nodes)
                }
            }
        }
    }

    private fun setPageAllNodes(nodes: List<Node>?) {
        if (behavior == null) {
            return
        }
        when (behavior) {
            is FormDataTreeNavStyleView -> {
                (behavior as FormDataTreeNavStyleView).setNodes(nodes)
            }
            is FormDataTreeFilterStyleView -> {
                (behavior as FormDataTreeFilterStyleView).setNodes(nodes)
            }
            is FormDataTreePickerStyleView -> {
                (behavior as FormDataTreePickerStyleView).setNodes(if (nodes == null) ArrayList<Node>() else nodes.toMutableList())
            }
        }
    }

    /**
     * Receives the nodes picked in the view, always between valueWillChange and valueDidChange,
     * even for a null list. Navigation takes the first node, fires onvaluechange with its fields
     * and closes the page; other scenes store the pick, refresh the view and fire onvaluechange
     * with no parameters.
     */
    private val selectListener = ActivityInnerService.DataTreeSelectListener {
        this.valueWillChange()
        it?.let {
            if ("navigation" == scene) {
            singleSelectNode = if (it.isEmpty()) null else it[0]
            // The reported node is the raw pick unchanged, whatever intermediateselectmode is.
            realSingleSelectNode = getRealSingleResult(singleSelectNode, intermediateselectmode)
                realSingleSelectNode?.let { item ->
                    val event: EventTriggerBean? = getEvent("onvaluechange")
                    // Eight entries are sent, one per node field; for a node with text "A" and id
                    // "7", the event gets MemoryVM("text", "A") and MemoryVM("id", "7") among
                    // them, and a null field is sent as null.
                    val paramap: MutableMap<String, Any?> = HashMap()
                    paramap.put("text", item.text)
                    paramap.put("key", item.key)
                    paramap.put("id", item.id)
                    paramap.put("parentid", item.parentid)
                    paramap.put("idpath", item.idpath)
                    paramap.put("textpath", item.textpath)
                    paramap.put("code", item.code)
                    paramap.put("type", item.type)

                    val params: List<DataVM> = paramap.keys.map { key ->
                        MemoryVM(key, paramap.get(key))
                    }
                    execEvent2(event, params, null)
                }
                (behavior as? FormDataTreeNavStyleView)?.let { view ->
                    val context: Context? = view.context
                    // Closes the hosting screen only when the navigation view's context is an
                    // Activity.
                    if (context is Activity) {
                        context.finish()
                    }
                }
            } else {
                if (multiselectable) {
                    // The picked list becomes the selection itself; the cast throws if the view
                    // passes a list that is not an ArrayList.
                    multiSelectNodes = it as ArrayList<Node>?
                    updateFirstPageMultiSelectText()
                } else {
                    // An empty list clears the single pick.
                    singleSelectNode = if (it.isEmpty()) null else it[0]
                    updateFirstPageSingleSelectText()
                }
            }
            // Navigation already fired onvaluechange with parameters above, and only for a
            // non-null node, so it is excluded here.
            if ("navigation" != scene) {
                execEvent2(getEvent("onvaluechange"))
            }
        }
        this.valueDidChange()
    }

    /**
     * A node deleted from the control (its clear button) leaves the selection, then valueDidChange
     * is signalled, without a preceding valueWillChange, and the view relays out.
     */
    private val onMultiDelListener = OnMultiDelListener { node ->
        multiSelectNodes?.remove(node)
        // Reported nodes are filtered by identity, while the raw list's remove uses Node equality.
        realMultiSelectNodes = realMultiSelectNodes?.filter { it !== node }
        // Clears the single pick only when the deleted node is the exact instance reported.
        if (realSingleSelectNode === node) {
            singleSelectNode = null
            realSingleSelectNode = null
        }
        valueDidChange()
        onViewHeightChange()
    }

    /**
     * Without a view nothing happens, so realSingleSelectNode and therefore fetchValue keep their
     * previous result until a view is attached.
     */
    private fun updateFirstPageSingleSelectText() {
        if (behavior == null) {
            return
        }
        // The navigation style gets no selection push here; filter and picker styles get the
        // reported node and a relayout.
        realSingleSelectNode = getRealSingleResult(singleSelectNode, intermediateselectmode)
        when (behavior) {
            is FormDataTreeNavStyleView -> (behavior as FormDataTreeNavStyleView)
            is FormDataTreeFilterStyleView -> {
                (behavior as FormDataTreeFilterStyleView).setSingleSelectNode(realSingleSelectNode)
                // A changed selection can change the row height, so layout is marked dirty.
                onViewHeightChange()
            }
            is FormDataTreePickerStyleView -> {
                (behavior as FormDataTreePickerStyleView).setSelectNodes(if (realSingleSelectNode != null) mutableListOf<Node>(realSingleSelectNode!!) else ArrayList<Node>())
                // The picker receives a one-element list, or an empty list when nothing is
                // selected.
                onViewHeightChange()
            }
        }
    }

    /**
     * Same flow as the single-select refresh: without a view the reported list stays stale, and
     * the navigation style receives nothing.
     */
    private fun updateFirstPageMultiSelectText() {
        if (behavior == null) {
            return
        }
        // This is the only place realMultiSelectNodes is recomputed from the raw picks; deletions
        // adjust it directly.
        realMultiSelectNodes = getRealMultiResult(multiSelectNodes, intermediateselectmode)
        when (behavior) {
            is FormDataTreeNavStyleView -> (behavior as FormDataTreeNavStyleView)
            is FormDataTreeFilterStyleView -> {
                (behavior as FormDataTreeFilterStyleView).setMultiSelectNodes(realMultiSelectNodes)
                // A changed selection can change the row height, so layout is marked dirty.
                onViewHeightChange()
            }
            is FormDataTreePickerStyleView -> {
                (behavior as FormDataTreePickerStyleView).setSelectNodes(if (realMultiSelectNodes == null) ArrayList<Node>() else realMultiSelectNodes!!.toMutableList())
                // A null reported list is shown as an empty selection; otherwise the picker gets a
                // mutable copy.
                onViewHeightChange()
            }
        }
    }

    /**
     * A null or empty list is returned as is. "disable" and "shortcut" both keep only leaf nodes,
     * for example [Region, District] with only District a leaf gives [District]; "related" maps
     * each checked node to its highest checked ancestor, so checked Region, City under Region and
     * District under City all collapse to [Region]; any other mode, including the default
     * "individual", returns the input list itself.
     */
    private fun getRealMultiResult(multiSelectNodes: List<Node>?, intermediateselectmode: String?): List<Node>? {
        var result: List<Node>? = multiSelectNodes
        if (multiSelectNodes != null && !multiSelectNodes.isEmpty()) {
            if ("disable" == intermediateselectmode) {
                result = ArrayList<Node>()
                for (node in multiSelectNodes) {
                    if (node.isLeaf) {
                        (result as ArrayList<Node>).add(node)
                    }
                }
            }
            if ("shortcut" == intermediateselectmode) {
                result = ArrayList<Node>()
                for (node in multiSelectNodes) {
                    if (node.isLeaf) {
                        (result as ArrayList<Node>).add(node)
                    }
                }
            }
            if ("related" == intermediateselectmode) {
                result = ArrayList<Node>()
                for (node in multiSelectNodes) {
                    // Nodes that are not checked are dropped in related mode.
                    if (node.isChecked) {
                        //再次向上遍历，直到顶层
                        val topCheckParentNode = getTopParentChecked(node)
                        // Several checked nodes under one checked top node add it only once.
                        if (!result.contains(topCheckParentNode)) {
                            result.add(topCheckParentNode)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Walks up parent links while the parent is checked and returns the last checked node; a node
     * whose parent is unchecked or missing returns itself.
     */
    private fun getTopParentChecked(checkNode: Node): Node {
        val parentNode = checkNode.parent
        if (parentNode != null && parentNode.isChecked()) {
            return getTopParentChecked(parentNode)
        }
        return checkNode
    }

    /**
     * The single pick is reported unchanged for every mode.
     */
    private fun getRealSingleResult(singleSelectNode: Node?, intermediateselectmode: String?): Node? {
        return singleSelectNode
    }

    /**
     * Default filter item type reported through FilterContentCtrl; it can be reassigned.
     */
    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL

    /**
     * Returns the first node whose textpath contains the province, city and district names as
     * substrings, and marks it checked; if any of the three is empty, or there is no location or
     * no nodes, it returns null. With province "P", city "C" and district "D", a node with
     * textpath "P/C/D" matches, and list order decides when several nodes contain all three.
     */
    private fun getSelectNodeByAddress(locationValue: LocationValue?, nodes: List<Node>?): Node? {
        if (locationValue != null) {
            if (nodes != null && nodes.isNotEmpty()) {
                val province: String? = locationValue.province
                val city: String? = locationValue.city
                val district: String? = locationValue.district
                for (node in nodes) {
                    val textpath: String? = node.textpath
                    if (!TextUtils.isEmpty(textpath)) {
                        if (!TextUtils.isEmpty(province)) {
                            if (!TextUtils.isEmpty(city)) {
                                if (!TextUtils.isEmpty(district)) {
                                    if (textpath!!.contains(province!!) && textpath.contains(city!!) && textpath.contains(district!!)) {
                                        node.isChecked = true
                                        return node
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the first node whose id equals the org code and marks it checked; an empty code
     * returns null, and a null node list with a non-empty code throws.
     */
    private fun getSelectNodeByUserOrgCode(userOrgCode: String?, nodes: List<Node>?): Node? {
        if (!TextUtils.isEmpty(userOrgCode)) {
            for (node in nodes!!) {
                val nodeId: String? = node?.id
                nodeId?.let {
                    if (!TextUtils.isEmpty(it) && it == userOrgCode) {
                        node.isChecked = true
                        return node
                    }
                }
            }
        }
        return null
    }

    /**
     * For example "pickermulti" gives true, while "picker", "navigation" or a null scene give
     * false.
     */
    private fun setMultiselectable() {
        multiselectable = ("pickermulti" == scene
                || "filtermulti" == scene)
    }

    /**
     * "value" and "fullvalue" both return the node as a JSON object of its exposed fields; any
     * other component returns that single field as a plain string, and a null node returns an
     * empty string.
     */
    private fun getSingleSelctValues(component: String?, singleSelectNode: Node?): String {
        return if (singleSelectNode != null) {
            when (component) {
                "value" -> gson.toJson(singleSelectNode)
                "fullvalue" -> gson.toJson(singleSelectNode)
                else -> getValueByComponent(component, singleSelectNode)
            }
        } else ""
    }

    /**
     * "value" and "fullvalue" return a JSON array of nodes; other components return a JSON array
     * of strings, e.g. component "id" over nodes with ids "1" and "2" gives ["1","2"]; a null or
     * empty list returns an empty string, not "[]".
     */
    private fun getMultiSelctValues(component: String?, nodes: List<Node>?): String {
        if (nodes != null && !nodes.isEmpty()) {
            return when (component) {
                "value" -> gson.toJson(nodes)
                "fullvalue" -> gson.toJson(nodes)
                else -> {
                    getValueByComponent(component, nodes)
                }
            }
        }
        return ""
    }

    /**
     * An unknown key yields one empty string per node, keeping the array length equal to the node
     * count.
     */
    private fun getValueByComponent(key: String?, nodes: List<Node>): String {
        val components: ArrayList<String> = ArrayList<String>()
        for (node in nodes) {
            components.add(getNodeValueByKey(key, node))
        }
        return gson.toJson(components)
    }

    private fun getValueByComponent(key: String?, node: Node): String {
        return getNodeValueByKey(key, node)
    }

    /**
     * Unknown or null keys map to an empty string.
     */
    private fun getNodeValueByKey(key: String?, item: Node): String {
        return when (key) {
            "text" -> item.text
            "key" -> item.key
            "id" -> item.id
            "parentid" -> item.parentid
            "code" -> item.code
            "type" -> item.type
            "idpath" -> item.idpath
            "textpath" -> item.textpath
            else -> ""
        }
    }

    /**
     * Null and empty fields are both treated as "", so two nodes lacking a key are equal under
     * "key"; "value" is true when either keys or ids match, and an unknown component never
     * matches.
     */
    private fun equal(component: String?, nodeA: Node, nodeB: Node): Boolean {
        return when (component) {
            "value" -> (if (TextUtils.isEmpty(nodeA.key)) "" else nodeA.key) == (if (TextUtils.isEmpty(nodeB.key)) "" else nodeB.key) || (if (TextUtils.isEmpty(nodeA.id)) "" else nodeA.id) == if (TextUtils.isEmpty(nodeB.id)) "" else nodeB.id
            "text" -> (if (TextUtils.isEmpty(nodeA.text)) "" else nodeA.text) == (if (TextUtils.isEmpty(nodeB.text)) "" else nodeB.text)
            "key" -> (if (TextUtils.isEmpty(nodeA.key)) "" else nodeA.key) == (if (TextUtils.isEmpty(nodeB.key)) "" else nodeB.key)
            "id" -> (if (TextUtils.isEmpty(nodeA.id)) "" else nodeA.id) == (if (TextUtils.isEmpty(nodeB.id)) "" else nodeB.id)
            "parentid" -> (if (TextUtils.isEmpty(nodeA.parentid)) "" else nodeA.parentid) == (if (TextUtils.isEmpty(nodeB.parentid)) "" else nodeB.parentid)
            "code" -> (if (TextUtils.isEmpty(nodeA.code)) "" else nodeA.code) == (if (TextUtils.isEmpty(nodeB.code)) "" else nodeB.code)
            "type" -> (if (TextUtils.isEmpty(nodeA.type)) "" else nodeA.type) == (if (TextUtils.isEmpty(nodeB.type)) "" else nodeB.type)
            "idpath" -> (if (TextUtils.isEmpty(nodeA.idpath)) "" else nodeA.idpath) == if (TextUtils.isEmpty(nodeB.idpath)) "" else nodeB.idpath
            "textpath" -> (if (TextUtils.isEmpty(nodeA.textpath)) "" else nodeA.textpath) == if (TextUtils.isEmpty(nodeB.textpath)) "" else nodeB.textpath
            else -> false
        }
    }

    /*==============================实现协议方法======================*/
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Engine writes default to the "value" component, which decides which fields are compared
        // when incoming nodes are matched to the loaded tree.
        var component: String? = propertyMixture?.component
        if (TextUtils.isEmpty(component)) {
            component = "value"
        }
        // A null value leaves the selection unchanged, and so does an empty string below.
        if (value == null) {
            return
        }
        // A non-String value throws here, outside the try block.
        value as String
        if (!TextUtils.isEmpty(value)) {
            try {
                if (multiselectable) {
                    // The raw list is cleared before parsing; each array element must be a JSON
                    // object, otherwise the cast fails and the catch below runs.
                    multiSelectNodes!!.clear()
                    val jsonElement: JsonArray = gson.fromJson<JsonArray>(value, JsonArray::class.java)
                    for (element in jsonElement) {
                        TreeDataGenerator.createTreeNode(element as JsonObject)?.let {
                            multiSelectNodes!!.add(it)
                        }
                    }
                    // With the tree loaded, the parsed nodes are swapped for the matching tree
                    // nodes, which are marked checked; a tree node matching two incoming nodes is
                    // added twice. Without a tree the parsed nodes stay, and the data request
                    // later hands them to the generator.
                    if (!multiSelectNodes!!.isEmpty() && nodes != null && nodes!!.isNotEmpty()) {
                        val multiTemp: ArrayList<Node> = ArrayList<Node>()
                        for (node in nodes!!) {
                            for (multiNode in multiSelectNodes!!) {
                                if (equal(component, multiNode, node)) {
                                    node.isChecked = true
                                    multiTemp.add(node)
                                }
                            }
                        }
                        multiSelectNodes = multiTemp
                    }
                    updateFirstPageMultiSelectText()
                } else {
                    // Single mode expects one JSON object; the first tree node that matches it
                    // replaces the parsed node and is marked checked.
                    val jsonElement: JsonObject = gson.fromJson<JsonObject>(value, JsonObject::class.java)
                    singleSelectNode = TreeDataGenerator.createTreeNode(jsonElement)
                    singleSelectNode?.let {
                        if (nodes != null && nodes!!.isNotEmpty()) {
                            for (node in nodes!!) {
                                if (equal(component, singleSelectNode!!, node)) {
                                    node.isChecked = true
                                    singleSelectNode = node
                                    break
                                }
                            }
                        }
                    }
                    updateFirstPageSingleSelectText()
                }
            } catch (e: Exception) {
                // A parse failure in multi mode leaves the list cleared, so the refresh shows an
                // empty selection; in single mode the previous pick and view stay as they were.
                e.printStackTrace()
                if (multiselectable) {
                    updateFirstPageMultiSelectText()
                }
            }
        }
    }

    /**
     * Reads the reported selection, not the raw picks; a missing component means "value", so for
     * example a single pick comes back as the JSON of its exposed fields.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        var component: String? = propertyMixture?.component
        if (TextUtils.isEmpty(component)) {
            component = "value"
        }
        return if (multiselectable) {
            getMultiSelctValues(component, realMultiSelectNodes)
        } else {
            getSingleSelctValues(component, realSingleSelectNode)
        }
    }

    /**
     * Replaces the whole tree with nodes built from the given options; the cast throws if the
     * generator returns another list type, and an empty result stops here.
     */
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        nodes = TreeDataGenerator.createTreeNode(convertOption(setterMixture, values), datasource) as ArrayList<Node>
        if (nodes!!.isEmpty()) {
            return
        }
        // Marks tree nodes checked when their key or id equals a selected node's; Kotlin's ==
        // treats two nulls as equal, so a selected node without a key marks every tree node
        // without a key. The selection fields and the view are not refreshed here.
        if (multiselectable) {
            if (multiSelectNodes != null) {
                for (multiNode in multiSelectNodes!!) {
                    val key: String? = multiNode.key
                    val id: String? = multiNode.id
                    for (node in nodes!!) {
                        if (node?.key == key || node?.id == id) {
                            node?.isChecked = true
                        }
                    }
                }
            }
        } else {
            // With no single pick nothing is marked.
            if (singleSelectNode == null) {
                return
            }
            val key: String? = singleSelectNode!!.key
            val id: String? = singleSelectNode!!.id
            for (node in nodes!!) {
                if (node?.key == key || node?.id == id) {
                    node?.isChecked = true
                }
            }
        }
    }
}
