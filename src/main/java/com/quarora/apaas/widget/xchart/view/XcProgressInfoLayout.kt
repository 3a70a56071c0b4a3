/*
 * Builds the content of a progress card in one of three shapes from an XcProgressOption: a
 * horizontal bar, a full ring or a half ring. The secondary constructor stores the option and
 * fills only the layout chosen by option.style, and getView then hands that same layout to the
 * caller. Each fill routine turns value and refValue into a ratio for the drawn progress, picks a
 * colour from option.colormap through getLineColor, and writes text according to option.viewMode.
 * The ring and half ring also install a callback that later resizes their text with
 * getExpectedFont, which measures bold text with getRealSizeWithFont.
 */
package com.quarora.apaas.widget.xchart.view

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

 /**
  * All three layouts are inflated for every instance, whatever the style, and none is attached to
  * root, so the caller must add the view from getView to a parent itself. The primary constructor
  * is private and only the two-argument constructor calls it, so every instance has its option set
  * before anything reads it.
  */
 class XcProgressInfoLayout private constructor(root: ViewGroup) {
     companion object{
         private const val TAG ="XcProgressInfoLayout"
     }

     private val lineProgressLayout: View
    private val circleProgressLayout: View
    private val semicircleProgressLayout: View
    /**
     * Assigned only in the two-argument constructor, before the init routine runs, so getView and
     * the init routines never see it unset.
     */
    private lateinit var option: XcProgressOption

    init {
        Log.d(TAG, "constructor for default")
        lineProgressLayout =
            LayoutInflater.from(root.context).inflate(R.layout.xc_line_progress_layout, root, false)
        circleProgressLayout = LayoutInflater.from(root.context)
            .inflate(R.layout.xc_circle_progress_layout, root, false)
        semicircleProgressLayout = LayoutInflater.from(root.context)
            .inflate(R.layout.xc_semicircle_progress_layout, root, false)
    }

    constructor(root: ViewGroup, option: XcProgressOption):this(root){
        Log.d(TAG, "constructor for option")
        this.option=option
        // Styles other than 0, 1 and 2 fill no layout, and getView then returns null for them.
        when (option.style) {
            0 -> {
                initLineProgressView()
            }
            1 -> {
                initCircleProgressView()
            }
            2 -> {
                initArcProgressView()
            }
        }
    }
    /**
     * Returns the layout filled in the constructor, since both pick by the same option.style.
     */
    fun getView(): View? {
        return when (option.style) {
            0 -> {
                lineProgressLayout
            }
            1 -> {
                circleProgressLayout
            }
            2 -> {
                semicircleProgressLayout
            }
            else -> {
                null
            }
        }
    }

    /**
     * Entries are tried in the map's own iteration order, and the first whose threshold is at or
     * above progress wins, so the chosen colour depends on that order. A key such as "50" gets a
     * percent sign and parses as 0.5. With keys "30" to A and "80" to B, a progress of 0.45 skips
     * 0.3 and returns B. If no threshold reaches progress, the result is an empty string.
     */
    private fun getLineColor(progress: Float): String {
        for (entry in option.colormap.entries) {
            var key = entry.key
            if (!key.contains("%")) {
                key += "%"
            }
            // A key that percent parsing cannot read makes parse throw ParseException; the !! only
            // covers a null result.
            val length = DecimalFormat("0.0#%").parse(key)!!.toFloat()
            if (progress <= length) {
                return entry.value
            }
        }
        return ""
    }

    private fun initLineProgressView() {
        val tv_progress_title = lineProgressLayout.findViewById<TextView>(R.id.progress_title)
        val tv_num = lineProgressLayout.findViewById<TextView>(R.id.num_value)
        val tv_num_icon = lineProgressLayout.findViewById<TextView>(R.id.num_icon)
        val tv_sub_title = lineProgressLayout.findViewById<TextView>(R.id.sub_title)
        val lineProgressBar = lineProgressLayout.findViewById<XcLineProgress>(R.id.line_canvas)
        if (TextUtils.isEmpty(option.title)) {
            tv_progress_title.visibility = View.GONE
        } else {
            tv_progress_title.text = option.title
        }
        // The bar gets value/refValue capped at 1, so a value above the reference draws a full
        // bar. A non-positive reference draws an empty bar with the colour for 0.
        if (SafeParser.safeToDouble(option.refValue) > 0) {
            val progress = SafeParser.safeToDouble(option.value).toFloat() / option.refValue.toFloat()
            lineProgressBar.refreshView(
                if (progress > 1.0f) 1.0f else progress,
                getLineColor(if (progress > 1.0f) 1.0f else progress)
            )
        } else {
            lineProgressBar.refreshView(0.0f, getLineColor(0.0f))
        }
        // The percentage text is not capped: value 150 with refValue 100 shows 150. It passes
        // through the Double's string form into BigDecimal and is rounded half up to decimalDigits
        // places, e.g. 1/3*100 = 33.333… with one digit gives "33.3".
        val progress = if (SafeParser.safeToDouble(option.refValue) > 0) SafeParser.safeToDouble(option.value) / option.refValue.toDouble() * 100.toDouble() else .0f.toDouble()
        val bigDecimal = BigDecimal(progress.toString())
        val finalStr = bigDecimal.setScale(option.decimalDigits.toInt(), BigDecimal.ROUND_HALF_UP).toString()
        // viewMode 1 shows value, then "/" with refValue and unit; 2 shows the percentage alone; 3
        // shows value and unit; 4 shows no numbers; 0 shows the percentage with refValue and unit
        // as subtitle. Any other mode leaves the layout's default texts.
        when (option.viewMode) {
            1 -> {
                tv_num.text = option.value
                tv_sub_title.visibility = View.GONE
                tv_num_icon.text = "/" + option.refValue + option.unit
            }
            2 -> {
                tv_sub_title.visibility = View.GONE
                tv_num.text = finalStr
                tv_num_icon.text = "%"
            }
            3 -> {
                tv_sub_title.visibility = View.GONE
                tv_num.text = option.value
                tv_num_icon.text = option.unit
            }
            4 -> {
                tv_sub_title.visibility = View.GONE
                tv_num.visibility = View.GONE
                tv_num_icon.visibility = View.GONE
            }
            0 -> {
                tv_num.text = finalStr
                tv_num_icon.text = "%"
                tv_sub_title.text = option.refValue + option.unit
            }
        }
    }




    private fun initCircleProgressView() {
        val tv_progress_title = circleProgressLayout.findViewById<TextView>(R.id.circle_title)
        val tv_target = circleProgressLayout.findViewById<TextView>(R.id.sub_info)
        val tv_num = circleProgressLayout.findViewById<TextView>(R.id.num_value)
        val tv_num_icon = circleProgressLayout.findViewById<TextView>(R.id.num_icon)
        val circleProgress = circleProgressLayout.findViewById<XcCircleProgress>(R.id.xcCircleProgress)
        if (TextUtils.isEmpty(option.title)) {
            tv_progress_title.visibility = View.GONE
        } else {
            tv_progress_title.text = option.title
        }
        val progress = if (SafeParser.safeToDouble(option.refValue) > 0) SafeParser.safeToDouble(option.value) / option.refValue.toDouble() * 100.toDouble() else .0f.toDouble()
        val bigDecimal = BigDecimal(progress.toString())
        val finalStr = bigDecimal.setScale(option.decimalDigits.toInt(), BigDecimal.ROUND_HALF_UP).toString()
        // The color is picked from the progress capped at 1, the ring itself gets the raw ratio
        val color: Float = if (SafeParser.safeToDouble(option.refValue) > 0) {
            // For value 200 and refValue 100, progressTemp is 2.0, so the colour is looked up for
            // 1.0 while progressValue below stays 2.0.
            val progressTemp = SafeParser.safeToDouble(option.value).toFloat() / option.refValue.toFloat()
            if (progressTemp > 1.0f) 1.0f else SafeParser.safeToDouble(option.value).toFloat() / option.refValue.toFloat()
        } else {
            0.0f
        }
        val progressValue= if (SafeParser.safeToDouble(option.refValue) > 0) {
            SafeParser.safeToDouble(option.value).toFloat() / option.refValue.toFloat()
        } else {
            0.0f
        }
        circleProgress.refreshView(progressValue, getLineColor(color))
        // The callback reads the view's size and the TextViews' current texts when
        // XcCircleProgress invokes it, so it sizes whatever the viewMode block below has written
        // by then.
        circleProgress.viewCallback = (object : XcCircleProgress.layoutCallback{
            override fun callback() {
                // The side used is the smaller of width and height. For a 300 px side:
                // maxValueSize = 75 and maxSubSize = 75/3*2 = 50, with integer division first. The
                // value text must then fit under 270 px and the sub text under 180 px.
                val width = if( circleProgress.width < circleProgress. height) circleProgress.width else circleProgress. height
                val maxValueSize = kotlin.math.max(floor(width / 4f).roundToInt(),11)
                val maxSubSize =kotlin.math.max(floor(maxValueSize /3 * 2f).roundToInt(),8)
                val valueRefined = ceil(width * 0.9).toInt()
                val subInfoRefined = ceil(width * 0.6).toInt()
                val value = tv_num?.text?.toString()?:""
                val subInfo = tv_target?.text?.toString()?:""
                // The title is sized from the fit of the target text, not its own, and the unit
                // icon is two thirds of the value size.
                val valueSize= getExpectedFont(value,valueRefined,11,maxValueSize)
                val subSize= getExpectedFont(subInfo,subInfoRefined,8,maxSubSize)
                tv_num?.textSize = valueSize
                tv_progress_title?.textSize = subSize
                tv_target?.textSize = subSize
                tv_num_icon?.textSize = valueSize/3*2

            }
        })
        // Same modes as the bar, except that mode 1 puts refValue and unit in the sub-info line
        // and hides the unit icon.
        when (option.viewMode) {
            1 -> {
                tv_target?.text = option.refValue+option.unit
                tv_num.text = option.value
                tv_num_icon.visibility = View.GONE
            }
            2 -> {
                tv_target.visibility = View.GONE
                tv_num.text=finalStr
                tv_num_icon.text = "%"
            }
            3 -> {
                tv_target.visibility = View.GONE
                tv_num.text = option.value
                tv_num_icon.text = option.unit
            }
            4 -> {
                tv_target.visibility = View.GONE
                tv_num.visibility = View.GONE
                tv_num_icon.visibility = View.GONE
            }
            0 -> {
                tv_target.text = option.refValue + option.unit
                tv_num.text = finalStr
                tv_num_icon.text = "%"
            }
        }
    }



     private fun initArcProgressView() {
         val tv_progress_title = semicircleProgressLayout.findViewById<TextView>(R.id.circle_title)
         val tv_num = semicircleProgressLayout.findViewById<TextView>(R.id.num_value)
         val tv_ref_num = semicircleProgressLayout.findViewById<TextView>(R.id.ref_num_value)
         // INVISIBLE rather than GONE, so the reference number keeps its space until a mode shows
         // or removes it.
         tv_ref_num.visibility= View.INVISIBLE
         val tv_num_icon = semicircleProgressLayout.findViewById<TextView>(R.id.num_icon)
         val tv_sub_title = semicircleProgressLayout.findViewById<TextView>(R.id.sub_title)
         val semicircleProgress = semicircleProgressLayout.findViewById<XcSemicircleProgress>(R.id.xcSemiCircleProgress)
         if (TextUtils.isEmpty(option.title)) {
             tv_progress_title.visibility = View.GONE
         } else {
             tv_progress_title.text = option.title
         }

         val progress =
             if (SafeParser.safeToDouble(option.refValue) > 0) SafeParser.safeToDouble(option.value) / option.refValue.toDouble() * 100.toDouble() else .0f.toDouble()
         val bigDecimal = BigDecimal(progress.toString())
         val finalStr =
             bigDecimal.setScale(option.decimalDigits.toInt(), BigDecimal.ROUND_HALF_UP).toString()
         semicircleProgress.viewCallback = (object : XcCircleProgress.layoutCallback{
             override fun callback() {
                 // Fits a 4:3 box: when the width is too wide for the height, the side is derived
                 // from the height. With width 400 and height 200, 400/4*3 = 300 > 200, so the
                 // side is 200/3*4 = 264 with integer division.
                 val width = if( semicircleProgress.width/4*3 > semicircleProgress. height) semicircleProgress.height/3*4 else semicircleProgress.width
                 val maxValueSize = kotlin.math.max(floor(width / 4f).roundToInt(),11)
                 val maxSubSize =kotlin.math.max(floor(maxValueSize /3 * 2f).roundToInt(),8)
                 val valueRefined = ceil(width * 0.9).toInt()
                 val subInfoRefined = ceil(width * 0.6).toInt()
                 val value = tv_num?.text?.toString()?:""
                 val subInfo = tv_sub_title?.text?.toString()?:""
                 val valueSize= getExpectedFont(value,valueRefined,11,maxValueSize)
                 val subSize= getExpectedFont(subInfo,subInfoRefined,8,maxSubSize)
                 tv_num?.textSize = valueSize
                 tv_progress_title?.textSize = subSize
                 tv_sub_title?.textSize = subSize
                 // Here the unit icon gets the full value size, not two thirds as on the ring.
                 tv_num_icon?.textSize = valueSize

             }
         })
         tv_progress_title.text = option.title
         // The subtitle carries the title but stays invisible. It still supplies the text the
         // callback measures for subSize, and it keeps its space in the layout.
         tv_sub_title.text = option.title
         tv_sub_title.visibility = View.INVISIBLE
         // Defaults before the mode switch are the raw value with its unit; modes 1 and 3 keep
         // these.
         tv_num.text = option.value
         tv_num_icon.text = option.unit
         // Here both the arc and the colour use the ratio capped at 1.
         if (SafeParser.safeToDouble(option.refValue) > 0) {
             var progress = SafeParser.safeToDouble(option.value).toFloat() / option.refValue.toFloat()
             if (progress > 1.0f) {
                 progress = 1.0f
             }
             semicircleProgress!!.refreshView(progress, getLineColor(progress))
         } else {
             semicircleProgress!!.refreshView(0.0f, getLineColor(0.0f))
         }
         // Mode 2 shows the rounded percentage with no percent sign, since the unit icon is
         // hidden; mode 0 does the same and also shows refValue.
         when (option.viewMode) {
             1 -> {
                 tv_ref_num.visibility = View.VISIBLE
                 tv_ref_num.text = option.refValue
             }
             2 -> {
                 tv_ref_num.visibility=View.GONE
                 tv_num_icon.visibility=View.GONE
                 tv_num.text = finalStr
             }
             3 -> {
                 tv_ref_num.visibility=View.GONE
             }
             4 -> {
                 tv_num_icon.visibility=View.GONE
                 tv_ref_num.visibility=View.GONE
                 tv_num.visibility=View.GONE
             }
             0 -> {
                 tv_ref_num.visibility = View.VISIBLE
                 tv_ref_num.text = option.refValue
                 tv_num_icon.visibility = View.GONE
                 tv_num.text = finalStr
             }
         }
     }
     // Finds the largest font in range whose bold text width stays below expectSize and derives the text size from it
     internal fun getExpectedFont(text:String, expectSize:Int, minFontSize:Int, maxFontSize:Int):Float{
        // The second branch covers every case the first does not, so the loop runs whenever max
        // exceeds min. When max equals min, min is returned without measuring.
        when{
            maxFontSize<=minFontSize->return minFontSize.toFloat()
            minFontSize<=maxFontSize->{
                // Sizes are tried from largest to smallest, and the loop stops at the first that
                // fits; if none fits, min is returned. The result is about half the tried size:
                // for "33.3" at tryFont 75, floor(37.5)+2 = 39, while a one- or two-character text
                // such as "50" gives ceil(37.5)-4 = 34. The value lands in TextView.textSize,
                // which reads it as scaled pixels.
                for (tryFont in maxFontSize downTo minFontSize){
                    val size = getRealSizeWithFont(text,tryFont)
                    if(size < expectSize){
                        if(text.length==2 || text.length==1){
                            return ceil(tryFont.toFloat()/ 2)-4
                        }else{
                            val divisor = 2f
                            return floor(tryFont/divisor)+divisor
                        }
                    }
                }
            }
        }
        return minFontSize.toFloat()
    }

    /**
     * tryFont is scaled by screen density before measuring, so the width compares with expectSize
     * in pixels, and it is truncated to Int. A new Paint is made on every call, which is once per
     * size tried.
     */
    private fun getRealSizeWithFont(text:String, tryFont:Int):Int{
        val density = ApplicationContext.context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = tryFont* density
        paint.typeface = Typeface.DEFAULT_BOLD
        return paint.measureText(text).toInt()
    }
}
