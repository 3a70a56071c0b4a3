/*
 * Fragment pager whose pages, titles and count come from a LazyViewPagerCallBack through an inner
 * FragmentPagerAdapter, with user swipes switched off so pages change only in code. On selection
 * it notifies each page fragment of LazyViewPagerFragmentAdapter type, then the callback. The
 * adapter is built in init, so fragment or callback must be set before init runs, and the context
 * must be an AppCompatActivity.
 */
package com.ixrenix.apaas.widget.lazytabview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * 懒加载ViewPager，禁止手势滑动
 */
class LazyViewPager: ViewPager {

    var fragment: Fragment? = null
    var callback: LazyViewPagerCallBack?=null

    /**
     * Re-reads the pager's adapter on each access; null if init set none or another adapter was
     * installed.
     */
    internal var viewPagerAdapter: LazyViewPagerAdapter? = null
        get() = adapter as? LazyViewPagerAdapter

    /**
     * Only the current page's fragment is resumed, so a page's onResume runs when it becomes
     * current.
     */
    internal inner class LazyViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

        override fun getPageTitle(position: Int): CharSequence {
            val s = callback?.viewPagerTitle(position)
            return if (s == null) "" else s
        }

        override fun getItem(position: Int): Fragment {
            val adapter =  callback?.viewPagerFragment(position)
            // With no callback, an empty plain Fragment is returned.
            return adapter?: Fragment()
        }

        override fun getCount(): Int {
            return callback?.viewPagerFragmentCount() ?: 0
        }

    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        init()
    }

    constructor(context: Context, fragment: Fragment? = null): super(context){
        this.fragment = fragment
        init()
    }

    constructor(context: Context, callback: LazyViewPagerCallBack): super(context){
        this.callback = callback
        init()
    }

    fun init(){
        if (isInEditMode) return
        setHorizontalScrollBarEnabled(false)
        if (context is AppCompatActivity){
            // Pages go under the host fragment's child manager when one was given, otherwise under
            // the activity's manager; XML-inflated pagers always use the activity's.
            val adapter: LazyViewPagerAdapter = if (fragment != null) LazyViewPagerAdapter(fragment?.childFragmentManager!!) else LazyViewPagerAdapter((context as AppCompatActivity).supportFragmentManager)
            setAdapter(adapter)

            addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Each fragment is fetched through getItem, which asks the callback for it again;
                // for example, with three pages and position 1, pages 0 and 2 get onSelectedPause.
                override fun onPageSelected(position: Int) {
                    val count = adapter.count
                    for (i in 0 until count){
                        val item = adapter.getItem(i)
                        if (i == position){
                            (item as? LazyViewPagerFragmentAdapter)?.onSelectedResume()
                        }else{
                            (item as? LazyViewPagerFragmentAdapter)?.onSelectedPause()
                        }
                    }
                    callback?.viewPagerFragmentSelected(position)
                }

            })
        }

    }

    fun findFragmentWithfTag(tag: Any): LazyViewPagerFragmentAdapter? {
        val adapter = viewPagerAdapter?: return null
        val count = adapter.count
        for (i in 0 until count){
            val item = adapter.getItem(i)
            if (item is LazyViewPagerFragmentAdapter && item.fTag == tag) {
                return item
            }
        }
        return null
    }

    fun refresh(){
        viewPagerAdapter?.notifyDataSetChanged()
        // A limit equal to the page count keeps every page alive; for example, 4 pages gives a
        // limit of 4.
        setOffscreenPageLimit(callback?.viewPagerFragmentCount()?:0)
    }

    /**
     * Returning false in both overrides ignores every swipe, so only setCurrentItem changes the
     * page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

}
