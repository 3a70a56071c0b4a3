/*
 * Fills AbstractWorkReportViewModel's three hooks for report type "2", looking up
 * refreshReceivedWorkReport and getReceivedWorkReport by name on every call.
 */
package com.ixrenix.quarora.form.viewmodel;

import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

public class WorkReportReceiveViewModel extends AbstractWorkReportViewModel {
    @Override
    public String getReportType() {
        return "2";
    }

    @Override
    public EventTriggerBean getRefreshEvent() {
        return getEvent("refreshReceivedWorkReport");
    }

    @Override
    public EventTriggerBean getEventNodeModel() {
        return this.getEvent("getReceivedWorkReport");
    }
}
