/*
 * Measures a VideoView to a fixed 540:960 portrait ratio whenever applyFix is set. Both
 * constructors set it, and otherwise plain VideoView measuring is used. The space the layout
 * offers is taken first, then the dimension that is too large for the ratio is cut back.
 */
package com.ixrenix.quarora.aiphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FitVideoView extends VideoView {

    /**
     * Only the ratio of these two sizes matters, except when a measure spec is UNSPECIFIED. In
     * that case getDefaultSize returns them as the size itself.
     */
    private final int mVideoWidth;
    private final int mVideoHeight;
    private boolean applyFix;


    public FitVideoView(Context context) {
        super(context);
        mVideoWidth = 540;
        mVideoHeight = 960;
        applyFix = true;
    }

    public FitVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoWidth = 540;
        mVideoHeight = 960;
        applyFix = true;
    }

    public FitVideoView(Context context, AttributeSet attrs) {
        // Delegates with a defStyleAttr of 0, so all three constructors end with the same fixed
        // size and flag.
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(applyFix) {
            applyFix(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Shrinks one dimension so the view keeps the fixed video aspect ratio.
    private void applyFix(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Cross-multiplying compares the ratios without floating point. For 1080 by 2400: 540*2400
        // = 1,296,000 exceeds 1080*960 = 1,036,800, so the space is too tall and height becomes
        // 1080*960/540 = 1920.
        if(mVideoWidth * height  > width * mVideoHeight) {
            height = width * mVideoHeight / mVideoWidth;
        } else if(mVideoWidth * height  < width * mVideoHeight) {
            width = height * mVideoWidth / mVideoHeight;
        }
        setMeasuredDimension(width, height);
    }
}
