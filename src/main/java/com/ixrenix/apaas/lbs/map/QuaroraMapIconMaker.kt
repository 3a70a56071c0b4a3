/*
 * Builds a map marker view by inflating a shared layout into this vertical LinearLayout and
 * configuring it once, during construction, from the constructor values. Exactly one style is
 * applied: selected takes precedence over tinySize, and otherwise the normal style is used. Each
 * style tints a GradientDrawable background with iconColor. It then shows an icon bitmap when icon
 * is not blank, otherwise iconText, otherwise neither. setTitle then runs for every style and
 * controls the caption below the marker.
 */
package com.ixrenix.apaas.lbs.map

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.WidgetUtil

class QuaroraMapIconMaker @JvmOverloads constructor(
    context: Context,
    val title: String? = null,
    val icon: String = "",
    val iconText: String = "",
    val iconColor: String? = null,
    val selected: Boolean = false,
    val showTitle: Boolean = false,
    val tinySize: Boolean = false,
    /**
     * 地图点位 iconText 字号，单位 dp；null 时保留布局默认。
     */
    val textSizeDp: Float? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The normal and tiny styles show this view and hide iconViewSelected, and the selected style
     * does the reverse.
     */
    private var iconView: View
    private var iconViewSelected: View

    init {
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        val inflater = LayoutInflater.from(context)
        // Passing this as root attaches the inflated children here, which the findViewById calls
        // below rely on.
        inflater.inflate(com.ixrenix.apaas.widget.R.layout.layout_map_icon_marker, this)
        iconView = findViewById<View>(com.ixrenix.apaas.widget.R.id.layout_point_icon)
        iconViewSelected = findViewById<View>(com.ixrenix.apaas.widget.R.id.layout_point_icon_selected_container)

        if (selected) {
            setIconSelected()
        } else if (tinySize) {
            setIconTinySize()
        } else {
            setIcon()
        }
        setTitle()
    }

    /**
     * 设置图标
     */
    private fun setIcon() {
        iconView.visibility = View.VISIBLE
        iconViewSelected.visibility = View.GONE

        val iconPoint = findViewById<ImageView>(com.ixrenix.apaas.widget.R.id.marker_icon_point)
        val textPoint = findViewById<TextView>(com.ixrenix.apaas.widget.R.id.marker_text_point)
        val drawable = iconView.background as GradientDrawable
        drawable.setColor(ColorUtil.parseColor(iconColor))

        // isBlank treats whitespace-only values as absent, and icon wins over iconText when both
        // are set.
        if (!icon.isBlank()) {
            iconPoint.visibility = View.VISIBLE
            textPoint.visibility = View.GONE
            // Icon bitmaps are drawn white; the size argument is 14 here, 10 in the tiny style and
            // 32 when selected.
            iconPoint.setImageBitmap(IconDataManager.getIcon(context, icon, Color.WHITE, 14))
        } else if (!iconText.isBlank()) {
            iconPoint.visibility = View.GONE
            textPoint.visibility = View.VISIBLE
            textPoint.text = iconText
            applyIconTextSize(textPoint)
        } else {
            iconPoint.visibility = View.GONE
            textPoint.visibility = View.GONE
            // Only the empty case resizes the dot, to a 14 dp square, and icon and text markers
            // keep the layout size.
            val layoutParams = iconView.layoutParams as LayoutParams
            layoutParams.width = WidgetUtil.dpToPixel(context, 14)
            layoutParams.height = layoutParams.width
            iconView.layoutParams = layoutParams
        }
    }

    private fun setIconTinySize() {
        iconView.visibility = View.VISIBLE
        iconViewSelected.visibility = View.GONE

        val iconPoint = findViewById<ImageView>(com.ixrenix.apaas.widget.R.id.marker_icon_point)
        val textPoint = findViewById<TextView>(com.ixrenix.apaas.widget.R.id.marker_text_point)
        val drawable = iconView.background as GradientDrawable
        drawable.setColor(ColorUtil.parseColor(iconColor))
        // Icon or text markers get a 22 dp square and empty ones 14 dp; for example, a blank icon
        // and a blank iconText give a 14 dp dot.
        var sizeDp = 22
        if (!icon.isBlank()) {
            iconPoint.visibility = View.VISIBLE
            textPoint.visibility = View.GONE
            iconPoint.setImageBitmap(IconDataManager.getIcon(context, icon, Color.WHITE, 10))
        } else if (!iconText.isBlank()) {
            iconPoint.visibility = View.GONE
            textPoint.visibility = View.VISIBLE
            textPoint.text = iconText
            // Tiny text is fixed at 10 sp and ignores textSizeDp.
            textPoint.textSize = 10f
        } else {
            iconPoint.visibility = View.GONE
            textPoint.visibility = View.GONE
            sizeDp = 14
        }
        // Unlike setIcon, this always overrides the layout size, so tiny markers never use the
        // default dimensions.
        val layoutParams = iconView.layoutParams as LayoutParams
        val size = WidgetUtil.dpToPixel(context, sizeDp)
        layoutParams.width = size
        layoutParams.height = size
        iconView.layoutParams = layoutParams
    }

    /**
     * 设置选中图标
     */
    private fun setIconSelected() {
        iconView.visibility = View.GONE
        iconViewSelected.visibility = View.VISIBLE

        val layoutPointIcon = findViewById<FrameLayout>(com.ixrenix.apaas.widget.R.id.layout_point_icon_selected)
        val iconSelected = findViewById<ImageView>(com.ixrenix.apaas.widget.R.id.marker_icon_selected)
        val textSelected = findViewById<TextView>(com.ixrenix.apaas.widget.R.id.marker_text_selected)
        // The tint goes on the inner FrameLayout's background, not on the iconViewSelected
        // container.
        val drawable = layoutPointIcon.background as GradientDrawable
        drawable.setColor(ColorUtil.parseColor(iconColor))
        if (!icon.isBlank()) {
            iconSelected.visibility = View.VISIBLE
            textSelected.visibility = View.GONE
            iconSelected.setImageBitmap(IconDataManager.getIcon(context, icon, Color.WHITE, 32))
        } else if (!iconText.isBlank()) {
            textSelected.visibility = View.VISIBLE
            iconSelected.visibility = View.GONE
            textSelected.text = iconText
            applyIconTextSize(textSelected)
        } else {
            // With no icon or text, the selected marker keeps its layout size, unlike the other
            // two styles.
            iconSelected.visibility = View.GONE
            textSelected.visibility = View.GONE
        }
    }

    /**
     * 应用到 iconText；[textSizeDp] 非 null 时用 dp，否则保留布局默认。
     */
    private fun applyIconTextSize(tv: TextView) {
        // COMPLEX_UNIT_DIP ignores the user's font scale, so 12f stays 12 dp, whereas the tiny
        // style's 10 is in sp.
        textSizeDp?.let { tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, it) }
    }

    /**
     * 最底部的文本显示
     */
    private fun setTitle() {
        val textView = findViewById<TextView>(com.ixrenix.apaas.widget.R.id.marker_text)
        // Trimming means a whitespace-only title counts as empty and hides the caption even when
        // showTitle is true.
        val text = title?.trim().orEmpty()
        // A null title leaves the layout's text untouched, but text is then empty, so the view is
        // hidden.
        if (title != null) {
            textView.text = text
        }
        textView.visibility = if (showTitle && text.isNotEmpty()) View.VISIBLE else View.GONE
    }

}
