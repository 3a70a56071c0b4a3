/*
 * Wraps an expandable list as a form view whose value is a row count, showing a placeholder
 * whenever that count is not positive. The list is built once in the constructor, and each refresh
 * passes the count on to the list.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.example.expandablelist.ExpandableList;
import com.example.expandablelist.ExpandableListCallback;
import com.example.expandablelist.adapter.ParentData;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.PlaceholderType;

import java.util.ArrayList;
import java.util.List;

/**
 * 对列表的封装
 * @param <E> 数据类型
 */
public class FormAccordion<E>  implements FormViewBehavior<Integer> {
    private View view;
    private ExpandableList expandableList;
    private ArrayPlaceholderView placeholder;

    private static final String TAG = "FormAccordion";

    public FormAccordion(Context context, String type, ExpandableListCallback callback){
        view = createAccordion(context, type, callback);
    }

    private View createAccordion(Context context, String type, ExpandableListCallback callback){
        ArrayList<ParentData> parentDataList = new ArrayList<>();
        // Single expansion is the default and any unrecognised type falls back to it; a null type
        // makes the string switch throw NullPointerException.
        ExpandableList.SpreadMode mode = ExpandableList.SpreadMode.single;
        switch (type) {
            case "all":
                mode = ExpandableList.SpreadMode.all;
                break;
            case "multi":
                mode = ExpandableList.SpreadMode.multi;
                break;
            case "single":
            default:
                break;
        }

        expandableList = ExpandableList.with(context);
        expandableList.setSpreadMode(mode);
        // The list starts from an empty parent list; the view it returns is what getView hands
        // out.
        View view = expandableList.load(parentDataList).create(callback);

        this.placeholder = new ArrayPlaceholderView(context);
        // The placeholder is added as the first child only when the list view is a ViewGroup;
        // otherwise it stays detached while refresh still toggles it.
        if (view instanceof ViewGroup) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) view).addView(this.placeholder, 0, params);
        }
        Log.d(TAG, "create Accordion view");
        return view;
    }


    @Override
    public void refresh(FormViewData<Integer> data) {
        // A null value fails on unboxing; a count of 0 shows the placeholder and a count of 3
        // hides it.
        Integer length = data.getValue();
        this.placeholder.setVisibility(length > 0 ? View.GONE:View.VISIBLE);
        expandableList.refresh(length);
    }

    public void emptyPlaceholder() {
        // Only changes the placeholder's type; whether it is visible is still decided by refresh.
        this.placeholder.setPlaceholderType(PlaceholderType.Empty);
    }

    @Override
    public View getView() {
        return view;
    }
}
