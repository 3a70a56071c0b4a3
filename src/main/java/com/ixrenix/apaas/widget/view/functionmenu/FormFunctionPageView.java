/*
 * A page view that inflates a tab strip above a pager and gives both the same list of
 * FunctionFragment pages. refresh loads the pager and the tabs first, then binds the tabs to the
 * pager. getData always returns null, and setReadonly has no effect.
 */
package com.ixrenix.apaas.widget.view.functionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormHomeTabView;
import com.ixrenix.apaas.widget.view.FormViewPager;

import java.util.List;

public class FormFunctionPageView extends LinearLayout implements FormViewBehavior<List<FunctionFragment>> {

    FormHomeTabView<FunctionFragment> homeTab;
    FormViewPager<FunctionFragment> viewPager;

    public FormFunctionPageView(Context context) {
        super(context);
        init(context);
    }

    public FormFunctionPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot set to true, the inflated children are added directly to this
        // LinearLayout, so the findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.layout_functionmenu_view, this,true);
        this.homeTab = this.findViewById(R.id.formview_functionmenu_hometab);
        this.viewPager = this.findViewById(R.id.formview_functionmenu_viewpager);
    }

    @Override
    public void refresh(FormViewData<List<FunctionFragment>> data) {
        this.viewPager.refresh(data);
        this.homeTab.refresh(data);
        // The tabs are bound to the pager only after both have been given the same list.
        this.homeTab.setupWithViewPager(this.viewPager);
    }

    @Override
    public FormViewData<List<FunctionFragment>> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
