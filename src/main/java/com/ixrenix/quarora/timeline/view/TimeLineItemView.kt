/*
 * Hosts one timeline entry whose content view is picked by an integer type code, inside a
 * Yoga-based layout. addNewSubView builds the matching TimeLineItemSubView, inflates its layout
 * via init and attaches it. refreshView then hands a TimeLineBaseBean to that sub-view. Call
 * addNewSubView before refreshView, because refreshView does nothing while subView is null.
 */
package com.ixrenix.quarora.timeline.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.form.view.TimeLineSubOrder
import com.ixrenix.quarora.form.view.TimeLineSubReport

class TimeLineItemView : YogaLayoutS, FormViewBehavior<Map<String, String>> {
    /**
     * Holds the current content delegate. It is null until addNewSubView runs and is replaced on
     * every later call.
     */
    var subView: TimeLineItemSubView? = null

    /**
     * init inflates and returns the child view, using the parent only for context and layout
     * params. refresh fills that view, so it depends on init having run first.
     */
    interface TimeLineItemSubView {
        fun init(parent: ViewGroup): View
        fun refresh(data: TimeLineBaseBean)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {

    }

    override fun getView(): View {
        return this
    }

    override fun getData(): FormViewData<Map<String, String>> {
        TODO("Not yet implemented")
    }

    override fun setReadonly(readonly: Boolean) {

    }

    override fun setBackgroundColor(backgroundColor: Int) {

    }

    fun refreshView(bean: TimeLineBaseBean) {
        subView?.refresh(bean)
    }

    /**
     * Example: type 3 gives TimeLineSubOrder, while 0, 9 or any other unknown code falls to the
     * else branch and gives TimeLineSubVisit.
     */
    fun addNewSubView(type: Int = 1) {
        // Clearing the old children first keeps exactly one sub-view layout in this container.
        removeAllViews()
        subView = when (type) {
            1 -> {
                TimeLineSubAtt()
            }
            2 -> {
                TimeLineSubVisit()
            }
            3 -> {
                TimeLineSubOrder()
            }
            4 -> {
                TimeLineSubReport()
            }
            5 -> {
                TimeLineSubLbs()
            }
            else -> {
                TimeLineSubVisit()
            }
        }
        subView?.let {
            addView(it.init(this), LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
        requestLayout()
    }

    override fun refresh(data: FormViewData<Map<String, String>>) {

    }

}
