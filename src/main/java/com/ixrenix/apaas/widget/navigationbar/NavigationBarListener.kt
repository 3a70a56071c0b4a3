/*
 * Defines the callbacks forwarded by the bar's default left and right click handlers.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.view.View

interface NavigationBarListener {
    /*
   * 点击导航栏左侧按钮
   */
    fun onClickLeftButton()

    /*
   * 点击导航栏右侧按钮
   */
    fun onClickRightButton(v: View)
}
