/*
 * Runs the login screen for one enterprise and exposes it as Compose state: which panel is
 * showing, the input fields and which of them are enabled, theme color, logo, background, progress
 * text and the agreement links. init() must return true before anything else runs, because it
 * loads the enterprise record that most methods dereference. initEntConfig() then builds the form
 * and may start an auto login. Password, SMS, open-auth and position logins all end in
 * operateLoginResultNew, which saves the token and starts offline data setup in downloadData. On
 * success, gotoMain moves to the main screen, waiting on lock/isInBg while pauseFlag is set. A
 * missing persistence engine is handled by a restart counter kept in shared preferences.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color as AndroidColor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.jakewharton.processphoenix.ProcessPhoenix
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController
import com.ixrenix.apaas.android.login.extension.InitialModifyActivity
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity
import com.ixrenix.apaas.android.login.extension.RetrievePasswordActivity
import com.ixrenix.apaas.android.login.userlogin.data.UserConfig
import com.ixrenix.apaas.android.login.userlogin.useragreement.UserAgreementUtil
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.engine.persistence.EnginePersistence
import com.ixrenix.apaas.engine.persistence.InitDataCallback
import com.ixrenix.apaas.engine.persistence.InitDataInterface
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import com.ixrenix.apaas.service.appupgrade.util.Md5Util
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizTResult
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException
import com.ixrenix.apaas.servicese.clearcache.ClearCache
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.flyeye.probe.AlertProbe
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator
import com.ixrenix.apaas.servicese.flyeye.utils.Wifi
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.LoginUiOperation
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation
import com.ixrenix.apaas.servicese.loginmodule.Position
import com.ixrenix.apaas.servicese.loginmodule.Tenant
import com.ixrenix.apaas.servicese.loginmodule.UpdateAutoLogin
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.UserLoginInfoOperation
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig
import com.ixrenix.apaas.servicese.openauth.OpenAuthHelper
import com.ixrenix.apaas.servicese.webbrowser.InitKey
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.WebActivity
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Passes itself to LoginOperation as the LoginUiOperation, so login requests can call back into
 * showPopMenu and updateProgress. It keeps a strong reference to the activity for as long as it
 * lives.
 */
class FullLoginViewModel(val activity: LoginActivity) : LoginUiOperation {
    /**
     * Chooses the visible panel. Hidden lasts until initView runs, UserInput shows the form,
     * LoginProgress covers requests and data setup, and UserOptions shows a pop menu. Every
     * validation failure and every failed login sets it back to UserInput.
     */
    var modeSwitch: LoginUI by mutableStateOf(LoginUI.Hidden)


    /**
     * Loaded in init. Most later code reads it with !!, so no method other than init may run until
     * init has returned true, which happens only when this is non-null.
     */
    private var lastLoginEntRecord: LastLoginEntHistory? = null
    /**
     * The last credentials used. It may stay null, in which case the form starts empty and auto
     * login falls back to UserInput.
     */
    private var lastLoginInfoTable: LastLoginInfoHistory? = null

    // 当前登录模式
    var currentLoginMode = LOGIN_TYPE_PASSWORD

    /**
     * The enable* flags are always changed as groups by switchToPwdLogin, switchToSmsLogin and
     * checkCaptcha2, never one at a time by the UI.
     */
    var enableUserNameInput by mutableStateOf(true)
    var enableMobileInput by mutableStateOf(false)
    var enablePwdInput by mutableStateOf(true)

    var enableSmsInput by mutableStateOf(false)
    var enableDoubleFactor by mutableStateOf(false)
    var enableGraphVerify by mutableStateOf(false)
    var enableForgetPwd by mutableStateOf(false)

    //验证码方式  0: 默认 1: 短信双因子验证
    var smsMode by mutableIntStateOf(0)

    /**
     * Stays empty until initView finds a non-empty background on the enterprise record.
     */
    var entBg by mutableStateOf("")

    // 图片拉伸属性
    var entBgContentMode by mutableStateOf("0")

    /**
     * Set only when the enterprise record has a non-empty logo.
     */
    var entLogo by mutableStateOf("")

    /**
     * Seconds left on the SMS-login code countdown. It is set to 60 on a successful send and
     * decremented by countdownRunnable.
     */
    private var remainingSeconds: Int = 0
    /**
     * Seconds left on the double-factor code countdown, driven by countdownRunnable2 in the same
     * way.
     */
    private var doubleCheckCounting: Int = 0

    /**
     * Id of the graph captcha image currently shown, sent with the password login. An empty value
     * means no usable image, and doLogin then refuses to submit while graph verification is on.
     */
    private var captchaId = ""


    /**
     * Created in init. Every request method reads it with !!, so they depend on init having run.
     */
    private var loginOperation: LoginOperation? = null

    /**
     * Turned on by initView only when the enterprise supports SMS login. No code here turns it off
     * again.
     */
    var supportSmsLogin by mutableStateOf(false)

    var userLoginMode: UserLoginMode by mutableStateOf(UserLoginMode())
    /**
     * A placeholder with an empty title and a no-op click handler, used until showPopMenu supplies
     * real options.
     */
    var userOptionsList: UserOptionsList by mutableStateOf(UserOptionsList("", emptyList()) {})
    /**
     * Holds the text plus a fraction from 0 to 1. downloadData divides the reported percent by
     * 100, so a report of 45 becomes 0.45.
     */
    var loginProgress: LoginProgress by mutableStateOf(LoginProgress("", 0f))

    /**
     * The account field for password login. initView fills it from the last login info only when
     * the mode is password.
     */
    var userName: UserLoginInputData by mutableStateOf(UserLoginInputData())
    /**
     * The mobile field for SMS login. It receives the stored account when the last login was by
     * SMS.
     */
    var userMobile: UserLoginInputData by mutableStateOf(UserLoginInputData())
    /**
     * initView pre-fills this only for the enterprise-select flow or when auto login is on.
     * Otherwise it is cleared.
     */
    var password: UserLoginInputData by mutableStateOf(UserLoginInputData())
    /**
     * The SMS-login code field. Its button label and btnEnable are driven by getVerifyCode and
     * countdownRunnable.
     */
    var smsCode: UserLoginInputData by mutableStateOf(
        UserLoginInputData(
            btnPlaceHolder = "\u83b7\u53d6\u9a8c\u8bc1\u7801",
            inputType = InputAreaType.Sms
        )
    )
    /**
     * The double-factor code field, used with password login when the enterprise mode is
     * "verificationsms". It is driven by getVerifyCode2 and countdownRunnable2.
     */
    var doubleCheckCode: UserLoginInputData by mutableStateOf(
        UserLoginInputData(
            btnPlaceHolder = "\u83b7\u53d6\u9a8c\u8bc1\u7801",
            inputType = InputAreaType.Sms
        )
    )
    /**
     * The graph captcha field. It shows the image from getCaptcha, and initCaptchaLayout sets its
     * click action.
     */
    var graphVerifyCode: UserLoginInputData by mutableStateOf(UserLoginInputData(showImg = true))

    var loginBtnLayoutHeight: Dp by mutableStateOf(0.dp)

    /**
     * Mirrors the user_agreed preference. Every path that submits a request first checks this flag
     * or shows the agreement popup.
     */
    var protocalConfirm: Boolean by mutableStateOf(false)

    /**
     * Persists the choice under apaas_login_module/user_agreed. A successful login later forces
     * this to true, and backToEntLoginActivity resets it to false.
     */
    fun protocalConfirmChanged(checked: Boolean) {
        protocalConfirm = checked
        SPUtils.putBoolean(activity, "apaas_login_module", "user_agreed", checked)
    }

    var keepPassword: Boolean by mutableStateOf(false)

    /**
     * Persists the flag in the same preference file, under keep_password.
     */
    fun keepPasswordChanged(checked: Boolean) {
        keepPassword = checked
        SPUtils.putBoolean(activity, "apaas_login_module", "keep_password", keepPassword)
    }

    /**
     * Starts from R.color.primary. initView replaces it with the enterprise color, or with a skin
     * fallback.
     */
    var themeColor: Color by mutableStateOf(Color(ContextCompat.getColor(ApplicationContext.application, R.color.primary)))

    /**
     * lazy defers reading the intent until first use, when the activity intent is available. When
     * true, credentials come from the select_ent_* extras instead of the database.
     */
    private val fromEntSelect by lazy { activity.intent.getBooleanExtra("from_ent_select", false) }
    /**
     * When true, init reads the last login info from UserInfoDB.
     */
    private val fromEntConfirm by lazy { activity.intent.getBooleanExtra("from_ent_confirm", false) }

    /**
     * gotoMain's worker thread holds this lock while it decides whether to wait.
     */
    val lock: Lock = ReentrantLock()
    /**
     * The jump thread awaits this condition once if pauseFlag is set. Code that clears pauseFlag
     * must signal the condition while holding lock, or the jump never happens.
     */
    val isInBg: Condition = lock.newCondition()
    /**
     * Read only by the jump thread in gotoMain. True means the screen is in the background and the
     * jump must wait.
     */
    val pauseFlag = AtomicBoolean(false)
    /**
     * A main-looper handler, so the jump thread and the countdown runnables can update UI state
     * from their callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs in order: creates LoginOperation, applies a forced logout if one is pending, and loads
     * the enterprise record. It then replays data left by an overwrite install, and chooses where
     * the last credentials come from. It returns false only when no enterprise record exists,
     * after showing a toast and leaving for the enterprise login screen. The caller must stop in
     * that case.
     */
    fun init(): Boolean {
        loginOperation = LoginOperation(activity, this)

        LoginOperation.forceLogoutIfNeed()
        lastLoginEntRecord = UserInfoDB.getLastLoginEntInfo()
        if (lastLoginEntRecord != null) {
            // The account probe receives only the enterprise name. Every other field is empty.
            FlyEye.accountProbe = APaaSAccountProbe(lastLoginEntRecord!!.entName, "", "", "", "", "", "", "")
        }

        Log.d("UpdateAutologin", "覆盖安装成功，进入登录界面的init")
        Log.d("UpdateAutologin", "覆盖安装成功，进入登录界面的getIsUpdate${UpdateAutoLogin.isUpdate}")

        // UpdateAutoLogin carries the previous session across an overwrite install. Its data is
        // written back into UserInfoDB so the earlier login state is kept.
        if (UpdateAutoLogin.isUpdate) {
            try {
                // The flag is cleared before parsing, and the catch block clears it too, so the
                // replay is attempted at most once.
                UpdateAutoLogin.isUpdate = false

                val username = UpdateAutoLogin.account
                val password = UpdateAutoLogin.password
                val entName = UpdateAutoLogin.entName
                val loginType = UpdateAutoLogin.loginType
                val tenantModels = UpdateAutoLogin.tenants
                // The JSONArray and JSONObject constructors throw JSONException on malformed or
                // null input. The catch below turns that into a cleared auto-login flag.
                val tenants = Tenant.arrayFromJSON(JSONArray(tenantModels))
                val mPositionModels = UpdateAutoLogin.positions
                val mPositions = Position.arrayFromJSON(JSONArray(mPositionModels))
                val mAccountInfoModel = UpdateAutoLogin.accountInfo
                val mAccountInfo = AccountInfo.fromJSON(JSONObject(mAccountInfoModel))

                val mTenantModel = UpdateAutoLogin.choiceTenant
                val mTenant = Tenant.fromJSON(JSONObject(mTenantModel))
                val mProductVersionModel = UpdateAutoLogin.choiceProductVersion
                val mProductVersion = Tenant.ProductVersion.fromJSON(JSONObject(mProductVersionModel))

                val mPositionModel = UpdateAutoLogin.choicePosition
                val mPosition = Position.fromJSON(JSONObject(mPositionModel))

                //重新保存
                UserInfoDB.saveLastLoginInfo(
                    username, password, entName, loginType, tenants, mPositions, mAccountInfo,
                    mTenant, mProductVersion, mPosition
                )

                // The chosen position, with its token, expiry and refresh token, is restored only
                // when stored data for it exists.
                UpdateAutoLogin.choicePositionDao?.let { choicePositionDao ->
                    val accountCode = choicePositionDao.accountCode
                    val choiceTenantCode = choicePositionDao.choiceTenantCode
                    val choicePositionID = choicePositionDao.choicePositionID
                    val choicePositionInfo = AccountInfo.fromJSON(
                        JSONObject(choicePositionDao.accountInfoStr)
                    )
                    val token = choicePositionDao.token
                    val tokenExpires = choicePositionDao.tokenExpires
                    val refreshToken = choicePositionDao.refreshToken

                    UserInfoDB.saveChoicePosition(
                        accountCode,
                        choiceTenantCode,
                        choicePositionID,
                        choicePositionInfo,
                        token,
                        tokenExpires,
                        refreshToken
                    )
                }

                // The enterprise history table is rewritten only when stored history exists.
                if (UpdateAutoLogin.loginEntHistory != null) {
                    UserInfoDB.flushLoginEntHistory(UpdateAutoLogin.loginEntHistory)
                }

                // Re-marks auto login only when it is already on. It never switches auto login on
                // from off.
                if (LoginOperationConst.isAutoLogin()) {
                    LoginOperationConst.markAutoLogin()
                }

                Log.d("UpdateAutologin", "覆盖安装成功，进入登录界面的getIsUpdate${UpdateAutoLogin.Companion}")
            } catch (e: Exception) {
                e.printStackTrace()
                // After a failed replay, auto login is turned off so the user must enter
                // credentials.
                LoginOperationConst.clearAutoLogin()
                UpdateAutoLogin.isUpdate = false
            }
        }

        // Three sources. The enterprise-confirm flow and the default flow both read the database,
        // and a missing record becomes null. The enterprise-select flow builds the record from
        // intent extras.
        lastLoginInfoTable = if (fromEntConfirm) {
            try {
                UserInfoDB.getLastLoginInfo()
            } catch (e: UserInfoMissingException) {
                e.printStackTrace()
                null
            }
        } else if (fromEntSelect) {
            val envAccount = activity.intent.getStringExtra("select_ent_account")
            val envPassword = activity.intent.getStringExtra("select_ent_password")
            // Both extras must be non-empty. For example, an account of "u1" with an empty
            // password gives null, and the form starts empty.
            if (envAccount.isNullOrEmpty() || envPassword.isNullOrEmpty()) null
            else buildEnvLastLoginInfo(Pair(envAccount, envPassword))
        } else {
            try {
                UserInfoDB.getLastLoginInfo()
            } catch (e: UserInfoMissingException) {
                e.printStackTrace()
                null
            }
        }

        // Checked after the credential lookup, so the toast and navigation happen only once every
        // earlier step has run.
        if (lastLoginEntRecord == null) {
            Toast.makeText(
                activity,
                activity.getString(R.string.failed_get_ent_info), Toast.LENGTH_SHORT
            ).show()
            backToEntLoginActivity()
            return false
        }
        return true
    }

    /**
     * Combines the enterprise history row with optional overriding credentials. Each part of the
     * override wins when it is non-null and otherwise falls back to the row; for example, ("u1",
     * null) uses u1 with the row's password. The result is null when there is no enterprise, no
     * history row or a blank account. A blank password rejects the result only when no override
     * was passed at all.
     */
    private fun buildEnvLastLoginInfo(
        credentialOverride: Pair<String?, String?>? = null
    ): LastLoginInfoHistory? {
        val entName = lastLoginEntRecord?.entName ?: return null
        val historyRow = UserInfoDB.getLoginEntHistoryRow(entName) ?: return null
        val password = credentialOverride?.second ?: historyRow.password
        val account = credentialOverride?.first ?: historyRow.account
        if (account.isNullOrBlank() || (credentialOverride == null && password.isNullOrBlank())) return null
        // The account fills both of the first two slots, and the login type is 1, the same value
        // as LOGIN_TYPE_PASSWORD.
        return LastLoginInfoHistory(
            account, account, "", "", "",
            password, entName, "", "", "",
            historyRow.choiceTenantStr, historyRow.choiceProductVersionStr,
            historyRow.choicePositionStr, 1, historyRow.updateTime
        )
    }

    /**
     * Entry point for the login button. The forced upgrade check runs first, and doLogin runs only
     * from its callback.
     */
    fun performLoginWhenClick() {
        SlientUpgradeManager.autoForceUpgrade(activity) {
            doLogin()
        }
    }

    /**
     * Checks the inputs in a fixed order and stops at the first failure with an error and the form
     * shown again. In password mode the order is: account and password, then the captcha text,
     * then captchaId, then the double-factor code. In SMS mode the mobile number and code are both
     * required. Unless the agreement is already confirmed, the request is sent from the popup's
     * accept callback.
     */
    private fun doLogin() {
        // The root view anchors the agreement popup.
        val v = activity.window.decorView.rootView
        val accountName = userName.inputValue.trim()
        val accountPassword = password.inputValue.trim()
        val mobileNumber = userMobile.inputValue.trim()
        val smsCodeStr = smsCode.inputValue.trim()
        val graphVerifyCodeStr = graphVerifyCode.inputValue.trim()
        val doubleCheckCodeStr = doubleCheckCode.inputValue.trim()
        if (currentLoginMode == LOGIN_TYPE_PASSWORD) {
            if (StringUtil.isBlank(accountName) || StringUtil.isBlank(accountPassword)) {
                activity.showError(translate(activity.getString(R.string.login_page_input_tib)))
                modeSwitch = LoginUI.UserInput
                return
            }
            // This check and the captchaId check apply only when the enterprise verification mode
            // turned graph captcha on.
            if (enableGraphVerify && TextUtils.isEmpty(graphVerifyCodeStr)) {
                activity.showError("请输入验证码")
                modeSwitch = LoginUI.UserInput
                return
            }
            if (enableGraphVerify &&
                TextUtils.isEmpty(captchaId)
            ) {
                activity.showError("验证码获取失败，请刷新后重试")
                modeSwitch = LoginUI.UserInput
                return
            }
            if (enableDoubleFactor && TextUtils.isEmpty(doubleCheckCodeStr)) {
                activity.showError("请输入验证码")
                modeSwitch = LoginUI.UserInput
                return
            }
            if (protocalConfirm) {
                // The enterprise name from the stored record is the enterprise account argument.
                doLogin(accountName, accountPassword, lastLoginEntRecord!!.entName)
            } else {
                UserAgreementUtil.showPopupWindow(activity, v, themeColor.toArgb(),
                    object : UserAgreementUtil.CallBack {
                        override fun onCallBack() {
                            // Accepting in the popup also sets the agreement flag, so later
                            // requests skip the popup.
                            protocalConfirm = true
                            doLogin(accountName, accountPassword, lastLoginEntRecord!!.entName)
                        }
                    })
            }
        } else {
            if (StringUtil.isBlank(mobileNumber) || StringUtil.isBlank(smsCodeStr)) {
                activity.showError(translate(activity.getString(R.string.login_page_input_tib2)))
                modeSwitch = LoginUI.UserInput
                return
            }
            // The SMS code is passed as the password argument, and isAutoLogin is false.
            if (protocalConfirm) {
                doSMSLogin(mobileNumber, smsCodeStr, false)
            } else {
                UserAgreementUtil.showPopupWindow(activity, v, themeColor.toArgb(),
                    object : UserAgreementUtil.CallBack {
                        override fun onCallBack() {
                            protocalConfirm = true
                            doSMSLogin(mobileNumber, smsCodeStr, false)
                        }
                    })
            }
        }
    }

    /**
     * Lets the request go ahead only when the network is reachable. Offline, no login is
     * attempted. The offlineset value is multiplied by 60 and compared with the seconds since the
     * account's last login. For example, with offlineset 30 (1800), a login 20 minutes ago (1200
     * s) shows a retry dialog, while 40 minutes ago (2400 s) only shows an error. When either
     * value is 0 or less, only the error is shown.
     */
    fun doLogin(account: String, password: String, entAccount: String) {
        if (!Reachable.isNetworkAvailable()) {
            modeSwitch = LoginUI.UserInput
            // 网络不可用，检查离线设置
            val offlineTime = UserConfig.load.loadUserConfig(account).longForKey("offlineset")
            val lastLoginTime = UserInfoDB.getLastLoginUpdateTime(account)

            if (offlineTime > 0 && lastLoginTime > 0) {
                val currentTime = System.currentTimeMillis()
                // The difference in milliseconds is divided by 1000, so the comparison below is in
                // seconds.
                val offlineDuration = (currentTime - lastLoginTime) / 1000 // 转换为秒

                if (offlineDuration <= offlineTime * 60) {
                    // 显示网络不稳定提示弹窗
                    activity.showTip(
                        "询问",
                        "当前网络不稳定，请检查网络后重新登录！",
                        "重试", "取消", ""
                    ) { type ->
                        if (type == TipDialog.ButtonType.NEGATIVE) {
                            // 用户选择取消
                            clearCaptchaInput()
                        } else if (type == TipDialog.ButtonType.POSITIVE) {
                            // 用户选择重试
                            doLogin(account, password, entAccount)
                        }
                    }
                } else {
                    // 超过离线登录时间
                    clearCaptchaInput()
                    activity.showError("当前网络不稳定，请检查网络后重新登录！")
                }
            } else {
                // 没有设置离线登录时间
                clearCaptchaInput()
                activity.showError("当前网络不稳定，请检查网络后重新登录！")
            }
        } else {
            // 网络可用，直接登录
            doLoginDirectly(account, password, entAccount)
        }
    }

    /**
     * Shows progress, then submits. encryptpwd falls back to "0" when it is null or empty. The
     * completion callback routes every result to operateLoginResultNew and returns 0, as the
     * callback type requires.
     */
    private fun doLoginDirectly(account: String, password: String, entAccount: String) {
        modeSwitch = LoginUI.LoginProgress
        loginProgress =
            LoginProgress(activity.resources.getString(com.ixrenix.apaas.android.quarora_app_login.R.string.login_page_loading))

        val resultEncryptpwd =
            if (lastLoginEntRecord!!.encryptpwd != null && "" != lastLoginEntRecord!!.encryptpwd)
                lastLoginEntRecord!!.encryptpwd
            else
                "0"

        // Only one code is sent. The graph captcha text wins, and the double-factor code is used
        // only when the graph text is empty; for example, "" and "123456" send "123456".
        var verifyCode = graphVerifyCode.inputValue.trim()
        val verifycode2 = doubleCheckCode.inputValue.trim()

        if (verifyCode.isEmpty() && verifycode2.isNotEmpty()) {
            verifyCode = verifycode2
        }

        // Any earlier token is dropped before a fresh login. reEnterInputMode drops it again if
        // the login fails.
        TokenStore.clearToken()

        // pswCheckoutHandler hands control to verifyPwd, whose false result follows a redirect to
        // the initial-password screen. expiredPwdHandler opens the change-password screen.
        loginOperation!!.login(
            account,
            password,
            entAccount,
            false,
            resultEncryptpwd!!,
            captchaId,
            verifyCode,
            pswCheckoutHandler = {
                verifyPwd(password, it)
            },
            expiredPwdHandler = {
                modifyPwd()
            },
            completionHandler = { ret ->
                operateLoginResultNew(ret)
                0
            }
        )
    }

    /**
     * The account is the mobile number, and the password is the SMS code. Position, password and
     * open-auth logins share the same result handling.
     */
    fun doSMSLogin(account: String, password: String, isAutoLogin: Boolean) {
        modeSwitch = LoginUI.LoginProgress
        loginOperation!!.smsLogin(account, password, isAutoLogin) { ret ->
            operateLoginResultNew(ret)
            0
        }
    }

    /**
     * Takes the tokens returned by web authorization and adds the stored enterprise name. It
     * therefore needs init to have loaded the record.
     */
    fun doOpenAuthLogin(aPaaAToken: String, authToken: String) {
        modeSwitch = LoginUI.LoginProgress
        loginOperation!!.openAuthLogin(
            aPaaAToken,
            authToken,
            lastLoginEntRecord!!.entName
        ) { ret ->
            operateLoginResultNew(ret)
            0
        }
    }

    //离线数据初始化
    private fun downloadData() {
        // Starts offline data setup inside a span. When the persistence engine is missing, it
        // records an alert, increments the persisted restart counter and chooses a recovery. A
        // count of 1 offers a restart, 2 wipes the business database and then restarts, and 3 or
        // more only shows an alert. For example, a first failure goes 0 to 1 and restarts; if the
        // next attempt fails, 2 triggers the wipe. Otherwise it registers the protocol manager and
        // runs initBasicData.
        val groupId = IdGenerator.radomId
        // The span is pushed to thread-local storage here and popped in progressReportFinished, so
        // every exit must end it. The null branch below ends it itself.
        val span: SpanProbe? = FlyEye.makeSpan("downloadData", FlyEye.radomId())
        span?.pushThreadLocal()
        span?.setAttribute("groupid", groupId)

        // 检查 enginePersistence 实例是否为空
        if (EnginePersistence.enginePersistence == null) {
            // setErrorStatus is called only when recordException returned non-null, because of the
            // safe-call chain.
            span?.recordException(Exception("enginePersistence is null"))?.setErrorStatus()
            span?.end()

            // The alert attributes tolerate failures: a user id lookup that throws becomes an
            // empty string.
            FlyEye.sendProbeAsync {
                AlertProbe(
                    "downloadData: enginePersistence is null",
                    RuntimeException("enginePersistence instance is empty"),
                    mapOf(
                        "userUniqueId" to runCatching { UserInfo.getUserUniqueID() }.getOrDefault(""),
                        "restartCount" to restartCount.toString(),
                        "entName" to (lastLoginEntRecord?.entName ?: "")
                    )
                )
            }

            // 检查 enginePersistence 实例是否为空，代表离线数据库初始化失败
            val count = bumpRestartCount()
            // Counts of 1 or less restart without clearing anything. The count is already on disk,
            // so the next failure moves on to the clearing step.
            if (count <= 1) {
                showRestartDialog(onConfirm = { performAppRestart() })
            } else if (count == 2) {
                // The second failure in a row clears the business database and caches before
                // restarting. clearBizDBAndRestart also resets the counter.
                showRestartDialog("多次初始化失败，正在清除数据后重启…") {
                    clearBizDBAndRestart()
                }
            } else {
                // 多次初始化失败，且清除APP数据后重试，仍然失败，请联系客服
                activity.showExceptionAlert(
                    RuntimeException("enginePersistence instance is empty"),
                    "多次初始化失败，请尝试清除 APP 数据后重试，或联系客服"
                ) {
                }
            }
            // Stops here, so initBasicData never runs without a persistence engine.
            return
        }
        try {
            // The cast fails with ClassCastException if the returned manager does not implement
            // InitDataInterface. The catch below covers that too.
            EnginePersistence.register(
                SpuCoreControll.initModuleProtocolManager(UserInfo.getUserUniqueID()) as InitDataInterface
            )
        } catch (e: Exception) {
            // Rethrown unchecked so that operateLoginResultNew's catch returns the user to the
            // form with an error.
            throw RuntimeException(e)
        }
        EnginePersistence.initBasicData(object : InitDataCallback {
            // Reports a percent from 0 to 100 together with a tip that still needs translating.
            override fun progressReport(progress: Float, tip: String) {
                // "%s%.0f%%" joins the translated tip and the percent rounded to a whole number.
                // For example, 37.6 becomes the tip followed by "38%", and the fraction becomes
                // 0.376.
                val percent = String.format("%s%.0f%%", translate(tip), progress)
                loginProgress = LoginProgress(percent, progress / 100)
            }

            override fun progressReportFinished(e: Exception?) {
                // Closes the span opened in downloadData and marks it as an error when setup
                // failed.
                span?.let {
                    it.popThreadLocal()
                    if (e != null) {
                        it.recordException(e).setErrorStatus()
                    }
                    it.end()
                }
                if (e == null) {
                    // Success resets the restart counter, so a later engine failure starts again
                    // with a plain restart.
                    resetRestartCount()
                    UserConfig.load.syncConfig()
                    // The system config request is fire-and-forget. Its empty callback means the
                    // jump to main does not wait for it.
                    UserLoginInfoOperation().getSysConfig {} // the tenant's system config (the OA server's address)
                    gotoMain()
                } else {
                    // 离线数据初始化出错
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        // Transport errors are wrapped as LoginBizHttpException with the same
                        // message. Cancel errors, business errors and any other exception are
                        // shown unchanged.
                        val exceptionForAlert = e.let {
                            if (it is BizHttpException && it !is BizHttpCancelException && it !is BizHttpBusinessException) {
                                LoginBizHttpException(
                                    it.message,
                                    it
                                )
                            } else {
                                it
                            }
                        }

                        // The alert is skipped when the activity is finishing or destroyed.
                        activity.showExceptionAlert(
                            exceptionForAlert,
                            "离线数据更新失败"
                        ) {
                            // When the alert is dismissed, auto login is turned off and the form
                            // returns, so the next start does not retry automatically.
                            LoginOperationConst.clearAutoLogin()
                            modeSwitch = LoginUI.UserInput
                        }
                    }
                }
            }
        })
    }


    /**
     * A new thread is created on each gotoMain call and stored here.
     */
    var jumpThread: Thread? = null

    // 页面处于后台时，等待回到前台后再跳转主界面
    private fun gotoMain() {
        // Takes lock on a background thread so that waiting for the foreground does not block the
        // UI. If pauseFlag is set it waits once on isInBg, then posts the jump to the main thread.
        // It marks auto login, starts the main activity found by class name and finishes the login
        // screen. An interrupted wait skips the jump. A class that cannot be found is only logged,
        // so the screen stays on progress.
        jumpThread = Thread {
            lock.lock()
            try {
                // The flag is checked only once before awaiting, so a single signal releases the
                // wait.
                if (pauseFlag.get()) {
                    isInBg.await()
                }
                handler.post {
                    LoginOperationConst.markAutoLogin()
                    try {
                        val clazz = Class.forName("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity")
                        val mainActivity = Intent(
                            activity,
                            clazz
                        )
                        activity.startActivity(mainActivity)
                        activity.finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                lock.unlock()
            }
        }
        jumpThread?.start()
    }

    /**
     * Cast to a nullable map so that a success carrying no data still counts as success. On
     * success it saves the token, records the agreement and starts downloadData; anything
     * downloadData throws sends the user back to the form. On failure it shows the result message,
     * or an empty string if there is none.
     */
    private fun operateLoginResultNew(ret: BizResult<Map<String, Any>>) {
        BizTResult.transfer(ret as BizResult<Map<String, Any>?>, success@{ // a login without data (loginCallback) succeeds too
            // save token
            TokenStore.saveSpToken()
            // A successful login always stores user_agreed as true, whatever the checkbox showed.
            SPUtils.putBoolean(activity, "apaas_login_module", "user_agreed", true)
            // 离线数据初始化
            try {
                downloadData()
            } catch (e: java.lang.Exception) {
                reEnterInputMode(e, "登录失败,请重新登录")
            }
            0
        }, failed@{ resultMsg, exception ->
            reEnterInputMode(exception, resultMsg ?: "")
            // Both transfer callbacks return 0, as their type requires.
            0
        })
    }

    /**
     * Returns to the form after a failed login. When graph verification is on, the typed captcha
     * is cleared and a new image is fetched. The token is cleared last, after the alert is shown.
     */
    private fun reEnterInputMode(exception: java.lang.Exception, msg: String) {
        if (enableGraphVerify) {
            getCaptcha(true)
        }
        modeSwitch = LoginUI.UserInput

        activity.showExceptionAlert(exception, msg)
        TokenStore.clearToken()
    }

    // ====== 登录异常自愈相关 ======
    companion object {
        /**
         * The preference file and key hold the restart counter, which has to survive the process
         * restarts that ProcessPhoenix triggers.
         */
        private const val SP_FILE = "engine_persistence_fallback"
        private const val SP_KEY_RESTART_COUNT = "restart_count"
        private const val MAX_RESTART = 1
        /**
         * The two login mode values stored in currentLoginMode. LOGIN_TYPE_PASSWORD matches the
         * login type 1 written by buildEnvLastLoginInfo.
         */
        private const val LOGIN_TYPE_PASSWORD = 1
        private const val LOGIN_TYPE_SMS = 2
    }

    /**
     * A read-only view of the counter, used for the alert attributes in downloadData.
     */
    private val restartCount: Int
        get() = activity.getSharedPreferences(SP_FILE, 0).getInt(SP_KEY_RESTART_COUNT, 0)

    /**
     * Reads, increments and writes the counter, then returns the new value. The first failure
     * therefore returns 1.
     */
    private fun bumpRestartCount(): Int {
        val sp = activity.getSharedPreferences(SP_FILE, 0)
        val next = sp.getInt(SP_KEY_RESTART_COUNT, 0) + 1
        // commit writes synchronously, so the new count is on disk before any restart that
        // follows.
        sp.edit().putInt(SP_KEY_RESTART_COUNT, next).commit()
        return next
    }

    /**
     * Sets the counter back to 0 with a synchronous commit. It is called after a successful setup
     * and before the restart that follows clearing.
     */
    private fun resetRestartCount() {
        activity.getSharedPreferences(SP_FILE, 0)
            .edit().putInt(SP_KEY_RESTART_COUNT, 0).commit()
    }


    /**
     * Returns true when the key has never been written, because the default is true.
     * resetTestForceFailure writes false.
     */
    private fun shouldTestForceFailure(): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(activity)
        return sp.getBoolean("test_force_init_failure", true)
    }

    private fun resetTestForceFailure() {
        PreferenceManager.getDefaultSharedPreferences(activity)
            .edit().putBoolean("test_force_init_failure", false).commit()
    }

    /**
     * Uses a default message unless a caller passes another one. onConfirm runs from the dialog's
     * callback.
     */
    private fun showRestartDialog(
        message: String = "初始化失败，需要重启APP",
        onConfirm: () -> Unit
    ) {
        TipDialog.showError(activity, message) {
            onConfirm()
        }
    }

    /**
     * Nulls the static enginePersistence field through reflection, then restarts the process with
     * ProcessPhoenix. A failure in the reflection is only logged, and the restart still happens.
     */
    private fun performAppRestart() {
        try {
            val emClass = Class.forName("com.ixrenix.apaas.engine.persistence.EnginePersistence")
            val f = emClass.getDeclaredField("enginePersistence")
            f.isAccessible = true
            // set is called with a null receiver, which works only because the field is static.
            f.set(null, null)
        } catch (e: Exception) {
            Log.w("FullLoginViewModel", "Could not reset enginePersistence", e)
        }

        ProcessPhoenix.triggerRebirth(activity)
    }

    /**
     * Returns the UI to the form and nulls the engine field. It then deletes this user's business
     * SQLite files and clears the caches. Only when ClearCache.flush calls back does it reset the
     * counter and restart.
     */
    private fun clearBizDBAndRestart() {
        modeSwitch = LoginUI.UserInput

        try {
            val emClass = Class.forName("com.ixrenix.apaas.engine.persistence.EnginePersistence")
            val f = emClass.getDeclaredField("enginePersistence")
            f.isAccessible = true
            f.set(null, null)
        } catch (e: Exception) {
            Log.w("FullLoginViewModel", "Could not reset enginePersistence", e)
        }

        // 清除 SQLite bizDB 及相关文件
        try {
            // The file name depends on the user id; for example, an id of "42" gives
            // "BizDB-42.db".
            val dbName = "BizDB-${UserInfo.getUserUniqueID()}.db"
            val dbFile = activity.getDatabasePath(dbName)
            if (dbFile.exists()) {
                activity.deleteDatabase(dbName)
            }
            // The -shm and -wal side files are checked and removed even when the main .db file is
            // absent.
            val shm = File("${dbFile.absolutePath}-shm")
            val wal = File("${dbFile.absolutePath}-wal")
            if (shm.exists()) shm.delete()
            if (wal.exists()) wal.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Clears the upgrade cache, then the WebView and SPU caches through reflection. Errors in
        // either step are only logged, so the counter reset and restart still run.
        ClearCache.flush {
            try {
                SlientUpgradeManager.cleanCache()
                // 通过反射清除 WebView Local 和 SPU 缓存
                try {
                    val clazz = Class.forName("com.ixrenix.quarora.util.ClearAppCacheManager")
                    clazz.getDeclaredMethod("clearWebViewLocalCache").invoke(null)
                    clazz.getDeclaredMethod("clearSpuLocalCache").invoke(null)
                } catch (e: Exception) {
                    Log.w("FullLoginViewModel", "Could not call ClearAppCacheManager methods", e)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 重置重启计数后重启进程
            resetRestartCount()
            // The counter was reset just before, so if the engine fails after this restart the
            // sequence starts again at count 1.
            ProcessPhoenix.triggerRebirth(activity)
        }
    }

    // ====== 登录异常自愈代码块结束 ======


    override fun showPopMenu(
        title: String,
        items: Array<Pair<String, String>>,
        onItemClick: (Any) -> Unit
    ) {
        // Shows the options panel with the given title and items. Choosing an item switches back
        // to progress before the caller's handler runs.
        modeSwitch = LoginUI.UserOptions
        userOptionsList = UserOptionsList(
            title,
            items.toList(),
        ) {
            modeSwitch = LoginUI.LoginProgress
            onItemClick(it)
        }
    }

    /**
     * The progress value is ignored. Only the progress panel is shown.
     */
    override fun updateProgress(progress: Int) {
        modeSwitch = LoginUI.LoginProgress
    }

    /**
     * Opens the change-password screen with type 1 under request code 200. It returns 0 for the
     * expired-password handler.
     */
    private fun modifyPwd(): Int {
        val modify = Intent(activity, ModifyPwdActivity::class.java)
        modify.putExtra("type", 1)
        activity.startActivityForResult(modify, 200)
        return 0
    }

    /**
     * Decides whether the login may continue. With no enterprise record it returns true. When an
     * initial password is set, login stops only if the record forces a change and the typed
     * password equals that initial password; needChangePwd is ignored. Without an initial
     * password, needChangePwd alone redirects. For example, a record with initpassword "a1",
     * forcechangepwd true and "a1" typed gives false.
     */
    private fun verifyPwd(password: String, needChangePwd: Boolean = false): Boolean {
        val record = lastLoginEntRecord ?: return true
        val initPwd = record.initpassword
        if (!initPwd.isNullOrEmpty()) {
            // 首次登录强制： 初始密码
            if (record.forcechangepwd && password == initPwd) {
                // Sends the initial password as the old password.
                jumpToInitialModify(record, initPwd)
                return false
            }
        } else {
            // 强制修改： 密码修改策略
            if (needChangePwd) {
                // Sends the typed password as the old password.
                jumpToInitialModify(record, password)
                return false
            }
        }
        return true
    }

    private fun jumpToInitialModify(
        record: LastLoginEntHistory,
        oldPsw: String
    ) {
        // Passes the enterprise password regex and tips to the modify screen, and uses request
        // code 300.
        val intent = Intent(activity, InitialModifyActivity::class.java)
        intent.putExtra("old_psw", oldPsw)
        intent.putExtra("regex", record.checkpwdexp)
        intent.putExtra("tips", record.changepwdtip)
        activity.startActivityForResult(intent, 300)
    }


    /**
     * Checks the mobile number: empty, then format. The code request is sent only after the
     * agreement gate.
     */
    fun getVerifycodeBySmsLogin() {
        val usermobile = userMobile.inputValue.trim()
        if ("" == usermobile) {
            activity.showError(translate(activity.getString(R.string.inputMobileHint)))
        } else if (!LoginDataUtil.isMobileNumber(usermobile)) {
            activity.showError(translate(activity.getString(R.string.input_mobile_right)))
        } else {
            if (protocalConfirm) {
                getVerifyCode(usermobile)
            } else {
                val v = activity.window.decorView.rootView
                UserAgreementUtil.showPopupWindow(
                    activity,
                    v,
                    themeColor.toArgb(),
                    object : UserAgreementUtil.CallBack {
                        override fun onCallBack() {
                            protocalConfirm = true
                            getVerifyCode(usermobile)
                        }
                    })
            }
        }
    }

    /**
     * Checks that both account and password are non-empty before requesting a double-factor code
     * through the agreement gate.
     */
    fun getVerifyCodeDoubleCheck() {
        val accountname = userName.inputValue.trim()
        val accountPassword = password.inputValue.trim()

        if ("" == accountname) {
            activity.showError(translate(activity.getString(R.string.inputAccHint)))
        } else if ("" == accountPassword) {
            activity.showError(translate(activity.getString(R.string.inputPwdHint)))
        } else {
            if (protocalConfirm) {
                getVerifyCode2(accountname, accountPassword)
            } else {
                val v = activity.window.decorView.rootView
                UserAgreementUtil.showPopupWindow(
                    activity,
                    v,
                    themeColor.toArgb(),
                    object : UserAgreementUtil.CallBack {
                        override fun onCallBack() {
                            protocalConfirm = true
                            getVerifyCode2(accountname, accountPassword)
                        }
                    })
            }
        }
    }

    /**
     * Counts down on a Button through messages: what 0 with arg1 seconds left. Each tick shows the
     * seconds and re-sends a message with arg1 minus 1 after 1000 ms. At 0 the button becomes
     * clickable again. The weak references and the isFinishing and isDestroyed checks stop the
     * chain once the activity is gone.
     */
    private class LocalHandler(context: Activity, verifycodeBtn: Button) : Handler() {
        var context: WeakReference<Activity> = WeakReference(context)
        var verifycodeBtn: WeakReference<Button> = WeakReference(verifycodeBtn)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (context.get() == null) {
                return
            }
            if (context.get()!!.isFinishing) {
                return
            }
            if (context.get()!!.isDestroyed) {
                return
            }

            if (msg.what == 0) {
                if (msg.arg1 > 0) {
                    verifycodeBtn.get()!!.isClickable = false
                    verifycodeBtn.get()!!.text = translate(
                        context.get()!!.getString(
                            R.string.send_verifycode_sending_login
                        )
                    ) + " " + msg.arg1 + "s"
                    // Message.obtain leaves what at 0, so the re-sent message takes the countdown
                    // branch again.
                    val message = Message.obtain()
                    message.arg1 = msg.arg1 - 1
                    sendMessageDelayed(message, 1000)
                } else {
                    verifycodeBtn.get()!!.isClickable = true
                    verifycodeBtn.get()!!.text =
                        translate(context.get()!!.getString(R.string.send_verifycode_again_login))
                }
            }
        }
    }

    /**
     * Each run writes the label with the remaining seconds, decrements them and posts itself again
     * one second later. At 0 it re-enables the button and shows the resend label. Starting from
     * 60, the button comes back after about 60 seconds. The chain stops silently if the activity
     * is going away.
     */
    private val countdownRunnable = object : Runnable {
        override fun run() {
            if (activity.isFinishing || activity.isDestroyed) return

            if (remainingSeconds > 0) {
                smsCode.btnPlaceHolder = translate(
                    activity.getString(R.string.send_verifycode_sending_login)
                ) + remainingSeconds + "s"
                remainingSeconds--
                handler.postDelayed(this, 1000)
            } else {
                smsCode.btnEnable = true
                smsCode.btnPlaceHolder =
                    translate(activity.getString(R.string.send_verifycode_again_login))
            }
        }
    }

    /**
     * Does the same for the double-factor code button, using doubleCheckCounting.
     */
    private val countdownRunnable2 = object : Runnable {
        override fun run() {
            if (activity.isFinishing || activity.isDestroyed) return

            if (doubleCheckCounting > 0) {
                doubleCheckCode.btnPlaceHolder = translate(
                    activity.getString(R.string.send_verifycode_sending_login)
                ) + doubleCheckCounting + "s"
                doubleCheckCounting--
                handler.postDelayed(this, 1000)
            } else {
                doubleCheckCode.btnEnable = true
                doubleCheckCode.btnPlaceHolder =
                    translate(activity.getString(R.string.send_verifycode_again_login))
            }
        }
    }


    /**
     * Disables the button before the request. A successful send shows a toast and starts a
     * 60-second countdown; any other code re-enables the button at once. An exception also
     * re-enables the button. A cancelled task ends silently, and anything else shows its message
     * or a network fallback text. The lambda returns 0.
     */
    private fun getVerifyCode(usermobile: String) {
        val pwdOperation = PasswordOperation()
        smsCode.btnEnable = false
        pwdOperation.getVerifyCode(usermobile, false) {
            if (it.code == BizResult.noError) {
                val msg = activity.getString(R.string.verify_code_send_success)
                TipDialog.showToast(msg, activity)
                remainingSeconds = 60
                handler.post(countdownRunnable)
            } else {
                smsCode.btnEnable = true
            }
            if (it.exception != null) {
                smsCode.btnEnable = true
                // The labeled return leaves only the callback lambda, with 0 as its result.
                if (it.exception is BizTaskCancelException) return@getVerifyCode 0
                val message = it.exception!!.message
                activity.showError(
                    if (message.isNullOrEmpty()
                    ) "连接服务器失败,请检查网络"
                    else message
                )
            }
            0
        }
    }

    /**
     * Repeats the account and password checks. When encryptpwd is "1", the password is sent as an
     * Md5Util hash of the password with a fixed suffix; otherwise it is sent as typed. The encrypt
     * flag and the tenant code go with the request. The result handling matches getVerifyCode, but
     * drives countdownRunnable2.
     */
    private fun getVerifyCode2(username: String, password: String) {
        if ("" == username) {
            activity.showError(translate(activity.getString(R.string.inputAccHint)))
        } else if ("" == password) {
            activity.showError(translate(activity.getString(R.string.inputPwdHint)))
        } else {
            val pwdOperation = PasswordOperation()
            doubleCheckCode.btnEnable = false
            // The same default as doLoginDirectly: a null or empty encryptpwd becomes "0".
            val resultEncryptpwd =
                if (lastLoginEntRecord!!.encryptpwd != null && "" != lastLoginEntRecord!!.encryptpwd) lastLoginEntRecord!!.encryptpwd else "0"

            val resultPassword = if ("1" == resultEncryptpwd) {
                Md5Util.md5("${password}7")
            } else {
                password
            }

            val tenantCode = lastLoginEntRecord!!.tenantcode
            pwdOperation.getVerifyCode2(
                username,
                resultPassword,
                resultEncryptpwd,
                tenantCode
            ) {
                if (it.code == BizResult.noError) {
                    val msg = activity.getString(R.string.verify_code_send_success)
                    TipDialog.showToast(msg, activity)
                    doubleCheckCounting = 60
                    handler.post(countdownRunnable2)
                } else {
                    doubleCheckCode.btnEnable = true
                }
                if (it.exception != null) {
                    doubleCheckCode.btnEnable = true
                    if (it.exception is BizTaskCancelException) return@getVerifyCode2 0
                    val message = it.exception!!.message
                    activity.showError(
                        if (message.isNullOrEmpty()
                        ) "连接服务器失败,请检查网络"
                        else message
                    )
                }
                0
            }
        }
    }

    /**
     * Builds the agreement sentence from every entry in the app_agreements preferences, sorted by
     * key. Each value must hold a title and a URL separated by a comma; extra parts are ignored.
     * Each title becomes a link styled in themeColor, annotated with its own title as both tag and
     * value. For example, three keys give "...A、B及C", with "、" after the first title and "及" after
     * the second.
     */
    fun buildAgreement(): AnnotatedString {
        val all = SPUtils.getAll(activity, "app_agreements")
        val keys = ArrayList(all.keys)
        keys.sort()
        return buildAnnotatedString {
            append("我已阅读并同意智慧100")
            for (i in keys.indices) {
                val s = keys[i]
                val value = all[s]!!.toString()
                val (title, url) = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                // spanData maps each title to its URL so that a tapped annotation can be resolved
                // to a link. The map is filled on each call and never cleared, so titles from
                // earlier calls stay in it.
                spanData[title] = url
                // Two pops per item close both the style and the annotation, in reverse order of
                // the pushes.
                pushStringAnnotation(title, title)
                pushStyle(SpanStyle(color = themeColor))
                append(title)
                pop()
                pop()
                if (i == 0) {
                    append("、")
                }
                if (i == 1) {
                    append("及")
                }
            }
        }
    }

    // for span content link
    var spanData = mutableMapOf<String, String>()

    /**
     * With a non-empty tenant code, it stores the code, shows progress and runs the enterprise
     * login. Only in that login's callback does it build the form and try auto login. Without a
     * code, it clears the tenant code and does both at once. The form is built first because
     * initAutoLogin reads the fields that initView fills.
     */
    fun initEntConfig() {
        lastLoginEntRecord?.tenantcode?.let {
            if (it.isNotEmpty()) {
                UserInfo.storeEntTenantCode(
                    lastLoginEntRecord!!.tenantcode
                )
                activity.openProgress(activity.resources.getString(com.ixrenix.apaas.android.quarora_app_login.R.string.login_page_loading))
                loginOperation!!.entLogin(
                    lastLoginEntRecord!!
                ) {
                    // The callback can arrive after the activity is destroyed, so view setup and
                    // auto login are skipped in that case.
                    if (!activity.isDestroyed) {
                        //初始化登录view
                        initLoginViews()
                        activity.closeProgress()
                        //登录判断
                        initAutoLogin()
                    }

                }
                return
            }
        }
        UserInfo.clearTenantCode()
        if (!activity.isDestroyed) {
            //初始化登录view
            initLoginViews()
            //登录判断
            initAutoLogin()
        }

    }

    /**
     * Loads the location config, then builds the form, then adds the open-auth entries, in that
     * order.
     */
    private fun initLoginViews() {
        QuaroraLBSService.initConfig(activity)
        initView()
        initOpenAuthView()
    }

    /**
     * Pre-fills the phone only when the account field looks like a mobile number. It passes the
     * enterprise password rules and reset strategy, with request code 400.
     */
    fun gotoForgotPasswordActivity() {
        val i = Intent(activity, RetrievePasswordActivity::class.java)
        if (LoginDataUtil.isMobileNumber(userName.inputValue.trim())) {
            i.putExtra("initPhone", userName.inputValue.trim())
        }
        i.putExtra("regex", lastLoginEntRecord!!.checkpwdexp)
        i.putExtra("tips", lastLoginEntRecord!!.changepwdtip)
        i.putExtra("resetPwdStrategy", lastLoginEntRecord!!.resetPwdStrategy)
        activity.startActivityForResult(i, 400)
    }

    /**
     * Leaves for enterprise login and erases local login state: the agreement flag, auto login and
     * every UserInfoDB row. It also posts "exitXt" to observers. The enterprise name is passed as
     * remindEnt, or an empty string when there is no record.
     */
    fun backToEntLoginActivity() {
        SPUtils.putBoolean(activity, "apaas_login_module", "user_agreed", false)
        val entName = if (lastLoginEntRecord != null) lastLoginEntRecord?.entName else ""
        LoginOperationConst.clearAutoLogin()
        GlobalObservable.postUpdate("exitXt")
        UserInfoDB.deleteAll()
        val intent = Intent(activity, EnterpriseLoginActivity::class.java)
        intent.putExtra("default_enterprise_name", false)
        intent.putExtra("remindEnt", entName)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Opens WebActivity with the title and link packed in a "params" bundle. A failed start is
     * only logged.
     */
    fun gotoShowActivity(link: String, title: String) {
        try {
            val w = Intent(activity, WebActivity::class.java)
            val info = Bundle()
            info.putString("title", title)
            info.putString("value", link)
            w.putExtra("params", info)
            activity.startActivity(w)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the form and restores the last login. The mode comes from the stored login type, but
     * becomes password when the enterprise lacks SMS login. The mode then decides which inputs are
     * enabled and whether the forgot-password link shows. Logo, theme color and background come
     * last.
     */
    private fun initView() {
        modeSwitch = LoginUI.UserInput

        lastLoginInfoTable?.let {
            currentLoginMode = it.loginType
            if (!lastLoginEntRecord!!.supportsmslogin) {
                currentLoginMode = LOGIN_TYPE_PASSWORD
            }

            // After a password reset, the stored password is cleared in the UI, the database and
            // the cached row, and the reset flag is turned off so this happens only once.
            if (LoginOperationConst.isPwdReset()) {
                // 密码已重置，清空密码输入框
                password.inputValue = ""
                UserInfoDB.changePassword("", lastLoginInfoTable)
                lastLoginInfoTable!!.password = ""
                LoginOperationConst.markPwdReset(false)
            } else {
                // The stored password is shown only for the enterprise-select flow or when auto
                // login is on. initAutoLogin later submits this field's value.
                password.inputValue =
                    if (fromEntSelect || LoginOperationConst.isAutoLogin()) lastLoginInfoTable!!.password else ""
            }

            // The stored account goes to the account field in password mode, and to the mobile
            // field otherwise.
            if (currentLoginMode == LOGIN_TYPE_PASSWORD) {
                userName.inputValue = lastLoginInfoTable!!.account
            } else {
                // 手机验证登陆
                userMobile.inputValue = lastLoginInfoTable!!.account
            }
        }

        // 短信登陆验证
        if (lastLoginEntRecord!!.supportsmslogin) {
            // The input flags are set again here before switching, though switchToPwdLogin sets
            // them too.
            supportSmsLogin = true
            if (currentLoginMode == LOGIN_TYPE_PASSWORD) {
                enableUserNameInput = true
                enablePwdInput = true
                switchToPwdLogin()
            } else {
                switchToSmsLogin()
            }
        } else {
            // Without SMS support the password form is always used, whatever mode was stored.
            switchToPwdLogin()
        }
        //判断忘记密码文本是否显示
        judgeForgotPswVisible()

        //企业logo , 背景图和主题色
        // 企业logo 设置
        lastLoginEntRecord?.logo?.let {
            if (it.isNotEmpty()) {
                entLogo = lastLoginEntRecord!!.logo
            }
        }
        // 主题色设置
        if (lastLoginEntRecord?.themecolor?.isNotEmpty() == true) {
            Log.d("themeColor", lastLoginEntRecord!!.themecolor)
            // Color.parseColor throws IllegalArgumentException for strings it does not accept,
            // such as a malformed hex value.
            themeColor = Color(AndroidColor.parseColor(lastLoginEntRecord!!.themecolor))
        } else {
            // Without an enterprise color, only the "red" and "white" skins change the color. Any
            // other skin keeps the primary color.
            if (TempSkinController.currentSkin == "red") {
                themeColor = Color(AndroidColor.parseColor("#b63b4c"))
            } else if (TempSkinController.currentSkin == "white") {
                themeColor = Color(AndroidColor.parseColor("#fff1f3ff"))
            }
        }

        // 企业背景图
        lastLoginEntRecord?.background?.let {
            if (it.isNotEmpty()) {
                entBg = lastLoginEntRecord!!.background
                // A null content mode falls back to "2". The field's own default of "0" applies
                // only when there is no background.
                entBgContentMode = lastLoginEntRecord?.bgImageViewContentMode ?: "2"
            }
        }
    }

    /**
     * Adds one login-mode entry for each open-auth provider that OpenAuthHelper renders. Tapping
     * an entry opens the provider's login URL in WebBrowserActivity, through the agreement gate.
     * The result comes back under WebAuthLogin's request code.
     */
    private fun initOpenAuthView() {
        OpenAuthHelper.renderEntry(
            activity
        ) { about, view ->
            userLoginMode.items.add(
                UserLoginMode.LoginMode(
                    about.confcode,
                    about.confname, about.logo
                ) {
                    val intent = Intent(activity, WebBrowserActivity::class.java)
                    intent.putExtra(InitKey.title, "第三方授权认证登录")
                    intent.putExtra(InitKey.index, about.loginurl)
                    if (protocalConfirm) {
                        activity.startActivityForResult(
                            intent,
                            WebAuthLogin.SuccessedJumpKey.requestCode
                        )
                    } else {
                        val v = activity.window.decorView.rootView
                        UserAgreementUtil.showPopupWindow(activity, v, themeColor.toArgb(),
                            object : UserAgreementUtil.CallBack {
                                override fun onCallBack() {
                                    protocalConfirm = true
                                    activity.startActivityForResult(
                                        intent,
                                        WebAuthLogin.SuccessedJumpKey.requestCode
                                    )
                                }
                            })
                    }
                })
        }
    }

    /**
     * Clears the typed text and the id, but leaves the current image in place.
     */
    fun clearCaptchaInput() {
        graphVerifyCode.inputValue = ""
        captchaId = ""
    }

    // 获取验证码
    private fun getCaptcha(needClean: Boolean) {
        // With needClean, the input and id are cleared and a new image is always fetched. Without
        // it, an image is fetched only when no captchaId exists yet. The condition therefore
        // reduces to needClean or an empty id.
        if (needClean) {
            clearCaptchaInput()
        }
        if (
            (!needClean && captchaId.isEmpty()) ||
            needClean
        ) {
            loginOperation!!.getCaptcha { bitmap, captchaid ->
                if (bitmap != null) {
                    // The id and the image are stored together.
                    captchaId = captchaid
                    graphVerifyCode.imgBitmap = bitmap
                } else {
                    // A null bitmap clears the id, so doLogin refuses to submit until a refresh
                    // succeeds.
                    captchaId = ""
                    graphVerifyCode.imgBitmap = null
                }
                0
            }
        }
    }

    /**
     * Toggles the mode and rebuilds the inputs. The forgot-password visibility is not recomputed
     * here.
     */
    fun switchLoginMode() {
        if (currentLoginMode == LOGIN_TYPE_PASSWORD) {
            // 切换到短信登录
            currentLoginMode = LOGIN_TYPE_SMS
            switchToSmsLogin()
        } else {
            // 切换到账号登录
            currentLoginMode = LOGIN_TYPE_PASSWORD
            switchToPwdLogin()
        }
    }

    /**
     * 切换到密码登录
     * */
    private fun switchToPwdLogin() {
        // Turns the mobile input off. checkCaptcha2 then decides whether graph or double-factor
        // verification applies.
        enableUserNameInput = true
        enablePwdInput = true
        enableMobileInput = false
        checkCaptcha2()
    }

    /**
     * 切换到验证码/短信登录
     * */
    private fun switchToSmsLogin() {
        // Switches every captcha kind off and sets smsMode back to 0. Only the mobile and SMS code
        // inputs remain.
        enableUserNameInput = false
        enableMobileInput = true
        enablePwdInput = false
        enableSmsInput = true
        enableDoubleFactor = false
        enableGraphVerify = false
        smsMode = 0
    }

    /**
     * Reads the enterprise verification mode. The parsed tenantraw config is tried first. If it
     * has a login section, that section decides and the method returns, even when its mode matches
     * neither value. Otherwise it falls back to the verificationmode of the first resp_data entry
     * in entraw. Parse errors on either path are ignored and leave both captcha kinds off.
     * enableDoubleFactor is only ever turned on here.
     */
    private fun checkCaptcha2() {
        // Graph captcha and SMS input start off, so only a recognized mode turns something on.
        enableGraphVerify = false
        enableSmsInput = false
        try {
            val gson = Gson()
            val entCommConfig: EntCommConfig =
                gson.fromJson(lastLoginEntRecord!!.tenantraw, EntCommConfig::class.java)
            if (entCommConfig.login != null) {
                when (entCommConfig.login!!.verificationmode) {
                    "verificationcode" -> {
                        initCaptchaLayout()
                    }

                    "verificationsms" -> {
                        enableDoubleFactor = true
                        smsMode = 1
                    }
                }
                // A config with a login section never falls through to the entraw check.
                return
            }
        } catch (ignored: Exception) {
        }
        try {
            val fJSONObject = JSONObject(lastLoginEntRecord!!.entraw)
            val tenant = fJSONObject.optJSONArray("resp_data")
            if (tenant != null) {
                // Only the first entry of resp_data is used. An empty array throws JSONException,
                // which the catch below ignores.
                val tentantRawJSONArray = tenant.getJSONObject(0)
                val verificationMode = "verificationmode"
                if (tentantRawJSONArray.has(verificationMode)) {
                    // Indexing returns Any, and the string branches compare by equals, so a
                    // non-string value matches neither branch.
                    when (tentantRawJSONArray[verificationMode]) {
                        "verificationcode" -> {
                            initCaptchaLayout()
                        }

                        "verificationsms" -> {
                            enableDoubleFactor = true
                            smsMode = 1
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Turns graph verification on and makes a tap on the image fetch a new one with a clean input.
     * The first image is fetched only if none is loaded yet.
     */
    private fun initCaptchaLayout() {
        // 是否启用图形验证码登陆
        enableGraphVerify = true

        graphVerifyCode.imgClickAction = {
            getCaptcha(true)
        }
        getCaptcha(false)
    }

    /**
     * Shows progress and picks one path. Position data in the intent wins. Otherwise, with auto
     * login on, password mode needs a stored account and password, and SMS mode sends the mobile
     * number with an empty code. Every other case shows the form.
     */
    private fun initAutoLogin() {
        modeSwitch = LoginUI.LoginProgress
        loginProgress =
            LoginProgress(activity.resources.getString(com.ixrenix.apaas.android.quarora_app_login.R.string.login_page_loading))
        val postLoginData = activity.intent.getStringExtra(LoginOperationConst.positionLogin) ?: ""
        // The position data is sent as it was received, with a null second argument.
        if (!TextUtils.isEmpty(postLoginData)) {
            // 按岗位信息登录
            loginOperation!!.positionLogin(postLoginData, null) { ret ->
                operateLoginResultNew(ret)
                0
            }
        } else {
            if (LoginOperationConst.isAutoLogin()) {
                if (currentLoginMode == LOGIN_TYPE_PASSWORD) {
                    // Both stored fields must be non-empty. Otherwise the form is shown.
                    if (lastLoginInfoTable != null &&
                        lastLoginInfoTable!!.account.isNotEmpty() &&
                        lastLoginInfoTable!!.password.isNotEmpty()
                    ) {
                        val resultEncryptpwd =
                            if (lastLoginEntRecord!!.encryptpwd != null
                                && "" != lastLoginEntRecord!!.encryptpwd
                            ) {
                                lastLoginEntRecord!!.encryptpwd
                            } else {
                                "0"
                            }
                        // Submits the field values that initView pre-filled from the stored row,
                        // with the auto-login flag, no captcha id or code, and the stored row
                        // itself.
                        loginOperation!!.login(
                            userName.inputValue.trim(),
                            password.inputValue.trim(),
                            lastLoginEntRecord!!.entName,
                            true,
                            resultEncryptpwd!!,
                            "",
                            "",
                            pswCheckoutHandler = {
                                verifyPwd(password.inputValue.trim(), it)
                            },
                            expiredPwdHandler = {
                                modifyPwd()
                            },
                            lastLoginInfoTable
                        ) { ret ->
                            operateLoginResultNew(ret)
                            0
                        }
                    } else {
                        modeSwitch = LoginUI.UserInput
                    }
                } else {
                    // The code is empty and the flag is true, so the request relies on auto login
                    // rather than a typed code.
                    loginOperation!!.smsLogin(
                        userMobile.inputValue,
                        "",
                        true
                    ) { ret ->
                        operateLoginResultNew(ret)
                        0
                    }
                }
            } else {
                modeSwitch = LoginUI.UserInput
            }
        }
    }

    /**
     * 判断忘记密码字段是否要显示
     */
    private fun judgeForgotPswVisible() {
        // Shown only when the reset strategy is not "0" and the form is in password mode. For
        // example, strategy "1" in SMS mode hides it.
        enableForgetPwd = "0" != lastLoginEntRecord!!.resetPwdStrategy
                && currentLoginMode == LOGIN_TYPE_PASSWORD
    }

    /**
     * Builds a list dialog from the translated service_moresetting string array. Indexes 0 and 1
     * open activities found by class name, and a missing class is only logged. Index 2 dials the
     * hotline from resources. Any other index shows a toast.
     */
    fun showServiceSetting() {
        val builder = AlertDialog.Builder(
            activity
        )
        val arrays: Array<String> =
            activity.resources.getStringArray(com.ixrenix.apaas.android.quarora_app_login.R.array.service_moresetting)
        builder.setItems(
            translate(arrays).toTypedArray(),
            DialogInterface.OnClickListener { dialog: DialogInterface?, index: Int ->
                when (index) {
                    0 -> try {
                        val clazz1 = Class.forName("com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity")
                        val intent1 = Intent(activity, clazz1)
                        activity.startActivity(intent1)
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }

                    1 -> try {
                        val clazz2 = Class.forName("com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity")
                        val intent2 = Intent(activity, clazz2)
                        activity.startActivity(intent2)
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }

                    2 -> {
                        val hotLineNum =
                            activity.getString(com.ixrenix.apaas.android.quarora_app_login.R.string.page_about_hot_line_num)
                        DeviceUtil.call(activity, hotLineNum)
                    }

                    else -> {
                        Toast.makeText(activity, "该功能开发中，敬请期待！", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        builder.show()
    }

    /**
     * Toggles Tracing and shows a toast with the new state and the device's Wi-Fi IP.
     */
    fun switchDevMode() {
        if (!Tracing.isOn()) {
            Tracing.setOn(true)
            val toast = Toast.makeText(
                activity, "",
                Toast.LENGTH_SHORT
            )
            toast.setText(
                String.format(
                    "%s\r\nWifi IP: %s",
                    activity.getString(com.ixrenix.apaas.android.quarora_app_login.R.string.develop_on),
                    Wifi.ip
                )
            )
            toast.show()
        } else {
            Tracing.setOn(false)
            val toast = Toast.makeText(
                activity, "",
                Toast.LENGTH_SHORT
            )
            toast.setText(
                String.format(
                    "%s\r\nWifi IP: %s",
                    activity.getString(com.ixrenix.apaas.android.quarora_app_login.R.string.develop_off),
                    Wifi.ip
                )
            )
            toast.show()
        }
    }
}
