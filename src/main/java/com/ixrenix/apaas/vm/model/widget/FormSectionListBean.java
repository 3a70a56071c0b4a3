/*
 * Builds a section list control: paging and refresh flags, an optional header view and a set of
 * row templates keyed by name. The header and each row object go through createViewBean with this
 * bean as parent. resetCtrlMode then gives any result that has children the basic mode when it has
 * no mode set.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;

import java.util.HashMap;
import java.util.Map;

/**
 * _sectionview
 */
public class FormSectionListBean extends ControlBean {
    public String pageable;
    public String refreshable;

    public ViewBean headerBean;
    /**
     * Keyed by the row bean's name, so a later row with the same name replaces an earlier one; a
     * HashMap keeps no row order.
     */
    public Map<String, ViewBean> rowsBeanMap = new HashMap<>();

    public FormSectionListBean(JsonObject json) {
        super(json);
        pageable = getJsonStr(json, "pageable");
        refreshable = getJsonStr(json, "refreshable");
        try {
            if (json.has("headerview")) {
                JsonObject headerview = json.get("headerview").getAsJsonObject();
                headerBean = createViewBean(headerview, this);
                resetCtrlMode(headerBean);
            }
            if (json.has("rows")) {
                JsonArray rowsJArray = json.get("rows").getAsJsonArray();
                for (int i = 0; i < rowsJArray.size(); i++) {
                    if (!rowsJArray.get(i).isJsonObject()) {
                        continue;
                    }
                    JsonObject rowObj = (JsonObject) rowsJArray.get(i);
                    // Each row is tagged type row in the caller's JSON before building,
                    // overwriting whatever type it carried.
                    rowObj.addProperty("type", "row");
                    ViewBean viewBean = createViewBean(rowObj, this);
                    resetCtrlMode(viewBean);
                    if (viewBean == null) {
                        continue;
                    }
                    rowsBeanMap.put(viewBean.getName(), viewBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未传参数则使用基础模式
     */
    private void resetCtrlMode(ViewBean viewBean) {
        if (viewBean != null && viewBean.subViewModels.size() != 0) {
            if (TextUtils.isEmpty(viewBean.getMode())) {
                viewBean.setMode("basic");
            }
        }

    }


}
