/*
 * Hosts two tabs, map and record, over a ViewPager2 with swiping turned off, so only tapping a tab
 * changes the page. The adapter holds two fragment instances built once, and the mediator labels
 * each tab by its position.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint

class TaskRouterDisplayActivity : AppCompatActivity() , RouterItemFragment.OnListFragmentInteractionListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_router_display)
        title = "本地轨迹"

        val tabLayout: TabLayout = findViewById(R.id.display_tab)
        val viewPager: ViewPager2 = findViewById(R.id.display_vp)
        val adapter = RouterViewPagerAdapter(this)
        // Must run before the adapter is attached, or getItemCount returns 0 and no pages are
        // shown.
        adapter.init()
        viewPager.adapter = adapter
        // A limit of 2 keeps both pages created while the other one is visible.
        viewPager.offscreenPageLimit = 2
        viewPager.isUserInputEnabled = false
        TabLayoutMediator(tabLayout, viewPager){tab, position ->
            when(position){
                0 -> tab.text = "地图"
                1 -> tab.text = "记录"
            }
        }.attach()
    }

    inner class RouterViewPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
        private val fragmentArray: MutableList<Fragment> = ArrayList()

        fun init() {
            fragmentArray.add(RouterPreviewFragment.newInstance())
            fragmentArray.add(RouterItemFragment.newInstance(1))
        }

        override fun getItemCount(): Int {
            return fragmentArray.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the same prebuilt instance for a position on each call rather than a new
            // fragment.
            return fragmentArray[position]
        }
    }

    /**
     * The body is empty, so a tapped list item has no effect.
     */
    override fun onListFragmentInteraction(item: PersistentLocPoint?) {

    }

}
