/*
 * Backs a cascade (tree) picker form control: it keeps the option tree, turns incoming values into
 * selected nodes matched against those options, and serializes the selection back out for a
 * requested component. Values enter through setModel or updateValue, are parsed in updateViewData
 * and resolved to real option nodes by getSingleAllData, and land in selectedNodes.
 * getRealSelectedNodes then filters that list by the intermediate-select mode into
 * realSelectedNodes, which the view shows and which fetchValue reports once options exist. Option
 * updates rebuild the tree and reapply the pending selection held in tempCascadeNodes, while user
 * picks and deletions come back through the two listeners handed to the view. Selection also lives
 * in each option's isselected flag, which many methods set or clear, so the flags and the lists
 * must be changed together.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.apaas.widget.view.FormBaseTitleView
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.cascade.OnCascadeNodeDelListener
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.cascade.form.FormCascadeView
import com.ixrenix.quarora.cascade.generator.CascadeDataGenerator
import com.ixrenix.quarora.form.model.FormCascadeBean
import java.util.regex.Pattern

class FormCascadeViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol,
    ConstraintCheckProtocol, FilterContentCtrl {
    private val gson: Gson =
        GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()
    /**
     * initView replaces this default from the bean, turning "simple" into "summary".
     */
    private var mTextStyle = "summary"
    private var selectedNodes: MutableList<CascadeNode> = ArrayList() //选择的所有数据
    private var cascadeNodes: List<CascadeNode> = ArrayList() //所有选项节点

    /**
     * Selection still to be matched against options when they are set or replaced, read by
     * setViewData. After updateViewData, updateDataAndView or a user pick, it is the same list
     * object as selectedNodes, so clearing one empties the other.
     */
    private var tempCascadeNodes: MutableList<CascadeNode> = ArrayList()
    /**
     * Holds at most one scratch node, built by createCascadeNode.
     */
    private val kvCascadeNodes: MutableList<CascadeNode> = ArrayList()

    private var mRealMultiSelectNodes: MutableList<CascadeNode> = ArrayList()

    private var mRealSingleSelectNode: CascadeNode? = null
    //按中间节点选择模式过滤后的选中节点
    private var realSelectedNodes : MutableList<CascadeNode> = ArrayList()
    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL


    /**
     * Options come from the bean first, and any option already flagged isselected becomes the
     * first selection. A non-blank value then replaces that selection, with plain strings read as
     * keys.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val bean = model as FormCascadeBean
        cascadeNodes = bean.optionsValues
        buildDefaultOptionsData(cascadeNodes)
        if(!bean.value.isNullOrBlank()) {
            tempCascadeNodes.add(getSingleAllData(CascadeNode(bean.value, "", "")))
            updateViewData("key", bean.value)
        }
    }

    private val cascadeBean: FormCascadeBean
        get() = model as FormCascadeBean

    /**
     * hiddenClearBtn is true only for the string "1". The two listeners passed here are how user
     * picks and deletions reach this model.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        mTextStyle = if ("simple" == cascadeBean.textStyle) "summary" else cascadeBean.textStyle
        return FormCascadeView.CascadeBuilder().setContext(context)
            .setTitle(title).setTextStyle(mTextStyle)
            .setRequire(isRequired).setReadOnly(isReadonly)
            .setPlaceholder(placeholder).setHideRoot(
                cascadeBean.hideRoot
            )
            .setSearchAble(cascadeBean.searchAble)
            .setMultiSelectAble(cascadeBean.multiSelectAble)
            .setInterMediateSelectMode(
                cascadeBean.interMediateSelectMode
            )
            .setHiddenClearBtn("1" == cascadeBean.hiddenClearBtn)
            .setCascadeSelectListener(cascadeSelectListener)
            .setOnCascadeNodeDelListener(onCascadeNodeDelListener)
            .setUiMode(mode)
            .setModel(model)
            .create()
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Picker
    }

    /**
     * Rebinds a reused view with the same settings as initView, without context or model. It then
     * pushes the option tree and, after it, the filtered selection.
     */
    override fun viewDidLoad(view: FormViewBehavior<*>?) {
        super.viewDidLoad(view)
        FormCascadeView.CascadeBuilder().setTitle(title)
            .setTextStyle(mTextStyle)
            .setRequire(isRequired)
            .setReadOnly(isReadonly)
            .setPlaceholder(placeholder)
            .setHideRoot(cascadeBean.hideRoot)
            .setSearchAble(cascadeBean.searchAble)
            .setMultiSelectAble(cascadeBean.multiSelectAble)
            .setInterMediateSelectMode(cascadeBean.interMediateSelectMode)
            .setHiddenClearBtn("1" == cascadeBean.hiddenClearBtn)
            .setCascadeSelectListener(cascadeSelectListener)
            .setOnCascadeNodeDelListener(onCascadeNodeDelListener)
            .setUiMode(mode)
            .viewReuse(view as FormCascadeView)
        view.setCascadeNodes(cascadeNodes)
        updateFirstPageSelectedNodes()
    }

    /**
     * execOnLoad2 runs only while isViewDisplay is false.
     */
    override fun viewWillDisplay() {
        if (isViewDisplay) return
        execOnLoad2()
    }

    /**
     * A non-empty value is parsed under the mixture's component, or "key" when none is given, then
     * validated at once and the result shown. A null or empty value clears everything through
     * resetViewData, which also revalidates.
     */
    override fun updateValue(value: Any?, setPropertyMixture: SetterPropertyMixture?) {
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            updateViewData(if (TextUtils.isEmpty(setPropertyMixture?.component)) "key" else
                setPropertyMixture?.component ?: "key", value.toString())
            val trueCheckResult = ctrlConstraintCheck(null)
            setCheckResult(trueCheckResult.isTrue, trueCheckResult.message)
            return
        }
        resetViewData()
    }

    /**
     * With no mixture component, "value" is used, which yields the full node JSON.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return packUpValue(propertyMixture?.component ?: "value")
    }

    /**
     * Each mixture property becomes a (keyName, component) pair telling CascadeDataGenerator which
     * field of each option map feeds which node field. convertOption supplies those maps. Nothing
     * happens when either argument is null.
     */
    override fun updateOption2(setPropertyMixture: SetterMixture?, values: UpdateValue?) {
        if (values != null && setPropertyMixture != null) {
            val mOptions = convertOption(setPropertyMixture, values)
            val mKeys = java.util.ArrayList<Pair<String, String>>()
            setPropertyMixture.properties.forEach { p ->
                run { mKeys.add(Pair(p.keyName, p.component)) }
            }
            updateOptions(mKeys.toList(), mOptions)
        }
    }

    /**
     * Without a view the result is dropped. Otherwise the view redraws its validation state and
     * the layout is marked dirty through onViewHeightChange.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        if (behavior == null) return
        behavior?.refreshViewAfterValidate(isLegal, msg)
        onViewHeightChange()
    }

    /**
     * "title" is read from the view's title view, so it is null before a view or title view
     * exists. Other names go to the base class.
     */
    override fun getProperty(propertyName: String?): String? {
        return when (propertyName) {
            "title" -> {
                var title: String? = null
                val behavior = behavior
                if (behavior is FormCascadeView) {
                    val baseTitleView: FormBaseTitleView? = behavior.titleView
                    if (baseTitleView != null) {
                        title = baseTitleView.title
                    }
                }
                return title
            }

            else -> super.getProperty(propertyName)
        }
    }

    /**
     * The base class stores every property first. "title" and "titlecolor" are also pushed to the
     * view, and a null title is shown as empty text.
     */
    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        if (key == "titlecolor") {
            setTitlecolor(value)
        } else if (key == "title") {
            setTitle(value ?: "")
        }
    }

    private fun setTitle(propertyValue: String) {
        val behavior = behavior
        if (behavior is FormCascadeView) {
            behavior.setTitle(propertyValue)
        }
    }

    private fun setTitlecolor(propertyValue: String?) {
        val behavior = behavior
        if (behavior is FormCascadeView) {
            behavior.setTitlecolor(propertyValue)

        }
    }

    /**
     * The value is parsed as JSON. A JSON null becomes one raw node, an array is handled element
     * by element, an object becomes one node, and any other primitive is taken as one raw
     * component value. Each path ends the same way: realSelectedNodes is refiltered for the mode,
     * tempCascadeNodes is made the same list as selectedNodes, and the view is refreshed.
     */
    private fun updateViewData(component: String, value: String) {
        try {
            selectedNodes.clear()
            // If parsing or node building throws, the catch block adds the raw text as one node.
            // Nodes added before the failure stay in the list.
            val gsonCompare = gson.fromJson(value, JsonElement::class.java)
            if (gsonCompare == null || gsonCompare.isJsonNull) {
                selectedNodes.add(getSingleAllData(createCascadeNode(component, value)))
                realSelectedNodes = getRealSelectedNodes(selectedNodes,
                    cascadeBean.interMediateSelectMode)
                tempCascadeNodes = selectedNodes
                updateFirstPageSelectedNodes()
                return
            }

            if (gsonCompare.isJsonArray) {
                gsonCompare.asJsonArray.forEach {
                    // Object elements take the object path. Plain string elements are matched by
                    // component below.
                    if (it.isJsonObject) {
                        CascadeDataGenerator.createCascadeNode(it as? JsonObject)?.apply {
                            selectedNodes.add(getSingleAllData(this))
                        }
                    } else {
                        val mKeyString = it.asString
                        val cascadeNode = CascadeDataGenerator.createCascadeNode(component, mKeyString)
                        // A string element under "key", "id" or "text" is kept only if some option
                        // has the same field value. For example, element "b" under "key" is
                        // dropped when no option has key "b". Elements under any other component
                        // are kept without checking.
                        if (component.isNotBlank() && cascadeNodes.isNotEmpty()){
                            when (component) {
                                "key" -> {
                                    cascadeNodes.firstOrNull { item ->  item.key == cascadeNode.key }
                                        ?.also {
                                            selectedNodes.add(getSingleAllData(cascadeNode))
                                        }
                                }
                                "id" -> {
                                    cascadeNodes.firstOrNull { item ->  item.id == cascadeNode.id }
                                        ?.also {
                                            selectedNodes.add(getSingleAllData(cascadeNode))
                                        }
                                }
                                "text" -> {
                                    cascadeNodes.firstOrNull { item ->  item.text == cascadeNode.text }
                                        ?.also {
                                            selectedNodes.add(getSingleAllData(cascadeNode))
                                        }
                                }
                                else -> {
                                    selectedNodes.add(getSingleAllData(cascadeNode))
                                }
                            }
                        } else {
                            //无选项数据时直接添加
                            selectedNodes.add(getSingleAllData(cascadeNode))
                        }
                    }
                }
            } else if (gsonCompare.isJsonObject) {
                // The value is parsed again as an object. If the generator returns null, nothing
                // is added.
                val cascadeNode = CascadeDataGenerator.createCascadeNode(
                    gson.fromJson(value, JsonObject::class.java)
                )
                cascadeNode?.apply {
                    selectedNodes.add(getSingleAllData(this))
                }
            } else {
                // A primitive value, such as a bare number, becomes one node carrying the given
                // component.
                selectedNodes.add(getSingleAllData(createCascadeNode(component, value)))
            }

            realSelectedNodes = getRealSelectedNodes(selectedNodes,
                cascadeBean.interMediateSelectMode)
            tempCascadeNodes = selectedNodes
            updateFirstPageSelectedNodes()
        } catch (e: Exception) {
            e.printStackTrace()
            selectedNodes.add(getSingleAllData(createCascadeNode(component, value)))
            realSelectedNodes = getRealSelectedNodes(selectedNodes,
                cascadeBean.interMediateSelectMode)
            tempCascadeNodes = selectedNodes
            updateFirstPageSelectedNodes()
        }

    }


    /**
     * All whitespace and every double and single quote are removed before storing, so "\" a b \""
     * becomes ab. Only key, id or text is set; for any other component the node is returned with
     * no field set.
     */
    private fun createCascadeNode(component: String, data: String): CascadeNode {
        val pattern: Pattern = Pattern.compile("\\s*|\t|\r|\n")
        val dataReplace =
            pattern.matcher(data).replaceAll("").replace("\"", "").replace("'", "")

        // A fresh scratch node is made on every call, so only the given component is set.
        kvCascadeNodes.clear()
        if (kvCascadeNodes.isEmpty()) {
            val cascadeNode = CascadeNode()
            when (component) {
                "key" -> cascadeNode.key = dataReplace
                "id" -> cascadeNode.id = dataReplace
                "text" -> cascadeNode.text = dataReplace
            }
            kvCascadeNodes.add(cascadeNode)
        }else {
            when (component) {
                "key" -> kvCascadeNodes[0].key = dataReplace
                "id" -> kvCascadeNodes[0].id = dataReplace
                "text" -> kvCascadeNodes[0].text = dataReplace
            }
        }

        return kvCascadeNodes[0]
    }

    /**
     * Collects the options already flagged isselected. With no options, the current selection is
     * left as it is; otherwise it is replaced, even by an empty list.
     */
    private fun buildDefaultOptionsData(cascadeNodes: List<CascadeNode>) {
        val selectedNodes = ArrayList<CascadeNode>()
        if (cascadeNodes.isEmpty()) return
        cascadeNodes.forEach {
            if (it.isselected) selectedNodes.add(it)
        }
        this.selectedNodes = selectedNodes
    }

    /**遍历元数据源，查找有无匹配，有的话，直接返回元数据源对应的对象*/
    private fun getSingleAllData(cascadeNode: CascadeNode): CascadeNode {
        var returnNode = cascadeNode
        val mKey = cascadeNode.key
        val mKeyPath = cascadeNode.keypath
        val mId = cascadeNode.id
        val mIdPath = cascadeNode.idpath
        val mText = cascadeNode.text
        val mTextPath = cascadeNode.textpath


        cascadeNodes.forEach { item ->
            if (item.isselected && !selectedNodes.contains(item)) {
                item.isselected = false
            }
            if ((mKey.isNotBlank() && item.key == mKey) ||
                        (mId.isNotBlank() && item.id == mId) ||
                        (mKeyPath.isNotBlank() && item.keypath == mKeyPath) ||
                        (mIdPath.isNotBlank() && item.idpath == mIdPath) ||
                        (mKey.isBlank() && mId.isBlank() && mIdPath.isBlank() &&
                                mKeyPath.isBlank() && ((mText.isNotBlank() && item.text == mText) ||
                                        (mTextPath.isNotBlank() && item.textpath == mTextPath)))
            ) {
                item.isselected = true
                returnNode = item
            }
        }

        return returnNode
    }


    /**
     * With no options loaded, the raw selectedNodes are reported; with options, the mode-filtered
     * realSelectedNodes are. Only multiSelectAble "1" picks the list form.
     */
    private fun packUpValue(component: String): String {
        return if (cascadeNodes.isEmpty()) {
            if ("1" == cascadeBean.multiSelectAble) {
                getMultiSelectValues(component, selectedNodes)
            } else {
                getSingleSelectValue(component, selectedNodes)
            }
        } else {
            if ("1" == cascadeBean.multiSelectAble) {
                getMultiSelectValues(component, realSelectedNodes)
            } else {
                getSingleSelectValue(component, realSelectedNodes)
            }
        }
    }



    /**
     * "value", "" and "fullvalue" give the whole list as JSON objects. Any other component gives a
     * JSON array of that field, so "text" over nodes A and B gives ["A","B"]. An empty list gives
     * "".
     */
    private fun getMultiSelectValues(component: String, cascadeNodes: List<CascadeNode>): String {
        if (cascadeNodes.isEmpty()) return ""
        return when (component) {
            "value", "", "fullvalue" -> {
                gson.toJson(cascadeNodes)
            }
            else -> {
                getMultiValuesByComponent(component, cascadeNodes)
            }
        }
    }

    /**
     * Only the first node is reported, even when more are selected.
     */
    private fun getSingleSelectValue(component: String, cascadeNodes: List<CascadeNode>): String {
        if (cascadeNodes.isEmpty()) return ""
        return when (component) {
            "value", "", "fullvalue" -> {
                val dataJson = gson.toJson(cascadeNodes[0])
                // The first node yields a bare object, for example {"key":"a"}.
                dataJson
            }
            else -> {
                getSingleValueByComponent(component, cascadeNodes)
            }
        }
    }

    private fun getSingleValueByComponent(component: String, cascadeNode: List<CascadeNode>): String {
        if (cascadeNode.isEmpty()) return ""
        // Reads the component from the first node, and a null field gives "".
        val selectedNodeByKey = getSelectedNodeByKey(component,cascadeNode[0])
        return selectedNodeByKey ?: ""
    }


    /**
     * Null fields are skipped, and if every field is null the result is "" rather than an empty
     * JSON array.
     */
    private fun getMultiValuesByComponent(component: String, cascadeNodes: List<CascadeNode>): String {
        val dataList: MutableList<String> = ArrayList()
        cascadeNodes.forEach {
            val selectedNodeByKey = getSelectedNodeByKey(component,it)
            if (selectedNodeByKey != null) {
                dataList.add(selectedNodeByKey)
            }
        }
        if (dataList.isEmpty()) return ""
        return gson.toJson(dataList)
    }


    /**
     * Names not listed, such as a misspelled component, fall back to the key.
     */
    private fun getSelectedNodeByKey(key: String, cascadeNode: CascadeNode): String? {
        return when (key) {
            "id" -> {
                cascadeNode.id
            }
            "text" -> {
                cascadeNode.text
            }
            "parentid" -> {
                cascadeNode.parentid
            }
            "key" -> {
                cascadeNode.key
            }
            "keypath" -> {
                cascadeNode.keypath
            }
            "textpath" -> {
                cascadeNode.textpath
            }
            "idpath" -> {
                cascadeNode.idpath
            }
            else -> { cascadeNode.key }
        }
    }



    /**
     * A pick is ignored when it is null or when the activity is missing, finishing or destroyed.
     * The picked list becomes both the pending and the current selection. This happens between
     * valueWillChange and valueDidChange, and the view is refreshed before valueDidChange.
     */
    private val cascadeSelectListener = ActivityInnerService.CascadeSelectListener { selectNodes ->
        val currentActivity = activity
        if (selectNodes == null || currentActivity == null) return@CascadeSelectListener
        if (currentActivity.isFinishing || currentActivity.isDestroyed) return@CascadeSelectListener
        tempCascadeNodes = selectNodes
        valueWillChange()
        selectedNodes = selectNodes
        updateFirstPageSelectedNodes()
        valueDidChange()
    }

    private fun updateOptions(
        keymaps: List<Pair<String, String>>,
        values: List<Map<String, Any?>>,
    ) {
        // Rebuilds the option tree, honouring hideRoot, shows it, then reapplies the pending
        // selection to the new nodes.
        cascadeNodes = CascadeDataGenerator.createCascadeNodes(keymaps, values, cascadeBean.hideRoot)
        setPageAllNodes(cascadeNodes)
        setViewData(cascadeNodes)
    }


    /**
     * With no pending selection, options that arrive flagged isselected become the selection.
     * Otherwise each pending node is matched by key, id or text against options not yet selected.
     * A text match takes only the first option per pending node, so pending text "A" with two
     * options named "A" selects just the first. Options already flagged but unmatched are kept
     * too.
     */
    private fun setViewData(cascadeNodes: List<CascadeNode>) {
        val selectedNodes = ArrayList<CascadeNode>()

        if (tempCascadeNodes.isEmpty()) {
            cascadeNodes.forEach {
                if (it.isselected) {
                    selectedNodes.add(it)
                }
            }
        } else {
            tempCascadeNodes.forEach { tempNode ->
                val tempKey = tempNode.key
                val tempId = tempNode.id
                val tempText = tempNode.text
                var onlyOne = false
                cascadeNodes.forEach {
                    if (!selectedNodes.contains(it)) {
                        if ((tempKey.isNotBlank() && it.key == tempKey) ||
                                    (tempId.isNotBlank() && it.id == tempId) ||
                                    (tempText.isNotBlank() && it.text == tempText)
                        ) {
                            //按文本匹配时只选中第一个
                            if (tempText.isNotBlank() && it.text == tempText) {
                                if (!onlyOne) {
                                    it.isselected = true
                                    selectedNodes.add(it)
                                    onlyOne = true
                                }
                            } else {
                                it.isselected = true
                                selectedNodes.add(it)
                            }
                        } else if (it.isselected && !selectedNodes.contains(it)) {
                            //保留已选中的节点
                            selectedNodes.add(it)
                        }
                    }
                }
            }

        }
        updateDataAndView(selectedNodes)
    }


    /**
     * Replaces the selection, refilters it, points the pending list at the same list and refreshes
     * the view.
     */
    private fun updateDataAndView(cascadeNodes: MutableList<CascadeNode>) {
        this.selectedNodes = cascadeNodes
        realSelectedNodes = getRealSelectedNodes(cascadeNodes,cascadeBean.interMediateSelectMode)
        tempCascadeNodes = selectedNodes
        updateFirstPageSelectedNodes()
    }

    private fun setPageAllNodes(cascadeNodes: List<CascadeNode>) {
        if (behavior == null) return
        val behavior = behavior
        if (behavior is FormCascadeView) {
            behavior.setCascadeNodes(cascadeNodes)
        }

    }

    /**
     * With no view this returns before recomputing realSelectedNodes. That is why updateViewData
     * and updateDataAndView compute it first themselves.
     */
    private fun updateFirstPageSelectedNodes() {
        if (behavior == null) return
        realSelectedNodes = getRealSelectedNodes(selectedNodes,cascadeBean.interMediateSelectMode)
        val behavior = behavior
        if (behavior is FormCascadeView) {
            behavior.setSelectedNodes(realSelectedNodes)
        }
        onViewHeightChange()
    }


    /**
     * "gather" adds the direct children, one level only, of each flagged node that has children,
     * flagging them and skipping duplicates, so [P] with children C1 and C2 gives [P, C1, C2].
     * "shortcut" keeps only nodes whose isLeaf() is true. "related" replaces each flagged node
     * with its top flagged ancestor, without duplicates. Any other mode, and an empty input,
     * returns the same list object.
     */
    private fun getRealSelectedNodes(selectNodes: MutableList<CascadeNode>,
                                             interMediateSelectMode: String): MutableList<CascadeNode> {
        if(selectNodes.isEmpty()) return selectNodes
        return when(interMediateSelectMode){
            "gather" -> {
                val listCascadeNodes = ArrayList<CascadeNode>()
                selectNodes.forEach {
                    if(!listCascadeNodes.contains(it)) listCascadeNodes.add(it)
                    if(it.isselected && it.children.isNotEmpty()){
                      it.children.forEach { cn ->
                          if(!listCascadeNodes.contains(cn)){
                              cn.isselected = true
                              listCascadeNodes.add(cn)
                          }
                      }
                    }
                }
                listCascadeNodes
            }
            "shortcut" -> {
                val listCascadeNodes = ArrayList<CascadeNode>()
                selectNodes.forEach {
                    if(it.isLeaf()){
                        listCascadeNodes.add(it)
                    }
                }
                listCascadeNodes
            }
            "related" -> {
                val listCascadeNodes = ArrayList<CascadeNode>()
                selectNodes.forEach {
                    val top = getTopParentSelected(it)
                    if(it.isselected && !listCascadeNodes.contains(top)){
                        listCascadeNodes.add(top)
                    }
                }
                listCascadeNodes
            }
            else -> {
                selectNodes
            }
        }
    }

    /**
     * Climbs while the parent is flagged. C under flagged B under unflagged A yields B, and a node
     * whose parent is absent or unflagged yields itself.
     */
    private fun getTopParentSelected(child: CascadeNode): CascadeNode{
        return child.parent?.run {
            return if(this.isselected) {
                getTopParentSelected(this)
            } else {
                child
            }
        } ?: child
    }

    /**
     * Inside a filter container, the container's layout is marked dirty instead of this control's.
     */
    override fun onViewHeightChange() {
        val parentModel = parentModel
        if (parentModel is FormFilterViewModel) parentModel.markYogaDirty()
        else markYogaDirty()
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    private fun isParseJson(json: String): Boolean {
        return (json.contains("text") ||
                json.contains("textpath") ||
                json.contains("key") ||
                json.contains("keypath") ||
                json.contains("id") ||
                json.contains("idpath") ||
                json.contains("parentid"))
    }

    /**
     * Fires valueDidChange but, unlike resetViewData, neither pushes the empty selection to the
     * view nor reruns validation.
     */
    private val onCascadeNodeDelListener = OnCascadeNodeDelListener {
        // The selection and the option flags are cleared, so fetchValue reports empty.
        cascadeNodes.forEach { it.isselected = false }
        selectedNodes.clear()
        tempCascadeNodes = selectedNodes
        realSelectedNodes.clear()
        valueDidChange()
        onViewHeightChange()
    }

    /**
     * Clears option flags and both selection lists, including the pending list when it shares
     * selectedNodes. It then shows the empty selection and revalidates, without firing a
     * value-change event.
     */
    private fun resetViewData() {
        cascadeNodes.forEach {
            if (it.isselected) {
                it.isselected = false
            }
        }
        realSelectedNodes.clear()
        selectedNodes.clear()
        updateFirstPageSelectedNodes()
        val trueCheckResult = ctrlConstraintCheck(null)
        setCheckResult(trueCheckResult.isTrue, trueCheckResult.message)
    }
}
