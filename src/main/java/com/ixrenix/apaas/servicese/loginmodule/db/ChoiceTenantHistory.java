/*
 * Holds one row of CHOICE_TENANT_HISTORY. ChoiceTenantHistoryDao builds it through the
 * five-argument constructor in column order and refills it through the setters.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

public class ChoiceTenantHistory {
    /**
     * Strings default to the empty string, not null. An instance made with the no-argument
     * constructor therefore has each text column bound as "" by the DAO, and its id counts as
     * present.
     */
    String  id = "";
    String  accountCode = "";
    String  choiceTenantCode = "";
    String  choiceProductVersionCode = "";
    long updateTime = 0;

    public ChoiceTenantHistory() {

    }

    public ChoiceTenantHistory(String id, String accountCode, String choiceTenantCode, String choiceProductVersionCode, long updateTime) {
        this.id = id;
        this.accountCode = accountCode;
        this.choiceTenantCode = choiceTenantCode;
        this.choiceProductVersionCode = choiceProductVersionCode;
        this.updateTime = updateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getChoiceTenantCode() {
        return choiceTenantCode;
    }

    public void setChoiceTenantCode(String choiceTenantCode) {
        this.choiceTenantCode = choiceTenantCode;
    }

    public String getChoiceProductVersionCode() {
        return choiceProductVersionCode;
    }

    public void setChoiceProductVersionCode(String choiceProductVersionCode) {
        this.choiceProductVersionCode = choiceProductVersionCode;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
