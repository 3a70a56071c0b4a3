/*
 * Holds the login module's settings in one process-wide LoginModuleExtension kept by the companion
 * object. Callers build an extension with chained setters, each returning the same instance, then
 * pass it to start; screens read it later through getSettings. Until start runs, getSettings
 * returns a default instance with an empty enterprise code, period -1 and no agreement class.
 * Calling start again replaces the whole object, so settings from an earlier call are dropped
 * rather than merged.
 */
package com.ixrenix.apaas.android.login

import com.ixrenix.apaas.android.login.userlogin.OriginUserAgreementFragment

/**
 * 登录模块的扩展点，负责相关扩展点保存
 */
class APaaSLoginModule {

    class LoginModuleExtension {

        private var defaultEnt: String = ""
        /**
         * -1 means no trial was set; setTrialPeriod stores only values above 0, so this is either
         * -1 or positive.
         */
        private var period: Int = -1
        private var userAgreementClass: Class<*>? = null
        var appRecord: String = ""
        var appRecordClickAction: (() -> Unit)? = null
        private var trialAlert: String = ""

        fun getDefaultEnt(): String {
            return defaultEnt;
        }

        fun getTrialPeriod(): Int {
            return period;
        }

        fun getTrialAlert(): String {
            return trialAlert;
        }

        /**
         * Returns the class given to setUserAgreement, or null if none was set; the caller chooses
         * T.
         */
        fun <T : OriginUserAgreementFragment> getUserAgreementClass(): Class<T>? {
            return userAgreementClass as Class<T>?
        }

        /**
         * 增加登陆页自定义模块
         */
        fun addLoginPageExtensionModule(): LoginModuleExtension {

            return this;
        }

        /**
         * 设置默认企业码
         */
        fun setDefaultEnt(default: String): LoginModuleExtension {
            this.defaultEnt = default;
            return this
        }

        /**
         * 设置试用期及试用处的提示语，试用期不大于0时忽略
         */
        fun setTrialPeriod(period: Int, alert: String): LoginModuleExtension {
            // A period of 0 or -3 changes neither the period nor the alert, so an earlier valid
            // trial setting survives.
            if (period > 0) {
                this.period = period;
                trialAlert = alert;
            }
            return this;
        }

        /**
         * 设置用户协议页面
         */
        fun <T : OriginUserAgreementFragment> setUserAgreement(clazz: Class<T>): LoginModuleExtension {
            this.userAgreementClass = clazz
            return this;
        }

        /**
         * 设置备案号
         */
        fun setAppRecord(appRecord: String, clickAction: () -> Unit): LoginModuleExtension {
            this.appRecord = appRecord
            appRecordClickAction = clickAction
            return this
        }
    }

    companion object {

        /**
         * Starts as a default instance, so getSettings never returns null even before start is
         * called.
         */
        private var extension: LoginModuleExtension = LoginModuleExtension()

        fun start(moduleExtension: LoginModuleExtension) {
            extension = moduleExtension
        }

        fun getSettings(): LoginModuleExtension {
            return extension
        }
    }
}
