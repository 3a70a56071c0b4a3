/*
 * Draws the theme's listDivider drawable between RecyclerView items, in one of two orientations.
 * The constructor reads the drawable once and validates the orientation. getItemOffsets reserves
 * the divider's intrinsic height or width after each item. onDraw then paints the drawable into
 * exactly that gap, choosing its branch by the same orientation field, so the two methods stay in
 * step.
 */
package com.ixrenix.apaas.engine.newapproval.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    //专门的系统属性数组，用来读取系统属性
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider};

    /**
     * 水平方向
     */
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    /**
     * 垂直方向
     */
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    // The system "android:listDivider.xml"
    private Drawable mDivider;
    // The orientation of line
    private int mOrientation;

    /**
     * 读取系统的分割线样式作为divider
     *
     * @param context context
     * @param orientation setOrientation
     */
    public DividerItemDecoration(Context context, int orientation) {
        //readding system way
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        // Index 0 matches the single attribute in ATTRS, so this reads the theme's listDivider.
        mDivider = ta.getDrawable(0);
        // The TypedArray goes back to its pool and must not be read after this, so the drawable is
        // taken first.
        ta.recycle();
        setOrientation(orientation);
    }

    /**
     * Accepts only the two LinearLayoutManager constants. Any other value throws
     * IllegalArgumentException and leaves the current orientation unchanged.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * 在每个子项下方绘制分割线
     *
     * @param c c
     * @param parent parent
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each divider spans the parent's width inside its horizontal padding, not the child's own
        // width.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // 获得child的布局信息
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The divider sits below the child's bottom margin and follows its Y translation, so
            // it moves with items while they animate. For example, bottom 200, margin 8 and
            // translation 2.4 give a top of 210.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * 在每个子项右侧绘制分割线
     *
     * @param c c
     * @param parent parent
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Mirrors drawVertical: a line spanning the padded height, placed right of each child's
        // right margin plus its X translation, and as wide as the drawable's intrinsic width.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            // Every item, the last one included, gets a gap below it or to its right equal to the
            // divider's size, which is the area onDraw fills.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }


}
