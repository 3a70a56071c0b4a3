package com.ixrenix.apaas.base.component.layout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.robolectric.RuntimeEnvironment;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS.LayoutParams;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS.LayoutParams.YogaNodeKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YogaLayoutSTest {

    @Test
    public void laysRowAndNestedColumnOutByFlexbox() {
        YogaLayoutS root = new YogaLayoutS(RuntimeEnvironment.getApplication());
        // a row: fixed 100 px, then a column that takes the rest, padded 10 px
        LayoutParams rowParams = new LayoutParams();
        rowParams.setParam(YogaNodeKey.flexDirection, YogaFlexDirection.ROW.intValue());
        rowParams.setParam(YogaNodeKey.paddingAll, 10);
        YogaLayoutS row = new YogaLayoutS(root.getContext());
        root.addView(row, rowParams);

        View fixed = new View(root.getContext());
        LayoutParams fixedParams = new LayoutParams(100, 50);
        fixedParams.setParam(YogaNodeKey.marginRight, 20);
        row.addView(fixed, fixedParams);

        LayoutParams colParams = new LayoutParams();
        colParams.setParam(YogaNodeKey.flexGrow, 1);
        colParams.setParam(YogaNodeKey.justifyContent, YogaJustify.CENTER.intValue());
        YogaLayoutS column = new YogaLayoutS(root.getContext());
        row.addView(column, colParams);
        View a = new View(root.getContext());
        column.addView(a, new LayoutParams(30, 30));
        View hidden = new View(root.getContext());
        hidden.setVisibility(View.GONE);
        column.addView(hidden, new LayoutParams(30, 30));

        root.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        // row height: tallest child 50 + padding 20
        assertEquals(70, root.getMeasuredHeight());
        assertEquals(400, row.getWidth());
        assertEquals(10, fixed.getLeft());
        assertEquals(10, fixed.getTop());
        // column: 400 - 20 padding - 100 - 20 margin, stretched to the row's inner height
        assertEquals(130, column.getLeft());
        assertEquals(260, column.getWidth());
        assertEquals(50, column.getHeight());
        // centred vertically in the stretched column
        assertEquals(10, a.getTop());
        assertEquals(30, a.getHeight());
        assertEquals(30, a.getWidth());

        // removing a child takes its node out of the tree
        row.removeView(fixed);
        root.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        assertEquals(10, column.getLeft());
        assertEquals(50, root.getMeasuredHeight());
    }
}
