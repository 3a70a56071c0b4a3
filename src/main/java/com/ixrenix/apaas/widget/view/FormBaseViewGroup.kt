/*
 * Lays out one form field row from four children: a red error bar on the left, a title label, a
 * content view supplied by the subclass, and a small right-aligned red error text. Construction
 * creates the children and then applies the mode, whose setAttribute choices (paddings, title
 * sizing, orientation, which error views are GONE) drive onMeasure. onMeasure splits the width
 * among the children and measures them, then measureSize caches their sizes in private fields.
 * onLayout reads those fields to place each child, so the fields are state shared between the two
 * passes. The required, read-only and mode setters re-apply error visibility, colors or mode
 * settings.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.annotation.StringDef
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil

//页面 布局嵌套 基类
abstract class FormBaseViewGroup : ViewGroup {

    /**
     * Source-retained marker for String arguments that must be one of the mode constants; it only
     * feeds lint and IDE checks and does nothing at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(PLAIN, BASIC, CARD, COMPACT, FREE, GRID)
    annotation class Mode

    /**
     * Same kind of marker for the Int orientation values HORIZONTAL (0) and VERTICAL (1).
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(HORIZONTAL, VERTICAL)
    annotation class OrientationMode

    //标题
    lateinit var  titleView: FormBaseLabelView
    //错误提示的红线
    lateinit var errorLineView: View
    //错误提示的红字
    lateinit var errorTextView: TextView
    //内容子view
    var  contentView: View? = null

    /**
     * Four per-side margins around contentView, not a rectangle. Left and right shrink its
     * measured width, while top and bottom add to the total height and offset it in onLayout. Null
     * means no margin on any side.
     */
    var contentViewMargin:Rect? = null

    //是否是必填项
    var isRequiredCtrl: Boolean = false
        //设置是否是必填项
        set(value) {
            field = value
            // Runs after the field is stored, so requiredStatusDidChange reads the new value;
            // turning required off hides both error views as GONE.
            requiredStatusDidChange()
        }
    //是否是仅查看
    var isReadOnly: Boolean = false
        //设置是否是仅查看
        set(value) {
            field = value
            // Recolors at once; the new state also decides the FREE-mode fill built by
            // freeModeDrawable.
            refreshTheme()
        }
    /**
     * Written by onMeasure and measureSize and read by onLayout, so layout always uses the values
     * of the latest measure pass.
     */
    private var titleViewWidth = 0
    private var titleViewHeight = 0
    private var contentViewWidth = 0
    private var contentViewHeight = 0
    private var errorTextViewHeight =0
    /**
     * Starts at the full bar width and is reset on each measure to 0 or ERROR_LINE_WIDTH,
     * depending on the bar's visibility.
     */
    private var errorLineViewWidth = ERROR_LINE_WIDTH
    private var errorTextViewWidth = 0
    /**
     * Custom paddings, separate from the View's own padding; setAttribute overwrites them per
     * mode.
     */
    private var viewGroupPaddingLeft = DisplayUtil.dp2px(12f)
    private var viewGroupPaddingRight = DisplayUtil.dp2px(12f)
    private var viewGroupPaddingTop = DisplayUtil.dp2px(12f)
    private var viewGroupPaddingBottom = 0
    /**
     * True lets a horizontal title take its natural width, capped at half the space; false splits
     * the space by titleFlex.
     */
    private var horTitleWidthWrapContent = false
    /**
     * Fraction of the available width given to the title in the split case; BASIC and GRID set it
     * to 0 so the content takes everything.
     */
    private var titleFlex = 0.33f
    /**
     * When false, freeModeDrawable returns null and FREE mode leaves the content with no
     * background.
     */
    private var isShowFreeModeBorder = true
    var mode: String = PLAIN
        private set

    //设置控件的模式
    fun setMode(mode: String?) {
        // Null or the current mode is ignored, and an empty string becomes PLAIN. setAttribute
        // only assigns what the chosen branch names, so values left by an earlier mode, such as
        // GONE children or titleFlex 0, remain unless that branch overwrites them.
        if (mode != null && this.mode != mode) {
            this.mode = if (mode.isEmpty()) PLAIN else mode
            setAttribute(this.mode)
            requestLayout()
        }
    }

    fun setShowFreeModeBorder(showFreeModeBorder: Boolean) {
        isShowFreeModeBorder = showFreeModeBorder
        // Re-applies every setting of the current mode, not just the border, so the paddings and
        // the content padding are reset too.
        setAttribute(mode)
        requestLayout()
    }

    //内容的方向
    private var orientation = HORIZONTAL

    /**
     * Inflation constructors keep the default PLAIN mode and HORIZONTAL orientation.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }


    /**
     * Mode and orientation are stored before initView so that setAttribute applies them. A null or
     * empty mode gives PLAIN and a null orientation gives HORIZONTAL; BASIC, COMPACT and GRID
     * still force HORIZONTAL.
     */
    constructor(context: Context, mode: String?, orientation: Int?) : super(context){
        this.mode = if (mode.isNullOrEmpty()) PLAIN else mode
        this.orientation = orientation?:HORIZONTAL
        initView(context)
    }


    /**
     * Adds the children in the order error bar, error text, title, content. Both error views start
     * INVISIBLE, which can still reserve error-text height while measuring.
     */
    private fun initView(context: Context) {
        errorLineView = View(context);
        errorLineView.setBackgroundColor(Color.RED)
        errorLineView.visibility = View.INVISIBLE
        addView(errorLineView)

        errorTextView = TextView(context);
        errorTextView.textSize = ERROR_TEXT_SIZE.toFloat()
        errorTextView.setTextColor(Color.RED)
        errorTextView.gravity = Gravity.RIGHT
        errorTextView.visibility = View.INVISIBLE
        addView(errorTextView)

        titleView = FormBaseLabelView(context)
        titleView.setTitleColor(ThemeColor.flatLightBlack())
        titleView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        addView(titleView)
        // initContentView runs while the base constructor is still executing, so a subclass
        // implementation sees its own properties before their initializers have run. A null result
        // means the row has no content view.
        contentView = initContentView(context)
        if (contentView != null) {
            addView(contentView)
        }
        // Needs all children to exist already, because the mode branches change their visibility,
        // padding and background.
        setAttribute(mode)
    }

    protected abstract fun initContentView(context: Context):View?

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width comes from the spec size and is split among the children; the height spec is
        // passed unchanged to every child.
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val hightMode = MeasureSpec.getMode(heightMeasureSpec)
        val measuredHight = MeasureSpec.getSize(heightMeasureSpec)
        // Despite the name, this is the sum of the top and bottom content margins, added to the
        // total height below.
        val topMargin = (if(contentViewMargin != null) contentViewMargin!!.top else 0) + if(contentViewMargin != null) contentViewMargin!!.bottom else 0
        if (orientation == HORIZONTAL){
            titleView.setMaxLine(Int.MAX_VALUE)
            if (errorTextView.visibility == View.VISIBLE){
                // Spans the row between the paddings and the bar; measureSize later replaces this
                // width with the text's measured width.
                errorTextViewWidth = measuredWidth - viewGroupPaddingLeft - errorLineViewWidth - viewGroupPaddingRight
                errorTextViewHeight = ERROR_TEXT_HEIGHT
            }else{
                errorTextViewWidth = 0
                // Hidden text may still reserve a line: PLAIN and CARD always do, while other
                // modes do so only when it is INVISIBLE rather than GONE.
                errorTextViewHeight = calculateErrorTextHeightWhenHidden()
            }
            errorLineViewWidth = if (errorLineView.visibility == View.VISIBLE) ERROR_LINE_WIDTH else 0
            // Fixed-split example: a width of 400, paddings of 0 and 30 and no bar give availWidth
            // 370, and titleFlex 0.33 yields a title of 122 and content of 248. An empty title
            // always goes to the wrap-content branch.
            if (!horTitleWidthWrapContent && !TextUtils.isEmpty(titleView.getTitle())) {
                val availWidth = measuredWidth - viewGroupPaddingLeft - viewGroupPaddingRight - errorLineViewWidth
                titleViewWidth = (availWidth * titleFlex).toInt()
                contentViewWidth = availWidth - titleViewWidth
            }else {
                val availWidth = measuredWidth - viewGroupPaddingLeft - viewGroupPaddingRight - errorLineViewWidth
                // The title's WRAP_CONTENT params turn this EXACTLY spec into an upper bound, so
                // measuredWidth is its natural width. With availWidth 370, a title 200 wide
                // exceeds 185 and both parts get 185; a title 100 wide leaves 270 to the content.
                this.measureChild(titleView, MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
                if (titleView.measuredWidth > availWidth / 2) {
                    titleViewWidth = availWidth / 2
                    contentViewWidth = availWidth / 2
                }else {
                    titleViewWidth = titleView.measuredWidth
                    contentViewWidth = availWidth - titleViewWidth
                }
            }
            // Side margins come out of the content's width only; the title keeps its share.
            contentViewWidth -= (if(contentViewMargin != null) contentViewMargin!!.left else 0) + (if(contentViewMargin != null) contentViewMargin!!.right else 0)
            // These are EXACTLY specs, but measureChild merges them with each child's layout
            // params, so wrap-content children may measure narrower.
            measureChild(errorLineView, MeasureSpec.makeMeasureSpec(this.errorLineViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
            measureChild(titleView, MeasureSpec.makeMeasureSpec(this.titleViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
            measureChild(errorTextView, MeasureSpec.makeMeasureSpec(this.errorTextViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
            contentView?.let { measureChild(it, MeasureSpec.makeMeasureSpec(this.contentViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec) }
        } else {
            if (errorTextView.visibility == View.VISIBLE){
                errorTextViewWidth = measuredWidth - viewGroupPaddingLeft - errorLineViewWidth - viewGroupPaddingRight
                errorTextViewHeight = ERROR_TEXT_HEIGHT
            } else {
                errorTextViewWidth = 0
                errorTextViewHeight = calculateErrorTextHeightWhenHidden()
            }
            errorLineViewWidth = if (errorLineView.visibility == View.VISIBLE)ERROR_LINE_WIDTH else 0
            // When stacked vertically, the title and the content each get the full width between
            // the paddings and the bar, with the content also losing its side margins.
            contentViewWidth = measuredWidth - errorLineViewWidth - viewGroupPaddingLeft - viewGroupPaddingRight
            titleViewWidth = measuredWidth - errorLineViewWidth - viewGroupPaddingLeft - viewGroupPaddingRight
            contentViewWidth -= (if(contentViewMargin != null) contentViewMargin!!.left else 0) + (if(contentViewMargin != null) contentViewMargin!!.right else 0)
            measureChild(errorLineView, MeasureSpec.makeMeasureSpec(errorLineViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
            measureChild(titleView, MeasureSpec.makeMeasureSpec(titleViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
            measureChild(errorTextView, MeasureSpec.makeMeasureSpec(errorTextViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
            contentView?.let { measureChild(it, MeasureSpec.makeMeasureSpec(contentViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec) }
        }
        // Must follow the child measurements, because it copies their measured sizes into the
        // cached fields.
        measureSize()
        val top: Int
        if (orientation == HORIZONTAL) {
            // Example: a title of 60, content of 90, error text of 36, top padding of 36, bottom
            // padding of 0 and no margins give 90+36+36 = 162 horizontally, or 60+90+36+36 = 222
            // stacked.
            top = Math.max(titleViewHeight, contentViewHeight) + errorTextViewHeight + viewGroupPaddingTop + viewGroupPaddingBottom + topMargin
        } else {
            top = titleViewHeight + contentViewHeight + errorTextViewHeight + viewGroupPaddingTop + viewGroupPaddingBottom + topMargin
        }

        // GRID takes whatever height the parent offers under AT_MOST or EXACTLY and uses the
        // computed height only when unbounded; onLayout then centers the content in it. Other
        // modes always report the computed height.
        if (mode == GRID) { //计算grid的高度
            if (hightMode == MeasureSpec.UNSPECIFIED) { //高度不受限制时，使用计算出的高度
                setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), top)
            } else {
                setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), measuredHight)
            }
        } else {
            setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), top)
        }

    }

    /**
     * Relies on the sizes cached by the last onMeasure. In both orientations the error bar runs
     * from the top edge down to the bottom padding at the left padding, and the error text is
     * right-aligned at the right padding.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val hightBuffer = b - t
        val widthBuffer = r - l
        if (orientation == VERTICAL) { // 计算布局子view的位置
            var leftBuffer = viewGroupPaddingLeft
            var topBuffer  = 0
            var rightBuffer = this.viewGroupPaddingLeft + this.errorLineViewWidth
            var bottomBuffer = hightBuffer - viewGroupPaddingBottom
            errorLineView.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)

            leftBuffer = rightBuffer
            topBuffer = viewGroupPaddingTop
            rightBuffer = widthBuffer - this.viewGroupPaddingRight
            // The title sits below the top padding at its measured height, spanning the full width
            // after the bar.
            bottomBuffer = topBuffer + this.titleViewHeight
            titleView.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)

            leftBuffer = leftBuffer + (if(contentViewMargin != null) contentViewMargin!!.left else 0)
            // The content starts under the title, offset by the margins, and keeps its measured
            // height.
            topBuffer = bottomBuffer + (if(contentViewMargin != null) contentViewMargin!!.top else 0)
            rightBuffer = rightBuffer - (if(contentViewMargin != null) contentViewMargin!!.right else 0)
            bottomBuffer = topBuffer + this.contentViewHeight
            contentView?.let {
                it.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)
            }

            leftBuffer = widthBuffer - this.viewGroupPaddingRight - this.errorTextViewWidth
            // The error text follows the content's bottom margin; its left edge is derived from
            // its width so that it hugs the right padding.
            topBuffer = bottomBuffer + (if(contentViewMargin != null) contentViewMargin!!.bottom else 0)
            rightBuffer = widthBuffer - this.viewGroupPaddingRight
            bottomBuffer = topBuffer + this.errorTextViewHeight

            errorTextView.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)
        } else {
            val containHeight = Math.max(titleViewHeight, contentViewHeight)
            //水平展示的序列
            var leftBuffer = viewGroupPaddingLeft
            var topBuffer  = 0
            var rightBuffer = this.viewGroupPaddingLeft + this.errorLineViewWidth
            var bottomBuffer = hightBuffer - viewGroupPaddingBottom
            //左边的红色的线的布局
            errorLineView.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)

            //标题的布局
            leftBuffer = rightBuffer
            // Centers the title against the taller of title and content: a container of 90 and a
            // title of 60 put it 15 below the top padding.
            topBuffer =  this.viewGroupPaddingTop + (containHeight - titleViewHeight) / 2
            rightBuffer =  leftBuffer + this.titleViewWidth
            bottomBuffer = topBuffer + titleViewHeight

            titleView.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)

            //是否是grid类型
            if (mode == GRID) {
                //计算content的上下方的差值
                val contentPadding = (hightBuffer - contentViewHeight - this.errorTextViewHeight) / 2

                // In GRID the title and bar are GONE, so their widths are 0 and the content starts
                // at the left padding.
                leftBuffer = rightBuffer
                topBuffer  = viewGroupPaddingTop + contentPadding
                rightBuffer = widthBuffer - viewGroupPaddingRight
                bottomBuffer = hightBuffer - contentPadding - viewGroupPaddingBottom - this.errorTextViewHeight

                contentView?.let { it.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer) }

                leftBuffer = widthBuffer - viewGroupPaddingRight - this.errorTextViewWidth
                // The error text is pinned to the bottom padding.
                topBuffer = hightBuffer - this.errorTextViewHeight - viewGroupPaddingBottom
                rightBuffer = widthBuffer - this.viewGroupPaddingRight
                bottomBuffer = hightBuffer - viewGroupPaddingBottom

                errorTextView.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)
            } else {
                // The content fills from the title's right edge to the right padding, between the
                // top padding and the error text, inset by the margins; its laid-out height can
                // differ from its measured height.
                leftBuffer = rightBuffer + (if(contentViewMargin != null) contentViewMargin!!.left else 0)
                topBuffer = viewGroupPaddingTop + (if(contentViewMargin != null) contentViewMargin!!.top else 0)
                rightBuffer = widthBuffer - this.viewGroupPaddingRight - (if(contentViewMargin != null) contentViewMargin!!.right else 0)
                bottomBuffer = hightBuffer - this.viewGroupPaddingBottom - this.errorTextViewHeight - (if(contentViewMargin != null) contentViewMargin!!.bottom else 0)
                contentView?.let { it.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer) }

                leftBuffer = widthBuffer - this.viewGroupPaddingRight - this.errorTextViewWidth
                // The error text begins after the content's bottom margin, directly above the
                // bottom padding.
                topBuffer = bottomBuffer + (if(contentViewMargin != null) contentViewMargin!!.bottom else 0)
                rightBuffer = widthBuffer - this.viewGroupPaddingRight
                bottomBuffer = topBuffer + this.errorTextViewHeight

                errorTextView.layout(leftBuffer, topBuffer, rightBuffer, bottomBuffer)

            }
        }
    }

    fun setViewPaddingTop(top: Float) {
        // Only stores the value, with no requestLayout, so it applies at the next measure. BASIC,
        // COMPACT, FREE and GRID overwrite it in setAttribute, so call it after setMode.
        this.viewGroupPaddingTop = DisplayUtil.dp2px(top)
    }

    //测量的时ALL_Size 用来专门计算大小的
    private fun measureSize() {
        // Only VISIBLE counts here, so an INVISIBLE title is treated like a GONE one and
        // contributes no width or height.
        if (titleView.visibility == View.VISIBLE) {
            titleViewHeight = titleView.measuredHeight
        }else {
            titleViewWidth = 0
            titleViewHeight = 0
        }

        if (contentView != null) {
            contentViewHeight = contentView!!.measuredHeight
        } else {
            contentViewWidth = 0
            contentViewHeight = 0
        }
        // Replaces the width computed in onMeasure with the measured one, which onLayout uses to
        // right-align the text.
        errorTextViewWidth = if (errorTextView.visibility == View.VISIBLE) {
            errorTextView.measuredWidth
        } else {
            0
        }
        // Only GRID takes the text's measured height, or 0 when hidden; other modes keep
        // ERROR_TEXT_HEIGHT or the hidden value from onMeasure.
        if (mode == GRID) {
            errorTextViewHeight = if (errorTextView.visibility == View.VISIBLE) {
                errorTextView.measuredHeight
            } else {
                0
            }
        }
    }

    private fun setAttribute(mode: String) {
        //当mode为空白字符时，默认为PLAIN
        val realMode = if (mode.isNullOrBlank()) {
            PLAIN
        } else {
            mode
        }
        //内容默认左侧间距10dp
        contentView?.setPadding(DisplayUtil.dp2px(10f), 0, 0, 0)
        when (realMode) {
            PLAIN -> {
                horTitleWidthWrapContent = true
                viewGroupPaddingLeft =  DisplayUtil.dp2px(0f)
                viewGroupPaddingRight = DisplayUtil.dp2px(12f)
            }
            // Shows only the content at full width: zero paddings, no title share, and all three
            // other children GONE.
            BASIC -> { //Title不展示
                horTitleWidthWrapContent = false
                viewGroupPaddingLeft = 0
                viewGroupPaddingRight = 0
                viewGroupPaddingTop = 0
                //Title的宽度大小
                titleFlex = 0f
                orientation = HORIZONTAL
                titleView.visibility = View.GONE
                errorLineView.visibility = View.GONE
                errorTextView.visibility = View.GONE
                contentView?.setPadding(0, 0,0,0)
            }
            CARD -> {
                horTitleWidthWrapContent = true
                viewGroupPaddingLeft = DisplayUtil.dp2px(0f)
                viewGroupPaddingRight = DisplayUtil.dp2px(12f)
            }
            // Keeps the wrap-content title but hides both error views, so no error height is
            // reserved.
            COMPACT -> {
                horTitleWidthWrapContent = true // Title的是否是包裹内容
                viewGroupPaddingLeft = 0
                viewGroupPaddingRight = DisplayUtil.dp2px(12f)
                viewGroupPaddingTop = 0
                orientation = HORIZONTAL // 控件是否是归横向展示的
                errorLineView.visibility = View.GONE
                errorTextView.visibility = View.GONE
            }
            // Frames the content with freeModeDrawable and gives it two thirds of the width
            // through titleFlex.
            FREE -> {
                horTitleWidthWrapContent = false
                viewGroupPaddingLeft = 0
                viewGroupPaddingRight = DisplayUtil.dp2px(18f)
                viewGroupPaddingTop = DisplayUtil.dp2px(6f)
                viewGroupPaddingBottom = DisplayUtil.dp2px(6f)
                titleFlex = 0.33f
                contentView?.background = freeModeDrawable()
                errorLineView.visibility = View.GONE
                errorTextView.visibility = View.GONE
            }
            // The title and bar are GONE, while the error text keeps its visibility and, in
            // measureSize, its measured height. The row's own background is removed, and the
            // content's existing layout height becomes WRAP_CONTENT.
            GRID -> { //Title不展示
                horTitleWidthWrapContent = false
                viewGroupPaddingLeft = 0
                viewGroupPaddingRight = DisplayUtil.dp2px(6f)
                viewGroupPaddingTop = 0
                viewGroupPaddingBottom = 0
                titleFlex = 0f
                orientation = HORIZONTAL
                background = null
                contentView?.apply {
                    this.layoutParams?.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                }
                titleView.visibility = View.GONE
                errorLineView.visibility = View.GONE
                //Content的间隔也要扣除掉
                contentView?.setPadding(0, 0, 0, 0)
            }
            else -> {
                // Unknown mode strings behave like PLAIN and CARD.
                horTitleWidthWrapContent = true
                viewGroupPaddingLeft =  DisplayUtil.dp2px(0f)
                viewGroupPaddingRight = DisplayUtil.dp2px(12f)
            }
        }
    }

    /**
     * 主题变化
     */
    private fun refreshTheme() {
        // Read-only state takes priority over the normal title color; FREE mode instead rebuilds
        // the content background, whose fill depends on isReadOnly.
        if (isReadOnly) { // 只读模式下的颜色（优先于其他颜色）
            if (FREE != mode) {
                titleView.setTitleColor(ThemeColor.flatDarkGray())
            } else {
                contentView?.background = freeModeDrawable()
            }
        } else {
            if (FREE != mode) {
                titleView.setTitleColor(ThemeColor.flatLightBlack())
            } else {
                contentView?.background = freeModeDrawable()
            }
        }
    }

    /**
     * 更新控件状态
     */
    private fun requiredStatusDidChange() {
        // Passes the required status to the title. Becoming required does not show the error
        // views; only turning it off hides them.
        titleView.setRequire(isRequiredCtrl)
        if (!isRequiredCtrl) {
            errorTextView.visibility = View.GONE
            errorLineView.visibility =View.GONE
        }
    }


    private fun freeModeDrawable() :GradientDrawable? {
        // A read-only row gets the light gray fill and an editable one gets a transparent fill;
        // the border and the 3dp corners are the same for both.
        return if (isShowFreeModeBorder) {
            GradientDrawable().apply {
                setStroke(DisplayUtil.dp2px(0.5f), ColorUtil.parseColor(BORDER_COLOR))
                cornerRadius = DisplayUtil.dp2px(3f).toFloat()
                setColor(if (isReadOnly) ColorUtil.parseColor("#F3F3F3") else Color.TRANSPARENT)
            }
        } else null
    }

    /**
     * 计算错误提示不显示时的高度
     */
    private fun calculateErrorTextHeightWhenHidden(): Int {
        // PLAIN and CARD reserve the error line even when the text is GONE. Other modes reserve it
        // only while the text is INVISIBLE, so a GONE text, such as after required is cleared,
        // takes no space.
        return when(mode) {
            PLAIN, CARD -> ERROR_TEXT_HEIGHT
            else ->
                if (errorTextView.visibility == View.INVISIBLE)
                    ERROR_TEXT_HEIGHT
                else 0
        }
    }

    /**
     * 设置标题颜色
     *
     * @param titlecolor 标题颜色
     */
    open fun setTitlecolor(titlecolor: String?) {
        // Changes the title color until refreshTheme runs on the next isReadOnly assignment, which
        // resets it in non-FREE modes.
        titleView.setTitleColor(ColorUtil.parseColor(titlecolor, ColorUtil.parseColor("#4A4A4A")))
    }

    /**
     * The mode values are the lowercase strings matched by setAttribute and
     * calculateErrorTextHeightWhenHidden.
     */
    companion object {
        const val TAG ="FormBaseViewGroup"
        const val VERTICAL = 1
        const val BORDER_COLOR = "#D4D4D4"

        const val PLAIN = "plain"
        const val CARD = "card"
        const val BASIC = "basic"
        const val COMPACT = "compact"
        const val FREE = "free"
        const val GRID = "grid"
        const val HORIZONTAL = 0
        //红色错误提示线的宽度
        private val ERROR_LINE_WIDTH = DisplayUtil.dp2px(5f)
        //红色错误提示字的高度
        private val ERROR_TEXT_HEIGHT = DisplayUtil.dp2px(12f)
        //错误提示的字体大小
        private const val ERROR_TEXT_SIZE = 9
    }
}
