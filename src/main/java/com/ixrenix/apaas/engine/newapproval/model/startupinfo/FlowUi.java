/*
 * Top-level response whose resp_data becomes a NewUiInfo; the other getters reach through it, and
 * for mobile UI and actions through its UiConfig as well.
 */
package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

import com.google.gson.annotations.SerializedName;

public class FlowUi {
    @SerializedName("resp_data")
    private NewUiInfo respData;

    public NewUiInfo getRespData() {
        return respData;
    }

    /**
     * Chains respData then uiConfig, so both must be present in the JSON or the call throws
     * NullPointerException.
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
