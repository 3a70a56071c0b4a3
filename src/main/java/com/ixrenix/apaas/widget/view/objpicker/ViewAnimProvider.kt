/*
 * Contract for supplying the animations for showing and hiding a view.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.animation.Animation

interface ViewAnimProvider {
    // 显示动画
    fun showAnimation(): Animation

    fun hideAnimation(): Animation
}
