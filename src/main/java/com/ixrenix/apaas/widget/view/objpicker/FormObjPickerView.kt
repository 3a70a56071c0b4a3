/*
 * A form selection field whose click opens an ObjPickerBottomSheetFragment for picking Node
 * objects. Data sources, the default selection and the listeners are cached in fields and copied
 * into each new dialog when it opens. Later data updates and load or refresh completion calls go
 * to the current dialog if one exists. Selected nodes arriving through refresh are shown as their
 * text values, and the reset action is handed to an external ViewDataOperation.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.FormSelectionView
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

@SuppressLint("ViewConstructor")
class FormObjPickerView(
    context: Context,
    mode: String?,
    orientation: Int?,
    multiSelectable:Boolean,
    model: ViewBean,
) : FormSelectionView<Any>(context, mode, orientation, model) {

    /**
     * The host supplies this to perform the reset when the reset control is clicked; this view
     * does not clear the selection itself.
     */
    interface ViewDataOperation {

        /**
         * 重置选项
         */
        fun resetSelection()

    }

    private val defaultPlaceHolder = translate("请选择")

    private var multiSelectable = false

    /**
     * Set from refresh and passed to each dialog as its preselection.
     */
    private var defaultSelectNodes: List<Node>? = null

    private var dataSourceList: List<Node>? = null

    private var searchDataSourceList: List<Node>? = null

    /**
     * A new dialog is created on every showDialog call. The setters that forward to this dialog
     * have no effect until the first dialog exists.
     */
    private var objPickerDialog: ObjPickerBottomSheetFragment? = null

    private var dataOperation: ViewDataOperation? = null

    private var nodeSubmitListener: NodeSubmitListener? = null

    private var onDSPullRefreshListener: OnPullRefreshListener? = null

    private var onDSLoadMoreListener: OnLoadMoreListener? = null

    private var onSearchLoadMoreListener: OnLoadMoreListener? = null

    private var bizSearchRequestListener: BizSearchRequestListener? = null

    /**
     * The property initializers above run before this block, so the false default is replaced here
     * with the constructor value.
     */
    init {
        this.multiSelectable = multiSelectable
        initView()
    }

    private fun initView() {

        // 设置 hint
        setHint(defaultPlaceHolder)

        // 设置按钮操作事件监听
        setSelectionActions(object : SelectionViewActions {
            override fun onSelectClick() {
                // 显示选择对话框
                showDialog()
            }

            override fun onResetClick() {
                // 重置
                dataOperation?.resetSelection()
            }
        })
    }

    /**
     * This is an unchecked cast, so data must be a List<Node>. A null or differently typed value
     * throws at the cast.
     */
    override fun refreshData(data: Any?): List<String>? {
        return refreshData(data as List<Node>)
    }

    fun refreshData(data: List<Node> ): List<String>? {
        // An empty list returns null and leaves the text color unchanged.
        if (data.isEmpty()) {
            // 空数据，不刷新
            return null
        }

        // 设置颜色
        setColor(context.getColor(R.color.text1))

        // 返回选择的文本
        return data.map {
            // For example, nodes with textValue "A" and "B" produce ["A", "B"].
            it.textValue
        }
    }

    override fun refresh(data: FormViewData<Any>?) {
        // A null data gives null, and a null value also gives null.
        defaultSelectNodes = data?.run {
            value as List<Node>?
        }

        // Null and empty are both treated as having no selection. For example, an empty list calls
        // refreshSelections(null).
        if (defaultSelectNodes == null || defaultSelectNodes != null && defaultSelectNodes!!.isEmpty()) {
            refreshSelections(null)
        } else {
            refreshSelections(data)
        }
    }

    /**
     * 提供数据源
     */
    fun setDataSource(dataSource: List<Node>?) {
        dataSourceList = dataSource
        // The list is kept for dialogs created later and is also applied to the dialog that is
        // currently open.
        objPickerDialog?.setDataSource(dataSource)
    }

    /**
     * 提供搜索数据源
     */
    fun setSearchDataSource(dataSource: List<Node>?) {
        searchDataSourceList = dataSource
        objPickerDialog?.setSearchDataSource(dataSource)
    }

    /**
     * 设置是否隐藏清空按钮
     */
    fun setHideClearCtrl(hide: Boolean) {
        // hiddenReset is a field of the base class.
        hiddenReset = hide
    }

    /**
     * 设置提示占位符文本
     */
    fun setPlaceholder(placeholder: String) {
        setHint(placeholder)
    }

    /**
     * 视图数据操作
     */
    fun setDataOperation(operation: ViewDataOperation) {
        this.dataOperation = operation
    }

    /**
     * Node 选择提交监听
     */
    fun setNodeSubmitListener(listener: NodeSubmitListener?) {
        this.nodeSubmitListener = listener
    }

    fun setBizSearchListener(listener: BizSearchRequestListener?) {
        this.bizSearchRequestListener = listener
    }

    /**
     * 是否没有更多ds数据了
     */
    fun setDSNoMoreData(noMore: Boolean) {
        // This value is not cached, so it only reaches a dialog that has already been created.
        objPickerDialog?.setDSNoMoreData(noMore)
    }

    /**
     * 设置数据源刷新监听
     */
    fun setDSPullRefreshListener(listener: OnPullRefreshListener) {
        this.onDSPullRefreshListener = listener
    }

    /**
     * ds 加载更多监听器
     */
    fun setDSLoadMoreListener(listener: OnLoadMoreListener) {
        this.onDSLoadMoreListener = listener
    }

    /**
     * [外界调用]，ds 数据加载完毕
     */
    fun setDsLoadMoreComplete() {
        objPickerDialog?.setDsLoadMoreComplete()
    }

    /**
     * [外界调用]，ds 刷新结束
     */
    fun refreshDSComplete() {
        objPickerDialog?.refreshDSComplete()
    }


    /**
     * 是否没有更多search数据了
     */
    fun setSearchNoMoreData(noMore: Boolean) {
        objPickerDialog?.setSearchNoMoreData(noMore)
    }

    /**
     * 设置搜索数据源加载更多监听
     */
    fun setSearchLoadMoreListener(listener: OnLoadMoreListener) {
        this.onSearchLoadMoreListener = listener
    }

    /**
     * [外界调用] searchDs 加载完成
     */
    fun setSearchLoadMoreComplete() {
        objPickerDialog?.setSearchLoadMoreComplete()
    }


    /**
     * [外界调用], searchDs 刷新结束
     */
    fun refreshSearchComplete() {
        objPickerDialog?.refreshSearchComplete()
    }


    /**
     * 弹出对话框
     */
    private fun showDialog() {
        // 弹出对话框
        objPickerDialog = ObjPickerBottomSheetFragment().apply {
            // A fresh fragment is created on each open, so no state from a previous dialog carries
            // over.
            showExtraInPreSelect = false
        }
        initDialogAttribute()
        // This replaces the listener that initDialogAttribute assigned with a wrapper that reads
        // this view's field when a search happens. As a result, a listener set after the dialog
        // opens still receives the searches.
        objPickerDialog?.bizSearchRequestListener = BizSearchRequestListener {
            bizSearchRequestListener?.searchRequest(it)
        }

        // The dialog is shown only when the context is an AppCompatActivity; in any other case the
        // fragment is created but never shown.
        val activity = context as? AppCompatActivity
        activity?.run {
            val fm = supportFragmentManager
            fm?.run {
                objPickerDialog?.show(fm, "dialog")
            }
        }

    }

    /**
     * 初始化对话框数据
     */
    private fun initDialogAttribute() {
        // Copies every cached value into the new dialog before it is shown.
        objPickerDialog?.apply {
            setTitle(titleText)
            setDefaultSelect(defaultSelectNodes)
            setDataSource(dataSourceList)
            setSearchDataSource(searchDataSourceList)
            this.bizSearchRequestListener = this@FormObjPickerView.bizSearchRequestListener
            this.onDSPullRefreshListener = this@FormObjPickerView.onDSPullRefreshListener
            this.onDSLoadMoreListener = this@FormObjPickerView.onDSLoadMoreListener
            this.onSearchLoadMoreListener = this@FormObjPickerView.onSearchLoadMoreListener
            this.nodeSubmitListener = this@FormObjPickerView.nodeSubmitListener
            this.multiSelectable = this@FormObjPickerView.multiSelectable
        }
    }


}
