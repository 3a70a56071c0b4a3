/*
 * Wraps a LazyViewPager and a FormTabView2 inflated from layout_tabpager_view2 and drives both
 * from one FormTabPageView2Callback. Setting callback installs an adapter on the pager that reads
 * the page count, fragments and selection from it. refresh then reloads the pager and binds the
 * tabs to it, taking titles from the same callback. The callback must be set before refresh, which
 * does nothing while it is null.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.lazytabview.LazyViewPager
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerCallBack
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter

class FormTabPageView2 : LinearLayout {

    val viewPager: LazyViewPager
    val tabView: FormTabView2

    var callback: FormTabPageView2Callback? = null
        set(value) {
            field = value
            // Each assignment installs a new pager callback that reads the property at call time,
            // so after it becomes null the count is 0 and selections are dropped.
            viewPager.callback = object : LazyViewPagerCallBack {
                override fun viewPagerFragmentCount(): Int {
                    return callback?.tabPageCount() ?: 0
                }

                override fun viewPagerFragment(position: Int): LazyViewPagerFragmentAdapter {
                    return callback!!.tabPagerFragment(position)
                }

                override fun viewPagerFragmentSelected(position: Int) {
                    callback?.tabPagerFragmentSelected(position)
                }
            }
        }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_tabpager_view2, this, true)
        viewPager = findViewById(R.id.tabpage_viewpager)
        tabView = findViewById(R.id.tabpage_tablayout)
    }

    fun refresh() {
        if (callback == null) return
        // The pager reloads before the tabs bind to it; a null title becomes an empty label.
        viewPager.refresh()
        tabView.setupWithViewPager(viewPager, object : FormTabView2Callback {
            override fun getTabViewItemTitle(position: Int): String {
                return callback?.getTabPageTitle(position) ?: ""
            }
        })
    }

    fun selectTabPageAt(position: Int) {
        // A position with no tab makes getTabAt return null, so nothing is selected.
        tabView.getTabAt(position)?.select()
    }

    fun setCheckSussessResult(index: Int) {
        tabView.setCheckSuccessResult(index)
    }
}
