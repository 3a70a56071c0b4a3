/*
 * RelativeLayout whose height is always forced to equal its measured width, so grid cells come out
 * square.
 */
package com.ixrenix.apaas.photolib.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AlbumSquareLayout extends RelativeLayout {

    public AlbumSquareLayout(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlbumSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumSquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with getDefaultSize to find the width the parent allows.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
//      高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                childWidthSize, MeasureSpec.EXACTLY);
        // Both specs are now EXACTLY that width: a 300 px wide cell is laid out as 300 by 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
