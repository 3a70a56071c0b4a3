/*
 * Hosts an XcProgressInfoLayout built from an XcProgressOption inside a FrameLayout and presents
 * it as a form view. The inner layout is built once at construction, and rebuilt from scratch
 * whenever refresh receives a non-null option.
 */
package com.ixrenix.apaas.widget.view.chart

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.quarora.apaas.widget.xchart.view.XcProgressInfoLayout
import com.quarora.apaas.widget.xchart.view.XcProgressOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData

class XcProgressView(context: Context, option: XcProgressOption) :
    FrameLayout(context),
    FormViewBehavior<XcProgressOption> {

    var option: XcProgressOption?
    var innerView: XcProgressInfoLayout?

    init {
        this.option = option
        // The inner layout receives this view as well as the option, and its view fills the width
        // at its own height.
        innerView = XcProgressInfoLayout(this, option)
        addView(innerView!!.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getData(): FormViewData<XcProgressOption> {
        // Requires a non-null option; after refresh with null, `!!` throws here.
        return FormViewData<XcProgressOption>(option!!)
    }

    override fun refresh(data: FormViewData<XcProgressOption>?) {
        val newOption = data?.value
        // A null option is stored but leaves the current inner layout on screen.
        option = newOption
        if (newOption != null) {
            // The old inner view is removed before a new one is built from the new option, so only
            // one is ever attached.
            removeAllViews()
            innerView = XcProgressInfoLayout(this, option!!)
            addView(innerView!!.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            invalidate()
        }
    }

    override fun getView(): View {
        return this
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    override fun setReadonly(readonly: Boolean) {
    }

}
