package com.ixrenix.quarora.tagselect.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签流式布局：换行、最多行数、折叠，同成员选择器的流式布局
 */
public class FlowLayout extends com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout {
    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context) {
        super(context);
    }
}
