/*
 * Shows a filter icon next to a translated title as an entry in a filter bar. Each constructor
 * runs the init block, which inflates the layout and binds titleView before refresh can set the
 * title.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

/*
* 高级搜索视图
* */
class FormFilterAdvanceSearchView : LinearLayout, FormViewBehavior<String> {
    private lateinit var titleView: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        init()
    }

    /**
     * The layout is attached to this view directly, and the "filter" icon is drawn in the text2
     * colour at size 18.
     */
    fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_advance_search, this, true)
        titleView = findViewById(R.id.form_filter_advance_search_title)
        val iconImage = findViewById<ImageView>(R.id.form_filter_advance_search_image)
        iconImage.setImageBitmap(IconDataManager.getIcon(context, "filter", context.resources.getColor(R.color.text2), 18))
    }

    override fun refresh(data: FormViewData<String>?) {
        // A null value falls back to the translated empty string, so the title is always replaced.
        val title = data?.value?.translate() ?: "".translate()
        titleView.text = title
    }

    override fun getView(): View {
        return this
    }
}
