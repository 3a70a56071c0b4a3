/*
 * A form field that shows the chosen pick-list options as text and opens a picker screen to change
 * them. A PickListBuilder collects the settings. builder() copies them into the view, and
 * initView() then sets the hint, the required mark and the select and reset actions; viewReuse
 * runs both steps again on an existing view. pickOptions holds the full option list and
 * selectOptions holds the current choice. Before the picker opens, the isSelected flags on
 * pickOptions are set from the keys in selectOptions. The picker result rebuilds selectOptions, is
 * redrawn through refresh and is passed to the callback as a copy.
 */
package com.ixrenix.quarora.picklist.view

import android.content.Context
import android.view.View
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.widget.FormSelectionView
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.widget_master.R

class FormPickListView : FormSelectionView<List<PickListOptionValue>> {

    private var mRequired: Boolean = false
    private var multiSelectAble: Boolean = false
    private var filterTitle: String? = null
    private var displayPlaceholder: String? = "请选择"
    private var callBack: PickListSelectCallBack? = null
    /**
     * Current selection, cleared and refilled by refresh, the picker result and reset; it is
     * always handed out as a new ArrayList, so later changes here do not reach the callback's
     * list.
     */
    private var selectOptions: MutableList<PickListOptionValue> = mutableListOf()

    /**
     * Full option list from setPickListOptionValue; the isSelected flags of its elements are
     * rewritten in place each time the picker opens.
     */
    private var pickOptions: List<PickListOptionValue>? = null

    constructor(context: Context, builder: PickListBuilder) : super(
        context,
        builder.uiMode,
        0,
        builder.model
    ) {
        builder(builder)
        initView()
    }

    private fun builder(builder: PickListBuilder) {
        setTitle(builder.mTitle)
        mRequired = builder.isRequired

        // Only the exact string "1" turns on multi-select; null or any other value leaves
        // single-select.
        multiSelectAble = "1" == builder.multiSelectAble
        filterTitle = builder.filterTitle
        val placeholder = builder.placeholder
        // A null placeholder falls back to the default hint, so displayPlaceholder is non-null
        // when initView reads it with !!.
        if (placeholder == null) {
            displayPlaceholder = "请选择"
        } else {
            displayPlaceholder = placeholder
        }
        setReadOnly(builder.isReadOnly)

        hiddenReset =  builder.hiddenClean
    }

    private fun initView() {
        setHint(displayPlaceholder!!)
        setRequire(mRequired)

        // 设置点击回调
        setSelectionActions(object : FormSelectionView.SelectionViewActions {
            override fun onSelectClick() {
                this@FormPickListView.onSafeClick(null)
            }

            override fun onResetClick() {
                // Reset keeps required options, e.g. [A(required), B] becomes [A], and the
                // callback receives a copy of what remains.
                selectOptions.removeAll { !it.required }
                callBack?.onPickListSelectDidChange(ArrayList(selectOptions))
            }
        })
    }

    override fun refreshData(data: List<PickListOptionValue>?): List<String>? {
        // Null or empty input returns null rather than an empty list; otherwise the text colour is
        // set and the option texts are returned in their given order.
        if (data.isNullOrEmpty()) return null
        setColor(context.getColor(R.color.text1))
        return data.map { it.text }
    }

    /**
     * In single-select mode only the first element is kept, e.g. [X, Y] shows X; a null or empty
     * value is shown as no selection.
     */
    override fun refresh(data: FormViewData<List<PickListOptionValue>>?) {
        selectOptions.clear()
        (data?.value as List<PickListOptionValue>?)?.let { selectList ->
            if (multiSelectAble) {
                selectOptions.addAll(selectList)
            } else {
                if (selectList.isNotEmpty()) {
                    selectOptions.add(selectList[0])
                }
            }
            if (selectOptions.isNotEmpty()) {
                // toList passes a snapshot, so the later clear() calls on selectOptions do not
                // change the shown data.
                refreshSelections(FormViewData(selectOptions.toList()))
            } else {
                refreshSelections(FormViewData(null))
            }
        } ?: refreshSelections(FormViewData(null))
    }

    /**
     * The text colour follows whether anything is selected at call time: text4 when selectOptions
     * is empty, text1 otherwise.
     */
    override fun setReadonly(readonly: Boolean) {
        super.setReadonly(readonly)
        if (selectOptions.isEmpty()) {
            setColor(context.getColor(R.color.text4))
        } else {
            setColor(context.getColor(R.color.text1))
        }
    }


    /**
     * The flags are synced first so the picker opens with the current choice marked; the lambda
     * then replaces selectOptions with the picked result.
     */
    fun onSafeClick(v: View?) {
        initPickListOptionValue()
        ActivityInnerService.startPickListInnerActivity(context, titleText, filterTitle, pickOptions){data, isManualSelected ->
            selectOptions.clear()
            // 多选模式
            if (multiSelectAble) {
                if (data.isEmpty()) {
                    // An empty result clears every flag in pickOptions and leaves selectOptions
                    // empty.
                    pickOptions?.forEach { it.isSelected = false }
                } else {
                    // Only key and text are copied into new instances; they are not the objects in
                    // pickOptions. Required options are kept as they are so the flag is not lost.
                    selectOptions.addAll(data.map {
                        if (it.required) it else PickListOptionValue(it.key, it.text)
                    })
                }
            } else {
                if (data.isEmpty()) {
                    pickOptions?.forEach { it.isSelected = false }
                } else {
                    if (data.isNotEmpty()) {
                        // Only the first returned option is kept, as a new object holding just its
                        // key and text.
                        selectOptions.add(
                            PickListOptionValue(
                                data[0].key,
                                data[0].text
                            )
                        )
                    }
                }
            }
            // refresh applies the single/multi trimming again before the height change is reported
            // and the callback receives a copy.
            refresh(FormViewData(selectOptions.toList()))
            viewObservable?.apply {
                onViewHeightChange()
            }


            callBack?.onPickListSelectDidChange(ArrayList(selectOptions))
        }
    }

    /**
     * Runs in two passes, clearing every flag and then setting those whose key appears in
     * selectOptions. Matching is by key, so the copies made from picker results still mark the
     * original objects, e.g. a selection with key "k2" flags the pickOptions entry with key "k2".
     */
    private fun initPickListOptionValue() {
        pickOptions?.forEach {
            it.isSelected = false
        }
        pickOptions?.filter {
            selectOptions.map { select -> select.key }.contains(it.key)
        }?.forEach {
            it.isSelected = true
        }

    }

    fun setPickListOptionValue(pickListOptionValue: List<PickListOptionValue>?) {
        this.pickOptions = pickListOptionValue
    }

    fun setCallBack(pickListSelectCallBack: PickListSelectCallBack) {
        this.callBack = pickListSelectCallBack
    }

    interface PickListSelectCallBack {
        fun onPickListSelectDidChange(selectOptions: List<PickListOptionValue>)
    }

    /**
     * 链式参数构建
     */
    class PickListBuilder(){
        /**
         * mTitle, model and mContext are lateinit and must be set before create(); reading an
         * unset one throws UninitializedPropertyAccessException.
         */
        lateinit var mTitle: String
        lateinit var model: ViewBean
        var isRequired = false
        var isReadOnly = false
        var multiSelectAble: String? = null
        var filterTitle: String? = null
        var viewStyle: ViewStyle? = null
        var placeholder: String? = null
        /**
         * Passed to the superclass constructor, together with model, only when a new view is
         * created.
         */
        var uiMode: String = "plain"
        var hiddenClean : Boolean = false

        lateinit var mContext: Context
        fun setContext(context: Context) = apply {
            mContext = context
        }

        fun setTitle(title: String) = apply {
            mTitle = title
        }

        fun setRequired(isRequired: Boolean) = apply {
            this.isRequired = isRequired
        }

        fun setReadOnly(isReadOnly: Boolean) = apply {
            this.isReadOnly = isReadOnly
        }

        fun setMultiSelectAble(selectAble: String) = apply {
            multiSelectAble = selectAble
        }

        fun setFilterTitle(filterTitle: String) = apply {
            this.filterTitle = filterTitle
        }

        fun setUiMode(uiMode: String) = apply {
            this.uiMode = uiMode
        }
        fun setViewStyle(viewStyle: ViewStyle) = apply {
            this.viewStyle = viewStyle
        }

        fun setPlaceholder(placeholder: String?) = apply {
            this.placeholder = placeholder
        }

        fun setModel(model: ViewBean) = apply {
            this.model = model
        }

        fun setHiddenClean(hidden: Boolean) = apply {
            hiddenClean = hidden
        }

        //创建，在最后設置builder的各個參數
        fun create(): FormPickListView {
            val viewBuilder = this
            // The builder itself is passed, so all settings are read in the constructor through
            // builder().
            return FormPickListView(mContext, viewBuilder)
        }


        /**
         * Settings are applied again on an existing view, but uiMode and model are not, because
         * they only reach the superclass constructor; selectOptions, pickOptions and callBack keep
         * their values.
         */
        fun viewReuse(view: FormPickListView): FormPickListView {
            view.builder(this)
            view.initView()
            return view
        }
    }

}
