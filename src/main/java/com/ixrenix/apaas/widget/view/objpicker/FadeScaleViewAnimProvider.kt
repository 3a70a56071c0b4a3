/*
 * Builds 200 ms animations that fade and scale a view about its center, growing it in to show it
 * and shrinking it out to hide it.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation

class FadeScaleViewAnimProvider : ViewAnimProvider {
    override fun showAnimation(): Animation {
        // AnimationSet(true) shares the set's interpolator with its children, so the decelerate
        // curve drives both the alpha and the scale.
        val showAnim = AnimationSet(true).apply {
            val animator = AlphaAnimation(0f, 1f)
            // Scales from 10% to full size, with the pivot at 0.5 of the view's own width and
            // height, which is its center.
            val scaler = ScaleAnimation(.1f, 1f, .1f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)

            duration = 200L
            interpolator = DecelerateInterpolator()

            addAnimation(animator)
            addAnimation(scaler)
        }

        return showAnim
    }

    override fun hideAnimation(): Animation {
        val hideAnim = AnimationSet(true).apply {
            val alpha = AlphaAnimation(1f, 0f)
            // Mirrors the show scale, ending at 10% of the view's size at its center.
            val scaler = ScaleAnimation(1f, .1f, 1f, .1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            duration = 200L
            interpolator = DecelerateInterpolator()

            addAnimation(alpha)
            addAnimation(scaler)
        }

        return hideAnim
    }
}
