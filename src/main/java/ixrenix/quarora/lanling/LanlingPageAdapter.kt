/*
 * Feeds a ViewPager with fragments and tab titles from two parallel lists, and counts the pages by
 * the title list.
 */
package ixrenix.quarora.lanling

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class LanlingPageAdapter(fm:FragmentManager, private var list:ArrayList<String>?, private var fragments:ArrayList<Fragment>?): FragmentPagerAdapter(fm) {
    /**
     * Positions 0 and 1 each return the fragment at their own index; any other position falls back
     * to the first fragment.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return fragments!![position]
            1 -> return fragments!![position]
            else -> return fragments!![0]
        }
    }
    override fun getCount(): Int = list!!.size
    override fun getPageTitle(position: Int): CharSequence? {
        return list!![position]
    }

}
