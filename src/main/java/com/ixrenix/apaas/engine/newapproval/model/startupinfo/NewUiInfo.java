/*
 * Holds the process definition id, key and name, its UI configuration and the instance name rule,
 * read by Gson from af_ keys. getMobileUi and getActions forward into uiConfig, so those two need
 * af_uiconfig present.
 */
package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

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
    /**
     * Kept as raw text; nothing here applies the rule.
     */
    @SerializedName("af_instancenamerule")
    private String instanceNameRule;


    @Override
    public String toString() {
        // Prints every field, but UiConfig defines no toString, so uiConfig shows as Object's
        // default class-and-hash text rather than its contents.
        return "PreFlowUi{" +
                "defineId='" + defineId + '\'' +
                ", definekey='" + definekey + '\'' +
                ", defineName='" + defineName + '\'' +
                ", uiConfig=" + uiConfig +
                ", instanceNameRule='" + instanceNameRule + '\'' +
                '}';
    }

    public ClientUi getMobileUi() {
        return uiConfig.getMobileui();
    }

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
