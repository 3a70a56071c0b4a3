/*
 * Configures a segment control for the title bar with white and primary-colour tints, and feeds it
 * a plain list of titles.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.segment.FormSegmentView;

import java.util.List;

/**
 * Class description :分段表单
 */
public class NavigationSegment extends FormSegmentView {

    public NavigationSegment(Context context) {
        super(context);
        int pickColor = getResources().getColor(R.color.white);
        int unPickColor = getColorPrimary();
        setTintColor(pickColor, unPickColor);
        // The primary colour serves as both values for unchecked segments.
        setUnCheckedTintColor(unPickColor, unPickColor);
    }

    public void setMenu(List<String> menuData) {
        // The default position is set before refresh so that it applies to the new list.
        setDefaultPosition(0);
        FormViewData<List<String>> formViewData = new FormViewData<>(menuData);
        refresh(formViewData);
    }

    public void setPosition(int position) {
        setCheck(position);
    }

}
