/*
 * Serves a fixed, pre-built list of fragments to a ViewPager, one page per entry, and takes the
 * page count from that list.
 */
package com.ixrenix.quarora.tagselect.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrenix.quarora.tagselect.bean.TagSelectNode;
import com.ixrenix.quarora.tagselect.fragment.ViewPagerFragment;

import java.util.List;

public class TagViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Built by the caller; position n returns the same fragment object every time.
     */
    private List<ViewPagerFragment> fragmentList;
    private List<TagSelectNode> tagNodes;

    public TagViewPagerAdapter(FragmentManager fm, List<ViewPagerFragment> fragmentList, List<TagSelectNode> tagNodes) {
        super(fm);
        this.fragmentList = fragmentList;
        this.tagNodes = tagNodes;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragmentList != null) {
            // The position must be within the list; the pager only asks for positions below
            // getCount.
            return fragmentList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager never asks getItem for a page.
        return fragmentList != null ? fragmentList.size() : 0;
    }
}
