package com.ixrenix.apaas.servicese.loginmodule.db;

/**
 * Enterprise logged in before, with its last account and choices (entity of LoginEntHistoryDao).
 */
public class LoginEntHistory {
    String entName;
    Long updateTime;
    String account;
    String password;
    String choiceTenantStr;
    String choiceProductVersionStr;
    String choicePositionStr;
    Long lastLoginTime;

    public LoginEntHistory() {
    }

    public LoginEntHistory(String entName, Long updateTime, String account, String password, String choiceTenantStr, String choiceProductVersionStr, String choicePositionStr, Long lastLoginTime) {
        this.entName = entName;
        this.updateTime = updateTime;
        this.account = account;
        this.password = password;
        this.choiceTenantStr = choiceTenantStr;
        this.choiceProductVersionStr = choiceProductVersionStr;
        this.choicePositionStr = choicePositionStr;
        this.lastLoginTime = lastLoginTime;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getChoiceTenantStr() {
        return choiceTenantStr;
    }

    public void setChoiceTenantStr(String choiceTenantStr) {
        this.choiceTenantStr = choiceTenantStr;
    }

    public String getChoiceProductVersionStr() {
        return choiceProductVersionStr;
    }

    public void setChoiceProductVersionStr(String choiceProductVersionStr) {
        this.choiceProductVersionStr = choiceProductVersionStr;
    }

    public String getChoicePositionStr() {
        return choicePositionStr;
    }

    public void setChoicePositionStr(String choicePositionStr) {
        this.choicePositionStr = choicePositionStr;
    }

    public Long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
