package com.ixrenix.apaas.servicese.loginmodule.db;

/**
 * Position chosen per account, with its token (entity of ChoicePositionHistoryDao).
 */
public class ChoicePositionHistory {
    String id;
    String accountCode;
    String choiceTenantCode;
    String choicePositionID;
    String accountInfoStr;
    String token;
    String tokenExpires;
    String refreshToken;
    long updateTime;

    public ChoicePositionHistory() {
    }

    public ChoicePositionHistory(String id, String accountCode, String choiceTenantCode, String choicePositionID, String accountInfoStr, String token, String tokenExpires, String refreshToken, long updateTime) {
        this.id = id;
        this.accountCode = accountCode;
        this.choiceTenantCode = choiceTenantCode;
        this.choicePositionID = choicePositionID;
        this.accountInfoStr = accountInfoStr;
        this.token = token;
        this.tokenExpires = tokenExpires;
        this.refreshToken = refreshToken;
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

    public String getChoicePositionID() {
        return choicePositionID;
    }

    public void setChoicePositionID(String choicePositionID) {
        this.choicePositionID = choicePositionID;
    }

    public String getAccountInfoStr() {
        return accountInfoStr;
    }

    public void setAccountInfoStr(String accountInfoStr) {
        this.accountInfoStr = accountInfoStr;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpires() {
        return tokenExpires;
    }

    public void setTokenExpires(String tokenExpires) {
        this.tokenExpires = tokenExpires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
