/*
 * Configures an attendance control. The constructor reads titles, the photo storage path and
 * display switches from the JSON node. The event getters return the events the control uses, each
 * looked up by a fixed trigger name through the inherited getEventWithTrigger. Optional keys are
 * tested with json.has first, so absent ones get a fixed value instead of whatever getJsonStr
 * would return.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

/**
 * 考勤控件
 */
public class AttenceBean extends ControlBean {
    // 考勤设置
    public String signInTitle; // 上班打卡标题
    public String signOffTitle; // 下班打卡标题
    public String storage; // 照片存储路径
    public String onePeriodShown; // 时段模式只展示一个时段 0否 1是
    public String defaultPageShown; //默认展示页面 0 没有上传过考勤 1没有时段的考勤 2 管理者端展示日历 3 其他情况
    public String recordHidden;//隐藏我的考勤
    public String checkWaterMark;//复核考勤水印

    public AttenceBean(JsonObject json) {
        super(json);
        signInTitle = getJsonStr(json, "signintitle");
        signOffTitle = getJsonStr(json, "signofftitle");
        // The json.has guard gives an absent key the value "", as do the display-switch guards
        // below.
        storage = json.has("storage") ? getJsonStr(json, "storage") : "";
        onePeriodShown = json.has("oneperiodshown") ? getJsonStr(json, "oneperiodshown") : "";
        defaultPageShown = json.has("defaultpageshown") ? getJsonStr(json, "defaultpageshown") : "";
        recordHidden = json.has("recordhidden") ? getJsonStr(json, "recordhidden") : "";
        // The review watermark is the one guarded field whose absent-key value is "0" rather than
        // "".
        checkWaterMark = json.has("checkwatermark") ? getJsonStr(json, "checkwatermark") : "0";
    }

    /**
     * 获得打开我的考勤页面事件
     */
    public EventTriggerBean getRecordsEvent() {
        // Returns whatever getEventWithTrigger finds for this trigger name, so changing the string
        // changes which configured event is used.
        return getEventWithTrigger("on_load_period_records");
    }

    /**
     * 获得打开基础信息页面事件
     */
    public EventTriggerBean getBasicInfoEvent() {
        // Same lookup, keyed by the trigger for the attendance base-info page.
        return getEventWithTrigger("on_load_attence_base_info");
    }

    /**
     * 获得打卡事件
     */
    public EventTriggerBean getAttendanceEvent() {
        // Same lookup, keyed by the trigger for uploading a clock-in.
        return getEventWithTrigger("on_upload_attence");
    }

    /**
     * 获得打开考勤地址事件
     */
    public EventTriggerBean getLinkToAddressEvent() {
        // Same lookup, keyed by the trigger that links to the attendance address.
        return getEventWithTrigger("link_to_attence_address");
    }

    /**
     * 获得默认考勤地址事件
     */
    public EventTriggerBean getDefaultAddressEvent() {
        // Same lookup, keyed by the trigger that loads the default attendance address.
        return getEventWithTrigger("on_load_attence_address_info");
    }

    /**
     * Returns the raw page-mode code, or "" when the key was absent from the JSON.
     */
    public String getDefaultPageShown() {
        return defaultPageShown;
    }

    /**
     * Returns the raw hide-records switch, or "" when the key was absent.
     */
    public String getRecordHidden() {
        return recordHidden;
    }
}
