/*
 * Tab strip bound to a ViewPager, where each tab gets an inflated TabItemView and a tag from a
 * TabViewCallback. Tab clicks jump the pager without animation, and the listener mirrors selection
 * onto the custom views. Each item view splits the strip's last measured width evenly among the
 * tabs.
 */
package com.ixrenix.apaas.widget.lazytabview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.quarora_lib.R

class TabView : TabLayout {

    companion object {
        /**
         * Marks that no width has been recorded yet.
         */
        private const val INVALID_WIDTH = -1
    }

    private var layoutWidth = INVALID_WIDTH

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(Color.WHITE)
    }

    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.WHITE)
    }

    fun setupWithViewPager(viewPager: ViewPager?, callback: TabViewCallback) {
        // The base call builds one tab per pager page; the loop then asks the callback for an item
        // at each index.
        super.setupWithViewPager(viewPager)

        for (i in 0 until tabCount) {
            val item = callback.setupTabViewItem(i)
            val tab = getTabAt(i)
            val view = TabItemView(context)
            view.setValue(item.title, item.iconRes, tab!!.isSelected)
            tab.customView = view
            tab.tag = item.tag
        }

        // onTabSelected skips the base method, so the page switch is not smooth-scrolled; if
        // viewPager is null, the !! throws, the exception is printed and the view is not marked
        // selected.
        addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            override fun onTabSelected(tab: Tab) {
                try {
                    viewPager!!.setCurrentItem(tab.position, false)
                    setViewSelected(tab, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTabReselected(tab: Tab) {
                super.onTabReselected(tab)
                setViewSelected(tab, true)
            }

            override fun onTabUnselected(tab: Tab) {
                super.onTabUnselected(tab)
                setViewSelected(tab, false)
            }
        })


    }

    /**
     * Matches by equals and returns the first tab whose tag was set from TabItem.tag, or null.
     */
    fun findTabWithTag(obj: Any): Tab? {
        for (i in 0 until tabCount) {
            val tab = getTabAt(i)
            if (tab!!.tag == obj) {
                return tab
            }
        }
        return null
    }

    /**
     * Throws if the tab's custom view is missing or is not a TabItemView.
     */
    internal fun setViewSelected(tab: Tab, isSelected: Boolean) {
        (tab.customView as TabItemView?)!!.setSelected(isSelected)
    }

    internal inner class TabItemView(context: Context) : LinearLayout(context) {

        internal lateinit var tv_text: TextView
        internal lateinit var iv_icon: ImageView
        lateinit var iv_notice: ImageView
        internal set

        /**
         * layoutWidth is stored only after TabLayout's own measure pass, so the earliest pass
         * falls back to the given spec; later, 1080 px over 4 tabs gives each tab exactly 270 px.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // 每个标签平分TabView的宽度
            if (layoutWidth != INVALID_WIDTH && tabCount != 0) {
                val width = layoutWidth / tabCount
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        heightMeasureSpec
                )
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }

        init {
            // Each new item view sets the enclosing TabView's indicator height to 0, hiding the
            // underline.
            setSelectedTabIndicatorHeight(0)
            LayoutInflater.from(context).inflate(R.layout.tabview_item, this, true)
            tv_text = findViewById(R.id.tabview_item_title)
            iv_icon = findViewById(R.id.tabview_item_icon)
            iv_notice = findViewById(R.id.tabview_item_notice)

        }


        fun setValue(text: String, iconRes: Drawable?, isSelected: Boolean) {
            if (iconRes == null) {
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                iv_icon.visibility = INVISIBLE
            } else {
                iv_icon.visibility = VISIBLE
                iv_icon.setImageDrawable(iconRes)
            }
            tv_text.text = text
            setSelected(isSelected)
        }

        /**
         * Passes the state to the text and icon so their state-based styling follows; iv_notice is
         * left unchanged.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            tv_text.isSelected = selected

            iv_icon.isSelected = selected

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Recorded after the base measure so TabItemView.onMeasure can divide it.
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec)
    }
}
