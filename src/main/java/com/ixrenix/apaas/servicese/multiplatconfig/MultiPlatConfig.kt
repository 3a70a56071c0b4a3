/*
 * Resolves which business server an enterprise name maps to by asking a list of proxy config
 * servers, and keeps that choice across restarts. On first use, the object loads the proxy list,
 * the preferred proxy and the business endpoint from the "entConfig" preferences. If no endpoint
 * is saved there, it falls back to the last-login record. refreshMultiPlatConfig calls
 * getMultiPlatConfigRequest, which tries the proxies in order, then parses the first returned
 * entry into a LastLoginEntHistory, sets BizHttpAddress.bizEndpoint, and saves both the
 * preferences and the history. The getters at the end reread that saved history, not in-memory
 * state.
 */
package com.ixrenix.apaas.servicese.multiplatconfig

import com.google.gson.Gson
import com.ixrenix.apaas.flylog.probe.LogProbe
import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.SPHelper
import org.json.JSONArray
import org.json.JSONObject

object MultiPlatConfig {
    /**
     * The proxy that last answered, as loaded from preferences in init; getMultiPlatConfigRequest
     * tries it before the others.
     */
    private var defaultIP = ""
    /**
     * Known proxy base URLs in insertion order; setAddress grows the list, and a preference load
     * replaces it wholesale.
     */
    private val configIP: MutableList<String> = ArrayList()
    const val MULTIPLATFORM_CONFIG = "multiplat_config"

    /**
     * Runs on first access of the object, so any call here first loads saved state, clearing and
     * then restoring bizEndpoint.
     */
    init {
        resetEntConfigFromSP()
    }

    /**
     * 添加尚未存在的代理地址
     */
    fun setAddress(ipList: List<String>) {
        // Only addresses missing from configIP are appended, and order is kept: configIP [a, b]
        // with ipList [b, c] becomes [a, b, c].
        val needUpdate = ArrayList<String>()
        ipList.forEach {
            if (!configIP.contains(it)) {
                needUpdate.add(it)
            }
        }
        configIP.addAll(needUpdate)
    }

    /**
     * 刷新当前企业配置
     */
    @Throws(java.lang.Exception::class)
    fun refreshMultiPlatConfig(entName: String): BizNoErrResult {
        // With the feature off, nothing is requested and an empty result is returned, leaving the
        // endpoint unchanged.
        if (!MultiPlatConfigConst.isEnableMultiPlatConfig()) {
            return BizNoErrResult(arrayOf<Any>(), null, null)
        }
        val response = getMultiPlatConfigRequest(entName)
        val multiIP = response.first
        val okresult = response.second
        // peekBody copies the body without consuming it, so the raw text can be saved while
        // okresult.response is still returned to the caller readable.
        val respContent =
            okresult.response.peekBody(Long.MAX_VALUE).string()
        val respData = okresult.dataAsList()
        // An empty data list means the proxy returned no entry for this name, which ends in the
        // name-mismatch exception.
        if (respData.isNotEmpty()) {
            // 只取第1个
            val data = respData[0] as Map<*, *>
            val bizIP = data["business"] as String?
            if (bizIP == null || bizIP == "") {
                throw MultiPlatConfigException("企业IP格式错误")
            } else {
                var appContextPath = ""
                var bizHost = bizIP
                // 分割业务路径
                val bizIPs = bizIP.split(":")
                when (bizIPs.size) {
                    2 -> {
                    }
                    3 -> {
                        appContextPath = ":" + bizIPs[2]
                        bizHost = bizIPs[0] + ":" + bizIPs[1]
                    }
                    else -> {
                        throw MultiPlatConfigException("企业IP格式错误")
                    }
                }
                // 获取登陆界面的背景等信息
                val lastLoginEntHistory =  LastLoginEntHistory()

                // Every field read below sits in this try, so a wrong-typed value hitting a plain
                // cast, or a save failure, surfaces as the generic fetch-failed exception after
                // the stack trace is printed.
                try {
                    // 通过多企业配置业务服务器的IP地址
                    BizHttpAddress.bizEndpoint = bizIP

                    // The full business string, not bizHost, is both stored here and used as the
                    // endpoint.
                    lastLoginEntHistory.business = bizIP
                    lastLoginEntHistory.entName = entName
                    // 保存原始响应
                    lastLoginEntHistory.entraw = respContent ?: ""

                    // 获取信息 租户code
                    val tenantcode = data["tenantcode"]
                    if (tenantcode != null) {
                        lastLoginEntHistory.tenantcode = tenantcode as String
                    }
                    // 获取信息 是否支持短信验证码
                    val supportsmslogin = data["supportsmslogin"]
                    if (supportsmslogin != null) {
                        lastLoginEntHistory.supportsmslogin =
                            (supportsmslogin as String == "true")
                    }
                    // 初始化重置密码策略
                    lastLoginEntHistory.resetPwdStrategy = "0"
                    // 获取信息 重置密码策略：1支持，0不支持
                    val fungeyeSupportResetPwd = data["supportresetpwd"] as String?
                    if (fungeyeSupportResetPwd != null) {
                        // 本地设置 (1支持，0不支持)
                        if ("true" == fungeyeSupportResetPwd || "1" == fungeyeSupportResetPwd) {
                            // Normalizes "true"/"1" to "1" and "false"/"0" to "0"; any other
                            // string, e.g. "2", is stored verbatim, and a missing key keeps "0".
                            lastLoginEntHistory.resetPwdStrategy = "1"
                        } else if ("false" == fungeyeSupportResetPwd || "0" == fungeyeSupportResetPwd) {
                            lastLoginEntHistory.resetPwdStrategy = "0"
                        } else {
                            lastLoginEntHistory.resetPwdStrategy =
                                fungeyeSupportResetPwd
                        }
                    }

                    // 获取信息 Logo
                    val logo = data["logo"]
                    if (logo != null) {
                        lastLoginEntHistory.logo = logo as String
                    }
                    // 获取信息 background
                    val background = data["background"]
                    if (background != null) {
                        lastLoginEntHistory.background = background as String
                    }
                    // 获取信息 themecolor
                    val themecolor = data["themecolor"]
                    if (themecolor != null) {
                        lastLoginEntHistory.themecolor = themecolor as String
                    }
                    // 获取信息 bgImageViewContentMode
                    val bgImageViewContentMode = data["bgimageviewcontentmode"]
                    if (bgImageViewContentMode != null) {
                        lastLoginEntHistory.bgImageViewContentMode =
                            bgImageViewContentMode as String
                    }
                    // 获取信息 Skin
                    val skin = data["android"] as Map<*, *>?
                    if (skin != null) {
                        // The nested android map is stored as a JSON string, not as an object.
                        lastLoginEntHistory.skin = Gson().toJson(skin)
                    }

                    // 获取信息 初始化密码
                    val initpassword = data["initpassword"]
                    if (initpassword != null) {
                        lastLoginEntHistory.initpassword = initpassword as String
                    }
                    // 获取信息 checkpwdexp
                    val checkpwdexp = data["checkpwdexp"]
                    if (checkpwdexp != null) {
                        lastLoginEntHistory.checkpwdexp = checkpwdexp as String
                    }
                    // 获取信息 changepwdtip
                    val changepwdtip = data["changepwdtip"]
                    if (changepwdtip != null) {
                        lastLoginEntHistory.changepwdtip = changepwdtip as String
                    }
                    // 获取信息 自动切换到修改密码界面
                    lastLoginEntHistory.forcechangepwd = false
                    // Here and for supportsmslogin and offlinebgload, only the exact string "true"
                    // gives true; "1" or "TRUE" give false.
                    val forcechangepwd = data["forcechangepwd"]
                    if (forcechangepwd != null) {
                        lastLoginEntHistory.forcechangepwd = (forcechangepwd as String == "true")
                    }
                    // 获取信息 openauths
                    lastLoginEntHistory.openauths = ""
                    // The openauths list is re-serialized to JSON; when absent, the empty string
                    // set above remains.
                    val openauths = data["openauths"] as List<*>?
                    if (openauths != null) {
                        lastLoginEntHistory.openauths =
                            Gson().toJson(openauths)
                    }
                    // 获取信息 离线加载
                    lastLoginEntHistory.apply {
                        this.offlinebgload = false
                        val offlinebgload = data["offlinebgload"]
                        if (offlinebgload != null) {
                            this.offlinebgload = ((offlinebgload as String) == "true")
                        }
                    }

                    // 获取信息 encryptpwd
                    lastLoginEntHistory.encryptpwd = ""
                    val encryptpwd = data["encryptpwd"]
                    if (encryptpwd != null) {
                        lastLoginEntHistory.encryptpwd = encryptpwd as String
                    }
                    // 获取信息 supportqrcodelogin
                    lastLoginEntHistory.supportqrcodelogin = ""
                    val supportqrcodelogin = data["supportqrcodelogin"]
                    if (supportqrcodelogin != null) {
                        lastLoginEntHistory.supportqrcodelogin = supportqrcodelogin as String
                    }
                    // showappsgroupname and the two page-cache flags are fixed here, whatever the
                    // response holds.
                    lastLoginEntHistory.showappsgroupname = ""

                    lastLoginEntHistory.enablepagecache = true
                    lastLoginEntHistory.pagecachecustomizable = true
                    // 语言
                    lastLoginEntHistory.localizing = ""
                    val localizing: String? = data["localizing"] as String?
                    if (localizing != null) {
                        lastLoginEntHistory.localizing = localizing
                    }
                    // litheform
                    lastLoginEntHistory.litheform = ""
                    val litheform: String? = data["litheform"] as String?
                    if (litheform != null) {
                        lastLoginEntHistory.litheform = litheform
                    }
                    // 企业iPaaS
                    lastLoginEntHistory.ipaas = ""
                    // Safe casts mean a non-string ipaas or startfalconservice is treated as
                    // absent rather than failing the whole refresh, unlike the plain casts above.
                    val ipaas: String?  = data["ipaas"] as? String?
                    if (ipaas != null) {
                        lastLoginEntHistory.ipaas = ipaas
                    }
                    // 是否启动falcon服务
                    lastLoginEntHistory.startfalconservice = false
                    val startfalconservice: String? = data["startfalconservice"] as? String?
                    if (startfalconservice != null ) {
                        lastLoginEntHistory.startfalconservice = startfalconservice  == "true"
                    }

                    // flyeye 默认配置
                    lastLoginEntHistory.flyeye =
                            "{\n" +
                            "    \"isEnable\": true,\n" +
                            "    \"isEnableProbe\": false,\n" +
                            "    \"address\": \"http://203.0.113.10:10086\"\n" +
                            "}"

                    // A flyeye string from the response replaces the built-in default JSON whole;
                    // keys are not merged.
                    val flyeye: String? = data["flyeye"] as String?

                    if (flyeye != null ) {
                        lastLoginEntHistory.flyeye = flyeye
                    }

                    //online
                    lastLoginEntHistory.onlineservice = ""
                    val onlineservice: String? = data["onlineservice"] as String?
                    if(onlineservice != null) {
                        lastLoginEntHistory.onlineservice = onlineservice!!
                    }


                    // Persisted only after every field parsed; the proxy that answered is saved as
                    // proxy_default_server, so the next launch tries it first.
                    saveEntConfigToSP(multiIP)
                    UserInfoDB.saveLastLoginEntInfo(lastLoginEntHistory)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw MultiPlatConfigException("企业信息获取失败")
                }
                return BizNoErrResult(lastLoginEntHistory, okresult.response, arrayOf(bizHost, appContextPath))
            }
        } else {
            throw MultiPlatConfigException("企业名称不匹配")
        }
    }

    @Throws(java.lang.Exception::class)
    fun getMultiPlatConfigRequest(entName: String): Pair<String, BizHttpOKResult> {
        // Candidate order is the saved default first, then the other configured proxies: defaultIP
        // "b" with configIP [a, b, c] gives [b, a, c].
        val ips = ArrayList<String>()
        if (defaultIP.isNotEmpty()) {
            ips.add(defaultIP)
        }
        configIP.forEach {
            if (it != defaultIP) {
                ips.add(it)
            }
        }
        // The first proxy whose request and toOKResult both succeed wins; each failure is printed
        // and sent as a FlyEye probe before the next proxy is tried.
        for (ip in ips) {
            try {
                val urlAddress =
                    ip + "/multiplatconfig/env/" + entName

                val headerDic = BizHttpHeader.makeHeader().toMutableMap()
                // The request goes out without the token header that makeHeader would otherwise
                // include.
                headerDic.remove("token")
                val request =
                    BizHttpRequest.sendBizHttpRequest(
                        urlAddress, headerDic, BizHttpMethod.GET
                    )
                val okresult =
                    request.waitForResponse().toOKResult()

                return Pair(ip, okresult);
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                FlyEye.sendProbeAsync {
                    LogProbe(
                        tag = MULTIPLATFORM_CONFIG,
                        message = "err: $ip\n$e"
                    )
                }
            }
        }
        // Reached when every proxy failed or the candidate list was empty.
        throw MultiPlatConfigException("获取企业信息失败")
    }

    @kotlin.jvm.Throws(java.lang.Exception::class)
    fun getTenentSettings(history: LastLoginEntHistory): BizHttpOKResult {
        // Posts the saved tenantcode, which may be null, to the history's business server without
        // a token header; failures propagate to the caller.
        val urlAddress = history.business + "/api/auth/tenantsettings"
        val tenantcode: String? = history.tenantcode
        val postParam = mapOf(Pair("tenantcode", tenantcode))
        val headerDic = BizHttpHeader.makeHeader().toMutableMap()
        headerDic.remove("token")
        val request =
            BizHttpRequest.sendBizHttpRequest(
                urlAddress, headerDic, BizHttpMethod.POST, postParam
            )
        return request.waitForResponse().toOKResult()
    }

    fun resetCurrentConfig() {
        BizHttpAddress.bizEndpoint = ""
    }

    /**
     * The parameter shadows the defaultIP field and only preferences are written, so the field
     * picks the value up on the next load; the proxy list is comma-joined to match the split on
     * reload.
     */
    private fun saveEntConfigToSP(defaultIP: String) {
        // 通过多企业配置的在这里保存到配置文件
        SPHelper.edit("entConfig")
            .putString(
                "proxy_server", configIP.joinToString(",")
            )
            .putString(
                "proxy_default_server", defaultIP
            )
            .putString(
                "business", BizHttpAddress.bizEndpoint
            )
            .apply()
    }

    /**
     * sp文件读出
     */
    private fun resetEntConfigFromSP() {
        // The endpoint is cleared first, so any value must come from preferences or the history
        // below.
        MultiPlatConfig.resetCurrentConfig()
        // 通过多企业配置的在这里读文件更新
        var all = SPHelper.getAll("entConfig")
        // Keys absent from preferences leave the current in-memory values untouched.
        val ips = all["proxy_server"]?.toString()
        ips?.let {
            configIP.clear()
            configIP.addAll(it.split(","))
        }
        val defaultIp = all["proxy_default_server"]?.toString()
        defaultIp?.let {
            defaultIP = it
        }
        val bizHttp = all["business"]?.toString()
        bizHttp?.let {
            if (it.isNotEmpty()) {
                BizHttpAddress.bizEndpoint = it
            }
        }
        // 配置中没有业务地址时，使用上次登录的企业地址
        if (BizHttpAddress.bizEndpoint.isEmpty()) {
            // Any error reading the last-login record is swallowed and leaves the endpoint empty,
            // so init does not throw from here.
            try {
                var business = UserInfoDB.getLastLoginEntInfo()?.business
                if (business != null) {
                    if (!business.isNullOrEmpty()) {
                        BizHttpAddress.bizEndpoint = business
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }

    fun getEntConfig():String{
       return BizHttpAddress.bizEndpoint
    }

    fun getSmartCenter():String{
       // Reads resp_data[0].smartcenter from the saved raw response; a missing key or malformed
       // JSON throws inside the try and yields "".
       var entraw = UserInfoDB.getLastLoginEntInfo().entraw
        if (entraw.length==0) return ""

        try {
            val jsonParser = JSONObject(UserInfoDB.getLastLoginEntInfo().entraw)
            val jsonParser1=JSONArray(jsonParser.get("resp_data").toString())
            if (jsonParser1.length()>0){
                var d=JSONObject(jsonParser1.get(0).toString())
                val smartcenter: String? = d.get("smartcenter").toString()
                val business = d.get("business").toString()
                return smartcenter ?: business
            }
        }catch (e:Exception){

        }
        return ""
    }

    fun getEnvId():String{
       // Follows the same path as getSmartCenter but returns envid, or "" on any error.
       var entraw = UserInfoDB.getLastLoginEntInfo().entraw
        if (entraw.length==0) return ""

        try {
            val jsonParser = JSONObject(UserInfoDB.getLastLoginEntInfo().entraw)
            val jsonParser1=JSONArray(jsonParser.get("resp_data").toString())
            if (jsonParser1.length()>0){
                var d=JSONObject(jsonParser1.get(0).toString())
                return d.get("envid").toString()
            }
        }catch (e:Exception){}
        return ""
    }

    fun getEnvName():String{
        return try {
            // A null entName or a failed read returns "".
            UserInfoDB.getLastLoginEntInfo().entName!!
        }catch (e:Exception){""}
    }

}
