/*
 * Bottom navigation bar built on TabLayout: once linked to a ViewPager, it copies the page list
 * from a FormViewPager's data and gives each tab a custom view showing that page's title and icon.
 * A tab selection listener moves the pager without animation and keeps the custom views' selected
 * state in step. Its own measure pass records the available width, which each custom tab view
 * divides evenly by the number of pages.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航组件
 */
public class FormHomeTabView<T extends QuaroraBaseFragment> extends TabLayout implements FormViewBehavior<List<T>> {
    /**
     * Marks that no width has been measured yet; custom tab views then fall back to normal
     * measuring.
     */
    private static final int INVALID_WIDTH = -1;

    //数据源
    private List<T> fragments = new ArrayList<>();

    private int layoutWidth = INVALID_WIDTH;

    public FormHomeTabView(Context context) {
        super(context);
        init(context);
    }

    public FormHomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
    	// 隐藏显示tab下面的选中标识
    	setSelectedTabIndicatorHeight(0);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        // Custom tab views are built only when the pager is a FormViewPager with non-null data;
        // otherwise tabs keep the stock views and setViewSelected skips them.
        if (viewPager instanceof FormViewPager) {
            FormViewData data = ((FormViewPager)viewPager).getData();
            if (data != null) {
                refresh(data);

                // Indexes fragments by tab position, so the data list must hold at least as many
                // entries as the adapter produced tabs, in the same order.
                for (int i = 0; i < getTabCount(); i++) {
                    Tab tab = getTabAt(i);
                    HomeTabView tabView = new HomeTabView(getContext());
                    tabView.setValue(fragments.get(i).getTitle(), fragments.get(i).getIconRes(), tab.isSelected());
                    tab.setCustomView(tabView);
                }
            }
        }

        this.addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(Tab tab) {
                // Does not call super, so the pager jumps with smoothScroll false instead of the
                // default animated change.
                viewPager.setCurrentItem(tab.getPosition(), false);
                setViewSelected(tab, true);
            }

            @Override
            public void onTabReselected(Tab tab) {
                // super keeps the stock TabLayout handling for these events; only the custom
                // view's selected flag is added on top.
                super.onTabReselected(tab);
                setViewSelected(tab, true);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                super.onTabUnselected(tab);
                setViewSelected(tab, false);
            }
        });
    }

    private void setViewSelected(Tab tab, boolean select) {
        // Tabs that received no HomeTabView in setupWithViewPager are skipped.
        HomeTabView tabView = (HomeTabView) tab.getCustomView();
        if (tabView != null) {
            tabView.setSelected(select);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }

    @Override
    public FormViewData<List<T>> getData() {
        return new FormViewData<>(this.fragments);
    }

    @Override
    public void refresh(FormViewData<List<T>> data) {
        List<T> fragments = data.getValue();
        // Replaces the contents rather than the reference, so the list that HomeTabView.onMeasure
        // reads stays the same object.
        this.fragments.clear();
        this.fragments.addAll(fragments);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored after super.onMeasure, so children measured in this pass use the width from the
        // previous pass; on the first pass they still see INVALID_WIDTH.
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    public class HomeTabView extends LinearLayout {

        TextView tv_text;
        ImageView iv_icon;
        ImageView iv_notice;

        public HomeTabView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.item_formview_hometab, this, true);
            tv_text = findViewById(R.id.hometab_tv);
            iv_icon = findViewById(R.id.hometab_icon);
            iv_notice = findViewById(R.id.hometab_notice);
        }

        public void setValue(String title, Drawable iconRes, boolean selected) {
            if (iconRes == null) {
                iv_icon.setVisibility(GONE);
            } else {
                iv_icon.setVisibility(VISIBLE);
                iv_icon.setImageDrawable(iconRes);
            }

            tv_text.setText(title);
            // Goes through the override below so the text and icon selected states match the
            // container.
            setSelected(selected);

        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Propagates selection to the children so selector resources on the text and icon can
            // react to it.
            tv_text.setSelected(selected);
            iv_icon.setSelected(selected);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a bar measured at 1080 px with 4 pages gives each tab view an exact width
            // of 270 px; with no pages or no width yet, normal measuring applies.
            if (layoutWidth == INVALID_WIDTH || fragments.size() == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // 根据TabLayout设置的宽度重新计算子view宽度
                super.onMeasure(MeasureSpec.makeMeasureSpec(layoutWidth / fragments.size(), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public ImageView getIvNotice() {
            return iv_notice;
        }
    }
}
