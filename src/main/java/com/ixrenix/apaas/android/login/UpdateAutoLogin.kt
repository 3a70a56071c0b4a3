/*
 * Keeps one pending set of auto-login values as mutable fields in a companion object, shared by
 * every caller in the process. The JvmName annotations give Java callers getIsUpdate and
 * setIsUpdate in place of Kotlin's default accessor names for isUpdate.
 */
package com.ixrenix.apaas.android.login

/**
 * @description: 记录待更新的自动登录信息
 */
class UpdateAutoLogin {
    companion object {
        /** 是否更新 */
        @get:JvmName("getIsUpdate")
        @set:JvmName("setIsUpdate")
        var isUpdate = false
        /** 账号 */
        var account = ""
        /** 密码 */
        var password = ""
        /** 企业代码 */
        var entName = ""
        /** 租户名称 */
        var tenants = ""
        /** 岗位名称 */
        var positions = ""
        /** 账户信息 */
        var accountInfo = ""
        /** 用户选择的租户名称 */
        var choiceTenant = ""
        /** 用户选择的产品版本 */
        var choiceProductVersion = ""
        /** 用户选择的岗位名称 */
        var choicePosition = ""

        /**
         * Overwrites the nine string fields in one call but leaves isUpdate as it was, so the
         * caller sets that flag separately.
         */
        fun setAll(account: String,password: String,entName: String,tenants: String,positions: String,accountInfo: String,choiceTenant: String,choiceProductVersion: String,choicePosition: String){
            UpdateAutoLogin.account = account;
            UpdateAutoLogin.password = password;
            UpdateAutoLogin.entName = entName;
            UpdateAutoLogin.tenants = tenants;
            UpdateAutoLogin.positions = positions;
            UpdateAutoLogin.accountInfo = accountInfo;
            UpdateAutoLogin.choiceTenant = choiceTenant;
            UpdateAutoLogin.choiceProductVersion = choiceProductVersion;
            UpdateAutoLogin.choicePosition = choicePosition;
        }
    }
}
