/*
 * Supplies FormTabPageView2 with its page count, a fragment adapter for each position, selection
 * notices and titles, where a null title shows as an empty tab.
 */
package com.ixrenix.apaas.widget.view

import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter

interface FormTabPageView2Callback {

    fun tabPageCount(): Int

    fun tabPagerFragment(position: Int): LazyViewPagerFragmentAdapter

    fun tabPagerFragmentSelected(position: Int)

    fun getTabPageTitle(position: Int): String?

}
