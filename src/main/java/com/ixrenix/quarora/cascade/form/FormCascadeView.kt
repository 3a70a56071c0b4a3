/*
 * A form field that shows the selected nodes of a cascade tree and opens a separate selection
 * screen through ActivityInnerService. CascadeBuilder collects the settings. The constructor
 * copies them in via builder() and then attaches the select and reset actions in initView(), and
 * viewReuse repeats both steps on an existing view. selectedNodes holds the current selection,
 * which refreshData turns into display strings. mCascadeNodes holds the tree that is handed to the
 * selection screen.
 */
package com.ixrenix.quarora.cascade.form

import android.content.Context
import android.os.Bundle
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.FormSelectionView
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.cascade.OnCascadeNodeDelListener
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.widget_master.R

class FormCascadeView constructor(context: Context, builder: CascadeBuilder) :
    FormSelectionView<Any>(context,builder.uiMode, 0,builder.model) {
    private var cascadeSelectListener : ActivityInnerService.CascadeSelectListener? = null

    private var onCascadeNodeDelListener: OnCascadeNodeDelListener? = null

    private var mTextStyle = "summary"  //full,summary

    /**
     * These string flags are not interpreted here; jumpToCascadeActivity forwards them unchanged
     * in the Bundle.
     */
    private var multiSelectAble = "0"

    private var interMediateSelectMode = "disable"

    private var hideRoot = "0"

    private var searchAble = "1"

    private var mPlaceholder : String = "请选择"

    /**
     * Current selection, replaced as a whole by refresh and passed to the selection screen.
     */
    private val selectedNodes = ArrayList<CascadeNode>()

    private var mCascadeNodes: List<CascadeNode> = ArrayList()

    init {
        builder(builder)
        initView()
    }

    override fun refreshData(data: Any?): List<String>? {
        // The cast is unchecked. A value that is not a list throws ClassCastException, and because
        // the target type is non-null, a null argument fails as well.
        return refreshData(data as List<CascadeNode>)
    }

    /**
     * Called from init and again by viewReuse. It never reads uiMode or model, so a reused view
     * keeps the values it was constructed with.
     */
    private fun builder(builder: CascadeBuilder) {
        setTitle(builder.mTitle ?: "")
        mTextStyle = builder.mTextStyle
        setRequire(builder.isRequire)
        this.isReadOnly = builder.isReadOnly
        setReadonly(isReadOnly)
        // An empty placeholder keeps the current one: the default 请选择, or whatever an earlier
        // builder set.
        if(builder.mPlaceholder.isNotEmpty()) {
            mPlaceholder = builder.mPlaceholder
        }
        setHint(mPlaceholder)
        this.hideRoot = builder.hideRoot
        searchAble = builder.searchAble
        multiSelectAble = builder.multiSelectAble
        interMediateSelectMode = builder.interMediateSelectMode
        hiddenReset = builder.hiddenCleanBtn
        cascadeSelectListener = builder.cascadeSelectListener
        onCascadeNodeDelListener = builder.onCascadeNodeDelListener
    }

    private fun initView() {
        setSelectionActions(
            object : SelectionViewActions {
            override fun onSelectClick() {
                jumpToCascadeActivity()
            }

            override fun onResetClick() {
                resetSelections()
            }
        })
    }

    /**
     * In full style each node shows its textpath, falling back to text when textpath is blank; in
     * any other style it shows text. For example, textpath 'P' and text 'T' give 'P' in full and
     * 'T' in summary. An empty list returns null and leaves the text colour unchanged.
     */
    fun refreshData(data: List<CascadeNode>): List<String>? {
        if (data.isNotEmpty()) {
            setColor(context.getColor(R.color.text1))
            return data.map {
                if (mTextStyle == "full") {
                    it.textpath.ifBlank { it.text }
                } else {
                    it.text
                }
            }
        }
        return null
    }

    override fun refresh(formViewData: FormViewData<Any>?) {
        // The old selection is dropped first, so a null value leaves selectedNodes empty. The
        // return inside let skips the copy below.
        this.selectedNodes.clear()
        val nodes: List<CascadeNode> = formViewData?.value as List<CascadeNode>? ?: let {
            this.refreshSelections(FormViewData<Any>(null))
            return
        }
        selectedNodes.addAll(nodes)
        if (selectedNodes.isEmpty()) {
            this.refreshSelections(FormViewData<Any>(null))
        } else {
            // toList passes a snapshot rather than the live selectedNodes list.
            this.refreshSelections(FormViewData<Any>(this.selectedNodes.toList()))
        }
    }

    private fun jumpToCascadeActivity() {
        // A read-only field never opens the selection screen.
        if(isReadOnly) return
        val bundle = Bundle()
        bundle.putString("title", titleText)
        bundle.putString("multiSelectAble",multiSelectAble)
        bundle.putString("searchAble",searchAble)
        // hiddenReset is turned into the same "1"/"0" string form as the other flags.
        bundle.putString("hiddenClearBtn",if(hiddenReset) "1" else "0")
        bundle.putString("interMediateSelectMode",interMediateSelectMode)
        bundle.putString("hideRoot",hideRoot)
        ActivityInnerService.startCascadeInnerActivity(
            context,
            mCascadeNodes,
            selectedNodes,
            bundle,
            cascadeSelectListener
        )
    }

    fun setCascadeNodes(cascadeNodes: List<CascadeNode>) {
        mCascadeNodes = cascadeNodes
    }

    /**
     * This goes through refresh, so the same clearing and empty-list handling apply.
     */
    fun setSelectedNodes(cascadeNodes: List<CascadeNode>) {
        this.refresh(FormViewData<Any>(cascadeNodes.toList()))
    }

    /**
     * Clears isselected only on the nodes held directly in mCascadeNodes, not on their children.
     * It then empties selectedNodes and notifies the delete listener.
     */
    private fun resetSelections() {
        mCascadeNodes.forEach {
            it.isselected = false
        }
        selectedNodes.clear()
        onCascadeNodeDelListener?.onDelete()
    }

    /**
     * 更新所有节点状态
     */
    private fun updateAllNodeStatus(cascadeNode: CascadeNode) {
        // Only the gather and related modes tie a node's state to its relatives; any other mode,
        // such as disable, does nothing. A node matches when either its id or its key is equal, so
        // every match is updated. Parents are recomputed before the subtree is cleared, so they
        // see the children's flags as they were.
        if (interMediateSelectMode == "gather"
            || interMediateSelectMode == "related"
        ) {
            mCascadeNodes.forEach {
                if (cascadeNode.id == it.id || cascadeNode.key == it.key) {
                    //更新所有父节点状态
                    updateParentNodeStatus(it)
                    //更新所有子节点状态
                    updateChildNodeStatus(it,false)
                }
            }
        }
    }

    /**
     * 更新当前的所有父节点的状态
     */
    private fun updateParentNodeStatus(cascadeNode: CascadeNode) {
        // Walks up to the root, and each ancestor becomes selected only when all of its children
        // are. For example, a parent whose two children are true and false becomes false, and that
        // false is then carried upward.
        if (null != cascadeNode.parent) {
            val parentNode = cascadeNode.parent ?: return
            parentNode.isselected = parentNode.children.all { it.isselected }
            updateParentNodeStatus(parentNode)
        }
    }

    /**
     * 更新所有子节点状态
     */
    private fun updateChildNodeStatus(cascadeNode: CascadeNode,isSelected : Boolean) {
        // Sets the flag on this node and on every descendant, depth first; the leaf branch ends
        // the recursion.
        if(!cascadeNode.isLeaf()) {
            cascadeNode.isselected = isSelected
            cascadeNode.children.forEach {
                updateChildNodeStatus(it,isSelected)
            }
        }else {
            cascadeNode.isselected = isSelected
        }
    }

    /**
     * Each setter returns the builder so calls can be chained. mContext and model are lateinit, so
     * create needs setContext and setModel first, or reading them throws
     * UninitializedPropertyAccessException.
     */
    class CascadeBuilder {
        var mTitle: String? = null
        var mTextStyle = "summary" //full,summary

        lateinit var mContext: Context

        var uiMode = "plain"
        var isRequire = false

        var isReadOnly = false

        var mPlaceholder : String = "请选择"

        var cascadeSelectListener: ActivityInnerService.CascadeSelectListener? = null

        var onCascadeNodeDelListener: OnCascadeNodeDelListener? = null
        lateinit var model : ViewBean
        var hiddenCleanBtn = false

        var hideRoot = "0"
        var searchAble = "1"
        var multiSelectAble = "0"
        var interMediateSelectMode = "disable"

        fun setContext(context: Context): CascadeBuilder {
            mContext = context
            return this
        }

        fun setTitle(title: String): CascadeBuilder {
            mTitle = title
            return this
        }

        fun setTextStyle(textStyle: String): CascadeBuilder {
            mTextStyle = textStyle
            return this
        }

        fun setUiMode(uiMode: String): CascadeBuilder {
            this.uiMode = uiMode
            return this
        }

        fun setRequire(isRequire: Boolean): CascadeBuilder {
            this.isRequire = isRequire
            return this
        }

        fun setReadOnly(isReadOnly: Boolean): CascadeBuilder {
            this.isReadOnly = isReadOnly
            return this
        }

        fun setPlaceholder(placeholder: String): CascadeBuilder {
            this.mPlaceholder = placeholder
            return this
        }

        fun setHideRoot(hideRoot: String): CascadeBuilder {
            this.hideRoot = hideRoot
            return this
        }

        fun setSearchAble(searchAble: String): CascadeBuilder {
            this.searchAble = searchAble
            return this
        }

        fun setMultiSelectAble(multiSelectAble: String): CascadeBuilder {
            this.multiSelectAble = multiSelectAble
            return this
        }

        fun setInterMediateSelectMode(interMediateSelectMode: String): CascadeBuilder {
            this.interMediateSelectMode = interMediateSelectMode
            return this
        }

        fun setHiddenClearBtn(hiddenClearBtn: Boolean): CascadeBuilder {
            this.hiddenCleanBtn = hiddenClearBtn
            return this
        }

        fun setCascadeSelectListener(cascadeSelectListener: ActivityInnerService.CascadeSelectListener): CascadeBuilder {
            this.cascadeSelectListener = cascadeSelectListener
            return this
        }

        fun setOnCascadeNodeDelListener(onCascadeNodeDelListener: OnCascadeNodeDelListener): CascadeBuilder {
            this.onCascadeNodeDelListener = onCascadeNodeDelListener
            return this
        }

        fun setModel(model: ViewBean): CascadeBuilder {
            this.model = model
            return this
        }

        fun create() : FormCascadeView {
            return FormCascadeView(mContext,this)
        }

        /**
         * Reapplies this builder's settings to an existing view and reattaches its actions instead
         * of constructing a new one. uiMode, model and mContext are not used on this path.
         */
        fun viewReuse(view: FormCascadeView) : FormCascadeView {
            view.builder(this)
            view.initView()
            return view
        }
    }

}
