package com.ixrenix.apaas.base.component.viewmodel.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;

/**
 * Root view of a rendered form page or list row: the page's root control is appended here and the
 * whole tree of controls is laid out from this layout.
 */
public class FormDynamicView extends YogaLayoutS {

    private boolean matchContent;

    public FormDynamicView(Context context) {
        super(context);
    }

    public FormDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For a list row's root: true makes the height follow the content, not the height offered. */
    public void setMatchContent(boolean matchContent) {
        this.matchContent = matchContent;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, matchContent ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : heightMeasureSpec);
    }

    /** The root layout that the view models mark dirty when their content changes size. */
    public YogaLayoutS getLayout() {
        return this;
    }

    public YogaNode appendView(View view, LayoutParams params) {
        addView(view, params);
        return getYogaNodeForView(view);
    }
}
