/*
 * Draws a divider drawable between RecyclerView items and reserves room for it. getItemOffsets
 * adds the divider's size after each item, and the draw methods paint the drawable into that gap
 * next to every attached child. The orientation, checked in setOrientation, selects vertical lines
 * between the items of a horizontal list or horizontal lines between the rows of a vertical list.
 * The divider comes either from the theme's listDivider or from a given drawable resource.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    public static final int[] ATRRS = new int[]{
            android.R.attr.listDivider

    };

    private int mOrientation;
    private Drawable mDivider;
    private Context mContext;
    /**
     * Read only by drawHorizontalLine: when it is true, the last attached child gets no divider
     * there.
     */
    private boolean loadMoreEnable;

    public MyDecoration(Context context, int orientation, boolean loadMoreEnable) {
        mContext = context;
        this.loadMoreEnable = loadMoreEnable;
        TypedArray a = context.obtainStyledAttributes(ATRRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // The check runs after the divider is loaded, so an invalid orientation throws from the
        // constructor.
        setOrientation(orientation);
    }

    public MyDecoration(Context context, int orientation, int drawableId, boolean loadMoreEnable) {
        mContext = context;
        mDivider = ContextCompat.getDrawable(context, drawableId);
        this.loadMoreEnable = loadMoreEnable;
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }

        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == HORIZONTAL_LIST) {
            drawVerticalLine(c, parent, state);
        } else {
            drawHorizontalLine(c, parent, state);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The same dividers are painted again after the children, so they appear above item
        // content as well as below it.
        onDraw(c, parent, state);
    }

    public void drawHorizontalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // For example, 6 attached children with loadMoreEnable draw 5 dividers. With no children
        // the count is -1, and nothing is drawn.
        int count = loadMoreEnable ? parent.getChildCount()-1 : parent.getChildCount();
        Log.d("devuser", "parent.getChildCount():" + parent.getChildCount() + "  loadMoreEnable:" + loadMoreEnable);
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and spans the drawable's
            // intrinsic height, matching the bottom offset reserved in getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawVerticalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the horizontal case on the right edge. loadMoreEnable is not applied here,
            // so every child gets a line.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (mOrientation == HORIZONTAL_LIST) {
            // Space is reserved for every item, including the last, even where drawHorizontalLine
            // skips drawing.
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }
}
