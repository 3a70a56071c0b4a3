/*
 * Extends TabLayout to label the pages of a ViewPager with custom tab views that show a title,
 * color it by selection and validation state, and can show a check icon. setupWithViewPager copies
 * the fragment list from a FormViewPager, builds one ValidateTabView per tab, and adds a listener
 * that recolors tabs as the selection moves. validateResult and checkCussessResult are shared
 * between that listener and the setters. Both setters cast every tab's custom view, so
 * setupWithViewPager must run first. onMeasure stretches tabs to fill the width or switches
 * between scrollable and fixed mode.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FormTabView<T extends QuaroraBaseFragment> extends TabLayout implements FormViewBehavior<List<T>> {


    /**
     * Filled by refresh; setupWithViewPager reads tab titles from it by tab index, so it needs at
     * least as many entries as there are tabs.
     */
    private List<T> fragments = new ArrayList<>();

    public FormTabView(Context context) {
        super(context);
        init(context);
    }

    public FormTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        // Scrollable is only the starting mode; onMeasure may switch to fixed.
        setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // The superclass creates one tab per adapter page; the loop below then replaces each tab's
        // content with a ValidateTabView.
        super.setupWithViewPager(viewPager);
        if (viewPager instanceof FormViewPager) {
            FormViewData<List<T>> datas = ((FormViewPager<T>) viewPager).getData();
            if (datas != null) {
                refresh(datas);
                // Cleared so that entry i matches tab i again for onMeasure.
                childTabView.clear();
                for (int i = 0; i < getTabCount(); i++) {
                    String tabViewItemTitle = fragments.get(i).getTitle();
                    Tab tab = getTabAt(i);
                    ValidateTabView view = new ValidateTabView(getContext());
                    view.setTitle(tabViewItemTitle);
                    tab.setCustomView(view);
                    childTabView.add(view);
                }
            }
        }

        // The base listener moves the pager to the chosen page; the overrides update the title
        // color and check icon of the affected tab.
        addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(Tab tab) {
                super.onTabSelected(tab);
                if (tab.getCustomView() != null) {
                    ((ValidateTabView) tab.getCustomView()).setViewSelected(true, isTabValidate(tab.getPosition()));
                    setCheck(tab);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {
                super.onTabReselected(tab);
                if (tab.getCustomView() != null) {
                    ((ValidateTabView) tab.getCustomView()).setViewSelected(true, isTabValidate(tab.getPosition()));
                    setCheck(tab);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                super.onTabUnselected(tab);
                if (tab.getCustomView() != null) {
                    ((ValidateTabView) tab.getCustomView()).setViewSelected(false, isTabValidate(tab.getPosition()));
                    setCheck(tab);
                }
            }

            // The icon shows only when a check result exists and holds true for this position.
            private void setCheck(Tab tab) {
                ((ValidateTabView) tab.getCustomView()).setCheckSuccess(null != checkCussessResult && checkCussessResult.get(tab.getPosition()));
            }
        });
    }

    /**
     * Keyed by tab position; a false entry marks that tab as having an error.
     */
    private SparseBooleanArray validateResult;

    @Override
    public FormViewData<List<T>> getData() {
        return new FormViewData<>(this.fragments);
    }

    @Override
    public void refresh(FormViewData<List<T>> data) {
        List<T> values = data.getValue();
        this.fragments.clear();
        // Clears before copying, so the list is replaced rather than appended to.
        this.fragments.addAll(values);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Recolors every tab: the selected one in the theme color and the others gray, unless the
     * result marks them invalid, which turns them red.
     */
    public void setValidateResult(SparseBooleanArray result) {
        this.validateResult = result;
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            ((ValidateTabView) tab.getCustomView()).setViewSelected(i == getSelectedTabPosition(), isTabValidate(tab.getPosition()));
        }
    }

    private boolean isTabValidate(int position) {
        // Missing or empty results count as valid, as does a position without an entry. Lookup is
        // by key: with keys {0, 5}, position 5 reads its own entry.
        if (validateResult == null || validateResult.size() == 0) {
            return true;
        } else {
            return validateResult.get(position, true);
        }
    }


    class ValidateTabView extends LinearLayout {

        TextView tv_title;
        ImageView img_check;


        public ValidateTabView(Context context) {
            super(context);
            // Each tab view inflates its own title text and check image.
            LayoutInflater.from(getContext()).inflate(R.layout.item_formview_tab, this, true);
            tv_title = (TextView) findViewById(R.id.tab_tv);
            img_check = (ImageView) findViewById(R.id.tab_img);

            // The tab strip's indicator takes the theme's colorPrimary, falling back to blue,
            // whenever a tab view is built.
            setSelectedTabIndicatorColor(getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, Color.BLUE));
        }

        void setTitle(String title) {
            tv_title.setText(title);
        }

        void setCheckSuccess(boolean checkSuccess) {
            img_check.setVisibility(checkSuccess ? VISIBLE : GONE);
            // Relayout so the tab width accounts for the icon appearing or disappearing.
            requestLayout();
        }

        void setViewSelected(boolean selected, boolean validate) {
            //未选中、无错误：灰色
            //选中、无错误：主题色
            //无论选中未选中，有错误：全部红色
            int colorError = getResources().getColor(R.color.red);
            int colorUnSelected = getResources().getColor(R.color.gray_66);
            // Colors are resolved on every call; the selected color comes from the theme's
            // colorPrimary, with blue as the fallback.
            int colorSelected = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, Color.BLUE);
            if (!validate) {
                tv_title.setTextColor(colorError);
            } else {
                if (selected) {
                    tv_title.setTextColor(colorSelected);
                } else {
                    tv_title.setTextColor(colorUnSelected);
                }
            }
        }

    }

    /**
     * One entry per tab in tab order, built by setupWithViewPager and used by onMeasure to resize
     * the custom views.
     */
    private List<ValidateTabView> childTabView = new ArrayList<>();

    public void setCheckCussessResult(SparseBooleanArray checkCussessResult) {
        this.checkCussessResult = checkCussessResult;
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            ValidateTabView validateTabView = (ValidateTabView) tab.getCustomView();
            // A position with no entry reads as false, which hides its icon.
            validateTabView.setCheckSuccess(checkCussessResult.get(i));
        }
        requestLayout();
    }

    public SparseBooleanArray getValidateResult() {
        return validateResult;
    }

    private SparseBooleanArray checkCussessResult;

    @Override
    public void setReadonly(boolean reaodnly) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The first child is taken to be the strip that holds the tab views.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (slidingTabStrip.getChildCount() != 0) {
            // Each tab's equal share of the width, used to decide whether any tab is unusually
            // wide.
            int splitWith = width / slidingTabStrip.getChildCount();
            List<Integer> tabWidthList = new ArrayList<>();
            int sumWidth = 0;
            boolean useSumWithIfNeed = false;
            for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
                int childWidth = slidingTabStrip.getChildAt(i).getMeasuredWidth();
                tabWidthList.add(childWidth);
                if (childWidth > splitWith) useSumWithIfNeed = true;
                sumWidth += childWidth;
            }

            if (sumWidth > width) {  //如果所有控件的总长度大于Layout宽度，设置Mode为scrollable
                // For example, three tabs of 150 in a width of 400 sum to 450, so the tabs scroll.
                setTabMode(MODE_SCROLLABLE);
            } else {
                if (sumWidth == width) {
                    //do nth
                } else if (sumWidth == 0) {
                    //do nth
                } else if (sumWidth < width) {
                    // Example: width 300 with tabs of 40 and 160 gives a share of 150; 160 exceeds
                    // it, so the tabs become 40*300/200 = 60 and 160*300/200 = 240. Integer
                    // division can leave a few pixels unfilled.
                    if (useSumWithIfNeed) {
                        //按各标签原宽度的比例拉伸，铺满整个宽度
                        for (int i1 = 0; i1 < tabWidthList.size(); i1++) {
                            int eachT = tabWidthList.get(i1);
                            int actualWidth = eachT * width / sumWidth;
                            View childAt = slidingTabStrip.getChildAt(i1);
                            ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                            layoutParams.width = actualWidth;
                            childAt.setLayoutParams(layoutParams);
                            // The same params object is given to the custom view; childTabView
                            // index i matches strip child i, and is empty when the pager is not a
                            // FormViewPager.
                            if (i1 < childTabView.size()) {
                                childTabView.get(i1).setLayoutParams(layoutParams);
                            }
                        }
                    } else {
                        // All tabs fit within an equal share, so fixed mode spreads them evenly.
                        setTabMode(MODE_FIXED);
                    }
                }
            }
            // Measures again with the updated mode and widths.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
