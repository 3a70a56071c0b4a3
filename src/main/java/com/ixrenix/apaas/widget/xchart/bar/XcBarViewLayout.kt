/*
 * Builds a bar chart view from an XcBarOption. It inflates a layout that holds both a vertical and
 * a horizontal bar chart, reads the option's string settings into fields, configures whichever
 * chart the direction selects and hides the other, then fills that chart with data. The
 * constructor runs these steps in a fixed order because chart setup and data filling read the
 * resolved fields. setChartData is public and can be called again to replace the entries of the
 * existing data set. The inflated root is not attached to the parent, so the caller adds view
 * itself.
 */
package com.ixrenix.apaas.widget.xchart.bar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.base.XAxisValueFormatter
import kotlin.properties.Delegates

/**
 * Description:柱状图视图类
 */
class XcBarViewLayout(root: ViewGroup, option: XcBarOption) {

    /**
     * Root of the inflated layout, returned by view.
     */
    private lateinit var layout: View
    private lateinit var option: XcBarOption

    private lateinit var verticalChart: BarChart
    private lateinit var horizontalBarChart: HorizontalBarChart

    /**
     * Set once in resolveOption and never changed. It decides both which chart is configured and
     * which chart setChartData writes to.
     */
    private var isVertical = true

    /**
     * The notNull delegate throws IllegalStateException if read before resolveOption assigns it.
     */
    private var barColor: Int by Delegates.notNull()
    private var style: String? = null
    private var direction: String? = null

    /**
     * These axis flags default to true when the option string is blank. Only the exact string "1"
     * turns a set option on.
     */
    private var showxaxis: Boolean by Delegates.notNull()
    private var showyaxis: Boolean by Delegates.notNull()
    private var showvalue: Boolean by Delegates.notNull()

    init {
        // 初始化视图
        initView(root, option)
    }

    private fun initView(root: ViewGroup, option: XcBarOption) {
        this.option = option
        // 视图布局初始化
        layout = LayoutInflater.from(root.context).inflate(R.layout.xc_barview_layout, root, false)
        // Both chart ids must exist in the layout, since both charts are looked up whatever the
        // direction.
        verticalChart = layout.findViewById(R.id.VChart)
        horizontalBarChart = layout.findViewById(R.id.HChart)
        // 配置初始化
        resolveOption(option)
        // 图表配置初始化
        initChartView(root.context)
       // 数据填充
        setChartData(option.data)
    }

    /**
     * 解析option配置
     */
    private fun resolveOption(option: XcBarOption) {
        // 颜色，解析失败时默认绿色
        barColor = ColorUtil.parseColor(option.color ?: "", -16711936)
        // 样式
        this.style = if (!option.style.isNullOrBlank()) option.style!! else "smooth"
        // 排列方式
        direction = if (!option.direction.isNullOrBlank()) option.direction!! else "vertical"
        // Only the exact string "vertical" selects the vertical chart. Values such as "horizontal"
        // or "Vertical" select the horizontal one.
        isVertical = if (direction == "vertical") true else false

        // x轴
        showxaxis = if (!option.showxaxis.isNullOrBlank()) if (option.showxaxis == "1") true else false else true
        // y轴
        showyaxis = if (!option.showyaxis.isNullOrBlank()) if (option.showyaxis == "1") true else false else true

        // Unlike the axis flags, value labels default to off. "1" gives true, while "0", "true" or
        // a blank string all give false.
        showvalue = if (!option.showvalue.isNullOrBlank()) if (option.showvalue == "1") true else false else false

    }


    /**
     * 图表初始化
     *
     */
    private fun initChartView(context: Context) {
        // Only the selected chart is configured and made visible. The other is set to GONE in the
        // branch.
        if (isVertical) {
            initVerticalChart(context)
        } else {
            initHorizontalChart(context)
        }
    }

    /**
     * 竖向柱状图初始化
     *
     */
    private fun initVerticalChart(context: Context) {
        verticalChart.visibility = View.VISIBLE
        horizontalBarChart.visibility = View.GONE
        verticalChart.description.isEnabled = false
        val xAxis = verticalChart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // A granularity of 1 keeps labels on whole-number x positions, which are the item indices
        // that the formatter maps to names.
        xAxis.granularity = 1f
        // x轴
        xAxis.isEnabled = showxaxis

        val yAxis = verticalChart.axisLeft
        yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        // Bars grow from a zero baseline instead of the smallest data value.
        yAxis.axisMinimum = 0f
        // y轴
        yAxis.isEnabled = showyaxis
        yAxis.setDrawAxisLine(false)
        yAxis.enableGridDashedLine(10f, 10f, 0f)

        // The right axis follows showyaxis but hides its labels and line, so the vertical chart
        // shows its value scale only on the left.
        val rightyAxis = verticalChart.axisRight
        rightyAxis.setDrawGridLines(false)
        rightyAxis.axisMinimum = 0f
        rightyAxis.setDrawAxisLine(false)
        rightyAxis.setDrawLabels(false)
        rightyAxis.enableGridDashedLine(10f, 10f, 0f)
        rightyAxis.isEnabled = showyaxis
        val legend: Legend = verticalChart.legend
        legend.isEnabled = false
        // Zoom and scaling are turned off, so the chart stays at its fitted size.
        verticalChart.setDoubleTapToZoomEnabled(false)
        verticalChart.setScaleEnabled(false)
        verticalChart.setPinchZoom(false)
    }

    /**
     * 横向柱状图初始化
     *
     */
    private fun initHorizontalChart(context: Context) {
        verticalChart.visibility = View.GONE
        horizontalBarChart.visibility = View.VISIBLE

        horizontalBarChart.description.isEnabled = false
        val xAxis = horizontalBarChart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        // x轴
        xAxis.isEnabled = showxaxis
        val yAxis = horizontalBarChart.axisLeft
        yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        yAxis.axisMinimum = 0f
        // y轴
        yAxis.isEnabled = showyaxis
        yAxis.setDrawAxisLine(true)
        // The left axis hides its labels and the right axis draws them, so the horizontal chart
        // shows its value scale on the right axis only.
        yAxis.setDrawLabels(false)
        yAxis.enableGridDashedLine(10f, 10f, 0f)

        val rightyAxis = horizontalBarChart.axisRight
        rightyAxis.setDrawGridLines(false)
        rightyAxis.axisMinimum = 0f
        rightyAxis.setDrawAxisLine(true)
        rightyAxis.setDrawLabels(true)
        rightyAxis.enableGridDashedLine(10f, 10f, 0f)
        rightyAxis.isEnabled = showyaxis

        val legend: Legend = horizontalBarChart.legend
        legend.isEnabled = false
        // Zoom is disabled here as it is in the vertical chart.
        horizontalBarChart.setDoubleTapToZoomEnabled(false)
        horizontalBarChart.setScaleEnabled(false)
        horizontalBarChart.setPinchZoom(false)
    }


    /**
     * 设置图表数据
     *
     */
    fun setChartData(data: List<BarChartData>?) {
        // If data is null, the chart is left unchanged. An empty list still passes through and
        // clears the bars.
        if (isVertical) {
            data?.run { setVerticalData(data) }
        } else {
            data?.run { setHorizontalData(data) }
        }
    }

    /**
     * 填充图表数据
     *
     */
    private fun setVerticalData(datas: List<BarChartData>) {
        // Each item's list index becomes its x position. Names are stored at the same index, so
        // the formatter finds a label by position.
        val values = java.util.ArrayList<BarEntry>()
        val xValues = java.util.ArrayList<String>()

        // 关联x轴参数name 和 值
        for (i in datas.indices) {
            xValues.add(datas.get(i).name ?: "")
            // A null value draws a zero-height bar, and a null name gives an empty label.
            values.add(BarEntry(i.toFloat(), datas.get(i).value?.toFloat() ?: 0f))
        }

        // A new formatter is set on every call, so the labels follow the latest list.
        val formatter = XAxisValueFormatter()
        formatter.xValues = xValues

        verticalChart.xAxis.valueFormatter = formatter

        // The first fill creates the data set. Later calls only swap its entries, so the color,
        // value flag and bar width chosen on the first fill stay as they were.
        if (verticalChart.data != null && verticalChart.data.dataSetCount > 0) {
            // The cast relies on the first data set being the BarDataSet created in the else
            // branch.
            val barDataSet = verticalChart.data.getDataSetByIndex(0) as BarDataSet
            barDataSet.values = values
            verticalChart.data.notifyDataChanged()
            verticalChart.notifyDataSetChanged()
        } else {
            // option.title becomes the data set label. The legend is disabled, so the title is not
            // drawn.
            val barDataSet = BarDataSet(values, option.title)
            barDataSet.setDrawIcons(false)
            // 柱状图颜色
            barDataSet.color = barColor
            barDataSet.setDrawValues(showvalue)
            val dataSets: ArrayList<BarDataSet> = java.util.ArrayList()
            dataSets.add(barDataSet)
            val data = BarData(dataSets)
            data.setValueTextSize(10f)
            // 柱状图宽度，数组短时图形较短，
            data.barWidth = if (datas.size < 6) 0.4f else 0.8f
            verticalChart.data = data
        }

        // The label count is set to the item count, so 4 items ask for 4 labels, one for each bar.
        verticalChart.xAxis.setLabelCount(datas.size)
        // invalidate makes the chart redraw with the new entries.
        verticalChart.invalidate()

    }

    /**
     * 填充图表数据
     *
     */
    private fun setHorizontalData(datas: List<BarChartData>) {
        val values = java.util.ArrayList<BarEntry>()
        val xValues = java.util.ArrayList<String>()

        // 关联x轴参数name 和 值
        for (i in datas.indices) {
            xValues.add(datas.get(i).name ?: "")
            values.add(BarEntry(i.toFloat(), datas.get(i).value?.toFloat()?:0f))
        }

        val formatter = XAxisValueFormatter()
        formatter.xValues = xValues
        horizontalBarChart.xAxis.valueFormatter = formatter

        // Same create-or-update logic as the vertical chart, applied to the horizontal one.
        if (horizontalBarChart.data != null && horizontalBarChart.data.dataSetCount > 0) {
            val barDataSet = horizontalBarChart.data.getDataSetByIndex(0) as BarDataSet
            barDataSet.values = values
            horizontalBarChart.data.notifyDataChanged()
            horizontalBarChart.notifyDataSetChanged()
        } else {
            val barDataSet = BarDataSet(values, option.title)
            barDataSet.setDrawIcons(false)
            // 柱状图颜色
            barDataSet.color = barColor
            barDataSet.setDrawValues(showvalue)
            val dataSets: ArrayList<BarDataSet> = java.util.ArrayList()
            dataSets.add(barDataSet)
            val data = BarData(dataSets)
            data.setValueTextSize(10f)
            // 柱状图宽度，数组短时图形较短，
            data.barWidth = if (datas.size < 6) 0.4f else 0.8f
            horizontalBarChart.data = data
        }
        // The label count matches the item count so each bar gets a name.
        horizontalBarChart.xAxis.setLabelCount(datas.size)
        horizontalBarChart.invalidate()

    }

    /**
     * Read-only access to the inflated layout, for the caller to add to a parent.
     */
    val view get() = layout

}
