/*
 * Gson model of one option available at the current step, pairing the af_choice id with its
 * display name plus logic and model codes read from unprefixed keys; fields have getters only.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * 当前可选择的返回值
 */
public class Choice {

    @SerializedName("af_choice")
    private String choiceId;

    @SerializedName("af_choicename")
    private String choiceName;

    @SerializedName("logiccode")
    private String logicCode;

    @SerializedName("modelcode")
    private String modelCode;

    public String getChoiceId() {
        return choiceId;
    }

    public String getChoiceName() {
        return choiceName;
    }

    public String getLogicCode() {
        return logicCode;
    }

    public String getModelCode() {
        return modelCode;
    }
}
