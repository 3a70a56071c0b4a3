/*
 * Shows a list of TabBoardDelegate items as a tab strip over a pager of TabFragment pages. The
 * items come from the constructor. refreshView then builds one fragment per item and binds them
 * through a TabBoardAdapter using the hosting activity's FragmentManager. It also hides tabs whose
 * item is hidden and selects the active tab. activeIndex -1 means the first visible tab, and any
 * other value is used as is; the selected tab's text is bold, every other tab's normal, and
 * selections go to an optional TabSelectListener.
 */
package com.ixrenix.apaas.widget.view.tabboard;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormViewPager;

import java.util.ArrayList;
import java.util.List;

public class FormTabBoardView<E extends TabBoardDelegate> extends LinearLayout implements FormViewBehavior<List<E>> {

    List<E> items = new ArrayList<>();
    FormViewPager viewPager;
    CustomTabLayout tabLayout;
    private ArrayList<TabFragment> fragmentList = new ArrayList<>();
    TabBoardAdapter tabBoardAdapter;
    View divider;
    private int activeIndex = -1;
    private TabSelectListener tabSelectListener;
    /**
     * Bolds the chosen tab, un-bolds the rest and then reports the position; it is attached at the
     * end of refreshView, so the initial selection made there is not reported.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            setTabBold(tab.getPosition(),true);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if (i != tab.getPosition()) {
                    setTabBold(i, false);
                }
            }
            if (tabSelectListener != null){
                tabSelectListener.onSelect(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselection only re-applies bold and is not reported to the listener.
            setTabBold(tab.getPosition(),true);
        }
    };

    public FormTabBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FormTabBoardView(Context context,List<E> items, int activeIndex) {
        super(context);
        this.items = items;
        this.activeIndex = activeIndex;
        init(context);
    }

    /**
     * Styles the first AppCompatTextView inside the tab's view, which holds the tab label;
     * positions outside the tab range are ignored.
     */
    private void setTabBold(int pos, boolean isBold) {
        if (pos < 0 || pos >= tabLayout.getTabCount()) {
            return;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        TabLayout.TabView tabView = tab.view;

        for (int i = 0; i < tabView.getChildCount(); i++) {
            View view = tabView.getChildAt(i);
            if (view instanceof AppCompatTextView) {
                AppCompatTextView tabTextView = (AppCompatTextView) view;
                tabTextView.setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
                break;
            }
        }
    }

    /**
     * Runs right after the tabs are built, before any selection listener is attached, so the
     * starting tab is bold from the outset.
     */
    private void setCurTabBold() {
        int curPos = findFirstVisibleTabIndex();
        if (curPos < 0 || curPos >= tabLayout.getTabCount()) {
            return;
        }
        setTabBold(curPos, true);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i != curPos) {
                setTabBold(i, false);
            }
        }
    }


    public void refreshView() {
        // Order matters: fragments must exist before the adapter, tabs before hiding, and hiding
        // flags before choosing the first visible tab. Each call appends new fragments to
        // fragmentList and adds the selection listener again.
        initTabFragments();
        renderTabs(getContext());
        traverseAndSetFragmentHidden();
        setCurTabSelect();
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    private void renderTabs(Context context) {
        if (context == null)
            return;
        // Tabs are only built when the context is or wraps an AppCompatActivity, because the
        // adapter needs its FragmentManager.
        AppCompatActivity activity = findActivity(context);
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            try {
                // Gives the pager a generated id, since every board inflated from the same layout
                // would otherwise share one pager id within the activity's FragmentManager.
                viewPager.setId(View.generateViewId());
                tabBoardAdapter = new TabBoardAdapter(manager, fragmentList);
                viewPager.setAdapter(tabBoardAdapter);
                // Tabs are linked to the pager with auto-refresh off and then filled from the
                // adapter's page titles.
                tabLayout.setupWithViewPager(viewPager,false);
                tabLayout.setTabsFromPagerAdapter(tabBoardAdapter);
                setCurTabBold();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks down the ContextWrapper chain through base contexts; returns null for a plain
     * Activity, an application context or any chain without an AppCompatActivity.
     */
    private static AppCompatActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void initTabFragments() {
        // Fragment i takes the hidden flag, title and delegate of item i, so item, fragment and
        // tab positions line up.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            TabFragment fragment = TabFragment.newInstance();
            fragment.setHidden(items.get(i).isHidden());
            fragment.setTitle(items.get(i).getTitle());
            fragment.setDelegate(items.get(i));
            fragmentList.add(fragment);
        }
    }

    private void traverseAndSetFragmentHidden() {
        int size = items.size();
        // Bounded by both the item count and the tab count, since tabs exist only if renderTabs
        // found an activity.
        for (int i = 0; i < size && i < tabLayout.getTabCount(); i++) {
            setHidden(fragmentList.get(i).getHidden(), i);
        }

        // When no fragment is visible, including when there are no items, the whole tab strip and
        // pager are hidden.
        if (areAllFragmentsHidden(fragmentList)) {
            tabLayout.setVisibility(GONE);
            viewPager.setVisibility(GONE);
        }
    }

    public boolean areAllFragmentsHidden(ArrayList<TabFragment> fragments) {
        if (fragments == null || fragments.isEmpty()) {
            return true;
        }

        for (TabFragment fragment : fragments) {
            if (!fragment.getHidden()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Before refreshView no tab exists, so this only stores the index, which refreshView uses
     * later.
     */
    public void setActiveIndex(int curActiveIndex){
        activeIndex = curActiveIndex;
        setCurTabSelect();
    }

    private void setCurTabSelect() {
        int selIndex = findFirstVisibleTabIndex();
        // getTabAt returns null for an out-of-range index, in which case neither the pager nor the
        // tab changes.
        TabLayout.Tab tab = tabLayout.getTabAt(selIndex);
        if (tab != null) {
            viewPager.setCurrentItem(selIndex);
            tabLayout.getTabAt(selIndex).select();
        }
    }

    private int findFirstVisibleTabIndex() {
        // With activeIndex -1 this needs a fragment per item: e.g. hidden flags [true, false,
        // true] give 1, and if every tab is hidden it stays 0. A set activeIndex is returned even
        // when that tab is hidden.
        int index = 0;
        if (activeIndex == -1) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (!fragmentList.get(i).getHidden()) {
                    index = i;
                    break;
                }
            }
        } else {
            index = activeIndex;
        }
        return index;
    }

    public void setColor(String color, int index) {
        if (!color.isEmpty()) {
            setColor(ColorUtil.parseColor(color, Color.parseColor("#1A85FF")));
        }
        // The indicator and the selected label use the parsed color with #1A85FF passed as the
        // default; unselected labels are always #696E7B.
        tabLayout.setSelectedTabIndicatorColor(ColorUtil.parseColor(color, Color.parseColor("#1A85FF")));
        tabLayout.setTabTextColors(Color.parseColor("#696E7B"), ColorUtil.parseColor(color, Color.parseColor("#1A85FF")));
    }

    /**
     * Only the tab's own view is set GONE, so it takes no space in the strip while its page stays
     * in the pager; index must name an existing tab.
     */
    public void setHidden(boolean isHidden, int index) {
        if (isHidden) {
            tabLayout.getTabAt(index).view.setVisibility(GONE);
        } else {
            tabLayout.getTabAt(index).view.setVisibility(VISIBLE);
        }
    }

    /**
     * Needs tabBoardAdapter, so refreshView must already have run with an AppCompatActivity found.
     */
    public void setTitle(String title, int index) {
        tabBoardAdapter.setFragmentTitle(title, index);
        tabBoardAdapter.notifyDataSetChanged();
    }

    private void init(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_tabboard_view, this, true);
        try {
            viewPager = findViewById(R.id.tab_board_viewpager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        tabLayout = findViewById(R.id.tab_board_tablayout);
        divider = findViewById(R.id.tab_board_divider);
        int size = items.size();
        // The offscreen limit is the item count known at construction; the AttributeSet
        // constructor runs this with the empty default list.
        viewPager.setOffscreenPageLimit(size);
        viewPager.blockHorizontalScroll();
    }

    /**
     * tab选择监听
     *
     * @param tabSelectListener
     */
    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public void setHideDivider(boolean isHide) {
        // Null-checked so a layout without a divider view is ignored.
        if (divider != null) {
            divider.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public FormViewData<List<E>> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData<List<E>> viewData) {

    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }

    /**
     * tab选择监听类
     */
    public interface TabSelectListener{
        void onSelect(int index);
    }

}
