package com.ixrenix.apaas.widget.view.tabboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of the tab board: one TabFragment a tab, titled by the fragment's title. */
public class TabBoardAdapter extends FragmentPagerAdapter {
    private final List<TabFragment> fragmentList;

    public TabBoardAdapter(FragmentManager fm, List<TabFragment> fragmentList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList.get(position).getTitle();
    }

    public void setFragmentTitle(String title, int index) {
        if (index >= 0 && index < fragmentList.size()) fragmentList.get(index).setTitle(title);
    }
}
