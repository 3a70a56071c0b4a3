package com.ixrenix.apaas.widget.view.chart

import android.content.Context
import com.github.mikephil.charting.charts.PieChart

/** The pie chart of XcPieView, whose legend is drawn by CustomLegend. */
class CustomPieChart(context: Context) : PieChart(context)
