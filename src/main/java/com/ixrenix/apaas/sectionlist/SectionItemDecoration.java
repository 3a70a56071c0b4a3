/*
 * Draws the theme's listDivider drawable beside each attached child of a RecyclerView, and
 * reserves item space sized by that drawable. The orientation picks between horizontal lines below
 * children and vertical lines right of them. The loadMoreEnable flag leaves the last attached
 * child without a line when drawing horizontal lines.
 */
package com.ixrenix.apaas.sectionlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SectionItemDecoration extends RecyclerView.ItemDecoration{
 
	  public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
	    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
	    /**
	     * Theme attribute read in the constructor to obtain the divider drawable.
	     */
	    public static final int[] ATRRS = new int[]{android.R.attr.listDivider};
	    private Drawable mDivider;
	    private  Context mContext;
	    private int mOrientation;
	    /**
	     * When true, the last attached child gets no horizontal line.
	     */
	    private boolean loadMoreEnable;
	    public SectionItemDecoration(Context context, int orientation,boolean loadMoreEnable){
	    	mContext = context;
	    	this.loadMoreEnable = loadMoreEnable;
	        // The drawable is resolved from the context's theme. The TypedArray is recycled once
	        // read, as the platform requires.
	        TypedArray a = context.obtainStyledAttributes(ATRRS);
	        mDivider = a.getDrawable(0);
	        a.recycle();
	        setOrientation(orientation);
	    }
	 
	    /**
	     * Any value other than the two constants throws IllegalArgumentException, so mOrientation
	     * only ever holds one of them.
	     */
	    public void setOrientation(int orientation)
	    {
	        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)
	        {
	            throw new IllegalArgumentException("invalid orientation");
	        }
	        mOrientation = orientation;
	    }
	 
	    @Override
	    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
	    {
	        // A horizontal list separates items with vertical lines. The default vertical list
	        // separates them with horizontal lines.
	        if (mOrientation == HORIZONTAL_LIST)
	        {
	            drawVerticalLine(c, parent, state);
	        } else
	        {
	            drawHorizontalLine(c, parent, state);
	        }
	 
	    }
	 
	    /**
	     * Only attached children are visited, so lines follow what is on screen. Each line spans
	     * the padded width and starts below the child's bottom margin. For example, a child bottom
	     * of 200, a margin of 0 and a divider height of 2 give bounds from 200 to 202.
	     */
	    public void drawHorizontalLine(Canvas c, RecyclerView parent, RecyclerView.State state)
	    {
	        final int left = parent.getPaddingLeft();
	        final int right = parent.getWidth() - parent.getPaddingRight();
	        // With no attached children and load-more on, this is -1 and the loop simply does not
	        // run.
	        final int childCount = loadMoreEnable ? parent.getChildCount() - 1:parent.getChildCount();
	        for (int i = 0; i < childCount; i++)
	        {
	            final View child = parent.getChildAt(i);
	            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
	            final int top = child.getBottom() + params.bottomMargin;
	            final int bottom = top + mDivider.getIntrinsicHeight();
	            mDivider.setBounds(left, top, right, bottom);
	            mDivider.draw(c);
	 
	        }
	    }
	 
	    /**
	     * Mirror of the horizontal case. Each line spans the padded height and starts right of the
	     * child's right margin, as wide as the divider's intrinsic width. Every attached child is
	     * included here, whatever loadMoreEnable says.
	     */
	    public void drawVerticalLine(Canvas c, RecyclerView parent, RecyclerView.State state)
	    {
	        final int top = parent.getPaddingTop();
	        final int bottom = parent.getHeight() - parent.getPaddingBottom();
	 
	        final int childCount = parent.getChildCount();
	        for (int i = 0; i < childCount; i++)
	        {
	            final View child = parent.getChildAt(i);
	            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
	            final int left = child.getRight() + params.rightMargin;
	            final int right = left + mDivider.getIntrinsicWidth();
	            mDivider.setBounds(left, top, right, bottom);
	            mDivider.draw(c);
	 
	        }
	    }
	    /**
	     * RecyclerView calls this for every item. The reserved amount comes from the divider's
	     * intrinsic size, and no item is treated differently.
	     */
	    @Override
	    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	    {
	        if (mOrientation == HORIZONTAL_LIST)
	        {
	            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
	        } else
	        {
	            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
	        }
	    }
}
