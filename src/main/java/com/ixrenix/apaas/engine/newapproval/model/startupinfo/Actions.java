/*
 * Holds logic code and model code pairs for the submit, apply, withdraw, abandon, delete and temp
 * save actions. No field has SerializedName, so when parsed by Gson as part of UiConfig each JSON
 * key must match its lowercase field name exactly.
 */
package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

public class Actions {
    /**
     * Naming differs between pairs, such as submitlogicmodelcode versus withdrawmodelcode, and
     * each key must match its own spelling.
     */
    private String submitlogiccode;
    private String applylogiccode;
    private String submitlogicmodelcode;
    private String applylogicmodelcode;
    /**
     * Any field whose key is absent stays null, and its getter returns null unchanged.
     */
    private String withdrawlogiccode;
    private String withdrawmodelcode;
    private String abandonlogiccode;
    private String abandonmodelcode;
    private String deletelogiccode;
    private String deletemodelcode;
    /**
     * tempsave lists its model code before its logic code; field order does not affect parsing.
     */
    private String tempsavemodelcode;
    private String tempsavelogiccode;

    public String getSubmitlogiccode() {
        return submitlogiccode;
    }

    public String getApplylogiccode() {
        return applylogiccode;
    }

    public String getSubmitlogicmodelcode() {
        return submitlogicmodelcode;
    }

    public String getApplylogicmodelcode() {
        return applylogicmodelcode;
    }

    public String getWithdrawlogiccode() {
        return withdrawlogiccode;
    }

    public String getWithdrawmodelcode() {
        return withdrawmodelcode;
    }

    public String getAbandonlogiccode() {
        return abandonlogiccode;
    }

    public String getAbandonmodelcode() {
        return abandonmodelcode;
    }

    public String getDeletelogiccode() {
        return deletelogiccode;
    }

    public String getDeletemodelcode() {
        return deletemodelcode;
    }

    public String getTempsavemodelcode() {
        return tempsavemodelcode;
    }

    public String getTempsavelogiccode() {
        return tempsavelogiccode;
    }
}
