// Bar chart control view: hosts the XcBarViewLayout built from the option and redraws its data.
package com.ixrenix.apaas.widget.view.chart

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.xchart.bar.XcBarOption
import com.ixrenix.apaas.widget.xchart.bar.XcBarViewLayout

class XcBarView(context: Context, var option: XcBarOption) : FrameLayout(context), FormViewBehavior<XcBarOption> {
    val innerView = XcBarViewLayout(this, option)

    init {
        addView(innerView.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getData(): FormViewData<XcBarOption> = FormViewData(option)

    override fun refresh(data: FormViewData<XcBarOption>?) {
        data?.value?.let { option = it; innerView.setChartData(it.data) }
    }

    override fun getView(): View = this
}
