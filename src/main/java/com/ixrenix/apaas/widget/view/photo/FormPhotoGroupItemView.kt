/*
 * A FormPhotoView used as one item of a grouped multi-photo display, placing a bottom bar under
 * the parent's content. setBottomTitle stores the title and required flag and fills the bar's
 * label. When the item is required, the label starts with a red asterisk. getBottomContainer
 * exposes the bar so callers can reach it; the other overrides pass through to FormPhotoView.
 */
package com.ixrenix.apaas.widget.view.photo

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.R

/**
 * 多图分组展示---每个分组展示的Item
 */
class FormPhotoGroupItemView : FormPhotoView {

    constructor(context: Context, mode: String, viewBean: ViewBean, showBorder: Boolean) : super(context, mode, viewBean, showBorder) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    private var bottomTitle = ""
    private var bottomRequired = ""

    /**
     * Stacks the parent's content above the bottom bar in a vertical LinearLayout; both children
     * fill the width and wrap their height.
     */
    override fun initContentView(context: Context): View {
        val contentView = super.initContentView(context)
        val bottom = LayoutInflater.from(context).inflate(R.layout.layout_group_photo_item_bottom, null)
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        parent.addView(contentView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        parent.addView(bottom, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        return parent
    }

    /**
     * 设置组名称
     */
    fun setBottomTitle(title: String, required: String) {
        this.bottomTitle = title
        this.bottomRequired = required

        // Returns early if the label is not in the view tree yet; the title and flag are still
        // kept in the fields.
        val label: TextView = findViewById(R.id.group_photo_item_bottom_text) ?: return
        // Hiding the label first means an empty title clears any earlier label.
        label.visibility = View.GONE
        if (TextUtils.isEmpty(title)) {
            return
        }

        label.visibility = View.VISIBLE
        val textSpan = SpannableStringBuilder()
        //必填 需要创建*
        if (required == "1") {
            textSpan.append("*")
            textSpan.setSpan(ForegroundColorSpan(0xFFFF0000.toInt()), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        //创建内容
        textSpan.append(title)
        label.text = textSpan
    }

    override fun refresh(viewData: FormViewData<Any?>) {
        super.refresh(viewData)
    }

    override fun setReadonly(readonly: Boolean) {
        super.setReadonly(readonly)
        this.isGroupView()
    }

    private fun refreshBottomTitleVisibility() {
        val bottom = findViewById<LinearLayout>(R.id.layout_group_photo_item_bottom) ?: return

        //只读模式并且有图片 则不处理
        if (this.isReadOnly && (getData().value as List<*>).isNotEmpty()) {
            return
        }
        if (!this.isReadOnly && bottomTitle.length <= 0) {
            bottomRequired == "1"
        }
    }

    /**
     * Returns null if the bottom bar's id is not found in this view.
     */
    fun getBottomContainer(): LinearLayout? {
        return findViewById<LinearLayout>(R.id.layout_group_photo_item_bottom)
    }

}
