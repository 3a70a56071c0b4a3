/*
 * Floating container that holds a miniature view and a grand view and switches their visibility.
 * Both fields are lateinit, so their setters must run before any visibility method, which would
 * otherwise throw. Showing the miniature view switches the background to the anchor drawable, and
 * showing the grand view switches it to the center drawable. The animated overloads fade the
 * change over 1000 ms.
 */
package com.ixrenix.quarora.xiaotong

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.ixrenix.apaas.engine.R

class BaseFloatingContentView (context: Context) : LinearLayout(context){

    private lateinit var miniatureViewContainer: View //微缩显示View容器
    private lateinit var grandViewContainer: View //详细显示View容器

    private val DEFAULT_BLUR = 30
    private val DEFAULT_ALPHA = 90

    private var shadowColor = Color.argb(DEFAULT_ALPHA, 0, 0, 0)
    private var shadowBlur = DEFAULT_BLUR.toFloat()
    private var shadowRadius = 10f
    private var shadowDx = 10f
    private var shadowDy = 10f

    var expanded: Boolean = false
    private var xmlBackground = true

    /**
     * Starts with the center background and an elevation of 30, taken from DEFAULT_BLUR.
     */
    init {
        id = 9999
        setBackgroundResource(R.drawable.float_content_bg_center)
        elevation = DEFAULT_BLUR.toFloat()
    }

    /**
     * Children are added in call order, so calling this before setGrandView puts the miniature
     * view first in the LinearLayout.
     */
    fun setMiniatureView(view: View) {
        miniatureViewContainer = view
        addView(miniatureViewContainer)
    }

    fun setGrandView(view: View) {
        grandViewContainer = view
        addView(grandViewContainer)
    }

    /**
     * 设置微缩View是否显示
     */
    fun setMiniatureViewVisiable(isVisiable: Boolean){
        // Hiding keeps the current background, and isVisible false means GONE, so the view stops
        // taking space.
        if (isVisiable){
            setBackgroundResource(R.drawable.float_content_bg_anchor)
        }

        miniatureViewContainer.isVisible = isVisiable
    }

    /**
     * 设置微缩View是否显示
     */
    fun setMiniatureViewVisiable(isVisiable: Boolean, isAnimated: Boolean){
        if (isVisiable){
            setBackgroundResource(R.drawable.float_content_bg_anchor)
        }
        // The transition must begin before the visibility change so the Fade can capture both
        // states. It covers every change in this layout on the next frame.
        if (isAnimated) {
            val bubbleFade = androidx.transition.Fade()
            bubbleFade.duration = 1000
            TransitionManager.beginDelayedTransition(this, bubbleFade)
        }

        miniatureViewContainer.isVisible = isVisiable
    }

    /**
     * 设置微缩View不可见
     */
    fun setMiniatureViewInvisible(){
        setBackgroundResource(R.drawable.float_content_bg_anchor)

        // INVISIBLE keeps the view's space, unlike the GONE from setMiniatureViewVisiable(false),
        // and the anchor background is always applied.
        miniatureViewContainer.isInvisible = true
    }

    /**
     * 设置详细View是否显示
     */
    fun setGrandViewVisiable(isVisiable: Boolean){
        if (isVisiable){
            setBackgroundResource(R.drawable.float_content_bg_center)
        }

        grandViewContainer.isVisible = isVisiable
    }

    /**
     * 设置详细View是否显示
     */
    fun setGrandViewVisiable(isVisiable: Boolean, isAnimated: Boolean){
        if (isVisiable){
            setBackgroundResource(R.drawable.float_content_bg_center)
        }
        if (isAnimated) {
            val bubbleFade = androidx.transition.Fade()
            bubbleFade.duration = 1000
            TransitionManager.beginDelayedTransition(this, bubbleFade)
        }

        grandViewContainer.isVisible = isVisiable
    }

    /**
     * 设置详细View不可见
     */
    fun setGrandViewInvisible(){
        // The center background is applied even though the grand view is being hidden, and
        // INVISIBLE keeps its space.
        setBackgroundResource(R.drawable.float_content_bg_center)

        grandViewContainer.isInvisible = true
    }
}
