/*
 * Builds the header row of a form field in code. The row holds a title, an info icon next to it,
 * and an invisible spacer that keeps the row at least 18dp tall. init creates and adds the three
 * children, then positions them with one ConstraintSet applied in a single step. The icon stays
 * hidden until setTips receives non-empty text. Once shown, tapping the icon opens a dialog with
 * the current title and that text.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.TipsDialog

/**
 * 组件头部容器
 */
class FormBaseTitleView(context: Context) : ConstraintLayout(context) {

    private lateinit var tvTitle: TextView
    private lateinit var viewTips :ImageView
    private lateinit var spacer: View
    /**
     * Row height in dp, held by the spacer. Together with tipsSize it sets the icon's top margin:
     * (18 - 16) / 2 = 1dp.
     */
    private val defaultHeight = 18f
    private val tipsSize = 16f
    /**
     * Assigned in init, before any click listener exists, so the non-null assertion in setTips
     * finds it set.
     */
    private var mContext: Context? = null


    /**
     * The initializer writes the backing field without calling the setter. The setter touches
     * tvTitle, so it only works once init has assigned tvTitle.
     */
    var title: String = ""
        set(value) {
            field = value
            tvTitle.text = if (TextUtils.isEmpty(value)) "" else value
        }


    init {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        tvTitle = TextView(context).apply {
            // ConstraintSet addresses children by id, so each view needs a generated one before it
            // is constrained.
            id = ConstraintLayout.generateViewId()
            setTextColor(context.getColor(R.color.text2))
            textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
        }
        addView(tvTitle)

        viewTips = ImageView(context).apply {
            id = ConstraintLayout.generateViewId()
            // FIT_CENTER scales whatever bitmap comes back into the 16dp square set below. If null
            // is returned, the view shows no image.
            val iconOrigin: Bitmap? = IconDataManager.getIconOrigin(
                context,
                "info-circle",
                context.getColor(R.color.text3),
                20,
                false
            )
            if (iconOrigin != null) {
                setImageBitmap(iconOrigin)
            }
            scaleType = ImageView.ScaleType.FIT_CENTER
            // setTips is the only place that makes the icon visible.
            visibility = View.GONE
        }
        addView(viewTips)


        // 添加一个占位符用于调整高度
        spacer = View(context).apply {
            id = ConstraintLayout.generateViewId()
        }
        addView(spacer)

        val constraintSet = ConstraintSet()
        // clone starts from the layout params of the children just added, so the calls below only
        // add to them.
        constraintSet.clone(this)
        constraintSet.connect(spacer.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(spacer.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(spacer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // The spacer spans the full width and has a fixed 18dp height, which gives a wrap-content
        // container its minimum height.
        constraintSet.constrainWidth(spacer.id, 0)  // 0表示MATCH_CONSTRAINT
        constraintSet.constrainHeight(spacer.id, DisplayUtil.dp2px(defaultHeight))


        constraintSet.connect(tvTitle.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(tvTitle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(tvTitle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // Title and icon point at each other, forming a horizontal chain. The packed style and
        // zero biases keep the pair together at the start edge.
        constraintSet.connect(tvTitle.id, ConstraintSet.END, viewTips.id, ConstraintSet.START)
        constraintSet.constrainWidth(tvTitle.id, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        constraintSet.constrainHeight(tvTitle.id, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        constraintSet.setHorizontalBias(tvTitle.id, 0f)

        constraintSet.connect(viewTips.id, ConstraintSet.START, tvTitle.id, ConstraintSet.END)
        constraintSet.connect(viewTips.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // A 1dp top margin centres the 16dp icon in the 18dp band. Vertical bias 0 keeps it at the
        // top when the title wraps onto several lines.
        constraintSet.setMargin(
            viewTips.id,
            ConstraintSet.TOP,
            DisplayUtil.dp2px((defaultHeight - tipsSize) / 2f)
        )
        constraintSet.setVerticalBias(viewTips.id, 0f)
        constraintSet.setHorizontalBias(viewTips.id, 0f)
        constraintSet.connect(viewTips.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(viewTips.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        constraintSet.constrainWidth(viewTips.id, DisplayUtil.dp2px(tipsSize))
        constraintSet.constrainHeight(viewTips.id, DisplayUtil.dp2px(tipsSize))
        constraintSet.setHorizontalBias(viewTips.id, 0f)

        // A chain's style is read from its head, which is the title here.
        constraintSet.setHorizontalChainStyle(tvTitle.id, ConstraintSet.CHAIN_PACKED);
        constraintSet.applyTo(this)
        // constrainedWidth limits the wrap-content title to the space its constraints allow, so a
        // long title wraps instead of pushing the icon out of the row.
        val layoutParams = tvTitle.layoutParams as LayoutParams
        layoutParams.constrainedWidth = true
        tvTitle.layoutParams = layoutParams

        // Assigning the value again runs the setter, which copies it into tvTitle now that the
        // view exists.
        title = title
    }

    /**
     * Replaces any colour set through setTitleColor. Readonly uses text3, the same colour as the
     * icon; otherwise the title uses text2.
     */
    fun setReadonly(readonly: Boolean) {
        if (readonly) {
            tvTitle.setTextColor(context.getColor(R.color.text3))
        } else {
            tvTitle.setTextColor(context.getColor(R.color.text2))
        }
    }

    /**
     * Each non-empty call replaces the click listener. The dialog reads title when tapped, so it
     * reflects later title changes.
     */
    fun setTips(tips: String) {
        val empty = TextUtils.isEmpty(tips)
        if (empty) {
            viewTips.visibility = View.GONE
            return
        }
        viewTips.visibility = View.VISIBLE
        viewTips.setOnClickListener { view ->
            TipsDialog.openTips(mContext!!,
                title,tips){
                if (it==TipDialog.ButtonType.NEGATIVE){

                }else if(it==TipDialog.ButtonType.POSITIVE){

                }
            }
        }
    }

    /**
     * Only switches fake bold on; passing false leaves the current state unchanged.
     */
    private fun setTitleBold(titleBold: Boolean) {
        if (titleBold) {
            tvTitle.paint.isFakeBoldText = true
        }
    }

    fun setMaxLine(maxLine: Int) {
        tvTitle.maxLines = maxLine
    }

    fun setTvTitleVisibility(visibility: Int) {
        tvTitle.visibility = visibility
    }

    fun setTitleColor(color: Int) {
        tvTitle.setTextColor(color)
    }
}
