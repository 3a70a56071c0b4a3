/*
 * Container view that hosts one swappable TimeLineItemSubView. addNewSubView removes every
 * existing child, picks a sub-view by type, lets its init inflate the root view, and adds that
 * view at full width. refreshView then forwards a TimeLineBaseBean to the current sub-view.
 * Because subView starts null, refreshView does nothing until addNewSubView has run.
 */
package com.ixrenix.quarora.form.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean

class TimeLineItemView : YogaLayoutS, FormViewBehavior {

    var subView: TimeLineItemSubView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {

    }

    override fun getData(): FormViewData<Map<String, String>> {
        TODO("Not yet implemented")
    }

    override fun getView(): View = this

    override fun refresh(data: FormViewData<*>?) {

    }

    override fun setReadonly(readonly: Boolean) {
    }

    override fun setBackgroundColor(backgroundColor: Int) {
    }

    fun refreshView(bean: TimeLineBaseBean) {
        subView?.refresh(bean)
    }

    /**
     * Type 2 picks the attendance sub-view, and 3 or 4 the location one; 1, 5 and any other value
     * give TimeLineSubVisit.
     */
    fun addNewSubView(type: Int = 1) {
        removeAllViews()
        subView = when (type) {
            1 -> TimeLineSubVisit()
            2 -> TimeLineSubAtt()
            3, 4 -> TimeLineSubLbs()
            5 -> TimeLineSubVisit()
            else -> TimeLineSubVisit()
        }
        addView(subView?.init(this), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        super.calculateNodeLayout()
    }

    /**
     * Implementations bind their views inside init, so init has to return the root view before
     * refresh is called.
     */
    interface TimeLineItemSubView {
        fun init(parent: ViewGroup): View
        fun refresh(data: TimeLineBaseBean)
    }
}
