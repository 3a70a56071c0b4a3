/*
 * Shows an optional title above a pie chart built from an XcPieOption, with a legend that the user
 * can tap to select a slice. The constructor styles the chart, installs CustomLegend and wires the
 * listeners; refreshData turns option.data into slices, palette colours, "name value" legend
 * labels and value formatting. Two pieces of state are shared with CustomLegend: it reads
 * selectedIndex to paint the highlight and fills indexRectMap while drawing, and the gesture
 * listener reads that map to match touches to legend entries. refresh swaps the option and
 * rebuilds the data, which clears any selection.
 */
package com.ixrenix.apaas.widget.view.chart

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.quarora.apaas.widget.xchart.view.XcPieOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.xchart.base.Palette

import java.math.RoundingMode
import java.text.DecimalFormat

class XcPieView(context: Context, option: XcPieOption) :
    FrameLayout(context),
    FormViewBehavior<XcPieOption> {

    /**
     * Nullable because refresh can store a null option.
     */
    var option: XcPieOption?
    var chart: CustomPieChart?
    var viewObservable: ViewObservable? = null
    /**
     * Index of the selected slice or legend entry, with -1 meaning none; it is set by slice taps,
     * legend taps and refreshData.
     */
    var selectedIndex = -1
    /**
     * Legend entry index mapped to its drawn box in chart coordinates; it stays empty until the
     * legend has been drawn once.
     */
    val indexRectMap: HashMap<Int, RectF> = HashMap<Int, RectF>()
    fun setIndexRect(index: Int, rect: RectF) {
        indexRectMap[index] = rect
    }
    init {
        this.option = option
        chart = CustomPieChart(context)
        // The viewport handler is taken first because CustomLegend needs it; `!!` throws if the
        // chart has none.
        val viewPortHandler = chart?.getViewPortHandler()!!
        chart?.apply {
            legendRenderer =
                CustomLegend(viewPortHandler, chart?.legend!!, this@XcPieView)
        }
        // Percent mode also makes CustomFormatter add " %" to the slice labels.
        if (option.showpercentage == 1) {
            chart?.setUsePercentValues(true)
        }

        chart?.apply {
            setExtraOffsets(5f, 5f, 5f, 5f)
            description.isEnabled = false
            dragDecelerationFrictionCoef = 0.95f
            isDrawHoleEnabled = true
            setHoleColor(Color.WHITE)
            setTransparentCircleColor(Color.WHITE)
            setTransparentCircleAlpha(110)
            // Both radii are percentages of the pie radius, so they leave a 5% translucent ring
            // around the hole.
            holeRadius = 46f
            transparentCircleRadius = 51f
            rotationAngle = 0f
            isRotationEnabled = true
            isHighlightPerTapEnabled = true
            setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    // For a pie chart the highlight's x is the entry index, so a tapped slice
                    // becomes the legend's selected entry.
                    selectedIndex = h?.x!!.toInt()
                }

                // Tapping empty space does not reset selectedIndex here.
                override fun onNothingSelected() {
                }
            })


            setOnChartGestureListener(object : OnChartGestureListener {
                override fun onChartGestureStart(
                    me: MotionEvent?,
                    lastPerformedGesture: ChartTouchListener.ChartGesture?
                ) {
                    // With no event, the current index is passed back, and handleLegendClick
                    // treats that as a toggle that clears the highlight.
                    if (me == null) {
                        handleLegendClick(selectedIndex)
                        return
                    }

                    // Hit-test the touch against the drawn legend entry areas
                    indexRectMap.forEach { (index, rectF) ->
                        if (rectF.contains(me.x, me.y)) {
                            // A hit on a legend box selects or deselects that entry 200 ms later;
                            // return stops the scan at the first box that matches.
                            this@XcPieView.postDelayed({
                                handleLegendClick(index)
                            }, 200)
                            return
                        }
                    }
                    // A touch outside every box passes the current index, which clears the
                    // highlight; this only happens once the legend has been drawn.
                    if (indexRectMap.isNotEmpty()) {
                        handleLegendClick(selectedIndex)
                    }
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

                override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                }
            })


            setDrawEntryLabels(false)
            animateY(1400, Easing.EaseInOutQuad)

            if (option.showlegend == 1) {
                val legend = legend
                // Any other value, including null, puts the legend at the right, centred
                // vertically.
                if (option.legendposition == "bottom") {
                    legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
                    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
                } else {
                    legend.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
                    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                }
                legend.orientation = Legend.LegendOrientation.VERTICAL
                legend.setDrawInside(false)
                legend.formSize = 10f // set the legend size
                legend.textSize = 10f
                legend.xEntrySpace = 0f
                legend.yEntrySpace = 0f
                legend.yOffset = 0f
            } else {
                // refreshData disables the legend again whenever showlegend is not 1.
                legend.isEnabled = false
            }
            setEntryLabelColor(Color.WHITE)
            setEntryLabelTextSize(14f)
        }

        // The title is added before the chart, and the chart's 10 dp top margin places it below
        // the title's 3 dp margin.
        val title = option.title
        title?.apply {
            val textView = TextView(context).apply {
                text = title
            }
            val params: LayoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.marginStart = DisplayUtil.dp2px(5f)
            params.topMargin = DisplayUtil.dp2px(3f)
            addView(textView, params)
        }

        chart?.apply {
            var params: LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // A non-empty height that parses to a non-zero value sets the chart height to
            // dp2px(height) minus 10 px; otherwise the chart fills the parent.
            if (!TextUtils.isEmpty(option.height) && SafeParser.safeToFloat(option.height) != 0f) {
                params = LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(SafeParser.safeToFloat(option.height)) - 10)
            }
            params.topMargin = DisplayUtil.dp2px(10f)
            this@XcPieView.addView(this, params)
        }

        // Runs last, so the chart, its legend renderer and the legend settings are in place before
        // data is applied.
        refreshData()
    }

    /**
     * Toggles selection: if selectedIndex is 2, clicking 2 clears the highlight and sets -1, while
     * clicking 3 highlights slice 3 of data set 0. Passing true also fires onValueSelected, which
     * sets the same index.
     */
    private fun handleLegendClick(clickedIndex: Int) {
        if (clickedIndex == selectedIndex) {
            // 点击的是当前已选中的，取消高亮
            chart!!.highlightValue(null)
            selectedIndex = -1
        } else {
            // 点击的是新的，选中并高亮
            val h = Highlight(clickedIndex.toFloat(), 0f, 0)
            chart!!.highlightValue(h, true)
            selectedIndex = clickedIndex
        }
        // The redraw makes CustomLegend repaint the highlight box for the new selectedIndex.
        chart!!.invalidate()
    }
    private fun refreshData() {
        val enteries = ArrayList<PieEntry>()
        // Any failing item, such as null data or a null value, ends the loop; entries already
        // added are kept, so the chart shows the items before it.
        try {
            option?.apply {
                for (item in data!!) {
                    enteries.add(
                        PieEntry(
                            item.value!!.toFloat(), item.name
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The label is empty because the legend entries are replaced by custom ones below.
        val dataSet = PieDataSet(enteries, "")

        dataSet.apply {
            setDrawIcons(false)
            sliceSpace = 2f
            iconsOffset = MPPointF(0f, 40f)
            selectionShift = 5f

        }

        // One palette colour per entry; array[i] is reused for legend entry i so the legend
        // colours match the slices.
        val array = Palette.getColorIntArray(
            dataSet.entryCount
        )
        dataSet.colors = array.toCollection(ArrayList())

        // This overrides the hole enabled in init, so a hole is drawn only when hollow is 1.
        chart?.setDrawHoleEnabled(option!=null && option!!.hollow == 1)

        if (option != null && option!!.showlegend == 1) {
            val legend = chart!!.legend
            val legendEntries = arrayOfNulls<LegendEntry>(dataSet.entryCount)
            // 自定义颜色
            for (i in 0 until dataSet.entryCount) {
                val data = dataSet.getEntryForIndex(i)
                // The label uses the raw entry value: name "A" with value 0.125 gives "A 0.13",
                // and 3 gives "A 3".
                val labelText = "${data.label} ${getNoMoreThanTwoDigits(data.value.toDouble())}"
                // Arguments are label, circle form, form size 8, line width 1, no dash effect and
                // the slice colour.
                legendEntries[i] = LegendEntry(
                    labelText,
                    Legend.LegendForm.CIRCLE,
                    8f,
                    1f,
                    null,
                    array[i]
                )
            }
            // Custom entries replace the legend the chart would build itself, so the labels
            // include the values.
            legend.setCustom(legendEntries)
        } else {
            chart!!.legend.isEnabled = false
        }

        val data = PieData(dataSet)
        // Slice values are drawn only in percent mode.
        if (option ==null || option!!.showpercentage != 1) {
            data.setDrawValues(false)
        }
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.WHITE)
        data.setValueFormatter(CustomFormatter(chart))
        chart!!.data = data
        // Old highlight indexes may not exist in the new entries, so the highlight and
        // selectedIndex are both reset.
        chart!!.highlightValues(null)
        selectedIndex = -1

        chart!!.invalidate()
    }

    /**
     * Gives at most two decimals with trailing zeros dropped and halves rounded up: 0.125 gives
     * "0.13" and 2.50 gives "2.5".
     */
    private fun getNoMoreThanTwoDigits(number: Double): String {
        val df = DecimalFormat("0.##")
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(number)
    }

    /**
     * Formats slice values: in percent mode 25.5 gives "25.5 %", otherwise it gives "25.5".
     */
    class CustomFormatter(chart: PieChart?) : ValueFormatter() {
        private var mFormat: DecimalFormat? = DecimalFormat("0.##")
        val pieChart = chart

        override fun getFormattedValue(value: Float): String {
            mFormat!!.roundingMode = RoundingMode.HALF_UP
            return mFormat!!.format(value) + " %"
        }
        override fun getPieLabel(value: Float, pieEntry: PieEntry?): String {
            return if (pieChart != null && pieChart!!.isUsePercentValuesEnabled) {
                // Converted to percent
                getFormattedValue(value)
            } else {
                // raw value, skip percent sign
                mFormat?.format(value)!!
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (option != null) {
            if (option!!.showlegend == 1) {
            }
        }
    }

    /**
     * Requires a non-null option; after refresh with null, `!!` throws here.
     */
    override fun getData(): FormViewData<XcPieOption> {
        return FormViewData<XcPieOption>(option!!)
    }

    /**
     * A null option is stored, but the chart keeps showing its previous data.
     */
    override fun refresh(data: FormViewData<XcPieOption>?) {
        val newOption = data?.value
        option = newOption
        if (newOption != null) {
            refreshData()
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
