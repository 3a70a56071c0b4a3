/*
 * A form button built from an inflated layout holding a title text, an icon-font text and a spacer
 * view. Through FormViewBehavior<String>, the form value becomes the title. setColor builds the
 * background as a new GradientDrawable from buttonStyle, isBorderVisible and the stored colours.
 * onSizeChanged rebuilds it with the last colours, so the CIRCLE style, which needs a measured
 * height, appears once the button is laid out. Setting buttonStyle or isBorderVisible does not
 * redraw anything; they apply at the next setColor or size change. The spacer depends on the
 * icon's visibility when refresh runs, so setIcon should come first.
 */
package com.ixrenix.quarora.aiphoto.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.manager.IconDataManager

internal class FormExternalButton : LinearLayout, FormViewBehavior<String> {

    /**
     * Both children are ButtonExternalTextView so that fontWeight can thicken the title and the
     * icon glyph alike.
     */
    private var titleView: ButtonExternalTextView
    private var iconView: ButtonExternalTextView
    private var marginView: View
    /**
     * Read only by getBorderWidth when the background is rebuilt.
     */
    var isBorderVisible: Boolean = false
        set(value) {
            field = value
        }
    var buttonStyle: FormExternalButtonStyle = FormExternalButtonStyle.NONE
        set(value) {
            field = value
        }
    var fontWeight:ExternalButtonFontWeight = ExternalButtonFontWeight.NORMAL
        set(value) {
            field = value
            // Both text views get the weight and are invalidated, because their own setter does
            // not trigger a redraw.
            titleView.fontWeight = value
            iconView.fontWeight = fontWeight
            iconView.invalidate()
            titleView.invalidate()
        }
    /**
     * Both colours are kept so onSizeChanged can rebuild the background. Before setColor is called
     * they stay 0, which is a fully transparent colour int.
     */
    private var bgColor: Int = 0
    private var borderColor: Int = 0

    /**
     * All three constructors repeat the inflate and lookups so the non-null view fields are set on
     * every construction path. A change to the layout ids must be made in all three.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_external_button_view, this)
        titleView = findViewById(R.id.form_external_button_text)
        iconView = findViewById(R.id.form_external_button_icon)
        marginView = findViewById(R.id.form_external_button_margin)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_external_button_view, this)
        titleView = findViewById(R.id.form_external_button_text)
        iconView = findViewById(R.id.form_external_button_icon)
        marginView = findViewById(R.id.form_external_button_margin)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_external_button_view, this)
        titleView = findViewById(R.id.form_external_button_text)
        iconView = findViewById(R.id.form_external_button_icon)
        marginView = findViewById(R.id.form_external_button_margin)
    }


    /**
     * Stroke width in pixels: 1 when the border is visible, otherwise 0, which draws no stroke.
     */
    private fun getBorderWidth(): Int {

        return if (isBorderVisible) 1 else 0

    }

    /**
     * The icon shares the title colour so both parts of the button match.
     */
    fun setTitleColor(color: Int) {
        titleView.setTextColor(color)
        iconView.setTextColor(color)
    }

    fun setTextSize(textSize: Float) {
        titleView.textSize = textSize
        iconView.textSize = textSize
    }

    /**
     * The icon shows only when both the typeface and the unicode glyph resolve. Otherwise it is
     * cleared and set to GONE, taking up no space.
     */
    fun setIcon(iconName: String) {
        val iconFont: Typeface? = IconDataManager.getIconTypeFace(
                iconName,
                context
        )
        val unicode: String? = IconDataManager.getIconUnicode(iconName)

        if (iconFont != null && unicode != null) {
            iconView.typeface = iconFont
            iconView.text = unicode
            iconView.visibility = View.VISIBLE
        } else {
            iconView.text = null
            iconView.visibility = View.GONE
        }

    }

    /**
     * Each call stores the colours and replaces the background with a fresh drawable.
     */
    fun setColor(bgColor: Int, borderColor: Int) {
        this.bgColor = bgColor
        this.borderColor = borderColor
        when (buttonStyle) {
            // NONE keeps GradientDrawable's default rectangle with no corner radius.
            FormExternalButtonStyle.NONE -> {
                val shape = GradientDrawable()
                shape.setColor(bgColor)
                shape.setStroke(getBorderWidth(), borderColor)
                background = shape
            }
            FormExternalButtonStyle.ROUND -> {
                // Corners of 3 dp, converted to pixels for the current display.
                val radius: Int = DisplayUtil.dp2px(3f)
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                shape.setColor(bgColor)
                shape.cornerRadius = radius.toFloat()
                shape.setStroke(getBorderWidth(), borderColor)
                background = shape
            }
            FormExternalButtonStyle.CIRCLE -> {
                // Before layout the height is 0 and no background is set. onSizeChanged calls
                // setColor again once a real size exists.
                if (height > 0) {
                    // For example, a height of 40 px gives a radius of 20, so a wider button gets
                    // fully rounded ends.
                    val radius = (0.5 * height).toInt() // 设置圆角半径为高度的一半
                    val shape = GradientDrawable()
                    // A square view, for example 40×40, becomes an oval, which is a circle. Any
                    // other proportion stays a rounded rectangle.
                    val shapeValue =
                            if (height == width) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
                    shape.shape = shapeValue
                    shape.setColor(bgColor)
                    shape.cornerRadius = radius.toFloat()
                    shape.setStroke(getBorderWidth(), borderColor)
                    background = shape
                }

            }
            // Draws the same plain rectangle as NONE, with the shape set explicitly.
            FormExternalButtonStyle.RECTANGLE -> {
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                shape.setColor(bgColor)
                shape.setStroke(getBorderWidth(), borderColor)
                background = shape
            }
        }
    }

    /**
     * 是否需要设置padding
     * @param needPadding  true 需要设置padding，false 不需要设置padding
     */
    fun setPadding(needPadding:Boolean){
        // If the layout has no such container, the call does nothing.
        val containerView = this.findViewById<LinearLayout>(R.id.form_button_container)
        if (containerView == null){
            return
        }
        // Applies 5 dp top and bottom, or clears both to 0. Horizontal padding is always set to 0.
        // This is an overload with one Boolean, separate from View's four-int setPadding.
        val paddingV =  if (needPadding) DisplayUtil.dp2px(5f) else 0
        containerView.setPadding(0, paddingV, 0, paddingV)
    }
    override fun refresh(viewData: FormViewData<String>?) {
        // A null viewData or null value shows an empty title.
        val text = viewData?.value ?: ""
        titleView.text = text
        // The spacer appears only when there is both title text and a visible icon. It reads the
        // icon state at the time of this call.
        if (!TextUtils.isEmpty(viewData?.value) && iconView.visibility == View.VISIBLE) {
            marginView.visibility = VISIBLE
        } else {
            marginView.visibility = GONE
        }

    }

    override fun getView(): View {
        return this
    }

    override fun setReadonly(isReadonly: Boolean) {
        // Readonly only disables the button; this method does not change how it looks.
        isEnabled = !isReadonly
    }

    override fun setHidden(isHidden: Boolean) {
        visibility = if (isHidden) View.GONE else View.VISIBLE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // super runs first; the background is then rebuilt so the CIRCLE radius and shape follow
        // the new height and width.
        super.onSizeChanged(w, h, oldw, oldh)
        setColor(bgColor, borderColor)
    }
}
