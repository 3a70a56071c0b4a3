/*
 * Carries the process definition's id, key and name, its UI configuration and its instance-name
 * rule, read by Gson from af_-prefixed keys. FlowUi reaches the mobile page and the action codes
 * through getMobileUi and getActions, which delegate to UiConfig. The web page settings held in
 * UiConfig have no accessor on this path.
 */
package com.ixrenix.apaas.engine.approval.model.startupinfo;

import com.google.gson.annotations.SerializedName;

public class NewUiInfo {
    @SerializedName("af_processdefineid")
    private String defineId;
    @SerializedName("af_processdefinekey")
    private String definekey;
    @SerializedName("af_processdefinename")
    private String defineName;
    @SerializedName("af_uiconfig")
    private UiConfig uiConfig;
    @SerializedName("af_instancenamerule")
    private String instanceNameRule;

    public NewUiInfo() {
    }

    @Override
    public String toString() {
        return "PreFlowUi{" +
                "defineId='" + defineId + '\'' +
                ", definekey='" + definekey + '\'' +
                ", defineName='" + defineName + '\'' +
                ", uiConfig=" + uiConfig +
                ", instanceNameRule='" + instanceNameRule + '\'' +
                '}';
    }

    /**
     * Throws NullPointerException when af_uiconfig was absent, because uiConfig is then null.
     */
    public ClientUi getMobileUi() {
        return uiConfig.getMobileui();
    }

    /**
     * Returns null, rather than throwing, when the configuration exists but has no actions entry.
     */
    public Actions getActions() {
        return uiConfig.getActions();
    }

    public String getDefineId() {
        return defineId;
    }

    public String getDefinekey() {
        return definekey;
    }

    public String getDefineName() {
        return defineName;
    }

    public UiConfig getUiConfig() {
        return uiConfig;
    }

    public String getInstanceNameRule() {
        return instanceNameRule;
    }
}
