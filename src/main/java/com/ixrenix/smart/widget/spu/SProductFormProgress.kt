/*
 * Draws a horizontal strip with a close button and a centred label, and colours the strip as a bar
 * whose filled part follows progress. The style picks the icon colour, text colour, background and
 * label text. Progress from 0 to 100 sets the label and the filled width, but only in PROGRESS
 * style. Taps on the strip and on the close button go to callBack along with the current style.
 * Each constructor builds the same children, paints and listeners.
 */
package com.ixrenix.smart.widget.spu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * 轻表单插件下载进度条
 */
class SProductFormProgress:LinearLayout {

    /**
     * First child at 44dp wide and full height, so with LinearLayout's default horizontal
     * orientation it sits at the start and the label fills the rest.
     */
    private val closeView = ImageView(context)   // 关闭
    private val titleView = TextView(context)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The value is compared before clamping. Writing 150 while 100 is stored therefore assigns,
     * clamps back to 100 and still redraws. The label is rewritten only in PROGRESS style, because
     * the other styles keep their own fixed text.
     */
    var progress = 0
        set(value) {  // 进度限制在0到100之间
            if (value == field) {
                return
            } else {
                field = value
                if (field < 0) {
                    field = 0
                }
                if (field > 100) {
                    field = 100
                }
                if (style == ProgressStyle.PROGRESS) {
                    titleView.setText(
                        translate(
                            "下载进度：\\(var)%",
                            field.toString(),
                        )
                    )
                }
                invalidate()
            }
        }

    /**
     * Assigning the current style does nothing. Since PROGRESS is the starting value, the
     * constructors call updateStyle themselves instead of relying on this setter.
     */
    public var style = ProgressStyle.PROGRESS
        set(value) { // 控件状态
            if (field == value) {
                return
            }
            field = value
            this.updateStyle()
            this.invalidate()
        }
    /**
     * While this is null, taps on the strip and on the close button are ignored.
     */
    public var callBack:LightFormProgressCallBack? = null   // 轻表单回调

    constructor(context: Context) : super(context) {
        //添加关闭按钮
        var lp = LayoutParams(DisplayUtil.dp2px(44f),LayoutParams.MATCH_PARENT)
        // CENTER leaves the icon bitmap at its own size inside the 44dp slot rather than
        // stretching it.
        closeView.setScaleType(ImageView.ScaleType.CENTER)
        addView(closeView,lp)
        //添加文字
        this.titleView.setTextSize(12f)
        this.titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER)
        lp = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
        addView(titleView,lp)
        // 初始化
        progressPaint.color = ColorUtil.parseColor("#CCF1FF")
        // The colour is read only once, from the starting PROGRESS style. onDraw paints only in
        // that style, so updateStyle never needs to change it.
        bgPaint.color = style.bgcolor
        // ViewGroups skip onDraw by default. Without this call the progress bars would never be
        // painted.
        setWillNotDraw(false)
        // Sets the icon, colours and starting label, because the style setter's early return would
        // skip this.
        updateStyle()
        // 事件绑定
        this.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
               callBack?.didTouchProgress(style)
            }
        })
        // The close button has its own listener, so its taps report didTouchClose rather than
        // reaching the strip's didTouchProgress listener.
        this.closeView.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                callBack?.didTouchClose(style)
            }
        })
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        //添加关闭按钮
        var lp = LayoutParams(DisplayUtil.dp2px(44f),LayoutParams.MATCH_PARENT)
        closeView.setScaleType(ImageView.ScaleType.CENTER)
        addView(closeView,lp)
        //添加文字
        this.titleView.setTextSize(12f)
        this.titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER)
        lp = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
        addView(titleView,lp)
        // 初始化
        progressPaint.color = ColorUtil.parseColor("#CCF1FF")
        bgPaint.color = style.bgcolor
        setWillNotDraw(false)
        updateStyle()
        // 事件绑定
        this.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                callBack?.didTouchProgress(style)
            }
        })
        this.closeView.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                callBack?.didTouchClose(style)
            }
        })
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        //添加关闭按钮
        var lp = LayoutParams(DisplayUtil.dp2px(44f),LayoutParams.MATCH_PARENT)
        closeView.setScaleType(ImageView.ScaleType.CENTER)
        addView(closeView,lp)
        //添加文字
        this.titleView.setTextSize(12f)
        this.titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER)
        lp = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
        addView(titleView,lp)
        // 初始化
        progressPaint.color = ColorUtil.parseColor("#CCF1FF")
        bgPaint.color = style.bgcolor
        setWillNotDraw(false)
        updateStyle()
        // 事件绑定
        this.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                callBack?.didTouchProgress(style)
            }
        })
        this.closeView.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                callBack?.didTouchClose(style)
            }
        })
    }

    /**
     * In a 300px-wide view at progress 40, the code fills 0 to 120 with progressPaint and 120 to
     * 300 with bgPaint. At 100 the fill covers the full width and the second rectangle is skipped.
     * The children are drawn after this, so they sit on top.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (style != ProgressStyle.PROGRESS) {
            return
        }
        // This local width shadows the view's width, which is why getWidth() is used below for the
        // full extent.
        val width = (width * (progress / 100f)).toInt()
        var targetRect = Rect(0,0,width,height)
        canvas?.drawRect(targetRect,progressPaint)
        if (getWidth() == width) {
            return
        } else {
            targetRect = Rect(width,0,getWidth(),getHeight())
            canvas?.drawRect(targetRect,bgPaint)
        }
    }

    /**
     * Refreshes everything that depends on style. Each branch sets the label, and PROGRESS
     * includes the current progress value.
     */
    private fun updateStyle() {
        closeView.setImageBitmap(IconDataManager.getIcon(getContext(),"close",style.buttonColor,18))
        titleView.setTextColor(style.titleColor)
        setBackgroundColor(style.bgcolor)
        when(style) {
            ProgressStyle.PROGRESS -> {
                titleView.setText(
                    translate(
                        "下载进度：\\(var)%",
                        progress.toString(),
                    )
                )
            }
            ProgressStyle.SUCCESS -> {
                titleView.setText(
                    translate(
                        "插件下载成功，如表单无法正常加载，点击重启应用"
                    )
                )
            }
            ProgressStyle.FAILURE -> {
                titleView.setText(
                    translate(
                        "插件下载失败，如表单无法正常加载，点击重新下载",
                    )
                )
            }
        }
    }
}
