/*
 * A form field for picking members: it shows the chosen nodes as text and opens a picker screen
 * when tapped. Settings are copied from a Builder by build, and initView then sets the hint, the
 * required mark, the title and the click actions; both run at construction and again in
 * Builder.viewReuse. refresh loads the form value into selectedNodes and passes it to
 * refreshSelections, while refreshData turns nodes into their display texts. Opening the picker
 * passes the current tree, maps and selection to MemberPickerService and registers this view
 * there. The service then sends member requests back through this view to its BizRequestListener.
 */
package com.ixrenix.apaas.widget.view.memberpicker

import android.content.Context
import android.os.Bundle
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.FormSelectionView
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.MemberPickerSelectListener
import com.ixrenix.apaas.widget.view.memberpicker.listener.OnMultiDelListener

class FormMemberPickerView(context: Context, builder: Builder) :
    FormSelectionView<Any>(context, builder.uiMode, 0, model = builder.model) {

    /**
     * Current selection, cleared and refilled by refresh. The same list object is handed to the
     * picker as multiSelNodes, so the service's weak reference points at this list and not at a
     * copy.
     */
    private var selectedNodes = mutableListOf<Node>()
    /**
     * Tree passed to the picker. setNodes replaces it with a new list, so a call made after the
     * picker opens does not change the list the service already holds.
     */
    private var nodes: List<Node> = mutableListOf<Node>()

    private var multiSelectAble = false
    private var title: String? = null
    private var searchAble = false
    private var scene: String? = null
    private var displaySetting: String? = null
    private var selectListener: MemberPickerSelectListener? = null
    private var onDelListener: OnMultiDelListener? = null
    private var isShowPosName = false //是否显示岗位信息
    /**
     * Empty until setOrgNodeMap or setMemberNodeMap is called. Both maps are passed to the picker
     * unchanged.
     */
    private var orgNodeMap: Map<String, Node> = hashMapOf()
    private var memberNodeMap: Map<String, Node> = hashMapOf()

    private var placeholder: String? = null
    private val defaultPlaceHolder = translate("请选择")
    private var require: Boolean = false

    private var bizRequestListener: BizRequestListener? = null

    init {
        build(builder)
        initView()
    }

    /**
     * The value must be a non-null List of Node, because the cast is not nullable; the work is
     * done by the List overload below.
     */
    override fun refreshData(data: kotlin.Any?): List<String>? {
        return refreshData(data as List<Node>)
    }

    /**
     * Copies only Builder settings. Because viewReuse calls this again, nodes, the maps,
     * bizRequestListener and selectedNodes carry over on reuse.
     */
    private fun build(builder: Builder) {
        multiSelectAble = builder.multiSelectAble
        searchAble = builder.searchAble
        placeholder = builder.placeholder
        require = builder.require
        title = builder.title
        scene = builder.scene
        displaySetting = builder.displaySetting
        selectListener = builder.selectListener
        onDelListener = builder.onMultiDelListener

        isReadOnly = builder.readonly
        hiddenReset = builder.hiddenCleanBtn

        // "&&" binds tighter than "||". With an empty setting, "{}", or text that fails to parse,
        // the object is null and positions are shown. {"positionname":"1"} shows them, while
        // {"positionname":"0"} or {"x":1} hides them.
        val displaySettingJsonObj = MemberPickerUtil.convertToJsonObject(displaySetting ?: "")
        isShowPosName =
            displaySettingJsonObj == null || displaySettingJsonObj.get("positionname") != null && "1" == displaySettingJsonObj.get(
                "positionname"
            ).asString

    }

    /**
     * A null placeholder falls back to the translated default, and a null title becomes an empty
     * string.
     */
    private fun initView() {
        setHint(placeholder ?: defaultPlaceHolder)
        setViewRequire(require)
        setTitle(title ?: "")



        setSelectionActions(object : SelectionViewActions {
            override fun onSelectClick() {
                gotoMemberPickerActivity()
            }

            override fun onResetClick() {
                resetSelections()
            }
        })
    }

    /**
     * An empty list returns null so no text is shown. Otherwise the text colour is set and each
     * node maps to its text, so two nodes with texts A and B give [A, B].
     */
    fun refreshData(data: List<Node>): List<String>? {
        if (data.isEmpty()) {
            return null
        }
        setColor(context.getColor(R.color.text1))

        return data.map { node -> node.text }
    }

    /**
     * An empty list and a null value both reach refreshSelections as a null value, so they look
     * the same.
     */
    override fun refresh(data: FormViewData<Any>?) {
        selectedNodes.clear()
        (data?.value as List<Node>?)?.let {
            selectedNodes.addAll(it)
            if (selectedNodes.isEmpty()) {
                refreshSelections(FormViewData<Any>(null))
            } else {
                refreshSelections(FormViewData<Any>(selectedNodes.toList()))
            }
        } ?: run {
            refreshSelections(FormViewData<Any>(null))
        }
    }

    /**
     * Iterating a copy keeps the loop valid even if onDelete changes selectedNodes. Each node is
     * unchecked and reported before the list is emptied.
     */
    private fun resetSelections() {
        ArrayList(selectedNodes).forEach {
            it.checked = false
            onDelListener?.onDelete(it)
        }
        selectedNodes.clear()
    }

    fun setNodes(nodes: List<Node>) {
        this.nodes = nodes.toMutableList()
    }

    /**
     * Does nothing when read-only. In single-select mode only the first selected node is passed as
     * singleSelNode.
     */
    private fun gotoMemberPickerActivity() {
        if (!isReadOnly) {
            val bundle = Bundle().apply {
                putString("title", title)
                putString("scene", scene)
                putBoolean("multiSelectAble", multiSelectAble)
                putBoolean("searchAble", searchAble)
                putString("displaySetting", displaySetting)

            }

            MemberPickerService.startMemberPickerActivity(
                context = context,
                orgNodeMap = orgNodeMap,
                memberNodeMap = memberNodeMap,
                nodes = nodes,
                singleSelNode = if (!multiSelectAble && selectedNodes.isNotEmpty()) selectedNodes[0] else null,
                multiSelNodes = selectedNodes,
                bundle = bundle,
                selectListener = selectListener
            )
            // Set after the start call, so the service's search and request calls reach this view.
            // The last view opened replaces any earlier one.
            MemberPickerService.pickerView = this
        }

    }

    override fun isMultiSelect(): Boolean {
        return multiSelectAble
    }

    fun setOrgNodeMap(orgNodeMap: Map<String, Node>) {
        this.orgNodeMap = orgNodeMap
    }

    fun setMemberNodeMap(memberNodeMap: Map<String, Node>) {
        this.memberNodeMap = memberNodeMap
    }


    /**
     * Goes through refresh, which copies the nodes into selectedNodes instead of keeping the given
     * list.
     */
    fun setMultiSelectNodes(nodes: List<Node>) {
        refresh(FormViewData(nodes))
    }

    fun setBizRequestListener(bizRequestListener: BizRequestListener?) {
        this.bizRequestListener = bizRequestListener
    }

    /**
     * Nothing happens when no listener is set.
     */
    fun requestMembers(searchKey: String, orgStructId: String, orgLimit: String, requsetType: RequestType) {
        this.bizRequestListener?.let {
            bizRequestListener?.requestMembers(searchKey, orgStructId, orgLimit, requsetType)
        }
    }

    /**
     * Returns false when no listener is set.
     */
    fun isRepeatRequest(orgStructId: String): Boolean {
        if (bizRequestListener != null) {
            bizRequestListener?.let {
                return bizRequestListener?.isRepeatRequest(orgStructId) ?: false
            }
        }
        return false
    }

    /**
     * Implemented by the host to load members, either by organization id or by search key as given
     * by RequestType.
     */
    interface BizRequestListener {
        fun requestMembers(searchKey: String, orgStructId: String, orgLimit: String, requsetType: RequestType)

        fun isRepeatRequest(orgStructId: String): Boolean
    }

    /**
     * model and context are lateinit and must be set before create, or reading them throws. uiMode
     * and model reach only the superclass constructor, so viewReuse does not change them on an
     * existing view.
     */
    class Builder {

        lateinit var model: ViewBean

        var multiSelectAble = false

        var searchAble = false

        var placeholder: String? = null

        var require: Boolean = false

        var readonly: Boolean = false

        var title: String? = null

        var uiMode: String? = null

        var scene: String? = null

        var hiddenCleanBtn: Boolean = false

        var displaySetting: String? = null

        var selectListener: MemberPickerSelectListener? = null

        var onMultiDelListener: OnMultiDelListener? = null

        lateinit var context: Context

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setMultiSelectAble(multiSelect: Boolean): Builder {
            this.multiSelectAble = multiSelect
            return this
        }

        fun setSearchAble(searchAble: Boolean): Builder {
            this.searchAble = searchAble
            return this
        }

        fun setPlaceholder(placeholder: String?): Builder {
            this.placeholder = placeholder
            return this
        }

        fun setRequire(require: Boolean): Builder {
            this.require = require
            return this
        }

        fun setReadonly(readonly: Boolean): Builder {
            this.readonly = readonly
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setScene(scene: String?): Builder {
            this.scene = scene
            return this
        }

        fun setUiMode(uiMode: String): Builder {
            this.uiMode = uiMode
            return this
        }

        fun setModel(model: ViewBean): Builder {
            this.model = model
            return this
        }

        fun setHiddenClearBtn(hiddenClearBtn: Boolean): Builder {
            this.hiddenCleanBtn = hiddenClearBtn
            return this
        }

        fun setDisplaySetting(displaySetting: String): Builder {
            this.displaySetting = displaySetting
            return this
        }

        fun setOnMultiDelListener(onMultiDelListener: OnMultiDelListener?): Builder {
            this.onMultiDelListener = onMultiDelListener
            return this
        }

        fun setOnDataTreeSelectListener(selectListener: MemberPickerSelectListener?): Builder {
            this.selectListener = selectListener
            return this
        }


        fun create(): FormMemberPickerView {
            return FormMemberPickerView(context, this)
        }

        /**
         * Reapplies the settings to an existing view instead of building a new one.
         */
        fun viewReuse(view: FormMemberPickerView): FormMemberPickerView {
            view.build(this)
            view.initView()
            return view
        }
    }


}
