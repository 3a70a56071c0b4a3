/*
 * Reads the per-user userconfig.json after login and uses its AI entries to start two AI SDKs.
 * login drives the flow: loadAIConfig parses the file into syskey/sysvalue pairs, picks out the
 * switch and account strings, and unpacks the AIAccount JSON into an AIConfig; a null result stops
 * everything. initOldAI then fills AISwitch and initializes XwAiSdk synchronously. initNewAI
 * starts XtaiClient on a background coroutine, so login returns before that login finishes. Last,
 * the AI web view extension is registered with the JS bridge.
 */
package com.ixrenix.quarora.ai

import android.text.TextUtils
import android.util.Log
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.jsonparser.JSONParser
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister
import com.ixrenix.apaas.xtai.XtaiAuth
import com.ixrenix.apaas.xtai.XtaiClient
import com.ixrenix.quarora.aiphoto.webview.AIWebViewExtension
import java.io.File
import java.io.FileInputStream
import net.dalrezo.aidetect.Config
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.update.UpdateJsUtils
import net.dalrezo.aidetect.utils.FileUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * AI 认证与初始化
 *
 * 职责：
 *   - 登录后读取 userconfig.json 中的 AI 配置
 *   - 同时初始化新旧两套 AI SDK：
 *     1. 旧 AI SDK：XwAiSdk.getInstance().init(Config)
 *     2. 新 AI SDK：XtaiClient.init(username, password, url)
 */
class AIAuth {

    companion object {

        private const val TAG = "AIAuth"

        /**
         * Holds raw strings from userconfig: aiSwitch is a JSON array of switch items, and
         * aiAccount is the JSON that the last five fields are unpacked from. Any missing key
         * becomes an empty string.
         */
        private data class AIConfig(
            val aiSwitch: String,
            val aiAccount: String,
            val aiSpliceSwitch: String,
            val url: String,
            val account: String,
            val accessKey: String,
            val username: String,
            val password: String
        )

        /**
         * Both the config path and the AI directory come from UserInfo.getUserUniqueID(), so this
         * must run once the user is known. When there is no usable config, the web view extension
         * is not registered either.
         */
        fun login() {
            val aiConfig = loadAIConfig()
            if (aiConfig == null) {
                Log.w(TAG, "AI config not found, skipping")
                return
            }

            /**
             * initOldAI catches its own errors, so a failure there still lets the new SDK and the
             * extension registration go ahead.
             */
            initOldAI(aiConfig)
            initNewAI(aiConfig)

            FormInteractiveViewJSRegister.register(AIWebViewExtension::class.java)
        }

        // ===================== 配置加载 =====================

        private fun loadAIConfig(): AIConfig? {
            return try {
                val userUniqueID = UserInfo.getUserUniqueID()
                val userConfig = loadUserConfig(userUniqueID)
                // A missing, unreadable or empty file gives null here.
                if (userConfig.isNullOrEmpty()) return null

                // The raw list reaches XtaiAuth even when the AIAccount check below then drops the
                // whole config.
                XtaiAuth.setAiConfig(userConfig)

                val aiSwitchStr = stringForKey(userConfig, "AISwitch")
                val aiAccountStr = stringForKey(userConfig, "AIAccount")
                // The lookup is case-sensitive, so aiswitch and AISwitch are separate syskeys;
                // this one holds the splice switch.
                val aiSpliceSwitchStr = stringForKey(userConfig, "aiswitch")
                val aiPhotoQualityControl = stringForKey(userConfig, "AIPhotoQualityControl")

                if (aiAccountStr.isEmpty()) return null

                // Only a non-empty value is pushed, so an absent key leaves the current AISwitch
                // setting untouched.
                if (aiPhotoQualityControl.isNotEmpty()) {
                    AISwitch.setAiPhotoQualityControl(aiPhotoQualityControl)
                }

                // Malformed AIAccount JSON throws here and is caught below, so loadAIConfig
                // returns null. Fields missing from valid JSON come back from optString as empty
                // strings.
                val json = JSONObject(aiAccountStr)
                val url = json.optString("url")
                val account = json.optString("account")
                val accessKey = json.optString("accessKey")
                val username = json.optString("username")
                val password = json.optString("password")
                AIConfig(
                    aiSwitch = aiSwitchStr,
                    aiAccount = aiAccountStr,
                    aiSpliceSwitch = aiSpliceSwitchStr,
                    url = url,
                    account = account,
                    accessKey = accessKey,
                    username = username,
                    password = password
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // ===================== 旧版 AI SDK 初始化 =====================

        private fun initOldAI(aiConfig: AIConfig) {
            try {

                // This is set unconditionally, so an absent aiswitch key passes an empty string.
                AISwitch.setAiSpliceSwtich(aiConfig.aiSpliceSwitch)

                // 解析 AI 开关配置
                if (aiConfig.aiSwitch.isNotEmpty()) {
                    // An empty aiSwitch skips this block and leaves the AISwitch items as they
                    // were.
                    val aiSwitchArray = JSONArray(aiConfig.aiSwitch)
                    val items = ArrayList<AISwitch.Item>()
                    for (i in 0 until aiSwitchArray.length()) {
                        // An element that is not an object throws ClassCastException. The outer
                        // catch swallows it, which also skips the SDK init below.
                        val item = aiSwitchArray[i] as JSONObject
                        val type = item.optString("type")
                        val switchstatus = item.optString("switchstatus")
                        // Items without keywords get an empty array rather than null.
                        val keywordsArray = item.optJSONArray("keywords") ?: JSONArray()
                        val keywords = ArrayList<String>()
                        for (j in 0 until keywordsArray.length()) {
                            // A keyword that is not a string aborts the whole old-SDK setup in the
                            // same way.
                            keywords.add(keywordsArray[j] as String)
                        }
                        items.add(AISwitch.Item(keywords.toTypedArray(), type, switchstatus))
                    }
                    AISwitch.setItems(items.toTypedArray())
                }

                // 构建用户信息 JSON
                val userInfoOld = JSONObject()
                // Only JSONException is handled locally. Other errors, such as from creating the
                // directory, reach the outer catch and abort the old-SDK setup.
                try {
                    // org.json drops a key whose value is null, so a missing accountInfo just
                    // yields a smaller JSON object.
                    userInfoOld.put("username1", UserInfo.accountInfo?.userName1)
                    userInfoOld.put("email", UserInfo.accountInfo?.email)
                    userInfoOld.put("tenantname", UserInfo.accountInfo?.tenantName)
                    userInfoOld.put("userinfoname", UserInfo.accountInfo?.userInfoName)
                    userInfoOld.put("positionname", UserInfo.accountInfo?.positionName)

                    // 创建 AI 文件目录
                    FileUtil.createDirIfNeed(
                        appendPathComponets(appFilesDirPath(), UserInfo.getUserUniqueID(), "ai")
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 构建 Config 并初始化旧版 XwAiSdk；account/accessKey 为空时回退到 username/password
                val config = Config.Builder(ApplicationContext.getContext())
                    .account(if (TextUtils.isEmpty(aiConfig.account)) aiConfig.username else aiConfig.account)
                    .accessKey(if (TextUtils.isEmpty(aiConfig.accessKey)) aiConfig.password else aiConfig.accessKey)
                    .url(aiConfig.url)
                    .aiUserName(aiConfig.username)
                    .userAccountCode(UserInfo.accountInfo?.accountCode)
                    .isDebug(true)
                    .userInfo(userInfoOld.toString())
                    .isUseUpdateJs(true)
                    .isUseOfflineQueue(false)
                    .imgPath(PathConstant.IMAGEPATH)
                    .build()
                // For example, with account empty and username u1, the builder receives u1 as the
                // account. The debug flag is fixed to true and the offline queue is off.
                XwAiSdk.getInstance().init(config)

                // A null config after init counts as failure. The JS update check and then the
                // cache clearing run only on success.
                if (XwAiSdk.getInstance().config != null) {
                    UpdateJsUtils.requestAndUpdates(
                        ApplicationContext.getContext(),
                        TokenStore.token,
                        BizHttpAddress.bizEndpoint + "/api/teapi/account/clientversion/checkclientversion",
                        null
                    )
                    XwAiSdk.getInstance().clearCache(ApplicationContext.getContext())
                } else {
                    Log.w(TAG, "old AI SDK init failed")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "initOldAI failed: ${e.message}")
            }
        }

        // ===================== 新版 XTai SDK 初始化 =====================

        private fun initNewAI(aiConfig: AIConfig) {
            // GlobalScope ties this coroutine to no lifecycle, so it keeps running after login
            // returns. Nothing waits on XtaiClient, and its outcome is only logged.
            GlobalScope.launch {
                val result = XtaiClient.init(aiConfig.username, aiConfig.password, aiConfig.url)
                result.onSuccess { data ->
                    Log.d(TAG, "xtai login success: tenantId=${data.tenantId}, tenantName=${data.tenantName}")
                }
                // Failures are logged together with the username and are not rethrown.
                result.onFailure { e ->
                    Log.e(TAG, "xtai login failed: ${e.message} ${aiConfig.username}", e)
                }
            }

        }

        // ===================== 辅助方法 =====================

        @Suppress("UNCHECKED_CAST")
        private fun loadUserConfig(userUniqueID: String): List<Map<String, String>>? {
            return try {
                val filePath = appendPathComponets(appFilesDirPath(), userUniqueID, "userconfig.json")
                // use closes the stream even if parsing throws; a missing file throws here and
                // yields null.
                val parsed = FileInputStream(File(filePath)).use { fis -> JSONParser.parse(fis) }

                // as? checks only that the result is a List; the map key and value types are not
                // checked here.
                parsed as? List<Map<String, String>>
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Scans in order and returns the sysvalue of the first item whose syskey equals key
         * exactly. For example, with only {syskey: AISwitch}, the key aiswitch gives an empty
         * string. A missing key and a missing sysvalue both give an empty string.
         */
        private fun stringForKey(userconfig: List<Map<String, String>>, key: String): String {
            for (item in userconfig) {
                val s_key = item["syskey"]
                if (s_key != null && s_key.isNotEmpty()) {
                    if (s_key == key) {
                        return item["sysvalue"] ?: ""
                    }
                }
            }
            return ""
        }
    }
}
