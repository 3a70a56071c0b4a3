/*
 * Backs a member-picker form control: it loads an org tree, fills in members lazily, and keeps the
 * chosen member ids in sync with the view. After the view loads, requestOrg builds the tree with
 * TreeDataGenerator and loads the first root org's members. Later org or search requests come from
 * the view through BizRequestListener and go through requestMembers. A preset value (a JSON array
 * of ids, or one JSON string) is parsed in setDefaultSelectValue and resolved to nodes by
 * requestMemberById. Each response merges members into the shared nodes, orgNodeMap and
 * memberNodeMap, which are pushed to the form view and to any open MemberPickerService activity.
 * fetchValue serializes the current selection back to ids.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormMemberPickerBean
import com.ixrenix.apaas.widget.view.memberpicker.FormMemberPickerView
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService
import com.ixrenix.apaas.widget.view.memberpicker.RequestType
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.generator.TreeDataGenerator
import com.ixrenix.apaas.widget.view.memberpicker.listener.MemberPickerSelectListener
import com.ixrenix.apaas.widget.view.memberpicker.listener.OnMultiDelListener

/**
 * Keeps two parallel selection states, one for single and one for multi mode, and multiSelectAble
 * picks which one every method reads and writes.
 */
class FormMemberPickerViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol, ConstraintCheckProtocol {

    /**
     * Casts on each access, so it throws if the model is not a FormMemberPickerBean.
     */
    private val theModel : FormMemberPickerBean get() {
        return model as FormMemberPickerBean
    }

    /**
     * Set only in setModel, which must run before initView or viewDidLoad because both builders
     * read it.
     */
    private var multiSelectAble = false
    /**
     * Only the value "1" turns search on in the view.
     */
    private var searchable: String? = null

    /**
     * realSingleSelectNode is what fetchValue reports in single mode. singleDefaultSelectId is the
     * id that gets looked up in memberNodeMap again each time members arrive, so a preset id
     * becomes a node once its member is loaded.
     */
    private var realSingleSelectNode : Node?= null
    private var singleDefaultSelectId : String? = null
    /**
     * Flat list of tree nodes from TreeDataGenerator. It is passed to addMemberNode and then
     * pushed again to the view and the picker activity.
     */
    private var nodes : List<Node> = ArrayList()

    /**
     * Ids parsed from the last set value. Each parse replaces this list with a new one.
     */
    private var multiDefaultSelectIds : MutableList<String> = ArrayList()
    /**
     * Either a fresh ArrayList or the list handed over by onSelect. The clear and remove calls
     * below act on it in place.
     */
    private var realMultiSelectNodes : List<Node> = ArrayList()

    /**
     * orgNodeMap is keyed by orgstructid and rebuilt on each org load. memberNodeMap is keyed by
     * member id, filled by addMemberNode, and never cleared by this class.
     */
    private val orgNodeMap = mutableMapOf<String,Node>()
    private val memberNodeMap = mutableMapOf<String,Node>()

    /**
     * Org ids already requested with RequestType.ORGID. Entries are cleared when the org tree is
     * loaded again, so each org's members are fetched at most once per tree.
     */
    private var orgStructIdRequestMap = mutableMapOf<String,Boolean>()


    override fun clone(): Any {
        return super.clone()
    }

    /**
     * A scene other than PICKER or PICKERMULTI leaves multiSelectAble unchanged, which is false on
     * a new instance.
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        searchable = (model as FormMemberPickerBean).searchable
        if(model.scene == FormMemberPickerBean.SCENE.PICKER.value){
            multiSelectAble = false
        }
        if(model.scene == FormMemberPickerBean.SCENE.PICKERMULTI.value){
            multiSelectAble = true
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormMemberPickerView.Builder().setContext(context)
            .setMultiSelectAble(multiSelectAble)
            .setSearchAble("1"==searchable)
            .setPlaceholder(this.placeholder?.translate())
            .setRequire(isRequired())
            .setReadonly(isReadonly())
            .setTitle(title)
            .setUiMode(this.mode)
            .setDisplaySetting(theModel.displaySetting)
            .setOnDataTreeSelectListener(selectListener)
            .setOnMultiDelListener(onMultiDelListener)
            .setModel(this.model)
            .setHiddenClearBtn("1" == theModel.hiddenClearBtn)
            .create()
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Picker
    }

    /**
     * Rebinds a reused view with the same settings as initView. It then starts a new org load and
     * installs the listener the view uses for lazy and search member requests and for duplicate
     * checks.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        var formMemberPickerView = FormMemberPickerView.Builder().setMultiSelectAble(multiSelectAble)
            .setSearchAble("1"==searchable)
            .setPlaceholder(this.placeholder?.translate())
            .setRequire(isRequired())
            .setReadonly(isReadonly())
            .setTitle(title)
            .setUiMode(mode)
            .setModel(this.model)
            .setDisplaySetting(theModel.displaySetting)
            .setOnDataTreeSelectListener(selectListener)
            .setOnMultiDelListener(onMultiDelListener)
            .setHiddenClearBtn("1" == theModel.hiddenClearBtn)
            .viewReuse(formViewBehavior as FormMemberPickerView)
        // Runs on each viewDidLoad, so a reused view also gets a reloaded tree and a cleared
        // request map via requestFirstLevelMembers.
        requestOrg()
        formMemberPickerView.setBizRequestListener(object :FormMemberPickerView.BizRequestListener{
            override fun isRepeatRequest(orgStructId: String): Boolean {
                return this@FormMemberPickerViewModel.isRepeatRequest(orgStructId)
            }

            override fun requestMembers(
                searchKey: String,
                orgStructId: String,
                orgLimit: String,
                requsetType: RequestType
            ) {
                this@FormMemberPickerViewModel.requestMembers(searchKey, orgStructId, orgLimit,requsetType)
            }

        })

    }

    /**
     * A non-String value becomes null and is handled as empty: the selection is cleared and the
     * constraint check runs.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val setValue = value as? String
        setDefaultSelectValue(setValue)
    }


    /**
     * Same path as updateValue. Values that are not a String clear the selection.
     */
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        val setValue = values as? String
        setDefaultSelectValue(setValue)
    }

    /**
     * Multi mode returns a JSON array such as ["a","b"]. Single mode returns the bare member id.
     * Both return "" when nothing is selected.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return if (multiSelectAble) {
            getMultiSelectValues()
        } else {
            getSingleSelectValues()
        }
    }

    /**
     * After the protocol's default handling, the picker view shows the validation state, and the
     * height is reported again because a message can change it.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        super<ConstraintCheckProtocol>.setCheckResult(isLegal, msg)

        if (behavior != null && (behavior is FormMemberPickerView)) {
            (behavior as FormMemberPickerView).refreshViewAfterValidate(isLegal, msg)
        }

        this.onViewHeightChange()
    }

    /**
     * Both branches build the tree the same way, and only single mode takes the generator's
     * singleSelectNode. A null result changes nothing. A null builder result still pushes the
     * previous nodes to the view.
     */
    private fun setOrgResult(result: List<Map<String, Any>>?) {
        if (result != null) {
            if (multiSelectAble) {
                val treeDataBuilderRes = TreeDataGenerator.createOrgNode(result)
                if (treeDataBuilderRes != null) {
                    orgNodeMap.clear()
                    orgNodeMap.putAll(treeDataBuilderRes.orgNodeMap)
                    nodes = treeDataBuilderRes.allNodes
                    updateFirstPageMultiSelectText()
                }
            } else {
                val treeDataBuilderRes = TreeDataGenerator.createOrgNode(result)
                if (treeDataBuilderRes != null) {
                    orgNodeMap.clear()
                    orgNodeMap.putAll(treeDataBuilderRes.orgNodeMap)
                    nodes = treeDataBuilderRes.allNodes
                    realSingleSelectNode = treeDataBuilderRes.singleSelectNode
                    updateFirstPageSingleSelectText()
                }
            }
            setPageAllNodes(nodes)
        }
    }


    /**
     * An empty selection clears the active mode's state. Otherwise multi mode adopts the list, and
     * single mode takes the first node and records its memberid so later member loads resolve it
     * again. Either way valueDidChange fires.
     */
    private val selectListener = object : MemberPickerSelectListener {
        override fun onSelect(selectNodes: List<Node?>?) {
            if (selectNodes == null || selectNodes.isEmpty()) {
                if (multiSelectAble) {
                    multiDefaultSelectIds.clear()
                    (realMultiSelectNodes as? ArrayList)?.clear()
                    updateFirstPageMultiSelectText()
                } else {
                    singleDefaultSelectId = null
                    realSingleSelectNode = null
                    updateFirstPageSingleSelectText()
                }
            } else {
                if (multiSelectAble) {
                    this@FormMemberPickerViewModel.realMultiSelectNodes = selectNodes as List<Node>
                    updateFirstPageMultiSelectText()
                } else {
                    this@FormMemberPickerViewModel.realSingleSelectNode =
                        if (selectNodes.isEmpty()) null else selectNodes[0]
                    singleDefaultSelectId = realSingleSelectNode?.memberid
                    updateFirstPageSingleSelectText()
                }
            }

            valueDidChange()
        }


    }

    private val onMultiDelListener = object : OnMultiDelListener {
        override fun onDelete(node: Node) {
            // The deleted node leaves the selection (multi or single) that fetchValue reads;
            // then height and the value change are reported.
            (realMultiSelectNodes as? ArrayList)?.remove(node)
            if (realSingleSelectNode == node) realSingleSelectNode = null
            this@FormMemberPickerViewModel.onViewHeightChange()
            valueDidChange()
        }

    }


    /**
     * Handles responses for lazy org loads and for searches. New members are merged into the
     * shared maps and nodes. For ORGID, the open picker activity receives the whole node list plus
     * the added members under that org. For SEARCH, it receives only the added members as results.
     */
    private fun setSelectMemberResult(orgstructid: String, result: Map<String, Any>?, requsetType: RequestType) {
        if (result != null) {
            val memberListMap = result["member"]
            if (memberListMap != null) {

                val addMemberList = TreeDataGenerator.addMemberNode(memberNodeMap,orgNodeMap,nodes ,memberListMap as List<Map<String, Any>>)
                setPageAllNodes(nodes)

                if (multiSelectAble) {
                    updateFirstPageMultiSelectText()
                } else {
                    // Looks the preset id up again against the grown memberNodeMap. This gives
                    // null if that member is still not loaded.
                    realSingleSelectNode = memberNodeMap[singleDefaultSelectId]
                    updateFirstPageSingleSelectText()
                }

                if(requsetType == RequestType.ORGID) {
                    MemberPickerService.memberPickerActivityInstance?.setAllNodes(nodes)
                    MemberPickerService.memberPickerActivityInstance?.addNodes(addMemberList!!,orgstructid)
                }

                if(requsetType == RequestType.SEARCH){
                    MemberPickerService.memberPickerActivityInstance?.setSearchNodes(addMemberList)
                }

            }
        }
    }

    /**
     * Handles the by-id response for preset values and passes the extra true flag to
     * addMemberNode. In multi mode the selection is rebuilt in preset order, and ids missing from
     * memberNodeMap are dropped. For example, ids [a,b,c] with only a and c returned give the
     * selection [a,c].
     */
    private fun setSelectMemberResult(result : Map<String, Any>?) {
        if (result != null) {
            val memberListMap = result["member"]
            if (memberListMap != null) {

                TreeDataGenerator.addMemberNode(memberNodeMap,orgNodeMap,nodes ,memberListMap as List<Map<String, Any>>, true)
                setPageAllNodes(nodes)

                if (multiSelectAble) {
                    val selectNodeList = realMultiSelectNodes as ArrayList<Node>
                    selectNodeList.clear()
                    multiDefaultSelectIds.forEach {
                        val selectNode = memberNodeMap[it]
                        if(selectNode != null){
                            selectNodeList.add(selectNode)
                        }
                    }
                    updateFirstPageMultiSelectText()
                } else {
                    realSingleSelectNode = memberNodeMap[singleDefaultSelectId]
                    updateFirstPageSingleSelectText()
                }

                MemberPickerService.memberPickerActivityInstance?.setAllNodes(nodes)
                MemberPickerService.memberPickerActivityInstance?.refreshUI()


            }
        }
    }

    /**
     * The view only takes a list, so the single node is wrapped in a one-element list or an empty
     * one. The height is reported because the shown chips may change.
     */
    private fun updateFirstPageSingleSelectText() {
        val pickerView = (behavior as? FormMemberPickerView)
        pickerView?.setMultiSelectNodes(if(realSingleSelectNode==null) emptyList() else listOf<Node>(realSingleSelectNode!!))
        this@FormMemberPickerViewModel.onViewHeightChange()
    }

    private fun updateFirstPageMultiSelectText() {
        (behavior as? FormMemberPickerView)?.setMultiSelectNodes(realMultiSelectNodes)
        this@FormMemberPickerViewModel.onViewHeightChange()
    }

    /**
     * Does nothing while behavior is not a FormMemberPickerView, for example before the view is
     * attached.
     */
    private fun setPageAllNodes(nodes: List<Node>) {
        (behavior as? FormMemberPickerView)?.setNodes(nodes)
        (behavior as? FormMemberPickerView)?.setOrgNodeMap(orgNodeMap)
        (behavior as? FormMemberPickerView)?.setMemberNodeMap(memberNodeMap)
    }

    /**
     * Sends the org query under "pl_orgstruct" with an empty parent and name, and reads the list
     * back from the same key. Only a success continues to the root member load. On failure the
     * tree stays empty.
     */
    private fun requestOrg() {
        var connParam = mutableMapOf<String,Any>()
        var paramFMap = mutableMapOf<String,String>()
        paramFMap["parentorgstructid"] = ""
        paramFMap["orgname"] = ""
        paramFMap["status"] = "1"
        connParam["pl_orgstruct"] = paramFMap
        var params = FetchedValue()
        params.appendBizData(connParam)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "110000000000000000",
            params,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    // A response that arrives after the screen is finishing or destroyed is
                    // dropped, so no view is updated.
                    if(isActivityDestroy()){
                        return
                    }
                    this@FormMemberPickerViewModel.setOrgResult(result["pl_orgstruct"] as? List<Map<String, Any>>)
                    requestFirstLevelMembers()
                }

                override fun failHandler(error: Exception) {
                    super.failHandler(error)

                }
            })
    }

    /**
     * Clears the duplicate map so the new tree can fetch every org again. It marks only the first
     * root node as loading and requests its members. requestMembers clears the loading flag on
     * success or failure.
     */
    private fun requestFirstLevelMembers() {
        if (nodes.isEmpty()) {
            return
        }
        orgStructIdRequestMap.clear()
        for (node in nodes) {
            if (node.isRoot) {
                node.requestIng = true
                val orgstructid = node.orgstructid
                requestMembers("", orgstructid, "",RequestType.ORGID)
                break
            }
        }
    }

    /**
     * ORGID requests for an org already in the map return early. SEARCH requests are never
     * deduplicated. includechild "0" is passed as is.
     */
    private fun requestMembers(searchKey: String, orgStructId: String, orgLimit: String, requsetType: RequestType) {
        if(requsetType == RequestType.ORGID && orgStructIdRequestMap.containsKey(orgStructId)){
            return
        }
        var connParam = mutableMapOf<String, Any>()
        var paramFMap = mutableMapOf<String, String>()
        paramFMap["searchkey"] = searchKey
        paramFMap["orgstructid"] = orgStructId
        paramFMap["orglimit"] = orgLimit
        paramFMap["includechild"] = "0"
        connParam["member"] = paramFMap
        var params = FetchedValue()
        params.appendBizData(connParam)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "1273067686762516579",
            params,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    if(isActivityDestroy()){
                        return
                    }
                    if(requsetType == RequestType.ORGID){
                        val node = orgNodeMap[orgStructId]
                        if(node != null) {
                            node.requestIng = false
                        }
                    }
                    setSelectMemberResult(orgStructId, result, requsetType)
                }

                // Clears the org's loading flag and redraws the open picker so it does not wait on
                // a failed org.
                override fun failHandler(error: Exception) {
                    super.failHandler(error)
                    if(requsetType == RequestType.ORGID){
                        val node = orgNodeMap[orgStructId]
                        if(node != null) {
                            node.requestIng = false
                        }
                    }

                    MemberPickerService.memberPickerActivityInstance?.refreshUI()
                }
            })

        // Recorded when the call is issued, not when it answers, so a pending org is not requested
        // twice. A failed org stays recorded until requestFirstLevelMembers clears the map.
        if(requsetType==RequestType.ORGID) {
            orgStructIdRequestMap[orgStructId] = true
        }

    }

    /**
     * Sends one {"memberid": id} entry per id under "member", and sends nothing for a null or
     * empty list. isCache true reports a value change once the ids are resolved, as when restoring
     * cached values. False runs the constraint check instead.
     */
    private fun requestMemberById(memberIds: List<String>?,isCache:Boolean = true) {
        if(memberIds==null || memberIds.isEmpty()){
            return
        }
        var connParam = mutableMapOf<String,Any>()
        var paramFList = ArrayList<Map<String,String>>()

        memberIds.forEach {
            var item = mutableMapOf<String,String>()
            item["memberid"] = it
            paramFList.add(item)
        }

        connParam["member"] = paramFList
        var params = FetchedValue()
        params.appendBizData(connParam)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "1274970568101335138",
            params,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    if(isActivityDestroy()){
                        return
                    }
                    setSelectMemberResult(result)
                    if(isCache){
                        valueDidChange()
                    }else{
                        val checkResult = ctrlConstraintCheck(null)
                        setCheckResult(checkResult.isTrue,  checkResult.message)
                    }
                }

                override fun failHandler(error: Exception) {
                    super.failHandler(error)
                }
            })
    }

    /**
     * Unchecks the nodes of the current selection and clears it. It then reapplies the cached
     * value with isCache true, so resolution ends in valueDidChange.
     */
    override fun setCacheValue(info: CacheValueInfo?) {
        var value = info?.value


        if (multiSelectAble) {
            multiDefaultSelectIds.forEach{
                val node = memberNodeMap[it]
                if(node != null) {
                    node.checked = false
                }
            }

            multiDefaultSelectIds.clear()
            (realMultiSelectNodes as ArrayList).clear()

        }else{
            if(singleDefaultSelectId!=null){
                val node = memberNodeMap[singleDefaultSelectId]
                if(node != null) {
                    node.checked = false
                }
            }
            singleDefaultSelectId = null
            realSingleSelectNode = null

        }


        setDefaultSelectValue(if(info!=null) info.value else null,true)
    }

    /**
     * An empty or null value clears the selection and validates at once. Otherwise multi mode
     * parses a JSON array, for example "[\"a\",\"b\"]" gives ids a and b, and single mode parses a
     * JSON string, "\"a\"" gives a. The selected nodes only change when the by-id response
     * arrives. Parse errors are caught and printed, after the multi ids have already been cleared.
     */
    private fun setDefaultSelectValue(value: String?,isCache:Boolean = false) {
        if (TextUtils.isEmpty(value)) {
            if (multiSelectAble) {
                multiDefaultSelectIds.clear()
                (realMultiSelectNodes as? ArrayList)?.clear()
                updateFirstPageMultiSelectText()
            } else {
                singleDefaultSelectId = null
                realSingleSelectNode = null
                updateFirstPageSingleSelectText()
            }
            val checkResult = ctrlConstraintCheck(null)
            setCheckResult(checkResult.isTrue,  checkResult.message)
        } else {
            try {
                if (multiSelectAble) {
                    multiDefaultSelectIds.clear()
                    multiDefaultSelectIds = Gson().fromJson<List<String>>(
                        value,
                        object : TypeToken<List<String>>() {}.type
                    ).toMutableList()
                    requestMemberById(multiDefaultSelectIds,isCache)
                } else {
                    // A JSON null gives a null id, so no request is sent, and the previous single
                    // node stays until something else clears it.
                    singleDefaultSelectId = gson.fromJson(value, String::class.java)
                    if(singleDefaultSelectId!=null){
                        val ids = ArrayList<String>()
                        ids.add(singleDefaultSelectId!!)
                        requestMemberById(ids,isCache)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Redraws the selected nodes so the view picks up the new readonly state.
     */
    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        if (multiSelectAble) {
            updateFirstPageMultiSelectText()
        } else {
            updateFirstPageSingleSelectText()
        }
    }

    /**
     * Maps each selected node to its memberid in selection order and serializes the list, for
     * example nodes a and b give ["a","b"].
     */
    private fun getMultiSelectValues(): String {
        return if (realMultiSelectNodes == null || realMultiSelectNodes.isEmpty()) "" else {
            val selectIds = mutableListOf<String>()
            realMultiSelectNodes.forEach {
                selectIds.add(it.memberid)
            }
            gson.toJson(selectIds)
        }
    }

    private fun getSingleSelectValues(): String {
        return if (realSingleSelectNode == null) "" else realSingleSelectNode!!.memberid ?: ""
    }

    /**
     * Shared by fetchValue serialization and single-value parsing. The Expose filter only affects
     * object fields, not plain strings or string lists.
     */
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()

    /**
     * Lets the view skip orgs already requested for the current tree.
     */
    fun isRepeatRequest(orgStructId:String):Boolean{
        return orgStructIdRequestMap.containsKey(orgStructId)
    }

    /**
     * A null context counts as destroyed. A context that is not an Activity counts as alive.
     */
    fun isActivityDestroy():Boolean{
        return if(context!=null){
            if (context is Activity) {
                val activity = context as Activity
                if (activity.isFinishing) {
                    return true
                }
                if (activity.isDestroyed) {
                    return true
                }
            }
            false
        }else{
            true
        }
    }

    /**
     * Constraint checks run whenever the value changes.
     */
    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
       return ConstraintCheckOccasion.VALUE_CHANGE
    }
}
