/*
 * Shows a translated sort title in a filter bar; init inflates the layout and binds titleView, and
 * refresh sets its text.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R

class FormFilterSortView(context: Context) : LinearLayout(context), FormViewBehavior<String> {
    private lateinit var titleView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_advance_sort, this, true)
        titleView = findViewById(R.id.form_filter_sort_title)
    }

    override fun refresh(data: FormViewData<String>?) {
        // A null value shows the translated empty string.
        val title = data?.value?.translate() ?: "".translate()
        titleView.text = title
    }

    override fun getView(): View {
        return this
    }
}
