/*
 * A FormListView that lays out its rows vertically but cannot scroll them itself, for use inside a
 * scrolling parent; it changes only the layout manager chosen by the base class.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FormNoScrollListView<T> extends FormListView<T> {
    public FormNoScrollListView(Context context) {
        super(context);
    }

    public FormNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LinearLayoutManager createLayoutManager(Context context) {            //设置不可竖直滚动的线性管理器
        // canScrollVertically returning false stops this list from scrolling vertically on its
        // own, so vertical scrolling is left to the enclosing container.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        return linearLayoutManager;
    }
}
