/*
 * A LinearLayout whose two constructors, one for code and one for XML inflation, both run a shared
 * init step once the superclass is built.
 */
package com.ixrenix.quarora.grouplist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VisitContentView extends LinearLayout {



    public VisitContentView(Context context) {
        super(context);
        init(context);
    }

    public VisitContentView(Context context,AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

    }
}
