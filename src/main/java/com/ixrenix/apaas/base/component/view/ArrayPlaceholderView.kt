/*
 * Shows a centered vertical column of an image over a caption that signals either loading or no
 * data. Each constructor builds the same two children with the loading image and text. Assigning
 * placeholderType later swaps both together. addItem inserts extra views at the top of the column,
 * above the image.
 */
package com.ixrenix.apaas.base.component.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.R
import com.ixrenix.apaas.utils.DisplayUtil

class ArrayPlaceholderView : LinearLayout {
    /**
     * Property initializers run after the superclass constructor and before each constructor body,
     * so context is already set here.
     */
    private val imageView = ImageView(context)
    private val textView   = TextView(context)

    constructor(context: Context?) : super(context) {
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
        imageView.setImageResource(R.drawable.arrayctrl_state_loading)
        // The width wraps the image and the height is fixed at 48dp; FIT_CENTER scales the
        // drawable to fit that box.
        addView(imageView, LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(48f))
        // The cast holds because addView with a width and height creates
        // LinearLayout.LayoutParams; reassigning the params applies the 16dp top margin.
        imageView.layoutParams = (imageView.layoutParams as LayoutParams).apply { topMargin = DisplayUtil.dp2px(16f) }
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        textView.text = "加载中"
        textView.gravity = Gravity.CENTER
        textView.textSize = 16f
        textView.setTextColor(Color.parseColor("#BBBBBB"))
        // setLineHeight exists from API 28; older devices keep the default line spacing.
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setLineHeight(DisplayUtil.dp2px(24f))
        }
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textView.layoutParams = (textView.layoutParams as LayoutParams).apply { bottomMargin = DisplayUtil.dp2px(16f) }
    }


    /**
     * Repeats the one-argument setup exactly, so a change to the layout must be made in all three
     * constructors.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
        imageView.setImageResource(R.drawable.arrayctrl_state_loading)
        addView(imageView, LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(48f))
        imageView.layoutParams = (imageView.layoutParams as LayoutParams).apply { topMargin = DisplayUtil.dp2px(16f) }
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        textView.text = "加载中"
        textView.gravity = Gravity.CENTER
        textView.textSize = 16f
        textView.setTextColor(Color.parseColor("#BBBBBB"))
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setLineHeight(DisplayUtil.dp2px(24f))
        }
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textView.layoutParams = (textView.layoutParams as LayoutParams).apply { bottomMargin = DisplayUtil.dp2px(16f) }
    }


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
        imageView.setImageResource(R.drawable.arrayctrl_state_loading)
        addView(imageView, LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(48f))
        imageView.layoutParams = (imageView.layoutParams as LayoutParams).apply { topMargin = DisplayUtil.dp2px(16f) }
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        textView.text = "加载中"
        textView.gravity = Gravity.CENTER
        textView.textSize = 16f
        textView.setTextColor(Color.parseColor("#BBBBBB"))
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setLineHeight(DisplayUtil.dp2px(24f))
        }
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textView.layoutParams = (textView.layoutParams as LayoutParams).apply { bottomMargin = DisplayUtil.dp2px(16f) }
    }

    /**
     * Index 0 places the item before the image, so each later call lands above the ones added
     * earlier.
     */
    public fun addItem(item: View, params: ViewGroup.LayoutParams){
        addView(item, 0, params)
    }

    /**
     * The default matches what the constructors show; any value other than Loading gives the empty
     * image and caption.
     */
    var placeholderType: PlaceholderType = PlaceholderType.Loading
        set(value) {
            field = value
            imageView.setImageResource(if(value == PlaceholderType.Loading) R.drawable.arrayctrl_state_loading else R.drawable.arrayctrl_state_empty)
            textView.text = if(value == PlaceholderType.Loading) "加载中" else "暂无数据"
        }

}
