/*
 * Shows a clickable tip bar whose text is set through tip. Its visibility is controlled by height
 * rather than View visibility: the bar is added with height 0, and present switches it between 0
 * and 36 dp. A click on the bar calls callback.goReview when a callback is set. refresh does
 * nothing.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R

class FormStoreRecommendationTip : LinearLayout, FormViewBehavior<String> {
    override fun refresh(data: FormViewData<String>) {
    }

    override fun getView(): View = this

    // constants
    companion object {
        // UI
        val height = DisplayUtil.dp2px(36f)
    }

    private lateinit var tipViewGroup: ViewGroup
    private lateinit var tipTv: TextView
    /**
     * Reads and writes the inflated tv_tip text view, so it depends on initView, which every
     * constructor runs.
     */
    public var tip: String
        get() = tipTv.text.toString()
        set(value) {
            tipTv.text = value
        }
    public var callback: FormStoreRecommendationCallback? = null

    constructor(context: Context) : super(context) {
        this.initView(this.context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initView(this.context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initView(this.context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_recommendation_tip, null) as ViewGroup
        tipViewGroup = view
        // Height 0 keeps the bar collapsed until present(true) is called.
        this.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 0)
        tipTv = this.findViewById(R.id.tv_tip)
        tipViewGroup.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.goReview()
            }
        })
    }

    fun present(visible: Boolean) {
        tipViewGroup.run {
            val layoutParams = tipViewGroup.layoutParams
            // Assigning layoutParams again requests a new layout, so the height change takes
            // effect.
            layoutParams.height = if (visible) FormStoreRecommendationTip.height else 0
            tipViewGroup.layoutParams = layoutParams
        }
    }
}
