/*
 * Supplies the pager's pages; only fragment and count must be implemented, and the title defaults
 * to empty.
 */
package com.ixrenix.apaas.widget.lazytabview

interface LazyViewPagerCallBack {
    fun viewPagerTitle(position: Int): String{
        return ""
    }

    fun viewPagerFragment(position: Int): LazyViewPagerFragmentAdapter
    fun viewPagerFragmentCount(): Int

    fun viewPagerFragmentSelected(position: Int){

    }
}
