/*
 * ViewPager that owns its page list and adapter. The constructor builds a FragmentPagerAdapter on
 * the host activity's support FragmentManager, and refresh replaces the pages and notifies the
 * adapter. Tab titles come from each fragment's getTitle, and each page is keyed by the fragment's
 * hashCode.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SendQueueViewPager extends ViewPager {

    FormViewPagerAdapter adapter;
    List<SendQueueBaseFragment> fragmentList=new ArrayList<>() ;

    public SendQueueViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only an AppCompatActivity context provides the support FragmentManager, so only then is
        // an adapter created and set.
        if (context instanceof AppCompatActivity) {
            FragmentManager childFragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            adapter = new FormViewPagerAdapter(childFragmentManager,fragmentList);
            setAdapter(adapter);
        }

    }

    public void refresh(List<SendQueueBaseFragment> fragments){
        fragmentList.clear();
        fragmentList.addAll(fragments);
        // The adapter shares fragmentList, so notifying it is enough for the pager to see the new
        // pages.
        adapter.notifyDataSetChanged();
    }

    class FormViewPagerAdapter extends FragmentPagerAdapter {

        List<SendQueueBaseFragment> pageData;

        public FormViewPagerAdapter(FragmentManager fm, List<SendQueueBaseFragment> pageData) {
            super(fm);
            this.pageData = pageData;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageData.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when no fragment is already attached for the
            // item id.
            return pageData.get(i);
        }

        @Override
        public int getCount() {
            return pageData.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds its fragment tag from this id, so placing a different
            // fragment instance at a position gives it a new tag instead of reusing the old
            // attached fragment.
            return pageData.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // Used when notifyDataSetChanged runs. A fragment still in the list moves to its new
            // index, and one no longer present returns POSITION_NONE so the pager removes its
            // page.
            int index = pageData.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }

}
