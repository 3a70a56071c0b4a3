package com.ixrenix.apaas.widget.view.selectbox

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout

/**
 * Select box: the options as SelectItemView items in the given style, wrapped in a flexbox. A tap
 * toggles an option (multi-select) or selects only it (single select) and reports the selection
 * to callBack. colnum > 0 lays the options out in that many equal columns.
 */
@SuppressLint("ViewConstructor")
class FormSelectBoxView(
    context: Context,
    val viewStyle: ViewStyle?,
    mode: String?,
    orientation: Int?,
    model: ViewBean,
    showFreeModeBorder: Boolean
) : FormBaseConstraintLayout(context, mode, orientation, model, showFreeModeBorder),
    FormViewBehavior<List<SelectItemValue>> {

    interface FormSelectBoxViewCallBack {
        fun onSelectBoxValueDidChange(options: List<SelectItemValue>?)
    }

    var callBack: FormSelectBoxViewCallBack? = null
    var viewObservable: ViewObservable? = null
    var isMultiSelectable = false
    var notWrapOptions = false
    var autoWidth = false
    var titlePosition: String? = null
    var title: String = ""
        set(value) {
            field = value
            setTitleText(value)
        }
    var style: SelectStyle = SelectStyle.Normal
        set(value) {
            field = value
            refreshOption(options)
        }
    var isReadonly: Boolean = false
        @JvmName("readonlySet") set(value) {
            field = value
            isReadOnly = value
            items.forEach { it.isEnabled = !value }
        }

    private lateinit var flexbox: FlexboxLayout
    private var colnum = ""
    private var options: List<SelectItemValue> = emptyList()
    private var selected: List<SelectItemValue> = emptyList()
    private val items = mutableListOf<SelectItemView>()

    override fun initContentView(context: Context): View {
        flexbox = FlexboxLayout(context)
        return flexbox
    }

    fun setColnum(colnum: String) {
        this.colnum = colnum
        refreshOption(options)
    }

    fun refreshOption(options: List<SelectItemValue>?) {
        this.options = options ?: emptyList()
        flexbox.flexWrap = if (notWrapOptions) FlexWrap.NOWRAP else FlexWrap.WRAP
        flexbox.removeAllViews()
        items.clear()
        val columns = colnum.toIntOrNull() ?: 0
        for (option in this.options) {
            val item = SelectItemView(context, option, style, colnum, "compact" == mode)
            item.setOnSelectListener { _, value -> onSelect(value) }
            item.isEnabled = !isReadonly
            val lp = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
            if (columns > 0) lp.flexBasisPercent = 1f / columns
            flexbox.addView(item, lp)
            items.add(item)
        }
        updateSelection()
        viewObservable?.onViewHeightChange()
    }

    private fun onSelect(value: SelectItemValue) {
        if (isReadonly) return
        val isSelected = selected.any { it.key == value.key }
        selected = when {
            isMultiSelectable && isSelected -> selected.filter { it.key != value.key }
            isMultiSelectable -> selected + value
            else -> listOf(value)
        }
        updateSelection()
        callBack?.onSelectBoxValueDidChange(selected)
    }

    private fun updateSelection() {
        items.forEach { item -> item.setSelect(selected.any { it.key == item.value.key }) }
    }

    override fun refresh(formViewData: FormViewData<List<SelectItemValue>>) {
        selected = formViewData.value ?: emptyList()
        updateSelection()
    }

    override fun getView(): View = this

    override fun setReadonly(readonly: Boolean) {
        isReadonly = readonly
    }

    override fun setRequired(required: Boolean) {
        setViewRequire(required)
    }

    override fun refreshViewAfterValidate(isSuccess: Boolean, hintTxt: String?) {
        errorTextView.visibility = if (isSuccess || isReadonly) View.GONE else View.VISIBLE
        errorTextView.text = hintTxt
    }
}
