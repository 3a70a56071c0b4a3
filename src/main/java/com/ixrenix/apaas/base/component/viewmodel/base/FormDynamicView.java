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

    public FormDynamicView(Context context) {
        super(context);
    }

    public FormDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
