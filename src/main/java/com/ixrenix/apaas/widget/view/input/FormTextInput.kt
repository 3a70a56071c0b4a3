/*
 * A form text field that shows an editable text box, or a plain text view in its place when the
 * field is read-only and holds non-blank text. Data from refresh or setReadonly is copied into the
 * read-only view, and each style setter applies to both views so they look the same. Text changes
 * and focus changes are passed to the outer callback. Validation and required changes show or hide
 * the base error view, then ask viewObservable to re-measure height.
 */
package com.ixrenix.apaas.widget.view.input

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.util.ReadOnlyCopyHelper
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.FormBaseEditText

/**
 * 单行多行输入框组件
 */
class FormTextInput(context: Context, mode: String?, orientation: Int?, model: ViewBean) :
    FormBaseConstraintLayout(context, mode, orientation, model), FormViewBehavior<String> {

    //#region Local Privates
    private lateinit var contentTextView: FormBaseEditText
    private lateinit var readOnlyTv: TextView
    var callback: TextInputCallback? = null
    var viewObservable: ViewObservable? = null
    private var placeholder: String? = null
    //endregion
    init {
        // relayout reads the lateinit views, so initContentView must already have run.
        isReadOnly = false
        relayout()
    }
    override fun initContentView(context: Context): View {
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_text_input_view, this, false)
        contentTextView = rootView.findViewById(R.id.form_text_input_view)
        readOnlyTv = rootView.findViewById(R.id.form_text_readonly_tv)
        readOnlyTv.visibility = GONE
        contentTextView.setCallback(object : TextInputCallback {
            override fun textDidChange(text: String?) {
                // A null text is sent on as an empty string.
                callback?.textDidChange(text ?: "")
            }
        })
        contentTextView.setOnFocusChangeListener { _, hasFocus ->
            if (callback == null) return@setOnFocusChangeListener
            val t = contentTextView.text?.toString() ?: ""
            // 焦点变化时光标跳到文本末尾
            contentTextView.setSelection(t.length)
            // This is sent both when focus is gained and when it is lost, with hasFocus telling
            // which.
            callback?.textInputDidEndEdit(t, hasFocus)
        }
        TextInputMode.change(TextInputMode.String, contentTextView)
        return rootView
    }

    override fun refresh(data: FormViewData<String>?) {
        contentTextView.refresh(data)
        // The read-only copy is kept in sync with every refresh, even while the field is editable.
        readOnlyTv.text = contentTextView.text
        // In editable mode, visibility is left as it is. In read-only mode, blank text keeps the
        // edit box shown, with its hint cleared.
        if ( isReadOnly) {
            val text = contentTextView.text
            if (!text.isNullOrBlank()) {
                readOnlyTv.visibility = VISIBLE
                contentTextView.visibility = GONE
            } else {
                readOnlyTv.visibility = GONE
                contentTextView.visibility = VISIBLE
            }
        }
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The message is stored even when hidden, and read-only fields never show an error.
        errorTextView.visibility = if (isLegal || isReadOnly) { GONE } else { VISIBLE }
        errorTextView.text = msg
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) {
        setViewRequire(isRequired)
        val text = contentTextView.text?.toString() ?: ""
        // Clearing the required flag hides the error only when the field is empty, so an error
        // about filled-in text stays visible.
        if (!isRequired && TextUtils.isEmpty(text)) {
            errorTextView.visibility = GONE
        }
        viewObservable?.onViewHeightChange()
    }

    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        readOnlyTv.text = contentTextView.text
        val text = contentTextView.text
        // For example, read-only with "abc" shows readOnlyTv, while read-only with "  " still
        // shows contentTextView.
        if (isReadOnly && !text.isNullOrBlank()) {
            readOnlyTv.visibility = VISIBLE
            contentTextView.visibility = GONE
        } else {
            readOnlyTv.visibility = GONE
            contentTextView.visibility = VISIBLE
        }
        contentTextView.setReadonly(readonly)
        // The stored placeholder is kept, so switching back to editable restores the hint.
        contentTextView.setHint(if (readonly) "" else placeholder)
        //只读的时候校验没有通过，需要把校验通过状态还原回来
        if (readonly) {
            // This clears any failed validation state that was showing before the field became
            // read-only.
            refreshViewAfterValidate(true, "")
        }
        // 只读：长按复制；非只读：与可编辑文本一致（不自定义长按菜单）
        if (readonly) {
            ReadOnlyCopyHelper.setupLongPressCopy(readOnlyTv) {
                readOnlyTv.text?.toString()
            }
        } else {
            ReadOnlyCopyHelper.clearLongPressCopy(readOnlyTv)
        }
    }

    fun setTitle(title: String) {
        setTitleText(title)
    }

    fun setFilters(filters: Array<InputFilter>) {
        contentTextView.filters = filters
    }

    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        // The hint stays empty while read-only, but the value is stored for later use by
        // setReadonly.
        contentTextView.setHint(if (isReadOnly) { "" } else { placeholder })
        contentTextView.setHintTextColor(context.getColor(R.color.text4))
    }

    fun setContentColor(value: String?) {
        val basicColor = context.getColor(R.color.text1)
        // An unparsable value falls back to the text1 color for both views.
        contentTextView.setTextColor(ColorUtil.parseColor(value, basicColor))
        readOnlyTv.setTextColor(ColorUtil.parseColor(value, basicColor))
    }

    fun setBackgroundColor(value: String?) {
        setBackgroundColor(ColorUtil.parseColor(value))
    }

    fun setFontSize(fontSize: String?) {
        // If parsing fails, 14f is used: "16" gives 16f and "abc" gives 14f.
        contentTextView.textSize = SafeParser.safeToFloat(fontSize, 14f)
        readOnlyTv.textSize = SafeParser.safeToFloat(fontSize, 14f)
    }

    fun setFontWeight(fontWeight: Boolean) {
        contentTextView.paint?.isFakeBoldText = fontWeight
        readOnlyTv.paint?.isFakeBoldText = fontWeight
    }

    fun setMaxLength(maxLength: Int) {
        // A call made while read-only is dropped and is not reapplied later.
        if (!isReadOnly) {
            contentTextView.setMaxLength(maxLength)
        }
    }

    fun setSecureTextEntry(isSecure: Boolean) {
        if (isSecure) {
            contentTextView.transformationMethod = PasswordTransformationMethod.getInstance()
            // Both views are masked, so read-only text is also shown as dots.
            readOnlyTv.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            contentTextView.transformationMethod = null
            readOnlyTv.transformationMethod = null
        }
    }

    private fun relayout() {
        val title = textBaseAlignment
        // An empty alignment string aligns text to the start, and any other value aligns it to the
        // end.
        if (title.isEmpty()) {
            contentTextView.textAlignment = TEXT_ALIGNMENT_VIEW_START
            readOnlyTv.textAlignment = TEXT_ALIGNMENT_VIEW_START
        } else {
            contentTextView.textAlignment = TEXT_ALIGNMENT_VIEW_END
            readOnlyTv.textAlignment =  TEXT_ALIGNMENT_VIEW_END
        }
    }
}
