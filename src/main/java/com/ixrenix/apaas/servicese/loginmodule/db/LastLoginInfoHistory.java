package com.ixrenix.apaas.servicese.loginmodule.db;

/**
 * Last login of an account (id = account code), read back for auto-login.
 */
public class LastLoginInfoHistory {
    String id;
    String password;
    String username1;
    String username2;
    String username3;
    String account;
    String entName;
    String accountInfoStr;
    String tenantsStr;
    String positionsStr;
    String choiceTenantStr;
    String choiceProductVersionStr;
    String choicePositionStr;
    int loginType;
    long updateTime;

    public LastLoginInfoHistory() {
    }

    public LastLoginInfoHistory(String id, String password, String username1, String username2, String username3, String account, String entName, String accountInfoStr, String tenantsStr, String positionsStr, String choiceTenantStr, String choiceProductVersionStr, String choicePositionStr, int loginType, long updateTime) {
        this.id = id;
        this.password = password;
        this.username1 = username1;
        this.username2 = username2;
        this.username3 = username3;
        this.account = account;
        this.entName = entName;
        this.accountInfoStr = accountInfoStr;
        this.tenantsStr = tenantsStr;
        this.positionsStr = positionsStr;
        this.choiceTenantStr = choiceTenantStr;
        this.choiceProductVersionStr = choiceProductVersionStr;
        this.choicePositionStr = choicePositionStr;
        this.loginType = loginType;
        this.updateTime = updateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername1() {
        return username1;
    }

    public void setUsername1(String username1) {
        this.username1 = username1;
    }

    public String getUsername2() {
        return username2;
    }

    public void setUsername2(String username2) {
        this.username2 = username2;
    }

    public String getUsername3() {
        return username3;
    }

    public void setUsername3(String username3) {
        this.username3 = username3;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getAccountInfoStr() {
        return accountInfoStr;
    }

    public void setAccountInfoStr(String accountInfoStr) {
        this.accountInfoStr = accountInfoStr;
    }

    public String getTenantsStr() {
        return tenantsStr;
    }

    public void setTenantsStr(String tenantsStr) {
        this.tenantsStr = tenantsStr;
    }

    public String getPositionsStr() {
        return positionsStr;
    }

    public void setPositionsStr(String positionsStr) {
        this.positionsStr = positionsStr;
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

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
