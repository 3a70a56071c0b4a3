/*
 * Form field for entering a store name: an editable text box plus an icon, tied to a suggestion
 * popup and to a full-screen picker activity. Edits flow from the edit text through textDidChange
 * to the callback and the popup. Focus and taps go through editTextHasFocus, which shows the popup
 * after a 250 ms delay, while the icon opens StoreInputPickerActivity instead. The popup reports
 * back through the PopupWindowCallback methods, which reset popupWindow to null so the next show
 * builds a fresh one. Read-only mode makes both click and editTextHasFocus return early.
 */
package com.ixrenix.apaas.widget.view.storeinput

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.FormBaseEditText
import com.ixrenix.apaas.widget.view.input.TextInputCallback

class FormStoreInput : FormBaseConstraintLayout, FormViewBehavior<String>,
    TextInputCallback, PopupWindowCallback {
    /**
     * Kept so the hint can be restored when read-only mode is switched off, because setReadonly
     * clears it.
     */
    private var placeholder: String? = null
    private var contentTextView: FormBaseEditText? = null
    private var imageView: ImageView? = null
    var callback: FormStoreInputCallback? = null
    /**
     * Non-null while a popup is considered open; dismissal and list selection reset it so the next
     * show creates a new one.
     */
    var popupWindow: StorePopupWindow? = null
    /**
     * True while a delayed popup show is pending, so a focus event and a click within the same 250
     * ms produce only one show.
     */
    private var willShowPopupWindow = false
    /**
     * False for 500 ms after a dismissal, during which focus events do not reopen the popup.
     */
    private var popupWindowUseable = true
    var viewObservable: ViewObservable? = null

    constructor(context: Context, mode: String?, orientation: Int?, model: ViewBean) :
            super(context, mode, orientation, model)

    override fun initContentView(context: Context): View {
        val cview = LayoutInflater.from(context)
            .inflate(R.layout.layout_store_input_view, this, false)
        contentTextView = cview.findViewById(R.id.form_store_input_view)
        // Registers this view as the TextInputCallback, the interface that declares textDidChange.
        contentTextView!!.setCallback(this)
        contentTextView!!.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                editTextHasFocus()
            }
        }
        contentTextView!!.setOnClickListener {
            editTextHasFocus()
        }
        imageView = cview.findViewById(R.id.map_imageview)
        imageView!!.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                click()
            }
        })
        relayout()
        return cview
    }

    override fun refresh(data: FormViewData<String>?) {
        // A null data value leaves the cursor at 0; otherwise the cursor goes after the last
        // character.
        contentTextView?.setText(data?.value)
        contentTextView?.setSelection(data?.value?.length ?: 0)
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // Errors are never shown on a read-only field, and the height change is reported because
        // showing or hiding the error line resizes the view.
        errorTextView.visibility = if (!isLegal && !isReadOnly) VISIBLE else GONE
        errorTextView.text = msg
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) {
        super.setViewRequire(isRequired)
        viewObservable?.onViewHeightChange()
    }

    override fun setReadonly(readonly: Boolean) {
        super.setReadOnly(readonly)

        contentTextView?.setTextColor(if (readonly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack())
        contentTextView?.hint = if (readonly) "" else placeholder
        contentTextView?.setReadonly(readonly)
        imageView?.visibility = if (readonly) GONE else VISIBLE

        if (readonly) {
            refreshViewAfterValidate(true, "")
        }
    }

    fun setTitle(title: String) {
        super.setTitleText(title)
    }

    /**
     * 占位 文本
     */
    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        this.contentTextView?.hint = if (isReadOnly) "" else placeholder
    }

    /**
     * 文字颜色
     */
    fun setContentColor(s: String?) {
        this.contentTextView?.setTextColor(
            ColorUtil.parseColor(
                s,
                if (isReadOnly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack()
            )
        )
    }

    /**
     * 背景颜色
     */
    fun setBackgroundColor(s: String?) {
        super.setBackgroundColor(ColorUtil.parseColor(s))
    }

    /**
     * 字体大小
     */
    fun setFontSize(fontSize: String?) {
        this.contentTextView?.textSize = SafeParser.safeToFloat(fontSize, 14f)
    }

    /**
     * 字体粗细
     */
    fun setFontWeight(fontWeight: Boolean) {
        this.contentTextView?.paint?.isFakeBoldText = fontWeight
    }

    private fun relayout() {
        contentTextView?.setHintTextColor(context.getColor(R.color.text4))
        contentTextView?.textAlignment = TEXT_ALIGNMENT_VIEW_START
    }

    private fun click() {
        if (isReadOnly) {
            return
        }
        // A tap on the icon while the popup is up only closes it and does not open the picker.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
            return
        }

        callback?.willEnterPickerView()

        val intent = Intent(context, StoreInputPickerActivity::class.java)
        // The picker activity receives the current text under the inputTextKey extra.
        intent.putExtra("inputTextKey", contentTextView!!.text.toString())
        context.startActivity(intent)
    }

    /**
     * A null text is treated as empty, and the host hears about every change before the popup is
     * created on first use and shown with the new text.
     */
    override fun textDidChange(newText: String?) {
        val txt = newText ?: ""
        callback?.textChange(txt)

        if (popupWindow == null) {
            callback?.willEnterPickerView()
        }
        if (popupWindow == null) {
            popupWindow = StorePopupWindow(context, this)
        }
        popupWindow!!.show(txt, this)
    }

    private fun editTextHasFocus() {
        if (isReadOnly) {
            return
        }
        if (!popupWindowUseable) {
            return
        }
        if (willShowPopupWindow) {
            return
        }
        willShowPopupWindow = true

        // Show the popup only if the field still has focus after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            willShowPopupWindow = false
            // Losing focus during the delay cancels the show.
            if (contentTextView?.isFocused == false) {
                return@postDelayed
            }

            if (popupWindow == null) {
                callback?.willEnterPickerView()
            }

            // The first show passes the current text, while an existing popup is reshown without
            // it.
            if (popupWindow == null) {
                popupWindow = StorePopupWindow(context, this)
                popupWindow!!.show(contentTextView!!.text.toString(), this)
            } else {
                popupWindow!!.show(this)
            }
        }, 250)
    }

    /**
     * The icon switches to a dropdown arrow while the popup is open and back to the location icon
     * on dismissal.
     */
    override fun storePopupWindowWillShow() {
        imageView!!.setImageDrawable(resources.getDrawable(R.drawable.icon_storeinput_dropdown))
    }

    override fun storePopupWindowDimiss() {
        imageView!!.setImageDrawable(resources.getDrawable(R.drawable.icon_location_blue))
        // Clearing the reference makes the next focus or text change build a new popup and call
        // willEnterPickerView again.
        popupWindow = null
        popupWindowUseable = false

        // Briefly block reopening so the dismissing touch does not show the popup again
        Handler(Looper.getMainLooper()).postDelayed({ popupWindowUseable = true }, 500)
    }

    /**
     * Drops the popup reference as a dismissal does, but without the 500 ms block, and moves the
     * cursor to the end of the text.
     */
    override fun storePopupWindowListSelect() {
        popupWindow = null
        contentTextView!!.setSelection(contentTextView!!.text?.length ?: 0)
    }
}
