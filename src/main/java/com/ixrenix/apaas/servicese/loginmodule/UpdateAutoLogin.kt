/*
 * Keeps the auto-login data in a companion object, so each field is a single process-wide value
 * rather than per-instance state. setAll overwrites the ten credential and selection fields in one
 * call. isUpdate, the lateinit database objects and the history list are assigned directly, and
 * each lateinit one must be set before its first read or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.loginmodule.db.LoginEntHistory

class UpdateAutoLogin {

    companion object {
        /**
         * Starts at 1 and keeps that value until setAll passes another one.
         */
        var loginType = 1

        var isUpdate = false
        var account: String = ""
        var password: String = ""
        var entName: String = ""
        var tenants: String = ""
        var positions: String = ""
        var accountInfo: String = ""
        var choiceTenant: String = ""
        var choiceProductVersion: String = ""
        var choicePosition: String = ""

        lateinit var entHistoryDao: EntHistoryDao       //历史记录数据库对象
        lateinit var choicePositionDao: ChoicePositionDao //岗位部门缓存数据库对象
        lateinit var loginEntHistory: List<LoginEntHistory> // 登录历史记录

        fun setAll(
            account: String, password: String, entName: String, tenants: String, positions: String, accountInfo: String,
            choiceTenant: String, choiceProductVersion: String, choicePosition: String, loginType: Int
        ) {

            this@Companion.account = account
            this@Companion.password = password
            this@Companion.entName = entName
            this@Companion.tenants = tenants
            this@Companion.positions = positions
            this@Companion.accountInfo = accountInfo
            this@Companion.choiceTenant = choiceTenant
            this@Companion.choiceProductVersion = choiceProductVersion
            this@Companion.choicePosition = choicePosition
            this@Companion.loginType = loginType
        }

        /**
         * Renders loginType, isUpdate and the nine string fields but none of the lateinit fields,
         * so it can be called before they are assigned.
         */
        override fun toString(): String {
            return "UpdateAutoLogin.Companion(loginType=$loginType, isUpdate=$isUpdate, account='$account', password='$password', entName='$entName', tenants='$tenants', positions='$positions', accountInfo='$accountInfo', choiceTenant='$choiceTenant', choiceProductVersion='$choiceProductVersion', choicePosition='$choicePosition')"
        }

    }

}
