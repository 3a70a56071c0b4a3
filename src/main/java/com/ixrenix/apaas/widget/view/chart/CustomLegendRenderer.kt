package com.ixrenix.apaas.widget.view.chart

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.renderer.LegendRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/** Base of CustomLegend: the chart library's legend renderer, open for drawForm overrides. */
open class CustomLegendRenderer(viewPortHandler: ViewPortHandler, legend: Legend) :
    LegendRenderer(viewPortHandler, legend)
