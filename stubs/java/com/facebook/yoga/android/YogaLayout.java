// Stand-in for com.facebook.yoga.android.YogaLayout (Yoga's Android view group, whose Maven artifact
// needs Yoga's native library). The app's own YogaLayoutS is a fork of it with the same members, so
// the stand-in hands the work to that class.
package com.facebook.yoga.android;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrenix.apaas.base.component.layout.YogaLayoutS;

public class YogaLayout extends YogaLayoutS {
    public YogaLayout(Context context) {
        super(context);
    }

    public YogaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YogaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
