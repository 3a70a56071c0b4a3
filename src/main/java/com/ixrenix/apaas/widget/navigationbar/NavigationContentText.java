/*
 * A single-line title text that is cut with an end ellipsis, set at size 18 in white.
 */
package com.ixrenix.apaas.widget.navigationbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * @Description: 导航栏中间内容的文本
 */
public class NavigationContentText extends AppCompatTextView {

    public NavigationContentText(Context context) {
        super(context);
        init();
    }

    public NavigationContentText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs after the superclass has applied any XML attributes, so these four settings replace
     * values given in a layout.
     */
    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        setTextSize(18);
        setTextColor(Color.WHITE);
    }

}
