/*
 * Supplies the TabItem for each tab index during setupWithViewPager.
 */
package com.ixrenix.apaas.widget.lazytabview

interface TabViewCallback {
    fun setupTabViewItem(position: Int): TabItem
}
