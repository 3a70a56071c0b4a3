/*
 * Fills AbstractWorkReportViewModel's three hooks for report type "1", looking up
 * refreshMineWorkReport and getMineWorkReport by name on every call.
 */
package com.ixrenix.quarora.form.viewmodel;

import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

public class WorkReportSendViewModel extends AbstractWorkReportViewModel {
    @Override
    public String getReportType() {
        return "1";
    }

    @Override
    public EventTriggerBean getRefreshEvent() {
        return getEvent("refreshMineWorkReport");
    }

    @Override
    public EventTriggerBean getEventNodeModel() {
        return this.getEvent("getMineWorkReport");
    }

}
