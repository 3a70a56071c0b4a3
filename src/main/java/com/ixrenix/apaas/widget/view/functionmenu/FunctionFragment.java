/*
 * A fragment for one page that shows a grid of second-level items. It stores its item list so that
 * setItem works before or after its view exists. When the view is built, the grid is loaded from
 * that list. The grid then gets an inner delegate that shows each item's getTitle and passes
 * clicks on to the delegate set through setDelegate.
 */
package com.ixrenix.apaas.widget.view.functionmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.QuaroraBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FunctionFragment<T extends FunctionGridItemModel> extends QuaroraBaseFragment<FunctionFragment> {
    /**
     * Holds the items given by setItem before the grid exists, so initContentView can load them
     * later.
     */
    List<T> secondItems = new ArrayList<>();
    FormFunctionGridView gridView;

    FormFunctionGridView.Delegate<T> delegate;
    @Override
    protected View initContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_functionmenu_view, null, true);
        gridView = view.findViewById(R.id.formview_functionmenu_gridview);
        gridView.refresh(new FormViewData<List<T>>(secondItems));
        gridView.setDelegate(new FormFunctionGridView.Delegate<T>(){

            @Override
            public void onItemClickEvent(T t, int position) {
                // The outer delegate is read at click time, so setDelegate may be called before or
                // after the view is built.
                if (delegate != null) {
                    delegate.onItemClickEvent(t,position);
                }
            }

            @Override
            public void fillItemData(TextView tv_text, T item) {
                tv_text.setText(item.getTitle());
            }
        });
        return view;
    }

    public void setItem(List<T> secondItems){
        this.secondItems.clear();
        this.secondItems.addAll(secondItems);
        // gridView stays null until initContentView runs. Until then the items are only stored in
        // secondItems.
        if (gridView != null) {
            gridView.refresh(new FormViewData<List<T>>(secondItems));
        }
    }

    public void setDelegate(FormFunctionGridView.Delegate delegate) {
        this.delegate = delegate;
    }

    public static FunctionFragment newInstance() {
        return new FunctionFragment();
    }

    @Override
    public FunctionFragment setTitle(String title) {
        // Casts the base class result so the declared return type is FunctionFragment.
        return (FunctionFragment) super.setTitle(title);
    }

}
