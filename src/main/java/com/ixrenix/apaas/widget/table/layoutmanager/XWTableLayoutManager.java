package com.ixrenix.apaas.widget.table.layoutmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the table rows out top to bottom. Rows keep the table's horizontal offset: after each layout
 * the cells past the frozen columns are shifted by it, and the frozen ones stay drawn above them.
 */
public class XWTableLayoutManager extends LinearLayoutManager {
    private final int tableWidth;
    private int freezeColumns;
    private int flex;
    private int mHorizontalOffset;
    private int rvLayoutHeight;
    private RvAdapterChangedListener rvAdapterChangedListener;

    public interface RvAdapterChangedListener {
        void onAdapterChanged();
    }

    public XWTableLayoutManager(Context context, int tableWidth) {
        super(context, RecyclerView.VERTICAL, false);
        this.tableWidth = tableWidth;
    }

    public void setFreezeColumns(int freezeColumns) { this.freezeColumns = freezeColumns; }
    public void setFlex(int flex) { this.flex = flex; }
    public void setmHorizontalOffset(int mHorizontalOffset) { this.mHorizontalOffset = mHorizontalOffset; }
    public void setRvLayoutHeight(int rvLayoutHeight) { this.rvLayoutHeight = rvLayoutHeight; }
    public void setRvAdapterChangedListener(RvAdapterChangedListener listener) { this.rvAdapterChangedListener = listener; }

    /** Moves the non-frozen cells of every shown row by one scroll step (the rows as a whole were moved by the RecyclerView). */
    public void offsetFreezeColumnHorizontal(int consumed) {
        if (freezeColumns <= 0) return;
        for (int r = 0; r < getChildCount(); r++) {
            View row = getChildAt(r);
            if (!(row instanceof ViewGroup)) continue;
            ViewGroup cells = (ViewGroup) row;
            for (int i = 0; i < freezeColumns && i < cells.getChildCount(); i++) {
                // frozen cells move back by the step so they stay in place
                cells.getChildAt(i).offsetLeftAndRight(consumed);
                cells.getChildAt(i).setZ(3f);
            }
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (mHorizontalOffset == 0) return;
        for (int r = 0; r < getChildCount(); r++) {
            View row = getChildAt(r);
            if (row != null) row.offsetLeftAndRight(-mHorizontalOffset);
        }
        offsetFreezeColumnHorizontal(mHorizontalOffset);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        mHorizontalOffset = 0;
        if (rvAdapterChangedListener != null) rvAdapterChangedListener.onAdapterChanged();
    }
}
