/*
 * Handles the client side of login and logout for one activity. It loads per-tenant login settings
 * and saves them, runs each login variant, fetches captchas and ends sessions. The variants are
 * account/password through LoginCoroutine, SMS, position switch, open-auth token and same-day
 * cached auto-login. Work runs on IO coroutines from the activity's lifecycleScope or from
 * GlobalScope, and results go back to callbacks on Main. Requests share the instance's taskGroup,
 * which cancel() cancels and failure paths reset. A successful login stores tokens, caches the
 * user, creates the user directory, sets BizContext.isLogined and notifies services; logout clears
 * that state even when server calls fail.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.loginmodule.positionLogin as positionLoginFlow
import com.ixrenix.apaas.servicese.loginmodule.smsLogin as smsLoginFlow
import com.ixrenix.apaas.servicese.loginmodule.popMenuSelectPosition as selectPositionMenu
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.service.appupgrade.AppUpgradeManager
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig
import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.DesUtil
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity supplies strings, dialogs and the coroutine scope. uiOperation is optional and is
 * read only when tenant selection runs on a ComponentActivity.
 */
class LoginOperation(
    val activity: Activity,
    val uiOperation: LoginUiOperation? = null
) {
    companion object {
        private const val TAG = "KickoutLogout"

        /**
         * Volatile so a value written from an IO coroutine is seen by other threads;
         * makeLoginPositionInfo is the shown writer.
         */
        @Volatile
        var positionInfo: LoginPositionInfo? = null

        /**
         * Kept only in memory: entLogin strips the rsa node before the tenant config is written to
         * the database.
         */
        @Volatile
        var rsaPublicKey: String? = null
            set(value) {
                // Normalizes "" or "   " to null, so readers need only a null check.
                field = if (value.isNullOrBlank()) null else value
            }

        /**
         * entLogin calls this first, so a key from a previously loaded tenant cannot remain when
         * the new config has no rsa section or fails to load.
         */
        fun clearRsaPublicKey() {
            rsaPublicKey = null
        }

        fun makeLoginPositionInfo(positionID: String) {
            positionInfo = LoginPositionInfo(positionID)
        }

        /**
         * 仅清理客户端登录状态，不请求服务端。
         */
        fun forceLogoutIfNeed() {
            // Runs synchronously on the caller's thread: services are notified first, then tokens
            // and the cached user are cleared, then the login flag drops.
            ServiceLifecycleManager.performOnUserLogout()
            TokenStore.clear()
            UserInfo.clear()
            BizContext.isLogined = false
        }

        /**
         * 被挤下线时用传入的 token 通知服务端：先解绑设备，再退出登录，失败只记录日志。
         */
        fun notifyServerOnKicked(tokenOverride: String) {
            // unbind the device (first)
            try {
                // Each request waits for its response before moving on, so unbind completes or
                // fails before logout is sent.
                val bindUrl = BizHttpAddress.bizEndpoint + "/api/teapi/rolepermission/accountDevice/unbind"
                val bindParams = mapOf("devicecode" to DeviceUtil.getDeviceCode())
                val bindHeaders = BizHttpHeader.makeHeader().toMutableMap()
                // The token header is replaced with tokenOverride instead of the value makeHeader
                // put there.
                bindHeaders["token"] = tokenOverride
                // Any exception from sending or from toOKResult is caught below, so a failed
                // unbind does not stop the logout request.
                BizHttpRequest.sendBizHttpRequest(bindUrl, bindHeaders, BizHttpMethod.POST, bindParams)
                    .waitForResponse().toOKResult()
                Log.d(TAG, "被挤下线:unbind 成功")
            } catch (e: Exception) {
                Log.d(TAG, "被挤下线:unbind 失败 ${e.javaClass.simpleName}: ${e.message}", e)
            }
            // logout the server session (second)
            try {
                val logoutUrl = BizHttpAddress.bizEndpoint + "/api/auth/logout"
                val logoutHeaders = BizHttpHeader.makeHeader().toMutableMap()
                logoutHeaders["token"] = tokenOverride
                // The logout request is sent with an empty string body.
                BizHttpRequest.sendBizHttpRequest(logoutUrl, logoutHeaders, BizHttpMethod.POST, "")
                    .waitForResponse().toOKResult()
                Log.d(TAG, "被挤下线:auth/logout 成功")
            } catch (e: Exception) {
                Log.d(TAG, "被挤下线:auth/logout 失败 ${e.javaClass.simpleName}: ${e.message}", e)
            }
        }
    }

    /**
     * Null when the activity is not a ComponentActivity; every lifecycleScope?.launch then does
     * nothing and that method's callback never runs.
     */
    internal val lifecycleScope: LifecycleCoroutineScope?
        get() = when (activity) {
            is AppCompatActivity -> activity.lifecycleScope
            is ComponentActivity -> activity.lifecycleScope
            else -> null
        }

    /**
     * One group per LoginOperation; every request helper below goes through it, so cancel() and
     * reset() act on this instance's requests.
     */
    val taskGroup = BizTaskGroup()

    fun cancel() {
        taskGroup.cancelAll()
    }

    /**
     * Downloads the tenant's encrypted config and copies its settings onto lastLoginEntInfo. It
     * then persists the record, publishes the voice SDK parameters and saves a theme. The handler
     * takes no arguments, so callers learn of failure only by rereading the record.
     */
    fun entLogin(lastLoginEntInfo:LastLoginEntHistory, completionHandler:(()->Unit)){
        clearRsaPublicKey()
        lifecycleScope?.launch(Dispatchers.IO) {
            try {
                // Thrown errors here and below are caught by the outer catch, so the handler still
                // runs from finally.
                if(!Reachable.isNetworkAvailable()) {
                    throw LoginOperationException(activity.getString(R.string.network_not_available))
                }
                val tenantSettings = MultiPlatConfig.getTenentSettings(lastLoginEntInfo)
                // Only the "econfig" string of the tenant settings is used; an empty value aborts
                // before anything is decrypted or saved.
                val econfig = tenantSettings.dataAsJson().asJsonObject["econfig"].asString
                if(econfig.isEmpty()){
                    throw Exception("config is null")
                }

                val entConfigData = DesUtil.decryptWithDefault(econfig)
                val entConfig: EntCommConfig = Gson().fromJson(entConfigData, EntCommConfig::class.java)

                // 保存原始配置时去掉 rsa 节点
                lastLoginEntInfo.tenantraw = stripRsaNode(entConfigData!!)

                val login = entConfig.login
                lastLoginEntInfo.supportsmslogin = login?.enablesms ?: false
                // Stored as the strings "1"/"0"; a missing login section gives "0" for QR and
                // false for SMS.
                lastLoginEntInfo.supportqrcodelogin = if(login?.enableqrcode == true) "1" else "0"
                // With no login section Gson serializes null, so openauths becomes the text
                // "null".
                lastLoginEntInfo.openauths =  Gson().toJson(login?.openauths)

                val password = entConfig.password
                lastLoginEntInfo.checkpwdexp = password?.checkexp
                lastLoginEntInfo.changepwdtip = password?.checktips
                lastLoginEntInfo.initpassword = password?.initial
                lastLoginEntInfo.forcechangepwd = password?.forcechange ?: false
                // String templates turn a null encrymode or resetway into the text "null", not
                // into null.
                lastLoginEntInfo.encryptpwd = "${password?.encrymode}"
                lastLoginEntInfo.resetPwdStrategy = "${password?.resetway}"

                rsaPublicKey = entConfig.rsa?.publicKey

                val mobile = entConfig.ui?.mobile
                lastLoginEntInfo.logo = mobile?.logo
                lastLoginEntInfo.background = mobile?.background
                lastLoginEntInfo.themecolor = mobile?.themecolor
                lastLoginEntInfo.bgImageViewContentMode = mobile?.bgimageviewcontentmode
                lastLoginEntInfo.offlinebgload = mobile?.offlinebgload ?: false
                lastLoginEntInfo.localizing = if(mobile?.localizing == true) "true" else "false"

                val positionauth = mobile?.positionauth
                // Anything other than "0", including a missing value, stores "1"; applistauth
                // below follows the same rule.
                lastLoginEntInfo.positionauth = if(positionauth == "0") "0" else "1"

                val applistauth = mobile?.applistauth
                lastLoginEntInfo.applistauth = if(applistauth == "0") "0" else "1"

                //处理安卓字体大小标准化开关
                when (mobile?.androidFontSizeStandardization?.toString()) {
                    "1", "1.0", "true", "True", "TRUE" -> lastLoginEntInfo.androidFontSizeStandardization = "1"
                    "0", "0.0", "false", "False", "FALSE" -> lastLoginEntInfo.androidFontSizeStandardization = "0"
                    else -> lastLoginEntInfo.androidFontSizeStandardization = "0"
                }
                //处理客户端请求是否自动重试
                mobile?.clientAutoRetry?.let {
                    // Applied to the HTTP client at once, and the client is reset so later
                    // requests use the new retry setting; with no value the client is left as it
                    // was.
                    Log.d("BizClient", "get client auto retry from online: $it")
                    BizHttpClient.setAutoRetry(it)
                    BizHttpClient.resetClient()
                }

                //处理是否显示应用分类
                mobile?.showappsgroupname?.let {
                    // With no value the field keeps whatever the record already held;
                    // onlineservice below behaves the same way.
                    lastLoginEntInfo.showappsgroupname = if (it) "1" else "0"
                }

                //处理专属客服
                mobile?.onlineservice?.let {
                    lastLoginEntInfo.onlineservice = it
                }

                lastLoginEntInfo.forcecamera = mobile?.forcecamera ?: false
                lastLoginEntInfo.startfalconservice = mobile?.startfalconservice ?: false

                // 页面缓存开关
                lastLoginEntInfo.enablepagecache = mobile?.enablepagecache == true
                lastLoginEntInfo.pagecachecustomizable = mobile?.pagecachecustomizable == true

                //fly-eye日志客户端上报开关
                entConfig.log?.let {
                    // The whole log section is stored as JSON, and only when present; otherwise
                    // the previous flyeye value stays.
                    val gson = com.google.gson.Gson()
                    lastLoginEntInfo.flyeye = gson.toJson(it)
                }

                // navbgcolor 为空时使用默认主题
                val mobileNoNavColor = entConfig.ui?.mobile?.navbgcolor.isNullOrBlank()

                val xt = entConfig.smartXt
                val enable = xt?.enable ?: false
                val model = xt?.model ?: ""

                // Missing parts default to false and empty strings, so "initXt" is posted even
                // when the tenant has no smartXt section.
                val str = SmartXt(enable, model, xt?.xtKey ?: "", xt?.xtUrl ?: "", xt?.asrId ?: "", xt?.asrToken ?: "")

                //通知外部获取到语音SDK初始化参数
                GlobalObservable.postUpdate("initXt", str)
                // 保存企业登录信息到数据库
                UserInfoDB.updateLastLoginEntInfo(lastLoginEntInfo)

                try {
                    if (mobileNoNavColor) {
                        CustomAppTheme.saveThemeSelection(activity, "primaryBlue")
                    } else {
                        val colorStr = entConfig.ui?.mobile?.navbgcolor
                        // "dark" and any unrecognized value map to "primaryBlue", and "light" maps
                        // to "white"; a blank navbgcolor also gets "primaryBlue" above.
                        val theme = when {
                            colorStr == "dark" -> "primaryBlue"
                            colorStr == "light" -> "white"
                            else -> "primaryBlue"
                        }
                        CustomAppTheme.saveThemeSelection(activity, theme)
                    }
                } catch (e: Exception) { e.printStackTrace() }
            } catch (e: Exception) {
                // Failures are only printed; fields set on lastLoginEntInfo before the failure
                // stay changed in memory but are not saved.
                e.printStackTrace()
            } finally {
                // Launched as a child of the IO coroutine, so the handler runs on Main after
                // config handling ends, whether it succeeded or not.
                launch(Dispatchers.Main) {
                    completionHandler()
                }
            }
        }
    }

    private fun stripRsaNode(rawConfig: String): String {
        return try {
            // For input such as {"rsa":{...},"ui":{}} this returns {"ui":{}}; org.json
            // re-serializes, so key order and whitespace may differ from the input.
            val json = JSONObject(rawConfig)
            if (json.has("rsa")) {
                json.remove("rsa")
            }
            json.toString()
        } catch (e: Exception) {
            // Text that does not parse as a JSON object is returned unchanged, rsa node included.
            rawConfig
        }
    }

    /**
     * Runs synchronously on the caller's thread and throws LoginOperationException when no usable
     * history exists. Otherwise it restores the session only when the stored position token was
     * saved on the same calendar day and has not expired. Example: saved on day D, checked later
     * on day D before tokenExpires, gives (true, ...); checked on day D+1 gives (false, "过了当天日期").
     */
    fun preLogin(account:String, completionHandler:((Boolean, String)->Int)){
        val lastLoginInfo = UserInfoDB.getLastLoginInfo(account) ?: throw LoginOperationException(activity.getString(R.string.auto_login_config_lost))
        val choicePosition = Position.fromJSON(JSONObject(lastLoginInfo.choicePositionStr))
        UserInfoDB.getChoicePosition(lastLoginInfo.id, lastLoginInfo.choiceTenantStr)
        val choiceTenant = Tenant.fromJSON(JSONObject(lastLoginInfo.choiceTenantStr))
        val tempPositionList =  UserInfoDB.getChoicePosition(lastLoginInfo.id, choiceTenant.code)
        // The history must contain the position recorded as chosen in the last login; with no
        // match, auto-login is refused.
        val positionHistory = tempPositionList!!.find { it.choicePositionID == choicePosition.positionID } ?: throw LoginOperationException("没有对应的岗位自动登录信息" )
        // An update time that formatTimestamp cannot turn into a date is treated as missing
        // history.
        if(positionHistory.updateTime.toString().formatTimestamp(DateFormat.yMd) == null) throw LoginOperationException("没有对应的岗位自动登录信息" )

        if(TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd) == positionHistory.updateTime.toString().formatTimestamp(DateFormat.yMd) ) {
            //token是否过期
            if(TrueTimeService.getTrueTime().toLong() < positionHistory.tokenExpires.toLong()) {
                Log.d("AutoLogin", lastLoginInfo.account)

                val accountInfo = AccountInfo.fromJSON(JSONObject(lastLoginInfo.accountInfoStr))
                // Restores state in the same order as an online login: tokens, cached user, user
                // directory, login flag, then service notification.
                TokenStore.store(accountInfo.token, positionHistory.tokenExpires, positionHistory.refreshToken)
                UserInfo.storeCache(choiceTenant, accountInfo, choicePosition) //选择租户信息
                initUserBizPath()
                BizContext.isLogined = true
                ServiceLifecycleManager.performOnUserLogin()
                completionHandler(true, "可以直接登录")
            } else completionHandler(false, "token过期")
        } else completionHandler(false, "过了当天日期")
    }

    fun login(
        account:String,
        password:String,
        entName: String,
        isAutologin:Boolean,
        encryptpwd:String,
        captchaid: String,
        captcha: String,
        pswCheckoutHandler:(Boolean)->Boolean,
        expiredPwdHandler:()->Any,
        rememberInfo: LastLoginInfoHistory? = null,
        completionHandler:(BizResult<Map<String, Any>>)->Int
        ){
        Log.d("LoginOperation", "login")

        // Runs on GlobalScope rather than lifecycleScope, so it starts even when the activity is
        // not a ComponentActivity and is not cancelled with the activity.
        GlobalScope.launch(Dispatchers.IO) {
            // LoginCoroutine receives every argument plus this instance, so it can use this
            // object's request helpers and taskGroup.
            with(LoginCoroutine(account, entName, this@LoginOperation, encryptpwd, password, captchaid, captcha, pswCheckoutHandler, expiredPwdHandler, isAutologin, rememberInfo, completionHandler)) { login() }
        }
    }

    fun positionLogin(
        positionID: String,
        param: Map<String, Any>?,
        completionHandler:(BizResult<Map<String, Any>>)->Int
        ){
        lifecycleScope?.launch(Dispatchers.IO) {
            // The position switch is delegated to positionLoginFlow on IO; it only starts when
            // lifecycleScope exists.
            positionLoginFlow(positionID, completionHandler)
        }
    }
    fun smsLogin(account:String, password:String, isAutologin:Boolean, completionHandler:(BizResult<Map<String, Any>>)->Int){
        lifecycleScope?.launch(Dispatchers.IO) {
            // This instance is passed to smsLoginFlow, so the SMS flow can use this object's
            // request helpers.
            smsLoginFlow(isAutologin, this@LoginOperation, account, password, completionHandler)
        }
    }

    /**
     * Exchanges an already-issued aPaaS token for a full session. The order is: store tokens, pick
     * a tenant and product, choose the tenant, check for updates, bind the device, pick a
     * position, register push, then cache and persist. Success and failure are both reported
     * through completionHandler on Main.
     */
    fun openAuthLogin(aPaaSToken:String, authToken:String, entName: String, completionHandler: (BizResult<Map<String, Any>>) -> Int) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                if(!Reachable.isNetworkAvailable()) {
                    throw LoginOperationException(activity.getString(R.string.network_not_available))
                }

                val loginInfo = LoginRecordInfo()

                val moshi = Gson()
                // aPaaSToken must be a JSON object; a missing or non-string token field makes the
                // casts below throw, which the catch turns into a failure callback.
                val loginObj = moshi.fromJson(aPaaSToken, Map::class.java)
                //登陆后token值处理
                val token = loginObj["token"] as String
                val tokenExpires = loginObj["tokenexpires"] as String
                val refreshToken = loginObj["refreshtoken"] as String
                TokenStore.store(token, tokenExpires, refreshToken, authToken)
                //租户信息处理
                val tenantsJSONArray = JSONArray(moshi.toJson(loginObj["tenants"]))
                val tenants = Tenant.arrayFromJSON(tenantsJSONArray)
                loginInfo.tenants = tenants
                if(tenants.isEmpty()) throw LoginOperationException(activity.getString(R.string.no_tenants_available))

                val choiceProduct: Tenant.ProductVersion
                // The picker is skipped only for exactly one tenant with exactly one product
                // version; one tenant with two versions still shows the menu.
                val choiceTenant: Tenant = if(tenants.size==1 && tenants[0].productVersions.size == 1) {
                    choiceProduct = tenants[0].productVersions[0]
                    tenants[0]
                } else {
                    val r = popMenuSelectTenant(tenants) //弹出租户选择弹窗
                    choiceProduct = r.second
                    r.first
                }
                loginInfo.choiceTenant = choiceTenant
                loginInfo.choiceProductVersion = choiceProduct

                val result = chooseTenantRequest(
                    loginInfo.choiceTenant!!.accountCode,
                    loginInfo.choiceTenant!!.code,
                    loginInfo.choiceProductVersion!!.productCode,
                    loginInfo.choiceProductVersion!!.code
                )
                // Stores the choosetenant response data in TokenStore, so later requests carry the
                // tenant-scoped token.
                TokenStore.store(result.dataToString())

                //更新逻辑处理
                val result1 = AppUpgradeManager.checkUpdate(activity) { u, d ->
                    taskGroup.request(BizServiceTask::class) {
                        it.postBizURIRequest2(u, d)
                    }
                }
                if(result1 == AppUpgradeManager.SelectedResult.STARTDOWNLOAD) {//更新了就不往下走了
                    return@launch
                }

                // The bind result is ignored, but a thrown error aborts the login before account
                // info is fetched.
                bindingDeviceRequest(DeviceUtil.getDeviceCode())


                //岗位信息
                var result2 = getAccountInfoRequest()
                // With one position the first response's token is used. With several, a second
                // request is made with the chosen positionID so the stored token belongs to that
                // position.
                var hadMutliPosition = AccountInfo.hadMutliPosition(result2.dataAsJSON())
                if(hadMutliPosition.isEmpty()) {
                    throw LoginOperationException(activity.getString(R.string.no_positions_available))
                } else {
                    if(hadMutliPosition.size == 1) {
                        val accountInfo = AccountInfo.fromJSON(result2.dataAsJSON())
                        loginInfo.accountInfo = accountInfo
                        loginInfo.positions = hadMutliPosition
                        loginInfo.choicePosition = hadMutliPosition[0]
                        TokenStore.store(accountInfo.token)
                    } else {
                        val pos = popMenuSelectPosition(hadMutliPosition) //弹出岗位选择弹窗
                        //选择其他岗位登录，得到新的岗位业务Token
                        result2 = getAccountInfoRequest(pos.positionID)
                        val accountInfo = AccountInfo.fromJSON(result2.dataAsJSON())
                        loginInfo.accountInfo = accountInfo
                        loginInfo.positions = hadMutliPosition
                        loginInfo.choicePosition = pos
                        TokenStore.store(accountInfo.token)
                    }
                }

                //设备推送初始化：注册极光推送设备
                registerPushRequest()

                //缓存账号、租户、岗位信息
                UserInfo.storeCache(loginInfo.choiceTenant!!, loginInfo.accountInfo!!, loginInfo.choicePosition!!)
                initUserBizPath()//初始化用户业务目录

                //存入数据库中，以防万一
                val accountInfo = loginInfo.accountInfo!!
                UserInfoDB.saveChoiceTenant(accountInfo.accountCode, loginInfo.choiceTenant!!.code, loginInfo.choiceProductVersion!!.code)//选择租户信息
                UserInfoDB.saveChoicePosition(accountInfo.accountCode, loginInfo.choiceTenant!!.code, loginInfo.choicePosition!!.positionID, accountInfo, TokenStore.token, TokenStore.tokenExpires, TokenStore.refreshToken)  //岗位业务token
                // Open-auth login has no account or password, so empty strings are saved for both.
                UserInfoDB.saveLastLoginInfo("", "", entName, 1, loginInfo.tenants, loginInfo.positions, loginInfo.accountInfo, loginInfo.choiceTenant,loginInfo.choiceProductVersion,loginInfo.choicePosition)

                BizContext.isLogined = true
                // 通知各服务用户已登录
                ServiceLifecycleManager.performOnUserLogin()

                // The success callback runs on Main through GlobalScope after the login flag and
                // service notification are set.
                GlobalScope.launch(Dispatchers.Main) {
                    openAuthLoginCallback(completionHandler)(this)
                }
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                // Transport-level HTTP failures are logged as LoginBizHttpException; cancel and
                // business errors are logged as they are.
                val error = if(e is BizHttpException && e !is BizHttpCancelException && e !is BizHttpBusinessException) {
                    LoginBizHttpException(e.message, e)
                } else e
                error.printStackTraceAndLog()
                // Any failure clears local login state and resets the task group, so tokens stored
                // by earlier steps do not stay active.
                forceLogoutIfNeed()
                taskGroup.reset()//清除所有请求
                launch(Dispatchers.Main) {
                    openAuthLoginFailure(completionHandler, e)(this)
                }
            }
        }
    }


    fun getCaptcha(completionHandler:(Bitmap?, String)->Int) {
        lifecycleScope?.launch(Dispatchers.IO) {
            try {
                // The captcha GET is sent with no headers.
                val urlString = BizHttpAddress.bizEndpoint + "/api/auth/getcaptcha"
                val get = BizHttpRequest.sendBizHttpRequest(urlString, emptyMap(), BizHttpMethod.GET)
                    .waitForResponse().toOKResult()
                val ins = get.response.body?.byteStream()
                // The captcha id comes from the response header and is "" when that header is
                // absent.
                val captchaid = get.response.headers["captchaId"].orEmpty()

                // use closes the body stream after decoding, also when the stream is null; the
                // handler accepts a null bitmap.
                val bitmap = ins.use { BitmapFactory.decodeStream(it) }
                launch(Dispatchers.Main) {
                    getCaptchaCallback(completionHandler, bitmap, captchaid)(this)
                }
            } catch (e1: Exception) {
                var e = e1
                // Wraps transport-level HTTP failures, but not cancel or business errors, as
                // LoginBizHttpException before logging.
                if(e is BizHttpException && e !is BizHttpCancelException && e !is BizHttpBusinessException) {
                    e = LoginBizHttpException(e.message, e)
                }
                e.printStackTraceAndLog()
                taskGroup.reset()//清除所有请求
                launch(Dispatchers.Main) {
                    // The failure callback receives no error details.
                    getCaptchaFailure(completionHandler)(this)
                }
            }
        }
    }

    /**
     * 根据密码过期状态弹窗提醒。
     * 状态为空、"1" 或未知值时返回 true，状态 "2" 返回 false。
     */
    internal suspend fun showExpiredPwdAlert(
        pwdExpireStatus: String,
        pwdExpireMsg: String,
        expiredPwdHandler: () -> Any
    ): Boolean = suspendCoroutine { c ->
        if (pwdExpireStatus.isBlank()) {
            // A blank status resolves true at once without showing a dialog.
            c.resume(true)
            return@suspendCoroutine
        }
        when (pwdExpireStatus) {
            "1" -> c.resume(true)
            "2" -> {
                // Resumes false before the dialog is shown, so the caller goes on without waiting
                // for the user; the dialog only routes the buttons to expiredPwdHandler.
                c.resume(false)
                lifecycleScope?.launch(Dispatchers.Main) {
                    TipDialog.showTip(activity, "密码已过期", pwdExpireMsg, "去修改密码", "稍后修改",
                        null, ExpiredPwdAlertButtonListener(expiredPwdHandler))
                }
            }
            "3" -> {
                // The continuation is handed to the listener, so the caller stays suspended until
                // the user's choice resumes it.
                lifecycleScope?.launch(Dispatchers.Main) {
                    TipDialog.showTip(activity, "修改密码提醒", pwdExpireMsg, "去修改密码", "稍后修改",
                        null, ExpiredPwdAlertResultListener(c, expiredPwdHandler))
                }
            }
            else -> {
                // 未知状态放行
                c.resume(true)
            }
        }
    }

    /**
     * 弹选对话框 tenants
     * @param tenants 可选的租户列表
     * @return 返回选择的产品和租户的组合
     */
    suspend fun popMenuSelectTenant(tenants: Array<Tenant>): Pair<Tenant, Tenant.ProductVersion> {
        // Builds one menu entry per tenant and product version pair. For example, tenant A with
        // two versions and tenant B with one give three entries, and index 2 is B with its
        // version.
        val popMenuItems = mutableListOf<Pair<Tenant, Tenant.ProductVersion>>()
        tenants.forEach { tenant ->
            tenant.productVersions.forEach { product ->
                popMenuItems.add(Pair(tenant, product))
            }
        }

        // An unbuffered channel: the menu callback's send waits until receive below takes the
        // index.
        val ch = Channel<Int>()
        lifecycleScope?.async(Dispatchers.Main) {
            if (activity is ComponentActivity && uiOperation != null) {
                // ComponentActivity 路径：用注入的 LoginUiOperation 展示菜单
                val titles = popMenuItems.map { Pair(it.first.name, it.second.name) }.toTypedArray()
                // The send is a suspend call but the menu callback is not, so runBlocking bridges
                // the two on the UI thread.
                uiOperation.showPopMenu("选择产品", titles, { result ->
                    runBlocking { popMenuSendObject(ch, result)(this) }
                })
            } else {
                // 兜底：使用 PopupMenuHelper 展示菜单
                val popMenuList = popMenuItems.map { "${it.first.name}-${it.second.name}" }.toTypedArray()
                // The fallback shows "tenant-product" strings instead of title pairs; the index it
                // returns addresses the same list.
                PopupMenuHelper.show(activity, "选择产品", popMenuList, { position ->
                    runBlocking { popMenuSendInt(ch, position)(this) }
                })
            }
        }?.await()
        // await only waits for the menu to be shown; this receive suspends until a selection or a
        // cancel arrives.
        val selections = ch.receive()
        // A negative index means the user dismissed the menu; the cancel exception stops the login
        // flow that asked.
        if(selections < 0) throw BizHttpCancelException("cancel select tenant")
        return popMenuItems[selections]
    }

    /**
     * 弹选对话框 positions
     * @param positions 可以登录的岗位列表
     * @return 选择的岗位信息
     */
    suspend fun popMenuSelectPosition(positions: Array<Position>): Position {
        val popTitle = "请选择岗位".translate()
        val ch = Channel<Int>()

        // selectPositionMenu runs on Main and reports the chosen index through ch, the same way as
        // the tenant menu.
        lifecycleScope?.async(Dispatchers.Main) {
            selectPositionMenu(positions, popTitle, ch)
        }?.await()
        val selections = ch.receive()
        Log.d("loginPopMenu", "selections "+selections)
        if (selections < 0) throw BizHttpCancelException("cancel select position")
        // The index must be within positions; negative values were already handled as a cancel
        // above.
        return positions[selections]
    }


    internal fun initUserBizPath() { //初始化用户业务路径
        // The directory name is the cached user's unique ID, so UserInfo must be stored before
        // this runs.
        val ctx = ApplicationContext.getContext()!!
        val bizUserPath = ctx.filesDir.absolutePath + "/" + UserInfo.getUserUniqueID()
        BizContext.bizUserPath = bizUserPath

        //根据bizUserPath创建文件夹
        File(bizUserPath).mkdir()
    }


    /**
     * 用户登录请求封装
     * @param account String 用户名
     * @param password String 密码
     * @return 服务器返回的信息
     */
    internal fun loginRequest(account: String, password: String, encryptpwd: String, captchaid: String, captcha: String): BizHttpOKResult {
        // clienttypecode "3" is sent as a constant, as in smsLoginRequest.
        val param = mapOf(
            "username" to account,
            "password" to password,
            "clienttypecode" to "3",
            "captchaid" to captchaid,
            "captcha" to captcha,
            "encryptpwd" to encryptpwd
        )
        val header = BizHttpHeader.makeHeader().toMutableMap()
        // The token header comes from getSpStoreToken instead of the default header.
        header["token"] = TokenStore.getSpStoreToken()
        return taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/auth/login", header, param)}
    }

    /**
     * 账号选择租户和产品请求封装
     * @param accountCode String 账号ID
     * @param tenantCode String 租户ID
     * @param productCode String 产品ID
     * @param productVersionCode String 产品版本ID
     * @return 服务器返回的信息
     */
    internal fun chooseTenantRequest(
        accountCode: String,
        tenantCode: String,
        productCode: String,
        productVersionCode: String

    ): BizNoErrResult {
        val param = mapOf(
            "accountcode" to accountCode,
            "tenantcode" to tenantCode,
            "productcode" to productCode,
            "productversioncode" to productVersionCode
        )
        // The posted parameters are only the four codes; headers come from postBizURIRequest.
        return taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/auth/choosetenant", param)}
    }


    /**
     * 获取岗位业务信息
     * @param positionID String 岗位id
     * @return 岗位业务信息
     */
    internal fun getAccountInfoRequest(positionID: String = ""): BizNoErrResult {
        // An empty positionID is the default; openAuthLogin passes a real one only after the user
        // picks among several positions.
        val param = mapOf(
            "clientversion" to DeviceUtil.getClientVersion()[0],
            "positionid" to positionID,
            "deviceinfo" to DeviceUtil.getDeviceInfo(),
            "sysversion" to (if(DeviceUtil.harmonyOsv()?.contains("harmony") == true) "HarmonyOS " else "Android ") + DeviceUtil.getSysVersion(),
            "appcode" to "",
            "devicecode" to DeviceUtil.getDeviceCode()
        )
        return taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/teapi/rolepermission/account/getaccountinfo", param)}
    }

    /**
     * 验证码登陆
     * @param mobile String 手机号
     * @param smsCode String 短信验证码
     */
    internal fun smsLoginRequest(mobile: String, smsCode: String): BizNoErrResult {
        val param = mapOf(
            "mobile" to mobile,
            "smscode" to smsCode,
            "clienttypecode" to "3"
        )
        // The SMS code is sent in plain form together with the mobile number.
        return taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/auth/smslogin", param)}
    }

    /**
     * 重新绑定设备并保存返回的 token
     */
    private fun rebindDevice() {
        try {
            // Takes the token and refresh token from the bind response and stores them; any error
            // leaves the current tokens unchanged.
            val rebindResult = bindingDeviceRequest(DeviceUtil.getDeviceCode())
            val rebindToken = rebindResult.dataAsJSON().getString("token")
            val rebindRefreshToken = rebindResult.dataAsJSON().getString("refreshtoken")
            TokenStore.store(rebindToken, rebindRefreshToken)
        } catch (e: Exception) {
            // 忽略绑定失败
        }
    }

    /**
     * 客户端设备码绑定到远端设备码
     * @param deviceCode 客户端设备码
     * @return 绑定结果
     */
    internal fun bindingDeviceRequest(deviceCode: String): BizNoErrResult {
        // reduce concatenates all version parts without a separator, e.g. "a" and "b" give "ab";
        // an empty array would make reduce throw.
        val clientVer = DeviceUtil.getClientVersion().reduce { a, b -> a + b }
        val param = mapOf(
            "devicecode" to deviceCode,
            "deviceinfo" to DeviceUtil.getDeviceInfo(),
            "sysversion" to DeviceUtil.getSysVersion(),
            "clientversion" to clientVer
        )
        return taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/teapi/rolepermission/accountDevice/bind",param)}
    }

    /**
     * 注册极光推送设备
     */
    internal fun registerPushRequest() {
        try {
            val param = mapOf(
                "pushdevicecode" to JPushInterface.getRegistrationID(ApplicationContext.getContext()),
                "pushowner" to "",
                "devicecode" to DeviceUtil.getDeviceCode(),
                "pushcer" to ""
            )
            taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/teapi/rolepermission/accountDevice/registerPush",param)}
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            // Every error is logged, but only cancellation is rethrown, so a cancelled login still
            // stops here.
            if (e is BizHttpCancelException) throw e
        }
    }

    /**
     * JvmOverloads generates overloads with the default flags for Java callers.
     */
    @JvmOverloads
    fun logout(realLogout: Boolean = true, markPwdReset:Boolean = true, completionHandler:(()->Unit)) {
        lifecycleScope?.launch(Dispatchers.IO) {
            try {
                // Services are notified before any server request; an unbind failure skips the
                // server logout, since both are in the same try.
                ServiceLifecycleManager.performOnUserLogout()

                //解绑设备
                unBindingDeviceRequest()
                // With realLogout false the device is only unbound and the server session is not
                // logged out.
                if(realLogout) logout()
            } catch (e: Exception) {
                // 请求失败也继续清理本地登录信息
            } finally {
                try {
                    // Called with an empty value and null; a failure is printed and does not stop
                    // the local cleanup in the inner finally.
                    UserInfoDB.changePassword("", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    TokenStore.clear()
                    TokenStore.clearToken()
                    UserInfo.clear()
                    // markPwdReset defaults to true, so a plain logout() call marks the password
                    // reset.
                    if(markPwdReset) LoginOperationConst.markPwdReset(true)
                    BizContext.isLogined = false
                }

                // The completion callback runs on Main after local state is cleared, whether or
                // not the server requests succeeded.
                launch(Dispatchers.Main) {
                    completionHandler()
                }
            }
        }
    }

    private fun removeDeviceCodeRequest(accountInfo: AccountInfo, idHasBind: String) {
        var accountDeviceid = ""
        val param = mapOf(
            "accountcode" to accountInfo.accountCode
        )
        // Lists the account's bound devices and finds the accountdeviceid whose devicecode equals
        // idHasBind.
        val result = taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/teapi/rolepermission/accountDevice/getDevices",param)} as BizNoErrResult

        //遍历列表拿到accountDeviceid字段
        val bindDevices = GsonUtil.jsonToList(result.data.toString(), BindingInfo::class.java)
        for(device in bindDevices) {
            if(device.devicecode == idHasBind) {
                accountDeviceid = device.accountdeviceid ?: ""
                break
            }
        }

        // With no matching device no remove request is sent.
        if(accountDeviceid.isNotBlank()) {
            val param1 = mapOf(
                "accountdeviceids" to listOf(accountDeviceid),
                "accountcode" to accountInfo.accountCode
            )
            taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/teapi/rolepermission/accountDevice/remove",param1)}
        }
    }

    private fun unBindingDeviceRequest(): BizNoErrResult {
        val param = mapOf(
            "devicecode" to DeviceUtil.getDeviceCode()
        )
        // Unbinds this device's code using the headers postBizURIRequest supplies.
        return taskGroup.request(BizServiceTask::class) {it.postBizURIRequest("/api/teapi/rolepermission/accountDevice/unbind", param)}
    }


    /**
     * 退出登录请求
     * @return 服务器信息
     */
    private fun logout(): BizHttpOKResult {
        // The server logout is sent through postBizURIRequest2 with an empty body.
        return taskGroup.request(BizServiceTask::class) {it.postBizURIRequest2("/api/auth/logout", "")}
    }
}
