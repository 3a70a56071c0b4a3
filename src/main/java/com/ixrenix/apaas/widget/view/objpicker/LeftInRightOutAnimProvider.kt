/*
 * Provides 200 ms horizontal slide animations: a shown view enters from the left, and a hidden
 * view leaves to the right.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

class LeftInRightOutAnimProvider : ViewAnimProvider {
    override fun showAnimation(): Animation {
        // With false, the child keeps its own interpolator instead of sharing one set on the
        // AnimationSet.
        val showAnim = AnimationSet(false).apply {
            // The X offsets are fractions of the parent's width. At -1 the view starts one full
            // parent width to the left, and at 0 it is in its resting place; Y stays at 0.
            addAnimation(
                TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,-1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f
                )
            )
            duration = 200L
        }

        return showAnim
    }

    override fun hideAnimation(): Animation {
        val hideAnim = AnimationSet(false).apply {
            // The hide slide ends at 1, one parent width to the right, which moves the view fully
            // out.
            addAnimation(
                TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f
                )
            )
            duration = 200L
        }

        return hideAnim
    }
}
