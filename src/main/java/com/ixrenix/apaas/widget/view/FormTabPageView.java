/*
 * Stacks a FormViewPager of fragments with a FormTabView that labels its pages, both taken from an
 * inflated layout. Data flows one way: refresh fills the pager, the tab view then builds its tabs
 * from the pager's data, and getData reads back from the pager. Validation and check results are
 * passed on to the tab view, and read-only mode has no effect.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

import java.util.List;

public class FormTabPageView<T extends QuaroraBaseFragment> extends LinearLayout implements FormViewBehavior<java.util.List<T>> {

    FormViewPager<T> viewPager;
    FormTabView tabView;

    public FormTabPageView(Context context) {
        super(context);
        init(context);
    }

    public FormTabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_tabpager_view, this, true);
        viewPager = (FormViewPager<T>) findViewById(R.id.tabpage_viewpager);
        tabView = (FormTabView) findViewById(R.id.tabpage_tablayout);
        viewPager.blockHorizontalScroll();
    }

    @Override
    public FormViewData<java.util.List<T>> getData() {
        return viewPager.getData();
    }

    @Override
    public void refresh(FormViewData<List<T>> data) {
        // A null or empty list leaves the current pages and tabs unchanged.
        if(data.getValue() == null || data.getValue().size() == 0){
            return;
        }
        // Order matters: FormTabView.setupWithViewPager reads the pager's data for tab titles, so
        // the pager must be refreshed first.
        viewPager.refresh(data);
        tabView.setupWithViewPager(viewPager);
    }

    public FormViewPager getViewPager(){
        return viewPager;
    }

    public void setValidateResult(SparseBooleanArray result) {
        // The tab view recolors each tab title from this result.
        tabView.setValidateResult(result);
    }

    public void setCheckCussessResult(SparseBooleanArray result) {
        tabView.setCheckCussessResult(result);
    }

    public SparseBooleanArray getValidateResult() {
        return tabView.getValidateResult();
    }

    public FormTabView getTabView() {
        return tabView;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
