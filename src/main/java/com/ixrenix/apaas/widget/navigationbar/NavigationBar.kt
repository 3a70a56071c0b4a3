/*
 * Provides a themed top navigation bar view. Each constructor inflates the navigation_bar layout,
 * colors the background, title and button texts from CustomAppTheme, and wires the left and right
 * buttons to forward clicks to the optional listener. The setters swap what the left button, right
 * button and center container show. They reuse lazily created text and image views, and they clear
 * a container before adding a view that is not attached. Changes that can alter the widths of the
 * center or side items call configSize, which centers the title with equal side margins or
 * stretches it between the side items aligned to the end.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.apaas.quarora_lib.R
import kotlin.math.max
import kotlin.math.roundToInt

class NavigationBar : LinearLayout {
    private lateinit var backgroundView: View
    private lateinit var navLeftInst: LinearLayout
    lateinit var navLeftBtn: LinearLayout
    private lateinit var navRightBtn: LinearLayout
    private lateinit var navTitle: TextView
    lateinit var navLeftExt: LinearLayout
    private lateinit var navRightExt: LinearLayout
    private lateinit var navCenterContainer: LinearLayout
    private lateinit var leftTextView: TextView
    private lateinit var rightTextView: TextView
    /**
     * Stays null until the first setLeftButton(drawable), then the same ImageView is reused on
     * later calls.
     */
    private var leftImageView: ImageView? = null
    private var rightImageView: ImageView? = null
    private var navBackArrowImageView: ImageView? = null

    val leftItem: LeftItem
    val rightItem: RightItem

    constructor(context: Context) : super(context) {
        // attachToRoot is true, so the inflated children become children of this bar; every
        // findViewById below depends on this and must come after it.
        LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true)
        backgroundView = findViewById(R.id.nav_bg)
        backgroundView.setBackgroundColor(CustomAppTheme.getThemeColor(context))
        navLeftInst = findViewById(R.id.nav_left_instruction)
        navLeftBtn = findViewById(R.id.nav_left_btn)
        // The listener property is read at click time, so setListener may be called before or
        // after construction. setLeftButton(listener) replaces this handler, after which
        // onClickLeftButton is no longer called.
        navLeftBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                listener?.onClickLeftButton()
            }
        })
        navRightBtn = findViewById(R.id.nav_right_btn)
        navRightBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                listener?.onClickRightButton(v!!)
            }
        })

        navTitle = findViewById(R.id.nav_title)
        navTitle.setTextColor(CustomAppTheme.getThemeTextColor(context))
        // Nothing has changed visibility yet, so this reads the value from the layout resource; a
        // hidden right button gives the title wrap-content size.
        if (navRightBtn.visibility == View.GONE) {
            navTitle.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }
        navLeftExt = findViewById(R.id.nav_left_ext)
        navRightExt = findViewById(R.id.nav_right_ext)
        navCenterContainer = findViewById(R.id.nav_center)
        leftTextView = findViewById(R.id.nav_left_tv)
        leftTextView.setTextColor(CustomAppTheme.getThemeTextColor(context))
        rightTextView = findViewById(R.id.nav_right_tv)
        rightTextView.setTextColor(CustomAppTheme.getThemeTextColor(context))

        navBackArrowImageView = findViewById(R.id.nav_back_arrow)
        // The back arrow is tinted with the same theme text color as the titles.
        navBackArrowImageView?.setImageBitmap(
            IconDataManager.getIcon(
                context, "chevron-left-l", CustomAppTheme.getThemeTextColor(context), 22
            )
        )

        // leftItem and rightItem are vals, so each constructor must assign them; the !! throws if
        // the layout lacks nav_left_item or nav_right_item.
        leftItem = LeftItem(findViewById(R.id.nav_left_item)!!)
        rightItem = RightItem(findViewById(R.id.nav_right_item)!!)
    }

    /**
     * Runs the same setup as the one-argument constructor; attrs is used only by the super call.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true)
        backgroundView = findViewById(R.id.nav_bg)
        backgroundView.setBackgroundColor(CustomAppTheme.getThemeColor(context))
        navLeftInst = findViewById(R.id.nav_left_instruction)
        navLeftBtn = findViewById(R.id.nav_left_btn)
        navLeftBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                listener?.onClickLeftButton()
            }
        })
        navRightBtn = findViewById(R.id.nav_right_btn)
        navRightBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                listener?.onClickRightButton(v!!)
            }
        })

        navTitle = findViewById(R.id.nav_title)
        navTitle.setTextColor(CustomAppTheme.getThemeTextColor(context))
        if (navRightBtn.visibility == View.GONE) {
            navTitle.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }
        navLeftExt = findViewById(R.id.nav_left_ext)
        navRightExt = findViewById(R.id.nav_right_ext)
        navCenterContainer = findViewById(R.id.nav_center)
        leftTextView = findViewById(R.id.nav_left_tv)
        leftTextView.setTextColor(CustomAppTheme.getThemeTextColor(context))
        rightTextView = findViewById(R.id.nav_right_tv)
        rightTextView.setTextColor(CustomAppTheme.getThemeTextColor(context))

        navBackArrowImageView = findViewById(R.id.nav_back_arrow)
        navBackArrowImageView?.setImageBitmap(
            IconDataManager.getIcon(
                context, "chevron-left-l", CustomAppTheme.getThemeTextColor(context), 22
            )
        )

        leftItem = LeftItem(findViewById(R.id.nav_left_item)!!)
        rightItem = RightItem(findViewById(R.id.nav_right_item)!!)
    }

    var listener: NavigationBarListener? = null
        /**
         * The setter gets a different JVM name so it does not clash with the explicit setListener
         * method.
         */
        @JvmName("listenerProperty") set

    fun setListener(listener: NavigationBarListener?) {
        this.listener = listener
    }

    fun setTitle(title: String) {
        navTitle.text = title.translate()
        // The title has no parent after setNavCenterView put another view in the center, so it is
        // re-added there; otherwise only the layout is recomputed.
        if (navTitle.parent == null) {
            setNavCenterView(navTitle)
        } else {
            configSize()
        }
    }

    fun getTitle(): String {
        return navTitle.text.toString()
    }

    var title: String
        /**
         * Renamed accessors avoid JVM signature clashes with getTitle and setTitle.
         */
        @JvmName("titleProperty") get() = getTitle()
        @JvmName("titleProperty") set(value) = setTitle(value)

    fun setHiddenRightButton(hidden: Boolean) {
        navRightBtn.visibility = if (hidden) View.GONE else View.VISIBLE
        // Showing or hiding the right button changes the space beside the center, so the layout is
        // recomputed.
        configSize()
    }


    fun isHiddenRightButton(): Boolean {
        return navRightBtn.visibility == View.GONE
    }

    private fun configSize() {
        // Posting defers the check until after the pending layout, so left and width reflect the
        // change that triggered it rather than stale values.
        navCenterContainer.post {
            val centerEndWithLeft = (navCenterContainer.left + navCenterContainer.width) >
                    (rightItem.itemView.left)
            val centerFrontWithRight =
                navCenterContainer.left < leftItem.itemView.left + leftItem.itemView.width
            val centerWidthEgtThanWidth =
                navCenterContainer.width + leftItem.itemView.width > DisplayUtil.screenWidth()
            // True only when the center ends at or before the right item's left edge, starts at or
            // after the left item's right edge, and center width plus left item width fits the
            // screen. Example: screen 1080, left 150, center 400 gives 550, which fits.
            val hasBlanks = !centerEndWithLeft && !centerFrontWithRight && !centerWidthEgtThanWidth

            if (hasBlanks) {
                // 有剩余空间，居中
                var params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
                )
                //两边空余的大小
                val blanksWidth = max(leftItem.itemView.width, rightItem.itemView.width)
                // With the right button hidden, blanksWidth is applied on both sides. Example:
                // left 150, right 120 gives blanksWidth 150; a center of 400 needs 700 < 1080 and
                // gets margins. A center of 800 needs 1100 >= 1080, so it is instead bounded by
                // the side items.
                if (isHiddenRightButton()) {
                    if (navCenterContainer.width + blanksWidth * 2 >= DisplayUtil.screenWidth()) {
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.nav_left_item)
                        params.addRule(RelativeLayout.LEFT_OF, R.id.nav_right_item)
                    } else {
                        params.marginStart = blanksWidth
                        params.marginEnd = blanksWidth
                    }
                } else {
                    params.marginStart = blanksWidth
                    params.marginEnd = blanksWidth
                }
                // Whatever the margins or bounds, the container is centered within the parent
                // RelativeLayout.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                navCenterContainer.gravity = Gravity.CENTER
                navCenterContainer.layoutParams = params
                navTitle.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            } else {
                // 页面太长，靠右展示
                var params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
                // When the title does not fit, it fills the gap between the side items, and the
                // END gravity pushes the content against the right item.
                params.addRule(RelativeLayout.LEFT_OF, R.id.nav_right_item)
                params.addRule(RelativeLayout.RIGHT_OF, R.id.nav_left_item)
                navCenterContainer.gravity = Gravity.CENTER_VERTICAL or Gravity.END
                navCenterContainer.layoutParams = params
                navTitle.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        // nav_bg is colored separately, so the inner background view matches the new color.
        backgroundView.setBackgroundColor(color)
    }

    fun setNavCenterView(view: View) {
        // Removes any previous center content, including the title; a later setTitle re-adds the
        // title.
        navCenterContainer.removeAllViews()
        navCenterContainer.addView(view)

        configSize()
    }

    /**
     * 添加左侧扩展的View
     */
    @JvmOverloads
    fun addLeftExtView(view: View, lp: ViewGroup.LayoutParams? = null) {
        // Replaces any earlier extension view. A null lp uses addView's default parameters.
        navLeftExt.removeAllViews()
        if (lp == null) {
            navLeftExt.addView(view)
        } else {
            navLeftExt.addView(view, lp)
        }
    }

    /**
     * 设置左按钮监听
     */
    fun setLeftButton(listener: OnSafeClickListener) {
        navLeftBtn.setOnClickListener(listener)
    }

    /**
     * 设置左按钮背景
     */
    fun setLeftButton(drawable: Drawable) {
        // This does not change navLeftBtn visibility, so a button hidden by an empty text stays
        // hidden.
        if (this.leftImageView == null) {
            leftImageView = ImageView(context)
        }
        leftImageView?.setImageDrawable(drawable)
        // Clears the button's children, such as the text or back arrow, only when the image is not
        // already in it.
        if (leftImageView?.parent == null) {
            navLeftBtn.removeAllViews()
            navLeftBtn.addView(leftImageView, ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     *  设置左按钮背景文字
     */
    fun setLeftButton(text: String) {
        // An empty text hides the whole left button. A later non-empty text makes it visible
        // again.
        if (text.isEmpty()) {
            navLeftBtn.visibility = View.GONE
            return
        }
        navLeftBtn.visibility = View.VISIBLE

        // A text left button replaces the back arrow; the arrow is only hidden, not removed.
        navBackArrowImageView!!.visibility = View.GONE
        leftTextView.visibility = View.VISIBLE
        leftTextView.text = text
        // leftTextView loses its parent only after a drawable or other view has cleared the
        // button, so it is re-added then.
        if (leftTextView.parent == null) {
            navLeftBtn.removeAllViews()
            navLeftBtn.addView(leftTextView, ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     *  设置左按钮点击事件是否可用
     */
    fun setLeftBtnClickEnable(isEnable: Boolean) {
        // The colors are fixed white and gray, not the theme text color. A later
        // setOnClickListener on the button makes it clickable again.
        if (isEnable) {
            leftTextView.setTextColor(Color.WHITE)
            navLeftBtn.isClickable = true;
        } else {
            leftTextView.setTextColor(Color.GRAY)
            navLeftBtn.isClickable = false;
        }
    }

    /**
     *  设置右按钮背景文字
     */
    fun setRightButton(text: String) {
        // Unhiding also triggers configSize before the text changes.
        setHiddenRightButton(false)
        rightTextView.text = text
        if (rightTextView.parent == null) {
            navRightBtn.removeAllViews()
            navRightBtn.addView(rightTextView, ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * 设置右按钮背景
     */
    fun setRightButton(drawable: Drawable) {
        setHiddenRightButton(false)
        if (this.rightImageView == null) {
            rightImageView = ImageView(context)
        }
        rightImageView?.setImageDrawable(drawable)
        if (rightImageView?.parent == null) {
            navRightBtn.removeAllViews()
            navRightBtn.addView(rightImageView, ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * 设置右侧自定义view
     */
    fun setRightMenuView(view: View?) {
        // The button is always emptied first, so a null view leaves it empty and hidden, and a
        // non-null view replaces any text or image.
        navRightBtn.removeAllViews()
        if (null == view) {
            setHiddenRightButton(true)
            return
        }

        setHiddenRightButton(false)
        navRightBtn.addView(view)
    }

    /**
     * 设置右按钮监听
     */
    fun setRightButton(listener: OnSafeClickListener) {
        // This replaces the constructor's handler, so NavigationBarListener.onClickRightButton is
        // no longer called.
        navRightBtn.setOnClickListener(listener)
    }

    /**
     * 去掉右按钮监听
     */
    fun clearRightButtonEvent() {
        // Removes every click handler, including the one forwarding to the listener.
        navRightBtn.setOnClickListener(null)
    }

    /**
     * 设置右按钮颜色
     */
    fun setRightButtonColor(@ColorInt color : Int) {
        rightTextView.setTextColor(color)
    }

    fun dpToPixel(context: Context, dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // dp大于等于0时，使用四舍五入法将dp转为px，避免出现1dp=1px现象
        // dp小于0时，原样返回
        val pxValue = if (dp >= 0) (dp.toFloat() * scale).roundToInt() else dp
        return pxValue
    }
}
