/*
 * Shows a form field for picking nodes from a data tree, and opens a separate tree screen when the
 * user taps select. A Builder collects the settings, and build copies them into the view before
 * initView wires the hint, title and the select and reset actions. refresh stores the chosen nodes
 * in selectedNodes and hands them to refreshSelections, and refreshData turns them into the
 * "root/.../leaf" labels that are shown. Reset unchecks each selected node and reports it to the
 * delete listener. viewReuse runs the same build and initView steps on an existing view.
 */
package com.ixrenix.quarora.datatree.form

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.FormSelectionView
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.datatree.bean.Node
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener

class FormDataTreePickerStyleView(context: Context, builder: Builder)
    : FormSelectionView<Any>(context, builder.mode, 0, builder.model) {

    /**
     * Tree data handed to the picker screen; it is replaced only by setNodes and is not read here
     * otherwise.
     */
    private var nodes: List<Node> = ArrayList()
    /**
     * Current selection; refresh replaces it and reset empties it.
     */
    private val selectedNodes = mutableListOf<Node>()
    private var multiselectable = false
    private var searchable = false
    private var placeholder: String? = null
    private var intermediateselectmode:String? = null
    private var autofillvalue:Boolean = false
    private var require: Boolean = false
    private var datasource: String? = null
    private var title: String? = null
    private var selectListener: ActivityInnerService.DataTreeSelectListener? = null
    private var onDelListener: OnMultiDelListener? = null

    init {
        build(builder)
        initView()
    }

    override fun refreshData(data: Any?): List<String>? {
        return refreshData(data as List<Node>)
    }

    private fun build(builder:Builder) {
        multiselectable = builder.multiselectable
        searchable = builder.searchable
        // Null or empty placeholders become "", so initView can fall back to the default hint.
        placeholder =  if(TextUtils.isEmpty(builder.placeholder)) "" else  translate(builder.placeholder!!)
        intermediateselectmode = builder.intermediateselectmode
        require = builder.require
        autofillvalue = builder.autofillvalue
        title =  if(TextUtils.isEmpty(builder.title)) "" else translate( builder.title!!)
        datasource = builder.datasource
        selectListener = builder.selectListener
        this.onDelListener = builder.onMultiDelListener
        isReadOnly = builder.readonly
        hiddenReset = builder.hideClearBtn
    }

    private fun initView() {
        // An empty placeholder gets a translated default hint instead.
        setHint(if(TextUtils.isEmpty(placeholder)) translate("请选择") else placeholder!!)
        setRequire(require)
        setTitle(title ?: "")
        setSelectionActions(object : SelectionViewActions {
            override fun onSelectClick() {
                gotoDataTreeActivity()
            }

            override fun onResetClick() {
                resetSelections()
            }
        })
    }

    fun refreshData(data:List<Node>): List<String>? {
        // An empty list returns null before the text colour is set.
        if(data.isEmpty()){
            return null
        }

        setColor(context.getColor(R.color.text1))
        // Builds the full path "root/.../leaf" for each node
        return data.map {
            var text = it.text
            var current = it
            while (current.parent != null){
                text = "${current.parent!!.text}/$text"
                current = current.parent!!
            }
            text
        }
    }


    override fun refresh(data: FormViewData<Any>?) {
        selectedNodes.clear()
        // A null data, a null value or an empty list all end up as FormViewData(null), which
        // clears the display.
        val dataSource = data?.value as List<Node>?
        dataSource?.let {
            selectedNodes.addAll(it)
            if(selectedNodes.isEmpty()){
                refreshSelections(FormViewData(null))
            }else{
                refreshSelections(FormViewData(selectedNodes.toList()))
            }
        } ?: refreshSelections(FormViewData(null))
    }

    private fun resetSelections( ) {
        // Iterates a snapshot, so the loop is not affected if onDelete changes selectedNodes.
        selectedNodes.toList().forEach {
            it.isChecked = false

            onDelListener?.onDelete(it)
        }
        selectedNodes.clear()
    }

    fun setNodes(nodes: List<Node>) {
        this.nodes = nodes
    }

    fun setSelectNodes(multiSelectNodes: List<Node>){
        // Goes through refresh, so an empty list clears the shown selection.
        refresh(FormViewData(multiSelectNodes.toList()))
    }

    private fun gotoDataTreeActivity() {
        // Read-only fields never open the picker.
        if(isReadOnly){
            return
        }

        val bundle = Bundle()
        bundle.putBoolean("multiselectable", multiselectable)
        bundle.putBoolean("searchable", searchable)
        bundle.putString("intermediateselectmode", intermediateselectmode)
        bundle.putString("title", title)
        // Passes the first selected node as a single current node (null if nothing is selected)
        // along with the whole selection and the option bundle.
        ActivityInnerService.startDataTreeActivity(context,
                nodes, if(selectedNodes.isNotEmpty()) selectedNodes[0] else null, selectedNodes ,bundle,selectListener)
    }

    /**
     * Fluent holder for the view's settings; create and viewReuse both read it through build.
     */
    class Builder constructor(val context: Context) {

        var multiselectable = false
        var searchable = false
        var placeholder: String? = null
        var intermediateselectmode:String? = null
        /**
         * Must be set before create, because the constructor reads it for the superclass; reading
         * it unset throws UninitializedPropertyAccessException.
         */
        lateinit var model:ViewBean
        /**
         * Passed to the superclass constructor together with model, so viewReuse cannot change
         * either on an existing view.
         */
        var mode : String = "plain"
        var autofillvalue:Boolean = false
        var require: Boolean = false
        var readonly: Boolean = false
        var viewObservable : ViewObservable? = null
        var datasource: String? = null
        var title: String? = null
        var onMultiDelListener : OnMultiDelListener? = null
        var selectListener: ActivityInnerService.DataTreeSelectListener? = null
        var hideClearBtn = false

        fun mode(mode:String) : Builder{
            this.mode = mode
            return this
        }

        fun setHiddenClearBtn(hide:Boolean) : Builder{
            this.hideClearBtn = hide
            return this
        }

        fun model(model:ViewBean) : Builder{
            this.model = model
            return this
        }

        fun multiselectable(multiselectable: Boolean): Builder {
            this.multiselectable = multiselectable
            return this
        }

        fun searchable(searchable: Boolean): Builder {
            this.searchable = searchable
            return this
        }

        fun placeholder(placeholder: String): Builder {
            this.placeholder = placeholder
            return this
        }

        fun intermediateselectmode(intermediateselectmode: String?): Builder {
            this.intermediateselectmode = intermediateselectmode
            return this
        }

        fun require(require: Boolean): Builder {
            this.require = require
            return this
        }

        fun readonly(readonly: Boolean): Builder {
            this.readonly = readonly
            return this
        }

        fun autofillvalue(autofillvalue: Boolean): Builder {
            this.autofillvalue = autofillvalue
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun datasource(datasource: String?): Builder {
            this.datasource = datasource
            return this
        }

        fun viewObservable(viewObservable: ViewObservable?): Builder {
            this.viewObservable = viewObservable
            return this
        }


        fun onMultiDelListener(onMultiDelListener: OnMultiDelListener?): Builder {
            this.onMultiDelListener = onMultiDelListener
            return this
        }

        fun setOnDataTreeSelectListener(selectListener: ActivityInnerService.DataTreeSelectListener?): Builder {
            this.selectListener = selectListener
            return this
        }


        fun create(): FormDataTreePickerStyleView {
            return FormDataTreePickerStyleView(context, this)
        }

        /**
         * Applies this builder's settings to an existing view and rebuilds its hint, title and
         * actions; a null view is returned unchanged.
         */
        fun viewReuse(view: FormDataTreePickerStyleView?) :FormDataTreePickerStyleView? {
            view?.also {
                it.build(this)
                it.initView()
            }

            return view
        }

    }
}
