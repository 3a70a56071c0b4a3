package com.ixrenix.apaas.widget.view.input

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout

/**
 * 多行输入框组件：AreaEditText 加字数提示（如 "37/200"，超出时标红）
 */
class FormTextInputArea(context: Context, mode: String?, orientation: Int?, model: ViewBean) :
    FormBaseConstraintLayout(context, mode, orientation, model), FormViewBehavior<String> {

    lateinit var areaEditText: AreaEditText
    private lateinit var tipTextView: TextView
    private var callback: TextInputCallback? = null
    private var viewObservable: ViewObservable? = null
    private var placeholder: String? = null

    override fun initContentView(context: Context): View {
        val rootView = LinearLayout(context)
        rootView.orientation = LinearLayout.VERTICAL
        areaEditText = AreaEditText(context)
        areaEditText.gravity = Gravity.TOP or Gravity.START
        areaEditText.setCallback(object : TextInputCallback {
            override fun textDidChange(text: String?) {
                callback?.textDidChange(text ?: "")
            }
        })
        areaEditText.setOnFocusChangeListener { _, hasFocus ->
            callback?.textInputDidEndEdit(areaEditText.text?.toString() ?: "", hasFocus)
        }
        areaEditText.onLineCountChanged = { viewObservable?.onViewHeightChange() }
        tipTextView = TextView(context)
        tipTextView.gravity = Gravity.END
        tipTextView.visibility = GONE
        rootView.addView(areaEditText, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        rootView.addView(tipTextView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return rootView
    }

    override fun refresh(data: FormViewData<String>?) {
        areaEditText.refresh(data)
    }

    override fun getView(): View = this

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        errorTextView.visibility = if (isLegal || isReadOnly) GONE else VISIBLE
        errorTextView.text = msg
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) {
        setViewRequire(isRequired)
        viewObservable?.onViewHeightChange()
    }

    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        areaEditText.isReadOnly = readonly
        areaEditText.setReadonly(readonly)
        areaEditText.setHint(if (readonly) "" else placeholder)
        if (readonly) refreshViewAfterValidate(true, "")
    }

    fun setTitle(title: String) {
        setTitleText(title)
    }

    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        areaEditText.setHint(if (isReadOnly) "" else placeholder)
        areaEditText.setHintTextColor(context.getColor(R.color.text4))
    }

    fun setContentColor(value: String?) {
        areaEditText.setTextColor(ColorUtil.parseColor(value, context.getColor(R.color.text1)))
    }

    fun setBackgroundColor(value: String?) {
        setBackgroundColor(ColorUtil.parseColor(value))
    }

    fun setFontSize(fontSize: String?) {
        areaEditText.textSize = SafeParser.safeToFloat(fontSize, 14f)
    }

    fun setFontWeight(fontWeight: Boolean) {
        areaEditText.paint?.isFakeBoldText = fontWeight
    }

    /** 最少、最多可见行数 */
    fun setLinesConstraint(minLines: Int, maxLines: Int) {
        areaEditText.minLines = minLines
        areaEditText.maxLines = maxLines
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    fun setCallback(callback: TextInputCallback) {
        this.callback = callback
    }

    /** hidden 为 true 时隐藏字数提示；isOver 为 true 时提示标红 */
    fun refreshTip(hidden: Boolean, isOver: Boolean = false, tip: String = "") {
        tipTextView.visibility = if (hidden) GONE else VISIBLE
        tipTextView.text = tip
        tipTextView.setTextColor(if (isOver) android.graphics.Color.RED else context.getColor(R.color.text4))
    }
}
