/*
 * Row view model for a timeline list: initView builds a TimeLineItemView with one sub-view of type
 * rowType, and viewDidLoad fills it from data. So setRowType must come before initView, and
 * setData before viewDidLoad.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean;
import com.ixrenix.quarora.timeline.view.TimeLineItemView;

public class FormTimeLineRowViewModel extends FormViewModel {

    TimeLineBaseBean data;

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    /**
     * Row type used when setRowType is never called.
     */
    int rowType = 1;

    @Override
    public FormViewBehavior initView(Context ctx) {
        TimeLineItemView rowView = new TimeLineItemView(ctx);
        rowView.addNewSubView(this.rowType);
        return rowView;
    }

    public void setData(TimeLineBaseBean data) {
        this.data = data;
    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        // The cast below assumes the behavior is the TimeLineItemView created in initView.
        super.viewDidLoad(behavior);
        ((TimeLineItemView) this.getBehavior()).refreshView(this.data);
    }

}
