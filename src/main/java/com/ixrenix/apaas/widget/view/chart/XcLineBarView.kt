// Line-bar chart control view: hosts the XcLineBarViewLayout built from the option and draws the data it is given.
package com.ixrenix.apaas.widget.view.chart

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarData
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarOption
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarViewLayout

class XcLineBarView(context: Context, option: XcLineBarOption) : FrameLayout(context), FormViewBehavior<XcLineBarData?> {
    val innerView = XcLineBarViewLayout(this, option)

    init {
        addView(innerView.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun refresh(data: FormViewData<XcLineBarData?>?) {
        innerView.setChartData(data?.value)
    }

    override fun getView(): View = this
}
