/*
 * Lays out child views left to right in wrapped rows, aligning each row left, centered or right.
 * onMeasure adds up row widths and heights to size the view, and records in isLoadALL whether
 * every child fit within the line limit. onLayout repeats the same wrapping to place the children,
 * rebuilding mAllViews, mLineHeight and mLineWidth on each pass. Folding limits the layout to one
 * row, and after drawing the listener is told whether all children were shown.
 */
package com.ixrenix.apaas.widget.view.memberpicker.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FlowLayout extends ViewGroup {
    private static final int LEFT = -1;
    private static final int CENTER = 0;
    private static final int RIGHT = 1;

    /**
     * Views, heights and widths per row from the last onLayout; index i of each list describes the
     * same row.
     */
    protected List<List<View>> mAllViews = new ArrayList<>();
    protected List<Integer> mLineHeight = new ArrayList<>();
    protected List<Integer> mLineWidth = new ArrayList<>();
    private static final String TAG = "FlowLayout";
    private int mGravity;
    private List<View> lineViews = new ArrayList<>();
    /**
     * Wrapping stops once the count of wraps reaches this value, so 1 keeps only the first row,
     * and 0 acts like 1 because the first wrap already meets it.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    private boolean isFold;
    private OnShowMoreListener onShowMoreListener;
    /**
     * Set while measuring and read after drawing; it starts true, so all children count as shown
     * until a measure pass says otherwise.
     */
    private boolean isLoadALL = true;

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Gravity comes from the tag_gravity attribute and defaults to LEFT; under a right-to-left
        // locale LEFT becomes RIGHT and any other value, CENTER included, becomes LEFT.
        mGravity = a.getInt(R.styleable.TagFlowLayout_tag_gravity, LEFT);
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            if (mGravity == LEFT) {
                mGravity = RIGHT;
            } else {
                mGravity = LEFT;
            }
        }
        a.recycle();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        int lineCount = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // A gone child takes no space, but if it is the last child the open row must still be
            // added to the totals here, because continue skips the closing step at the end of the
            // loop.
            if (child.getVisibility() == GONE) {
                if (i == cCount - 1) {
                    isLoadALL = true;
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            //当前行加上子View后超出可用宽度则换行
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                lineCount++;
                // Reaching the line limit closes the current row, marks that some children are
                // hidden and stops measuring the rest.
                if (lineCount >= mMaxLines) {
                    isLoadALL = false;
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                    break;
                }
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineHeight = childHeight;
                lineWidth = childWidth;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last visible child adds the final row to the totals and marks every child as
            // shown.
            if (i == cCount - 1) {
                isLoadALL = true;
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }
        // EXACTLY specs use the given size; other modes use the content size plus padding.
        int w = (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width + getPaddingLeft() + getPaddingRight();
        int h = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt from scratch on each pass; lineViews is cleared because it may still
        // hold the last row's list from the previous pass.
        mAllViews.clear();
        mLineHeight.clear();
        mLineWidth.clear();
        lineViews.clear();
        int width = getWidth();
        int lineHeight = 0;
        int lineWidth = 0;
        int childCount = getChildCount();
        int lineCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap rule as in onMeasure, with margins added here rather than folded into the
            // child size, so both passes produce the same rows.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                lineCount++;
                // At the line limit the loop stops; the open row is still stored after the loop,
                // so with one line only the first row is laid out.
                if (lineCount >= mMaxLines) {
                    break;
                }
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);
                mLineWidth.add(lineWidth);
                lineHeight = lp.topMargin + childHeight + lp.bottomMargin;
                lineWidth = 0;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // The open row is always stored, even when no child is visible, which leaves one empty
        // row.
        mLineHeight.add(lineHeight);
        mLineWidth.add(lineWidth);
        mAllViews.add(lineViews);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineNum = mAllViews.size();
        for (int i = 0; i < lineNum; i++) {
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);
            lineWidth = mLineWidth.get(i);
            switch (mGravity) {
                case LEFT:
                    left = getPaddingLeft();
                    break;
                case CENTER:
                    // Centering splits the free space, e.g. with 280 available a row 200 wide
                    // starts at 40 plus the left padding.
                    left = (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2 + getPaddingLeft();
                    break;
                case RIGHT:
                    // Right alignment starts the row so that it ends at the right padding, and it
                    // reverses the stored row in place so the first child lands rightmost.
                    left = width - (lineWidth + getPaddingLeft()) - getPaddingRight();
                    Collections.reverse(lineViews);
                    break;
            }
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
            // Each row's height is its tallest child including margins.
            top += lineHeight;
        }

    }

    /**
     * 与当前ViewGroup对应的LayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children need MarginLayoutParams because both measuring and layout cast to it.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public void setMaxLines(int maxLines) {
        this.mMaxLines = maxLines;
    }

    public void setOnShowMoreListener(FlowLayout.OnShowMoreListener onShowMoreListener) {
        this.onShowMoreListener = onShowMoreListener;
    }

    /**
     * Folding shows a single row and unfolding removes the limit; neither call asks for a new
     * layout by itself.
     */
    public void setFold(boolean fold) {
        isFold = fold;
        if (isFold) {
            setMaxLines(1);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The listener is called only in fold mode, on every draw, with the value from the latest
        // measure pass.
        if (isFold && onShowMoreListener != null) {
            onShowMoreListener.onShowMore(isLoadALL);
        }
    }

    public interface OnShowMoreListener {
        void onShowMore(boolean loadAll);
    }
}
