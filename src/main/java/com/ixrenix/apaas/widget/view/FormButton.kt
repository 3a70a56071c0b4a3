/*
 * Shows a form button: it inflates a fixed layout holding a title, an icon, a spacer and a delay
 * label, and draws its own background as a GradientDrawable shaped by buttonStyle. setColor is the
 * one place that builds that background and stores the fill and border colours; setBorderColor,
 * setDelayText and onSizeChanged all go through it, so a style or border change shows only after
 * one of them runs. refresh fills the title and shows the spacer only beside a visible icon, so
 * setIcon should run before refresh. A touch dims the button while it is pressed, unless it is
 * disabled, not clickable or showing the delay label.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * 按钮组件样式
 */

class FormButton : LinearLayout, FormViewBehavior<String> {

    //边框默认不显示
    private var isBorderVisible = false

    /**
     * Stroke colour kept so that every later redraw reuses it.
     */
    private var borderColor: Int = 0

    /**
     * Read only inside setColor, so assigning a new style does not redraw until setColor runs
     * again.
     */
    var buttonStyle: FormButtonStyle = FormButtonStyle.NONE

    private lateinit var buttonLayout: LinearLayout

    private lateinit var titleView: ButtonTextView

    private lateinit var iconView: ButtonTextView

    private lateinit var marginView: View

    private lateinit var delayView: ButtonTextView

    /**
     * Last fill colour passed to setColor; setDelayText puts it back after painting grey, so the
     * real colour returns when the delay clears.
     */
    private var bgColor: Int = 0

    private var fontWeight: ButtonFontWeight = ButtonFontWeight.NORMAL

    /**
     * A zero width draws no stroke, so a hidden border keeps its stored colour and can reappear
     * later.
     */
    private fun getBorderWidth(): Int {
        return if (isBorderVisible) {
            DisplayUtil.dp2px(1F)
        } else {
            0
        }
    }

    /**
     * Each constructor inflates the layout into this view and binds the lateinit children; any
     * setter used before this would throw.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_button_view, this)
        buttonLayout = findViewById(R.id.form_button_layout)
        titleView = findViewById(R.id.form_button_text)
        iconView = findViewById(R.id.form_button_icon)
        marginView = findViewById(R.id.form_button_margin)
        delayView = findViewById(R.id.form_button_delay)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_button_view, this)
        buttonLayout = findViewById(R.id.form_button_layout)
        titleView = findViewById(R.id.form_button_text)
        iconView = findViewById(R.id.form_button_icon)
        marginView = findViewById(R.id.form_button_margin)
        delayView = findViewById(R.id.form_button_delay)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_button_view, this)
        buttonLayout = findViewById(R.id.form_button_layout)
        titleView = findViewById(R.id.form_button_text)
        iconView = findViewById(R.id.form_button_icon)
        marginView = findViewById(R.id.form_button_margin)
        delayView = findViewById(R.id.form_button_delay)
    }

    override fun isAttachedToWindow(): Boolean {
        return super.isAttachedToWindow()
    }

    /**
     * Invalidating the three text views makes them redraw with the new weight.
     */
    fun setFontWeight(weight: ButtonFontWeight) {
        this.fontWeight = weight
        titleView.setFontWeight(fontWeight)
        iconView.setFontWeight(fontWeight)
        delayView.setFontWeight(fontWeight)

        iconView.invalidate()
        titleView.invalidate()
        delayView.invalidate()
    }

    fun getFontWeight(): ButtonFontWeight {
        return this.fontWeight
    }

    /**
     * Empty text shows the normal content again and redraws with the stored fill; any other text
     * hides the content and shows the text on a grey fill.
     */
    fun setDelayText(text: String) {
        if (TextUtils.isEmpty(text)) {
            delayView.visibility = GONE
            buttonLayout.visibility = VISIBLE
            setColor(bgColor, borderColor)
        } else {
            buttonLayout.visibility = GONE
            delayView.visibility = VISIBLE
            delayView.text = text
            // setColor overwrites bgColor with the grey, so the caller's colour is saved here and
            // restored after the call.
            var tempColor = this.bgColor
            setColor(ColorUtil.parseColor("#E5E5E5"), borderColor)
            this.bgColor = tempColor
        }
    }

    /**
     * The delay state is read from the label's visibility; there is no separate flag.
     */
    fun isDelayIng(): Boolean {
        return delayView.visibility == View.VISIBLE
    }

    fun isBorderVisible(): Boolean {
        return isBorderVisible
    }

    /**
     * Only stores the flag; the border width changes at the next setColor.
     */
    fun setBorderVisible(isBorderVisible: Boolean) {
        this.isBorderVisible = isBorderVisible
    }

    /**
     * The delay label keeps its own colour.
     */
    fun setTitleColor(color: Int) {
        titleView.setTextColor(color)
        iconView.setTextColor(color)
    }

    fun setTextSize(textSize: Float) {
        titleView.textSize = textSize
        delayView.textSize = textSize
    }

    /**
     * The icon shows only when both a typeface and a code are found; otherwise it is cleared and
     * hidden. The spacer is left alone until refresh runs.
     */
    fun setIcon(iconName: String) {
        val typeface = IconDataManager.getIconTypeFace(iconName, getContext())
        val unicode = IconDataManager.getIconUnicode(iconName)
        if (typeface != null && unicode != null) {
            iconView.typeface = typeface
            iconView.text = unicode
            iconView.visibility = VISIBLE
        } else {
            iconView.text = null
            iconView.visibility = GONE
        }
    }

    fun setIconSize(textSize: Float) {
        iconView.textSize = textSize
    }

    fun setBorderColor(color: Int) {
        borderColor = color
        setColor(bgColor, borderColor)
    }

    fun setColor(bgColor: Int, borderColor: Int) {
        this.bgColor = bgColor
        this.borderColor = borderColor
        // Each branch builds a new drawable, so no earlier shape or stroke carries over.
        when (buttonStyle) {
            FormButtonStyle.NONE -> {
                val drawable = GradientDrawable()
                drawable.setColor(bgColor)
                drawable.setStroke(getBorderWidth(), borderColor)
                background = drawable
            }

            FormButtonStyle.ROUND -> {
                val radius = DisplayUtil.dp2px(8F)
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(bgColor)
                    cornerRadius = radius.toFloat()
                    setStroke(getBorderWidth(), borderColor)
                }
                background = drawable
            }

            FormButtonStyle.CIRCLE -> {
                // Before layout the height is zero, so no background is set here; onSizeChanged
                // calls again once the view is measured, and the colours are already stored above.
                if (height <= 0) {
                    return
                }
                // A height of 40px gives a radius of 20px, so both ends are semicircles; a 40x40
                // view is drawn as an oval.
                val radius = (height * 0.5).toInt()
                val type =
                    if (height == width) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
                val drawable = GradientDrawable().apply {
                    shape = type
                    setColor(bgColor)
                    cornerRadius = radius.toFloat()
                    setStroke(getBorderWidth(), borderColor)
                }
                background = drawable
            }

            FormButtonStyle.RECTANGLE -> {
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(bgColor)
                    setStroke(getBorderWidth(), borderColor)
                }
                background = drawable
            }
        }
    }

    /**
     * Sets 5dp top and bottom padding on the inner container, or none, and does nothing if that
     * container is absent.
     */
    fun setPadding(needPadding: Boolean) {
        val buttonContainer = findViewById<LinearLayout>(R.id.form_button_container) ?: return
        buttonContainer.setPadding(
            0, if (needPadding) DisplayUtil.dp2px(5F) else 0,
            0, if (needPadding) DisplayUtil.dp2px(5F) else 0
        )
    }

    /**
     * Null data or a null value gives an empty title and hides the spacer.
     */
    override fun refresh(data: FormViewData<String>?) {
        titleView.text = data?.value ?: ""
        if (!TextUtils.isEmpty(data?.value) && iconView.visibility == VISIBLE) {
            marginView.visibility = VISIBLE
        } else {
            marginView.visibility = GONE
        }
    }

    override fun getView(): View {
        return this
    }

    /**
     * A disabled button also skips the press dimming in onTouchEvent.
     */
    override fun setReadonly(readonly: Boolean) {
        isEnabled = !readonly
    }

    override fun setHidden(hidden: Boolean) {
        visibility = if (hidden) GONE else VISIBLE
    }

    /**
     * Redraws on every resize so the CIRCLE radius follows the new height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setColor(bgColor, borderColor)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || !isClickable) {
            return super.onTouchEvent(ev)
        }

        if (isDelayIng()) {
            return super.onTouchEvent(ev)
        }

        // super runs first so clicks still fire; DOWN dims to 0.64, while UP, CANCEL and OUTSIDE
        // restore full opacity and report the event as handled.
        val result = super.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = 1f
            MotionEvent.ACTION_OUTSIDE -> alpha = 1f
            MotionEvent.ACTION_DOWN -> alpha = 0.64f
            else -> return result
        }
        return true
    }
}
