package com.ixrenix.apaas.engine.approval.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves a small inset around every item of a list. */
public class InsetDecoration extends RecyclerView.ItemDecoration {
    private final int inset;

    public InsetDecoration(Context context) {
        inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(inset, inset, inset, inset);
    }
}
