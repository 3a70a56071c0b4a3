/*
 * Runs a phone-number auto-registration flow and a trial-expiry check for one activity, and
 * reports each outcome through a tip dialog and an AutoRegisterCallback. checkInit must pass
 * before registering: it checks the JiYan SDK state, the network type and whether the carrier has
 * changed. registerByPhone reads a multi-platform config to get the smartcenter base URL, posts an
 * AES-encrypted content body and decrypts the reply. It then keeps the env name, account and
 * password in companion fields and saves the tenant code in preferences under the env name.
 * getTenantTrialRegisterInfo reads that tenant code back for trial environments. Server error
 * types become dialogs, and the dialog buttons turn into callback success or fail.
 */
package com.ixrenix.apaas.android.login.autoregister

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.meituan.android.walle.WalleChannelReader
import com.ixrenix.apaas.android.login.ui.RegisterTipDialog
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.jiyan.AesUtil
import com.ixrenix.apaas.servicese.jiyan.JiYan
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigException
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.jiyansdk.GlobalAuthInfo
import com.ixrenix.jiyansdk.utils.ActiveNetworkType
import com.ixrenix.jiyansdk.utils.NetworkInfo
import com.ixrenix.jiyansdk.utils.OperatorType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Auto注册操作对象
 */
class AutoRegisterOperation(val activity: AppCompatActivity) {
    /**
     * 默认服务电话
     */
    var defalutPhone: String = "400-000-0000"

    /**
     * jiyan初始化检测
     * @return 是否检测通过
     */
    fun checkInit(): Boolean {
        // While the SDK is still initializing, registration is refused and no re-init is started,
        // because one is already running.
        if (JiYan.isInitializing) {
            showRegisterDialog("SDK正在初始化，请稍后重试")
            return false
        }
        // Only code "0" counts as a successful init; any other value, including null, goes to the
        // error branch.
        if ("0" == JiYan.code) {
            val networkType = NetworkInfo.getActiveNetworkType()
            // The carrier-based number lookup needs mobile data, so only MOBILE or MOBILEWIFI can
            // pass; every other network type fails here.
            if (networkType == ActiveNetworkType.MOBILE || networkType == ActiveNetworkType.MOBILEWIFI) {
                val operatorType: OperatorType = NetworkInfo.getOperatorType()
                val operatorString = OperatorType.getString(operatorType)
                // If the current carrier string differs from the one recorded at init, as after a
                // SIM switch, the SDK is reinitialised and the caller has to retry later.
                if (operatorString != GlobalAuthInfo.getInitOpType()) {
                    showRegisterDialog("流量卡切换，请稍后重试")
                    JiYan.init(activity)
                    return false
                }
            } else {
                showRegisterDialog("获取手机号码失败，请开启手机移动网络")
                return false
            }
            return true
        } else {
            // A null code or message falls back to "1" and a generic text, which checkErrorCode
            // sends to the contact-us dialog.
            val errorCode = if (JiYan.code != null) JiYan.code!!  else "1"
            val errorMsg =if (JiYan.msg != null) JiYan.msg!! else "其他错误"
            checkErrorCode(errorCode,errorMsg)
            // The SDK is reinitialised after every failed init so that a later checkInit call can
            // pass.
            JiYan.init(activity)
            return false
        }
    }

    /**
     * 极验初始化错误码解析检测
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    fun checkErrorCode(errorCode: String, errorMsg: String) {
        // Built up front but used only by the final catch-all branch below.
        val content = "发生错误！请联系${defalutPhone}；\n错误提示：$errorMsg"
        // These four codes are shown as "no mobile network"; 90002 is treated as a carrier switch
        // and also reinitialises the SDK.
        if(errorCode == "10001"||
                errorCode == "10003"||
                errorCode == "10004"||
                errorCode == "10005"){
            showRegisterDialog("获取手机号码失败，请开启手机移动网络")
        } else if (errorCode=="90002"){
            showRegisterDialog("流量卡切换，请稍后重试", "确认")
            JiYan.init(activity)
        } else {
            // errorType "1" makes the confirm button dial defalutPhone, and because the content
            // contains that number the confirm label is changed to the contact text.
            showRegisterDialog(content,"确认", "1", defalutPhone)
        }
    }

    /**
     * 电话注册
     * @param bodymap Request Body数据
     * @param callback Auto接口通用回调
     */
    fun registerByPhone(bodymap: HashMap<String, String>,callback: AutoRegisterCallback<String>) {
        // The whole request runs on IO. Any exception, such as an empty config list, a bad cast or
        // a failed decrypt, lands in the catch, which shows a dialog that ends in callback.fail.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                //多平台应用配置
                val config_request =
                    MultiPlatConfig.getMultiPlatConfigRequest("玄瞳食品有限公司").second
                val config_string = config_request.response.peekBody(Long.MAX_VALUE).string()
                val config_list = config_request.dataAsList()
                if (config_list.isEmpty()) throw MultiPlatConfigException("企业名称不匹配")
                val config_data = config_list[0]
                // smartcenter is the base URL for the register endpoint; a value that is not a
                // String throws ClassCastException and is caught below.
                val smartcenter = (config_data as Map<*, *>)["smartcenter"] as String?

                //body中content加密
                val contentMap: MutableMap<String, String> = LinkedHashMap()
                // A missing key does not throw here: toString on null gives the text "null", which
                // is then sent as is.
                contentMap["token"] = bodymap["token"].toString()
                val networkType: OperatorType = NetworkInfo.getOperatorType()
                // Only the CTCC operator type adds authCode; the carrier string itself is sent for
                // every type.
                if(networkType == OperatorType.CTCC){
                    val authCode = GlobalAuthInfo.getAuthCode()
                    contentMap["authCode"] = authCode
                }
                contentMap["carrier"] = OperatorType.getString(networkType)
                contentMap["clientType"] = "android"
                // Uses the channel that Walle reads from the APK and falls back to "market" when
                // there is none.
                contentMap["source"] = WalleChannelReader.getChannel(ApplicationContext.context) ?: "market"
                contentMap["companyname"] = bodymap["companyname"].toString()
                contentMap["contactname"] = bodymap["contactname"].toString()
                contentMap["needintroduction"] = bodymap["needintroduction"].toString()
                // LinkedHashMap keeps insertion order, so the JSON fields are written in the order
                // they were added.
                val content: String = Gson().toJson(contentMap)

                // The server gets only the encrypted JSON under the single "content" key; a null
                // result from encrypt throws and is caught below.
                val encryptString = AesUtil.encrypt(content)!!
                val bodyMap: Map<String, String> = mapOf("content" to encryptString)

                //接口请求
                val url = "$smartcenter/api/smartcenter/appRegister/registerByPhone"
                val register_request = BizHttpRequest.sendBizHttpRequest(
                    url,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    bodyMap
                ).waitForResponse().toOKResult()
                // peekBody copies the body without consuming the response, so the body can still
                // be read elsewhere.
                val register_string =
                    register_request.response.peekBody(Long.MAX_VALUE).string()
                val registerInfo = Gson().fromJson(register_string,AutoRegisterInfo::class.java)
                // Only code 200 has data.content to decrypt; any other code shows the server msg
                // or "未知错误".
                if (registerInfo.code == 200) {
                    //解密注册结果
                    val registerContent = AesUtil.decrypt(registerInfo.data.content)
                    val resultData = Gson().fromJson(registerContent,AutoRegisterContent::class.java)
                    // envName and account are set even when errortype is present, so the type "2"
                    // dialog can pass envName to the callback.
                    envName = resultData.envname  ?: ""
                    account = resultData.username ?: ""
                    // The tenant code is saved under the env name as key in "AUTO_REGISTER";
                    // getTenantTrialRegisterInfo reads it back using the last login's entName.
                    SPUtils.putString(ApplicationContext.context, "AUTO_REGISTER",
                        resultData.envname ?: "", resultData.tenantcode ?: "")
                    // An empty or null errortype means success: the password is kept and the
                    // callback gets envname on Main.
                    if (TextUtils.isEmpty(resultData.errortype)) {
                        password = resultData.password  ?: ""
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            callback.success(resultData.envname)
                        }
                    } else {
                        // Uses the service phone from the server unless it is null or empty.
                        val customerServicePhone = resultData.customerservicephone.takeIf {
                            !TextUtils.isEmpty(resultData.customerservicephone)
                        } ?: defalutPhone
                        parseErrorType(resultData.errortype,
                            customerServicePhone, resultData.envname, callback)
                    }
                } else {
                    // errorType "1" is passed with the callback, so pressing confirm dials the
                    // number and then calls fail.
                    showRegisterDialog("发生错误！请联系${defalutPhone}；\n错误提示：${registerInfo.msg ?: "未知错误"}",
                        "确认", "1", defalutPhone, callback)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // errorType and phoneNumber are empty, so either button ends in callback.fail.
                showRegisterDialog(ex.message ?: "未知错误", "", "", "", callback)
            }
        }
    }

    /**
     * 获取试用用户续用信息
     * @param lastLoginEntRecord 上一次的登录信息
     * @param callback Auto接口通用回调
     */
    fun getTenantTrialRegisterInfo(lastLoginEntRecord: LastLoginEntHistory, callback: AutoRegisterCallback<Boolean>) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The env data comes from the stored last-login raw JSON; only entName is taken
                // from lastLoginEntRecord.
                val lastJSONObject = JSONObject(UserInfoDB.getLastLoginEntInfo().entraw)
                // A missing key or an unexpected type throws, the catch swallows it, and the flow
                // still reaches callback.success(true).
                val respData = (lastJSONObject.get("resp_data") as JSONArray)
                val lastLoginEntObj = respData[0] as JSONObject
                val envType = if (lastLoginEntObj.has("envtype"))
                    lastLoginEntObj.get("envtype").toString() else ""
                val envId = if (lastLoginEntObj.has("envid"))
                    lastLoginEntObj.get("envid").toString() else ""
                // Only "try" environments are checked; any other envtype goes straight to success.
                if (envType == "try"){
                    // The tenant code was saved by registerByPhone under the env name; it defaults
                    // to empty if none was stored.
                    val tenantCode = SPUtils.getString(ApplicationContext.context,
                        "AUTO_REGISTER", lastLoginEntRecord.entName, "")
                    // If the result is not a BizHttpOKResult, the cast throws and the catch
                    // handles it.
                    val taskRt = BizTaskGroup().request(BizServiceTask::class) {
                        it.postBizURIRequest2(
                            "/api/smartcenter/appRegister/getTenantTrialRegisterInfo",
                            mapOf("envid" to envId,
                                "envname" to lastLoginEntRecord.entName,
                                "tenantcode" to tenantCode)
                        )
                    } as BizHttpOKResult
                    val resultString = taskRt.response.peekBody(Long.MAX_VALUE).string()
                    val resultInfo:TenantTrialRegisterInfo = GsonBuilder().create().
                    fromJson(resultString,TenantTrialRegisterInfo::class.java)
                    val trialData = resultInfo.data
                    // The flow is blocked only when code is 200, data is present and expired is
                    // true.
                    if (resultInfo.code == 200 &&
                        trialData != null && trialData.expired){
                        // fail runs here on the IO coroutine, before the dialog is shown; the
                        // return below skips the success call.
                        callback.fail(resultInfo.code.toString(), resultInfo.msg)
                        val tempPhone = if(TextUtils.isEmpty(trialData.customerservicephone)) defalutPhone
                        else trialData.customerservicephone
                        // Type "1" shows the expired message. No callback is passed, so the dialog
                        // buttons do not call the callback a second time.
                        parseErrorType("1",tempPhone,trialData.envname)
                        return@launch
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // Reached when the env is not a trial, when it has not expired, or after any
            // exception.
            launch(Dispatchers.Main) {
                callback.success(true)
            }
        }
    }


    /**
     * 解析注册失败消息弹窗提示
     * @param errortype 错误码
     * @param customerservicephone 服务电话
     * @param envname 环境名称
     * @param callback 回调
     */
    private fun parseErrorType(errortype: String, customerservicephone: String, envname: String,
                               callback: AutoRegisterCallback<String>? = null) {
        // Types "1" to "5" each get their own text. Types 1, 3 and 4 show the service phone so the
        // confirm button can dial it; any other value shows the raw errortype.
        when (errortype) {
            "1" -> {
                showRegisterDialog("您的免费账号已过期，如需继续试用请联系${customerservicephone}",
                    "确认", errortype, customerservicephone, callback)
            }
            "2" -> {
                showRegisterDialog("您已在【${envname}】注册有账号，是否跳转登录？",
                    "取消", errortype, "", callback)
            }
            "3" -> {
                showRegisterDialog("您的免费账号已停用，如需继续试用请联系${customerservicephone}",
                    "确认", errortype, customerservicephone, callback)
            }
            "4" -> {
                showRegisterDialog("注册成功！账号密码生成中，请留意短信通知。如有疑问，请咨询${customerservicephone}",
                    "确认", errortype, customerservicephone, callback)
            }
            "5" -> {
                showRegisterDialog("您在其他企业已有账号，注册失败!请通过您的企业账号进行登录",
                    "", errortype, "", callback)
            }
            else -> {
                showRegisterDialog("注册失败，errorType:$errortype,请咨询${customerservicephone}",
                    "确认", "", customerservicephone, callback)
            }
        }
    }


    /**
     * 弹窗提示
     * @param content 提示内容
     * @param cancelMsg 取消按钮文字
     * @param errorType 错误码
     * @param phoneNumber 服务电话
     * @param callback 回调
     */
    private fun showRegisterDialog(content: String, cancelMsg:String = "",
                                   errorType: String = "", phoneNumber: String = "",
                                   callback: AutoRegisterCallback<String>? = null) {
        // Always switches to Main because callers may still be on an IO coroutine.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val registerTipDialog: RegisterTipDialog.Builder =
                RegisterTipDialog.Builder(activity)
                    .setCancel(cancelMsg)
                    .setCallBackListener(object : RegisterTipDialog.Builder.CallBackListener {

                        override fun ensure() {
                            // On "2" (already registered), confirm returns envName to the callback
                            // for login. On 1, 3 and 4 it dials and then fails. Any other type
                            // only fails.
                            when (errorType) {
                                "2" -> {
                                    callback?.success(envName)
                                }
                                "1",
                                "3",
                                "4" -> {
                                    DeviceUtil.call(activity, phoneNumber ?: defalutPhone)
                                    callback?.fail("","")
                                }
                                else -> {
                                    callback?.fail("","")
                                }
                            }
                        }

                        override fun cancel() {
                            // Declining the jump to login for type "2" clears the stored env name,
                            // account and password.
                            if (errorType == "2") {
                                clear()
                            }
                            callback?.fail("","")
                        }

                    })
            // The emptiness check is needed because every string contains "", so an empty number
            // would always relabel the button. With "400…" inside the text the label becomes the
            // contact text.
            if (content.contains(phoneNumber) && !TextUtils.isEmpty(phoneNumber)) {
                registerTipDialog.setConfirm("联系我们")
            }
            registerTipDialog.setContentMsg(content)
            registerTipDialog.create().show()
        }
    }

    companion object {
        @Volatile
        var envName: String = ""

        @Volatile
        var account: String = ""

        @Volatile
        var password: String = ""

        /**
         * Resets all three shared credentials to empty.
         */
        fun clear() {
            envName =""
            account = ""
            password = ""
        }
    }
}
