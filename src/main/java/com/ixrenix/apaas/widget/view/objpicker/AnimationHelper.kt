/*
 * Switches which of two views is visible, optionally animating the change. Animations come from
 * the given ViewAnimProvider, or from FadeScaleViewAnimProvider when none is given.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.View
import android.view.animation.Animation

object AnimationHelper {

    fun switchViewByAnim(
        useAnimation: Boolean,
        viewAnimProvider: ViewAnimProvider?,
        fromView: View?,
        toView: View?
    ) {
        // When both arguments are the same view, or both are null, there is nothing to switch.
        // Without this check the view would be hidden and then shown again.
        if (fromView === toView) {
            return
        }
        if (useAnimation) {
            // 尝试做动画
            val outAnim = viewAnimProvider ?: FadeScaleViewAnimProvider()
            val hideAnim = outAnim.hideAnimation()
            val showAnim = outAnim.showAnimation()
            fromView?.run {
                if (hideAnim != null) {
                    hideAnim.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {

                        }

                        override fun onAnimationEnd(animation: Animation) {
                            // The view is set to GONE only when the hide animation ends, so it
                            // stays visible while the animation plays.
                            this@run.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {

                        }

                    })

                    // With fillAfter false, the view does not keep the animation's final transform
                    // after the animation ends.
                    hideAnim.fillAfter = false

                    startAnimation(hideAnim)
                } else {
                    this.visibility = View.GONE
                }
            }

            toView?.run {
                // The view must be VISIBLE before startAnimation is called, or the show animation
                // would not be drawn.
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                if (showAnim != null) {
                    showAnim.fillAfter = false

                    startAnimation(showAnim)
                    return
                }
            }
        } else {
            // 直接切换
            fromView?.run {
                visibility = View.GONE
            }

            toView?.run {
                visibility = View.VISIBLE
            }
        }
    }
}
