/*
 * Contract for a container that adds, inserts, removes and checks for views laid out with
 * YogaLayoutS params, returning a YogaNode for each view it adds. Insertion places a view relative
 * to a reference cell or at an index.
 */
package com.ixrenix.apaas.base.component.view;

import android.content.Context;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;

public interface IFormLayout {
    Context getLayoutContext();
    YogaNode appendView(View view, YogaLayoutS.LayoutParams params);  // 添加视图到布局并返回子节点。
    YogaNode insertView(View targetCell, View refCell, YogaLayoutS.LayoutParams cell);
    YogaNode insertView(View targetCell, Integer idx, YogaLayoutS.LayoutParams cell);
    void deleteView(View view);
    void deleteAllViews();
    boolean isContainView(View view); // 判断视图是否包含在布局中。
}
