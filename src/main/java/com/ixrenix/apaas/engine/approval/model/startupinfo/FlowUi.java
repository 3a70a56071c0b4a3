/*
 * Top-level startup-info response that holds resp_data as a NewUiInfo. Each shortcut getter
 * dereferences respData, so all of them throw NullPointerException when resp_data was absent.
 */
package com.ixrenix.apaas.engine.approval.model.startupinfo;

import com.google.gson.annotations.SerializedName;

public class FlowUi {

    @SerializedName("resp_data")
    private NewUiInfo respData;

    public FlowUi() {
    }

    public NewUiInfo getRespData() {
        return respData;
    }

    /**
     * Goes through respData and then its uiConfig, so a missing af_uiconfig also throws here.
     */
    public ClientUi getMobileUi() {
        return respData.getMobileUi();
    }

    public Actions getActions() {
        return respData.getActions();
    }

    public UiConfig getUiConfig() {
        return respData.getUiConfig();
    }

    public String getDefinekey() {
        return respData.getDefinekey();
    }

    public String getDefineName() {
        return respData.getDefineName();
    }

}
