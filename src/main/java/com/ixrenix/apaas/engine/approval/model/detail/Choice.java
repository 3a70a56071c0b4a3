/*
 * One selectable handling option, an id and a display name, read by Gson from the af_choice and
 * af_choicename keys.
 */
package com.ixrenix.apaas.engine.approval.model.detail;

import com.google.gson.annotations.SerializedName;

public class Choice {

    @SerializedName("af_choice")
    private String choiceId;

    @SerializedName("af_choicename")
    private String choiceName;

    public String getChoiceId() {
        return choiceId;
    }

    public String getChoiceName() {
        return choiceName;
    }
}
