/*
 * Supplies paired slide animations, each lasting 200 ms: the shown view enters from the right by
 * one width of its own, and the hidden view leaves to the left by the same distance. Each call
 * builds a new AnimationSet holding one TranslateAnimation.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

class RightInLeftOutAnimProvider : ViewAnimProvider {
    // 显示动画
    override fun showAnimation(): Animation {
        // X moves from one own-width right back to 0, with Y fixed.
        val rightTranslateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )

        // false means children keep their own interpolators; the set's duration is pushed down to
        // its child.
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(rightTranslateAnimation)
        animationSet.duration = 200
        return animationSet
    }

    override fun hideAnimation(): Animation {
        // X moves from 0 to one own-width left, with Y fixed.
        val leftTranslateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(leftTranslateAnimation)
        animationSet.duration = 200
        return animationSet
    }

}
