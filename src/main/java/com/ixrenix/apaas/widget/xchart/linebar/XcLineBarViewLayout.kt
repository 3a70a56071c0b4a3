/*
 * Renders a combined bar-and-line chart with a custom legend, a title and a detail panel that
 * opens on tap, configured from an option object whose flags are strings. Construction inflates
 * the layout, turns the flags into booleans and sets up the axes once. setChartData then builds
 * bar data sets on the left axis and line data sets on the right axis, or on the left when there
 * are no bars, and rebuilds the legend. Building the data writes each series' palette color back
 * into the series objects, which the legend and the detail panel later read, so data must be
 * generated before either is drawn. Selecting a value fills and positions the detail panel and
 * highlights every series at that category; dragging hides it again.
 */
package com.ixrenix.apaas.widget.xchart.linebar

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.text.NumberFormat

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.base.qualitative
import com.ixrenix.apaas.widget.xchart.base.sequentialMap
import com.ixrenix.apaas.widget.xchart.base.XAxisValueFormatter
import com.ixrenix.apaas.widget.xchart.base.YAxisValueFormatter

import kotlin.properties.Delegates

/**
 * Acts as its own chart's value-selection and gesture listener, registered in setListener during
 * construction.
 */
class XcLineBarViewLayout(root: ViewGroup, option: XcLineBarOption) : OnChartValueSelectedListener,
    OnChartGestureListener {

    /**
     * Value count of the first bar series, taken in generateBarData. It becomes the x-axis maximum
     * when the option lists more than one bar series, because grouped bars fill one unit per
     * category starting at 0.
     */
    private var barOneSeriesDataCount: Float = 0f
    private lateinit var layout: View
    private lateinit var combinedChart: CombinedChart
    private lateinit var titleLayout: TextView
    private lateinit var detailLayout: ViewGroup
    private lateinit var legendLayout: ViewGroup
    private var option: XcLineBarOption = option
    /**
     * Latest data passed to setChartData. Its series lists are shared with the two fields below,
     * so colors written into them during data generation are seen through both.
     */
    private var lineBarData: XcLineBarData? = null
    private var lineValueList: List<XcLineBarData.SeriesData>? = null
    private var barValueList: List<XcLineBarData.SeriesData>? = null
    /**
     * These delegated flags throw IllegalStateException if read before assignment, so
     * resolveOption has to run before anything reads them, as initView arranges.
     */
    private var showlegend: Boolean by Delegates.notNull<Boolean>()
    private var showxaxis: Boolean by Delegates.notNull<Boolean>()
    private var showyaxis: Boolean by Delegates.notNull<Boolean>()
    private var slanted: Boolean by Delegates.notNull<Boolean>()
    /**
     * Scratch rectangle reused by every selection; it is overwritten with the anchor bounds each
     * time the detail panel is placed.
     */
    private val onValueSelectedRectF: RectF = RectF()
    private var showBarValue: Boolean by Delegates.notNull<Boolean>()
    private var showLineValue: Boolean by Delegates.notNull<Boolean>()
    private var barDirection: String by Delegates.notNull<String>()
    /**
     * Suffix text (see resolveYaxiformatter) used for the axis labels and appended to values in
     * the detail panel; null means no suffix and no formatter change.
     */
    private var barYaxisformatter: String? = null
    private var lineYaxisformatter: String? = null

    init {
        initView(root, option)
    }


    /**
     * The flags are resolved before initChartView because that method reads them. The layout is
     * inflated without attaching, so the caller has to add getView() to a parent itself.
     */
    private fun initView(root: ViewGroup, option: XcLineBarOption) {
        this.option = option
        layout =
            LayoutInflater.from(root.context).inflate(R.layout.xc_linebarview_layout, root, false)
        combinedChart = layout.findViewById<CombinedChart>(R.id.combinedChart)
        titleLayout = layout.findViewById<TextView>(R.id.titleLayout)
        detailLayout = layout.findViewById<ViewGroup>(R.id.detailLayout)
        legendLayout = layout.findViewById<ViewGroup>(R.id.legendLayout)
        resolveOption(option)
        initChartView(root.context)
        setListener()
    }

    /**
     * A null or blank flag takes its default; otherwise the flag is true only when it is exactly
     * "1". For example showlegend "0" or "yes" gives false, showlegend null gives true, and
     * slanted null gives false.
     */
    private fun resolveOption(option: XcLineBarOption) {
        showlegend =
            if (option.showlegend.isNullOrBlank()) true else option.showlegend == "1"
        showxaxis =
            if (option.showxaxis.isNullOrBlank()) true else option.showxaxis == "1"
        showyaxis =
            if (option.showyaxis.isNullOrBlank()) true else option.showyaxis == "1"
        slanted =
            if (option.slanted.isNullOrBlank()) false else option.slanted == "1"
        showBarValue =
            if (option.barOption?.showvalue.isNullOrBlank()) true else option.barOption?.showvalue == "1"
        showLineValue =
            if (option.lineOption?.showvalue.isNullOrBlank()) true else option.lineOption?.showvalue == "1"
        barYaxisformatter = resolveYaxiformatter(option.barOption?.yaxisformatter)
        lineYaxisformatter = resolveYaxiformatter(option.lineOption?.yaxisformatter)
        // Defaults to "vertical"; any other non-blank value is kept as given.
        barDirection =
            if (option.barOption?.direction.isNullOrBlank()) "vertical" else option.barOption?.direction.toString()
    }

    /**
     * A null argument clears the chart and shows the no-data text. Otherwise the order matters:
     * data generation assigns the series colors that initLegendLayout reads, and the top margin is
     * remeasured only after the new legend items are in place.
     */
    fun setChartData(xcLineBarData: XcLineBarData?) {
        lineBarData = xcLineBarData
        lineValueList = xcLineBarData?.lineValueList
        barValueList = xcLineBarData?.barValueList
        if (xcLineBarData != null) {
            setCombineChartData(xcLineBarData)
            initLegendLayout()
            adjustChartTopMargin()
            setYAxisValueFormatter()
        } else {
            showNoDataText()
        }
    }

    /**
     * Mirrors the axis choice in generateLineData. With bars present, bar values use the left axis
     * and line values the right; without bars, lines sit on the left. A null suffix leaves that
     * axis's current formatter untouched.
     */
    private fun setYAxisValueFormatter() {
        //bar Y轴在左侧 Line Y轴在右侧
        //当存在有BarValue时，Y轴分布在左和右-》否则Y轴分布在左侧。
        if (hasBarValues()) {
            barYaxisformatter?.let {
                combinedChart.axisLeft.valueFormatter = YAxisValueFormatter(it)
            }
            lineYaxisformatter?.let {
                combinedChart.axisRight.valueFormatter = YAxisValueFormatter(it)
            }
        } else {
            lineYaxisformatter?.let {
                combinedChart.axisLeft.valueFormatter = YAxisValueFormatter(it)
            }
        }
    }

    /**
     * Sets fixed chart behavior once. The x range is later replaced for each data set by
     * setChartAxisMiniMaximum, and the right axis labels stay hidden until generateLineData finds
     * both bars and lines.
     */
    private fun initChartView(context: Context) {
        with(combinedChart) {
            description.isEnabled = false
            setExtraBottomOffset(10f)
            setAutoScaleMinMaxEnabled(true)
            setExtraOffsets(5f, 10f, 5f, 5f)

            val xAxis = xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            xAxis.granularity = 1f
            xAxis.isEnabled = showxaxis
            // When slanted is set, category labels are tilted by 45 degrees.
            xAxis.labelRotationAngle = if (slanted) -45f else 0f
            xAxis.spaceMax = 0.5f
            xAxis.spaceMin = 0.5f
            xAxis.axisMinimum = 0f


            //左侧Y轴，代表柱状图
            val axisLeft = axisLeft
            axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            axisLeft.spaceTop = 15f
            // Both value axes start at 0 and add 15 percent headroom above the highest value.
            axisLeft.axisMinimum = 0f
            axisLeft.isEnabled = showyaxis
            axisLeft.setDrawAxisLine(false)
            axisLeft.isGranularityEnabled = true
            axisLeft.enableGridDashedLine(10f, 10f, 0f)


            //右侧Y轴代表折线图
            val axisRight = axisRight
            axisRight.setDrawGridLines(false)
            axisRight.spaceTop = 15f
            axisRight.axisMinimum = 0f
            axisRight.setDrawAxisLine(false)
            axisRight.setDrawLabels(false)
            axisRight.isGranularityEnabled = true
            axisRight.enableGridDashedLine(10f, 10f, 0f)
            axisRight.isEnabled = showyaxis

            // Centered labels fall in the middle of each unit slot, where line points (x = index +
            // 0.5), single bars and bar groups are drawn.
            xAxis.setCenterAxisLabels(true)


            //底部Legend图例
            legendLayout.visibility = if (showlegend) View.VISIBLE else View.GONE
            // The chart's own legend is turned off; legendLayout shows the custom items built in
            // initLegendLayout instead.
            combinedChart.legend.isEnabled = false

            //标题
            titleLayout.setText(option.title)
            // With no title the title row is removed and the legend moves to the top. The cast
            // requires legendLayout's parent to be a FrameLayout; otherwise it throws
            // ClassCastException.
            if (TextUtils.isEmpty(option.title)) {
                layout.findViewById<RelativeLayout>(R.id.title_parent).visibility = View.GONE
                val layoutParams =
                    legendLayout.layoutParams as FrameLayout.LayoutParams
                layoutParams.topMargin = 0
                legendLayout.setLayoutParams(layoutParams)
            }
            // Text and color drawn by the chart while it has no data.
            combinedChart.setNoDataText("暂无数据")
            combinedChart.setNoDataTextColor(Color.BLACK)
            // Zooming is switched off, so drags only pan and onChartScale does nothing.
            combinedChart.setDoubleTapToZoomEnabled(false)
            combinedChart.setScaleEnabled(false)
            combinedChart.setPinchZoom(false)
            adjustChartTopMargin()

        }
    }


    /**
     * Runs as a posted task so the bottoms of the title row and the legend are read after a layout
     * pass. The chart's top margin becomes the lower of the two visible bottoms, e.g. a title
     * bottom of 40 and a legend bottom of 88 give 88, so neither overlaps the plot. The params are
     * reassigned only when the margin changes, which avoids a needless relayout.
     */
    private fun adjustChartTopMargin() {
        layout.post {
            val layout3 = layout.findViewById<RelativeLayout>(R.id.title_parent)
            val titleHeight: Int =
                if (layout3.getVisibility() == View.VISIBLE) layout3.getBottom() else 0
            val legendHeight: Int =
                if (legendLayout.getVisibility() == View.VISIBLE) legendLayout.getBottom() else 0
            val topMargin: Int = Math.max(titleHeight, legendHeight)
            val layoutParams =
                combinedChart.getLayoutParams() as FrameLayout.LayoutParams
            if (layoutParams.topMargin != topMargin) {
                layoutParams.topMargin = topMargin
                combinedChart.setLayoutParams(layoutParams)
            }
        }
    }


    /**
     * Bar items come first, then line items, each in series order. Labels come from the option's
     * series at the same index, and colors from the series objects, falling back to a dark gray.
     * All items are built before the old ones are removed.
     */
    private fun initLegendLayout() {
        val viewlist = mutableListOf<ViewGroup>()
        barValueList?.forEachIndexed { index, barSeriesData ->
            val label =
                option.barOption?.series?.get(index)?.title
                    ?: ""
            val color = barSeriesData.color ?: "#4D4D4D"
            val intcolor = Color.parseColor(color)
            val legendView =
                LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_legend_item, null, false) as ViewGroup
            val legend_label = legendView.findViewById<TextView>(R.id.label)
            val legend_view = legendView.findViewById<View>(R.id.legend)
            legend_label.text = label
            legend_view.setBackgroundColor(intcolor)
            viewlist.add(legendView)
        }

        lineValueList?.forEachIndexed { index, lineSeriesData ->
            val label =
                option.lineOption?.series?.get(index)?.title
                    ?: ""
            val color = lineSeriesData.color ?: "#4D4D4D"
            val intcolor = Color.parseColor(color)
            val legendView =
                LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_legend_item, null, false) as ViewGroup
            val legend_label = legendView.findViewById<TextView>(R.id.label)
            val legend_view = legendView.findViewById<View>(R.id.legend)
            legend_label.text = label
            legend_view.setBackgroundColor(intcolor)
            val layoutParam = legend_view.layoutParams
            // A line series' swatch is shrunk to 2 pixels high so it reads as a stroke rather than
            // the block used for bars.
            layoutParam.height = 2
            viewlist.add(legendView)
        }

        legendLayout.removeAllViews()
        for (view in viewlist) {
            legendLayout.addView(view)
        }
    }


    /**
     * With zero or one configured bar series, the range pads the data by half a unit on each side;
     * for one bar series with 3 values, entries sit at 0.5 to 2.5, giving 0 to 3. With two or
     * more, grouped bars span 0 to the first series' value count, e.g. 4 values give 0 to 4.
     */
    private fun setChartAxisMiniMaximum(data: CombinedData) {
        val barSeriesSize = option.barOption?.series?.size ?: 0
        when (barSeriesSize) {
            0 -> {
                combinedChart.xAxis.axisMinimum = data.xMin - 0.5f
                combinedChart.xAxis.axisMaximum = data.xMax + 0.5f
            }
            1 -> {
                combinedChart.xAxis.axisMinimum = data.xMin - 0.5f
                combinedChart.xAxis.axisMaximum = data.xMax + 0.5f
            }
            else -> {
                combinedChart.xAxis.axisMinimum = 0f
                combinedChart.xAxis.axisMaximum = barOneSeriesDataCount
            }
        }
    }

    /**
     * The label count equals the number of category names, and the formatter receives those names.
     * A null data object or a null name list leaves the axis formatter as it was.
     */
    private fun generateXAxisValues(xcLineBarData: XcLineBarData?) {
        xcLineBarData?.let {
            xcLineBarData.xAxisValues?.let {
                val xAxisFormatter = XAxisValueFormatter()
                combinedChart.xAxis.setLabelCount(it.size)
                xAxisFormatter.xValues = it
                combinedChart.xAxis.setValueFormatter(xAxisFormatter)
            }


        }
    }

    /**
     * Returns null when there are no line series. Colors are picked from one palette sized for
     * bars plus lines, and line series take the slots after the bar series, so bars and lines take
     * different slots of that palette.
     */
    private fun generateLineData(xcLineBarData: XcLineBarData?): LineData? {
        val barSize: Int = xcLineBarData?.barSeriesSize ?: 0
        val lineSize = xcLineBarData?.lineSeriesSize ?: 0
        if (!hasLineValues()) {
            return null
        }
        if (hasBarValues()) {
            combinedChart.axisRight.setDrawLabels(true)
        }
        var lineColorres = arrayOf<String>()
        val lineDataSetSize = barSize + lineSize
        // Above 6 series the colors cycle every 22 entries of the qualitative palette, so with 25
        // series the 24th takes the same color as the 2nd. Up to 6 series use the preset list for
        // that exact total, and the !! throws if none exists for it.
        if (lineDataSetSize > 6) {
            lineColorres = Array(lineDataSetSize) { "" }
            for (index in 0 until lineDataSetSize) {
                lineColorres[index] = qualitative[index % 22]
            }
        } else {
            lineColorres = sequentialMap[lineDataSetSize]!!
        }
        val lineData = LineData()
        // A blank decimaldigits leaves the formatter null, so plotted values are not rounded.
        val decimalDigitsFormatter: DefaultValueFormatter? =
            if (option.lineOption?.decimaldigits.isNullOrBlank()) null
            else DefaultValueFormatter(SafeParser.safeToInt(option.lineOption?.decimaldigits))

        for (index in 0 until lineValueList!!.size) {
            val title = option.lineOption?.series?.get(index)?.title ?: ""
            val valueSet = mutableListOf<Entry>()
            val barDataValues = lineValueList!![index].values
            barDataValues?.indices?.forEach { y ->
                var barValue = barDataValues[y].toFloat()
                decimalDigitsFormatter?.let {
                    // Rounds the plotted value to the configured digits by formatting it and
                    // parsing it back. The formatter groups thousands, so the text is parsed with
                    // the same locale: 1234.567 with 2 digits becomes "1,234.57" and then 1234.57.
                    barValue =
                        NumberFormat.getInstance().parse(
                            decimalDigitsFormatter.getFormattedValue(barDataValues[y].toFloat())
                        )!!.toFloat()
                }
                // The x position index + 0.5 centers each point in its category slot, over a
                // single bar or in the middle of a grouped set.
                val entry = Entry((y.toFloat() + 0.5f), barValue)
                valueSet.add(entry)
            }
            // The chosen color is stored on the series so the legend and the detail panel show the
            // same color as the line.
            lineValueList!![index].color = lineColorres[index + barSize]
            val color = Color.parseColor(lineColorres[index + barSize])
            val d = LineDataSet(valueSet, title).apply {
                valueFormatter = decimalDigitsFormatter
                setColor(color)
                lineWidth = 2.5f
                setCircleColor(color)
                circleRadius = 5f
                setFillColor(color)
                mode = LineDataSet.Mode.CUBIC_BEZIER
                setDrawValues(true)
                // Lines use the right axis only when bars also exist, matching
                // setYAxisValueFormatter.
                axisDependency =
                    if (hasBarValues()) YAxis.AxisDependency.RIGHT else YAxis.AxisDependency.LEFT
            }
            // This overrides the true set just above, so line value labels follow the showvalue
            // option.
            d.setDrawValues(showLineValue)
            lineData.addDataSet(d)
        }
        return lineData
    }


    /**
     * Returns null when there are no bar series; otherwise bar series take the first colors of the
     * same shared palette used by generateLineData.
     */
    private fun generateBarData(xcLineBarData: XcLineBarData?): BarData? {
        val barSize: Int = xcLineBarData?.barSeriesSize ?: 0
        val lineSize = xcLineBarData?.lineSeriesSize ?: 0
        if (!hasBarValues()) {
            return null
        }
        var barColorres = arrayOf<String>()
        val barDataSetSize = barSize + lineSize
        if (barDataSetSize > 6) {
            barColorres = Array(barDataSetSize) { "" }
            for (index in 0 until barDataSetSize) {
                barColorres[index] = qualitative[index % 22]
            }
        } else {
            barColorres = sequentialMap[barDataSetSize]!!
        }
        val barData = BarData()
        val decimalDigitsFormatter: DefaultValueFormatter? =
            if (option.barOption?.decimaldigits.isNullOrBlank()) null
            else DefaultValueFormatter(SafeParser.safeToInt(option.barOption?.decimaldigits))
        for (index in 0 until barValueList!!.size) {
            val title = option.barOption?.series?.get(index)?.title ?: ""
            val valueSet = mutableListOf<BarEntry>()
            val barDataValues = barValueList!![index].values
            barDataValues?.indices?.forEach { y ->
                var barValue = barDataValues[y].toFloat()
                // Rounds the plotted bar value the same way as for lines.
                decimalDigitsFormatter?.let {
                    barValue =
                        NumberFormat.getInstance().parse(
                            decimalDigitsFormatter.getFormattedValue(barDataValues[y].toFloat())
                        )!!.toFloat()
                }
                // A single bar series is placed at index + 0.5 so it sits centered in its slot.
                // With several series each bar starts at its index, and groupBars below moves it
                // into its group.
                if (barSize == 1) {
                    val barEntry2 =
                        BarEntry(
                            (y.toFloat() + 0.5f),
                            barValue
                        )
                    valueSet.add(barEntry2)
                } else {
                    val barEntry = BarEntry(y.toFloat(), barValue)
                    valueSet.add(barEntry)
                }
            }
            // Stores the color on the series for the legend and the detail panel.
            barValueList!![index].color = barColorres[index]
            val color = Color.parseColor(barColorres[index])
            val d = BarDataSet(valueSet, title).apply {
                valueFormatter = decimalDigitsFormatter
                setColor(color)
                axisDependency = YAxis.AxisDependency.LEFT
                setDrawValues(showBarValue)
            }
            barData.addDataSet(d)
        }
        // Splits 0.94 of a unit among the bars with 0.02 between them, capped at 0.45. Two series
        // give 0.94/2 - 0.02 = 0.45, and three give about 0.293. With groupBars' 0.06 group space,
        // each group is then exactly one unit wide: 3 × (0.293 + 0.02) + 0.06 = 1.0. A single
        // series gets 0.92, capped to 0.45.
        var barwidth = (0.94f / barSize) - 0.02f
        if (barwidth > 0.45f) {
            barwidth = 0.45f
        }
        barData.barWidth = barwidth
        // hasBarValues above guarantees that this first series exists.
        val d = barValueList!![0]
        this.barOneSeriesDataCount = d.values?.size?.toFloat() ?: 0f  //以barOne的数据长度为基准
        if (barSize > 1) {
            // Groups start at x = 0, so group i covers [i, i+1]; with two series the bars land
            // near i + 0.27 and i + 0.74.
            barData.groupBars(0f, 0.06f, 0.02f)
        }
        return barData
    }

    /**
     * The axis range is set after setData because it reads the combined data's x minimum and
     * maximum. Any open detail panel is hidden because its contents describe the previous data.
     */
    private fun setCombineChartData(xcLineBarData: XcLineBarData?) {
        with(combinedChart) {
            val data = CombinedData()
            generateXAxisValues(xcLineBarData)
            data.setData(generateBarData(xcLineBarData))
            data.setData(generateLineData(xcLineBarData))
            setData(data)
            setChartAxisMiniMaximum(data)
            invalidate()
            detailLayout.visibility = View.GONE
        }
    }

    /**
     * Root of the inflated layout; it is also the context source for every view inflated later.
     */
    fun getView(): View {
        return layout
    }


    private fun setListener() {
        combinedChart.setOnChartValueSelectedListener(this)
        combinedChart.setOnChartGestureListener(this)
    }


    override fun onNothingSelected() {
        detailLayout.visibility = View.GONE
    }

    /**
     * Truncating x yields the category index for every kind of entry: a line point at 2.5, a
     * single bar at 2.5 and grouped bars near 2.27 and 2.74 all give 2. The panel is filled before
     * it is positioned because positioning measures its contents.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        e ?: return
        val xValue = e.x.toInt()
        generateDetailLayout(xValue)
        translateDetailLayout(e, xValue)
        setChartHighlightValues(xValue)
    }

    /**
     * Builds one highlight per data set, so tapping any series marks all series at that category.
     * Each entry is looked up by its position in the entry list, which matches the category index
     * because entries are added one per value.
     */
    private fun setChartHighlightValues(selectIndex: Int) {
        val dataSets = combinedChart.data.dataSets
        if (dataSets.size == 0) {
            return
        }
        val highlights = mutableListOf<Highlight>()
        for (index in dataSets.indices) {
            val dataSet = dataSets[index]
            val entry =
                (dataSet as IBarLineScatterCandleBubbleDataSet<*>).getEntryForIndex(selectIndex)
            val highlightX = entry.x
            val highlightY = entry.y
            val chartData =
                if (dataSet is IBarDataSet) combinedChart.data.barData else combinedChart.data.lineData
            // The data set index is its position within its own bar or line data, not within the
            // combined data.
            val highlight = Highlight(highlightX, highlightY, chartData.dataSets.indexOf(dataSet))
            //设置数据索引，组合图中的高亮需要用到
            highlight.dataIndex = combinedChart.data.getDataIndex(chartData)
            highlights.add(highlight)
        }
        if (highlights.isEmpty()) {
            return
        }
        combinedChart.highlightValues(highlights.toTypedArray())
    }

    /**
     * The gesture callbacks with empty bodies are required by the interface and have no effect
     * here.
     */
    override fun onChartGestureStart(
        me: MotionEvent?,
        lastPerformedGesture: ChartTouchListener.ChartGesture?
    ) {
    }

    override fun onChartGestureEnd(
        me: MotionEvent?,
        lastPerformedGesture: ChartTouchListener.ChartGesture?
    ) {
    }

    override fun onChartLongPressed(me: MotionEvent?) {
    }

    override fun onChartDoubleTapped(me: MotionEvent?) {
    }

    override fun onChartSingleTapped(me: MotionEvent?) {
    }

    override fun onChartFling(
        me1: MotionEvent?,
        me2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ) {
    }

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {

    }

    /**
     * Any drag hides the panel and clears the highlights. Clearing the touch listener's last
     * highlight makes a later tap on the same value count as a new selection rather than a repeat
     * tap that deselects.
     */
    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
        detailLayout.visibility = View.GONE
        combinedChart.getOnTouchListener().setLastHighlighted(null)
        combinedChart.highlightValues(null)
    }

    /**
     * Shows the category name, then one row per bar series and one per line series at that index.
     * Values come from the raw series data rather than the rounded plotted entries. Each is
     * formatted with the series' decimaldigits, or with the chart's default formatter when that is
     * blank, then commas are removed and the suffix appended: 1234.5 with 2 digits becomes
     * "1,234.50" and then "1234.50".
     */
    private fun generateDetailLayout(selectIndex: Int) {
        val viewlist = mutableListOf<ViewGroup>()
        val titleLayout =
            LayoutInflater.from(getView().context)
                .inflate(R.layout.xc_linebarview_detail_header, null, false) as ViewGroup
        val tv_title = titleLayout.findViewById<TextView>(R.id.title)
        tv_title.text =
            lineBarData?.xAxisValues?.get(selectIndex) ?: ""
        viewlist.add(titleLayout)

        val defaultValueFormatter = combinedChart.defaultValueFormatter
        //只添加当前的数据
        barValueList?.indices?.forEach { index ->
            val barlabel = option.barOption?.series?.get(index)?.title ?: ""
            val barDecimalDigits = option.barOption?.decimaldigits
            val barDecimalDigitsFormatter =
                if (barDecimalDigits.isNullOrBlank()) null
                else DefaultValueFormatter(SafeParser.safeToInt(option.barOption?.decimaldigits))

            val barvalue =
                barDecimalDigitsFormatter?.getFormattedValue(SafeParser.safeToFloat(barValueList!![index].values?.get(selectIndex)))
                    ?.replace(",", "")
                    ?: defaultValueFormatter.getFormattedValue(SafeParser.safeToFloat(barValueList!![index].values?.get(
                        selectIndex
                    ))).replace(",", "")

            val barcolor = barValueList!![index].color ?: "#4D4D4D"
            val barIntcolor = Color.parseColor(barcolor)
            val barChartLayout =
                LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_detail_item, null, false) as ViewGroup
            val tvSeriesTitle = barChartLayout.findViewById<TextView>(R.id.tvSeriesTitle)
            val tvSeriesValue = barChartLayout.findViewById<TextView>(R.id.tvSeriesValue)
            val legend = barChartLayout.findViewById<View>(R.id.legend)
            tvSeriesTitle.text = barlabel
            tvSeriesValue.text = barvalue + (barYaxisformatter ?: "")
            legend.setBackgroundColor(barIntcolor)
            viewlist.add(barChartLayout)
        }


        //只添加当前的数据
        lineValueList?.indices?.forEach { index ->
            val linelabel = option.lineOption?.series?.get(index)?.title ?: ""
            val lineDecimalDigits = option.lineOption?.decimaldigits
            val lineDecimalDigitsFormatter =
                if (lineDecimalDigits.isNullOrBlank()) null
                else DefaultValueFormatter(SafeParser.safeToInt(option.lineOption?.decimaldigits))

            val linevalue =
                lineDecimalDigitsFormatter?.getFormattedValue(SafeParser.safeToFloat(lineValueList!![index].values?.get(
                    selectIndex
                )))?.replace(",", "")
                    ?: defaultValueFormatter.getFormattedValue(SafeParser.safeToFloat(lineValueList!![index].values?.get(
                        selectIndex
                    ))).replace(",", "")

            val linecolor = lineValueList!![index].color ?: "#4D4D4D"
            val lineIntcolor = Color.parseColor(linecolor)
            val lineChartLayout =
                LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_detail_item, null, false) as ViewGroup
            val tvSeriesTitle = lineChartLayout.findViewById<TextView>(R.id.tvSeriesTitle)
            val tvSeriesValue = lineChartLayout.findViewById<TextView>(R.id.tvSeriesValue)
            val legend = lineChartLayout.findViewById<View>(R.id.legend)
            tvSeriesTitle.text = linelabel
            tvSeriesValue.text = linevalue + (lineYaxisformatter ?: "")
            legend.setBackgroundColor(lineIntcolor)
            // Line rows use the same 2-pixel stroke swatch as the legend.
            val layoutParam = legend.layoutParams
            layoutParam.height = 2
            viewlist.add(lineChartLayout)
        }

        // The old rows are replaced on every selection.
        detailLayout.visibility = View.VISIBLE
        detailLayout.removeAllViews()
        for (view in viewlist) {
            detailLayout.addView(view)
        }
    }


    /**
     * Picks the anchor bounds. A bar entry uses its own bar, and a line point uses the bar at the
     * same index in the middle bar series, so the panel sits over the bar group. Without bars, a
     * line point gets a zero-height rectangle 100 pixels wide centered on it. The offset then
     * converts chart coordinates to layout coordinates, since the chart sits below a top margin.
     */
    private fun translateDetailLayout(e: Entry?, selectIndex: Int) {
        //Get the rect of selected value.
        val onValueSelectedRectF = onValueSelectedRectF
        if (e is BarEntry) {
            getBarBounds(e, onValueSelectedRectF)
        } else {
            if (e != null) {
                val barEntry = findNearbyBarEntry(selectIndex)
                if (barEntry != null) {
                    getBarBounds(barEntry, onValueSelectedRectF)
                } else {
                    val pixels =
                        combinedChart.getTransformer(YAxis.AxisDependency.LEFT)
                            .getPixelForValues(e.x, e.y)
                    // This indexed assignment calls RectF.set(left, top, right, bottom).
                    onValueSelectedRectF[(pixels.x - 50).toFloat(), pixels.y.toFloat(), (pixels.x + 50).toFloat()] =
                        pixels.y.toFloat()
                }
            }
        }
        onValueSelectedRectF.offset(
            combinedChart.left.toFloat(),
            combinedChart.top.toFloat()
        )

        // Measuring with no constraints gives the panel's natural size for the rows just added,
        // before any layout pass.
        detailLayout.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        detailLayout.translationX = calTranslationX(onValueSelectedRectF)
        detailLayout.translationY = calTranslationY(onValueSelectedRectF)

    }

    /**
     * Places the panel 20 pixels above the anchor; if that would go above the layout's top, it
     * goes 20 pixels below instead. For a top of 60 and a panel 100 high, 60 − 100 − 20 = −60, so
     * the panel moves to the anchor's bottom plus 20.
     */
    private fun calTranslationY(barRect: RectF): Float {
        val margin = 20.toFloat()
        var translationY = barRect.top - detailLayout.measuredHeight.toFloat() - margin
        if (translationY < 0) {
            translationY = barRect.bottom + margin
        }
        return translationY
    }

    /**
     * Picks the middle bar data set by size / 2, so the second is used with 3 bar series and also
     * with 2; returns null when there are no bar data sets.
     */
    private fun findNearbyBarEntry(selectIndex: Int): BarEntry? {
        val dataSets = combinedChart.data.dataSets
        val barDataSets = mutableListOf<BarDataSet>()
        for (dataSet in dataSets) {
            if (dataSet is BarDataSet) {
                barDataSets.add(dataSet)
            }
        }
        if (barDataSets.size == 0) return null
        val barDataSet = barDataSets[barDataSets.size / 2]
        return barDataSet.getEntryForIndex(selectIndex)
    }

    /**
     * Leaves outputRect unchanged when the chart has no bar data. For a bar, the rectangle in
     * value space is barWidth wide around x and runs from 0 to y, so a negative bar extends
     * downward. It is then converted to pixels on the bar's own axis. Exceptions are printed, and
     * the rectangle keeps whatever was already set.
     */
    private fun getBarBounds(e: BarEntry, outputRect: RectF) {
        val barData = combinedChart.data.barData ?: return
        try {
            val dataSet = combinedChart.data.getDataSetForEntry(e)
            if (dataSet !is IBarDataSet) {
                val pixels =
                    combinedChart.getTransformer(YAxis.AxisDependency.LEFT)
                        .getPixelForValues(e.x, e.y)
                outputRect[(pixels.x - 50).toFloat(), pixels.y.toFloat(), (pixels.x + 50).toFloat()] =
                    pixels.y.toFloat()
                return
            }
            //barChart

            val barDataSet = dataSet as IBarDataSet
            val barY = e.y
            val barX = e.x
            val barWidth = barData.barWidth
            val barWidthHalf = barWidth / 2.0f
            val top = if (barY >= 0.0f) barY else 0.0f
            val bottom = if (barY <= 0.0f) barY else 0.0f
            outputRect[barX - barWidthHalf, top, barX + barWidthHalf] = bottom
            combinedChart.getTransformer(barDataSet.axisDependency).rectValueToPixel(outputRect)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Centers the panel on the anchor, then keeps it within the layout: first no further left than
     * 0, then no further right than the layout's width. A center at 30 with a panel 200 wide gives
     * −70, clamped to 0. The right clamp runs last, so a panel wider than the layout gets a
     * negative left.
     */
    private fun calTranslationX(barRect: RectF): Float {
        val originBarCenterX = (barRect.left + barRect.right) / 2.0f
        val toolTipsWidth = detailLayout.measuredWidth.toFloat()
        val chartViewWidth = layout.width.toFloat()
        var toolTipsLeft = originBarCenterX - toolTipsWidth / 2.0f
        if (toolTipsLeft < 0.0f) {
            toolTipsLeft = 0.0f
        }
        val toolTipsRight = toolTipsLeft + toolTipsWidth
        if (toolTipsRight > chartViewWidth) {
            toolTipsLeft = chartViewWidth - toolTipsWidth
        }
        return toolTipsLeft
    }


    /**
     * Clearing removes the data so the chart draws its no-data text on the next draw.
     */
    private fun showNoDataText() {
        combinedChart.clear()
        combinedChart.setNoDataText("暂无数据")
        combinedChart.setNoDataTextColor(Color.BLACK)
        combinedChart.invalidate()
    }

    /**
     * Null and empty lists both count as no series.
     */
    private fun hasBarValues(): Boolean {
        return !(barValueList.isNullOrEmpty())
    }


    private fun hasLineValues(): Boolean {
        return !(lineValueList.isNullOrEmpty())
    }

    /**
     * Returns the text between the first and second "}", or the whole text when there is no "}".
     * "{value}%" splits into "{value" and "%", giving "%"; "abc}" gives an empty suffix; null
     * stays null.
     */
    private fun resolveYaxiformatter(content: String?): String? {
        content ?: return null
        return if (content.contains("}")) {
            val splits = content.split("}")
            if (splits.size > 1) {
                splits[1]
            } else {
                splits[0]
            }
        } else {
            content
        }
    }

}
