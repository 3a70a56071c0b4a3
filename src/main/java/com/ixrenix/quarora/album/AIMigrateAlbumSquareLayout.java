/*
 * A RelativeLayout that keeps its height equal to its width, giving square grid cells.
 */
package com.ixrenix.quarora.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AIMigrateAlbumSquareLayout extends RelativeLayout {

	public AIMigrateAlbumSquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AIMigrateAlbumSquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AIMigrateAlbumSquareLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the default size for the width first; the width is then passed as an exact spec
		// for both dimensions, so a width of 300px lays out a 300x300 square whatever height the
		// parent offered.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
		heightMeasureSpec = widthMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
