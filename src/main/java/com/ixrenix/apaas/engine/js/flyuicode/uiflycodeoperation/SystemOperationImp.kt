/*
 * Gives script code access to system services: ids and server time, the logged-in account and
 * tenant as plain maps, and function-code checks. It also covers console tracing, navigation
 * entries, a phone-call dialog, tokens and device info, file URLs, audio, and a
 * first-login-of-today check. Most methods read shared singletons such as UserInfo, TokenStore and
 * MultiPlatConfig and copy their values into maps. Methods that depend on the account return an
 * empty result or false when no account is loaded, except isFirstLoginOfToday, which returns true.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.xtai.XtaiAuth

import org.json.JSONArray
import org.json.JSONException

internal interface SystemOperationImp : BaseOperation,SystemOperation {
    override fun getUniversalUniqueId(): String {
        return ServiceID.getID()
    }

    /**
     * Returns the service's time string unchanged; isFirstLoginOfToday formats the same value into
     * today's date.
     */
    override fun getTrueTime(): String {
        return TrueTimeService.getTrueTime()
    }

    override fun getUser(): Map<*, *> {
        // With no account loaded the caller gets an empty map, never null. Otherwise it gets a
        // mutable map with fixed keys whose spelling is what scripts see, for example
        // refpositionID in lower case for refPositionID.
        val accountInfo = UserInfo.accountInfo ?: return emptyMap<Any,Any>()

        return mutableMapOf(
            "accountCode" to accountInfo.accountCode,
            "userinfoName" to accountInfo.userInfoName,
            "userinfoID" to accountInfo.userInfoID,
            "tenantName" to accountInfo.tenantName,
            "tenantCode" to accountInfo.tenantCode,
            "orgName" to accountInfo.orgName,
            "orgCode" to accountInfo.orgCode,
            "positionID" to accountInfo.positionID,
            "positionName" to accountInfo.positionName,
            "mbCode" to accountInfo.mbCode,
            "refpositionID" to accountInfo.refPositionID,
            "appCode" to accountInfo.appCode,
            "appCodes" to accountInfo.appCodes,
            "categoryCode" to accountInfo.categoryCode,
            "subpdCodes" to accountInfo.subPdCodes
        )
    }

    override fun tenant(): Map<*, *> {
        val tenant = UserInfo.tenant ?: return emptyMap<Any,Any>()

        // Tenant fields are mixed with platform settings from MultiPlatConfig and the photo
        // quality flags from XtaiAuth. The flags are encoded as the strings "1" or "0", and the
        // blur threshold is sent in its string form.
        return mutableMapOf(
            "code" to tenant.code,
            "name" to tenant.name,
            "accountCode" to tenant.accountCode,
            "cloudServ" to tenant.cloudServMap,
            "productVersions" to tenant.productVersionsArray,
            "smartcenter" to com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig.getSmartCenter(),
            "envid" to com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig.getEnvId(),
            "envname" to com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig.getEnvName(),
            "systemConfig" to mapOf(
                "AIPhotoQualityControl" to mapOf(
                    "blockRecognitionOnBlur" to if (XtaiAuth.BLOCK_BLUR) "1" else "0",
                    "blockRecognitionOnRecapture" to if (XtaiAuth.BLOCK_FAKE) "1" else "0",
                    "blurThreshold" to XtaiAuth.BLUR_THRESHOLD.toString()
                )
            )
        )
    }

    override fun getFunctionCodes(): List<*> {
        // map { it } copies the codes into a new list; a missing account or code list gives an
        // empty list.
        return UserInfo.accountInfo?.functionCodes?.map { it } ?: emptyList<Any>()
    }

    override fun functionCheck(functions: List<String>): Boolean {
        // Every requested code must be present. An empty request returns true, but a missing
        // account or code list returns false even for an empty request.
        val functionCodes = UserInfo.accountInfo?.functionCodes ?: return false

        for (function in functions) {
            if (!functionCodes.contains(function)) {
                return false
            }
        }

        return true
    }
    /**
     * Messages go only to the current trace span as a "console" event. If the current operation is
     * not a TraceOperation or has no spanProbe, the message is dropped.
     */
    override fun console(msg: Any) {
        (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.addEvent("console", mutableMapOf("message" to msg.toString()))
    }

    override fun navinfo(key: String): List<*> {
        // An empty key or a missing account returns an empty list before any lookup.
        if (key.isEmpty() || UserInfo.accountInfo == null) return emptyList<Any>()

        // The key and the current positionID together form the lookup. Each node becomes a map of
        // pagecode, title, description and icon, whose values may be null.
        return PageNavigation.getNavigationNode(arrayOf(key, UserInfo.accountInfo!!.positionID)).map {
            hashMapOf<String, String?>().also { map ->
                map["pagecode"] = it.pagecode
                map["title"] =  it.title
                map["description"] = it.description
                map["icon"] = it.icon
            }
        }
    }

    override fun makePhoneCall(phoneNumber: String) {
        // 获取当前 Activity
        val currentActivity = formPage2.activity ?: return

        // 解析电话号码参数
        val phoneNumbers = mutableListOf<Map<String, Any>>()
        try {
            // A string wrapped in brackets is read as a JSON array of contact objects. Each name
            // gets its position appended, so name A with position Sales becomes "A (Sales)".
            // contactphone is not checked, and "[]" passes and yields a dialog with no rows.
            if (phoneNumber.startsWith("[") && phoneNumber.endsWith("]")) {
                // JSON格式处理
                val jsonArray = JSONArray(phoneNumber)
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    var name = obj.optString("contactname", "未知联系人")
                    val number = obj.optString("contactphone", "")
                    val position = obj.optString("contactposition", "")
                    if(position.isNotEmpty()){
                        name += " ($position)"
                    }
                    phoneNumbers.add(mapOf(
                        "name" to name,
                        "number" to number,
                        "hasIcon" to true
                    ))
                }
            } else {
                // 普通电话号码处理
                val isMobileNumber = Regex("^1\\d{10}$").matches(phoneNumber)
                // The mobile pattern is 1 followed by exactly ten digits, e.g. 13800000000. The
                // landline pattern allows an optional 3 to 4 digit area code with a dash, then 7
                // to 8 digits, then an optional dash and 1 to 5 digit extension, e.g.
                // 010-12345678-123.
                val isPhoneNumber = Regex("^((\\d{3,4}-)|)\\d{7,8}(-\\d{1,5})?$").matches(phoneNumber)
                // Any other string, including an empty one, shows a toast and returns before a
                // dialog is built.
                if (phoneNumber.isNotEmpty() && (isMobileNumber || isPhoneNumber)) {
                    phoneNumbers.add(mapOf(
                        "name" to "",
                        "number" to phoneNumber,
                        "hasIcon" to true
                    ))
                } else {
                    Toast.makeText(currentActivity, "请输入有效的手机号或固定电话", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        } catch (e: JSONException) {
            // A malformed array, or an element that is not an object, ends here with a toast, and
            // any rows already parsed are discarded.
            Toast.makeText(currentActivity, "联系人信息格式错误", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            return
        }

        // 创建对话框
        val dialogView = LayoutInflater.from(currentActivity).inflate(
            R.layout.dialog_dynamic_call, null
        )
        // The dialog is created before the rows are added, so each row's click listener can
        // capture it and dismiss it.
        val dialogBuilder = AlertDialog.Builder(currentActivity)
        dialogBuilder.setView(dialogView)

        // 初始化控件
        val layoutPhoneContainer = dialogView.findViewById<LinearLayout>(R.id.ll_phone_container)
        val btnCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)

        // 创建对话框
        val alertDialog = dialogBuilder.create()

        // 动态添加电话号码项
        phoneNumbers.forEachIndexed { index, phoneInfo ->
            // 创建每个电话号码的条目视图
            val phoneItemView = LayoutInflater.from(currentActivity).inflate(
                R.layout.item_phone, null
            )

            // 初始化
            val tvName = phoneItemView.findViewById<TextView>(R.id.tv_name)
            val tvColon = phoneItemView.findViewById<TextView>(R.id.tv_colon)
            val tvNumber = phoneItemView.findViewById<TextView>(R.id.tv_number)

            // 设置名称和号码
            val name = phoneInfo["name"] as String
            val number = phoneInfo["number"] as String
            val hasIcon = phoneInfo["hasIcon"] as Boolean

            tvName.text = name
            tvNumber.text = number

            // Rows with an empty name, as in the single-number case, hide both the name and the
            // colon so only the number shows.
            if (name.isEmpty()) {
                // 姓名为空，不显示姓名和冒号
                tvName.visibility = View.GONE
                tvColon.visibility = View.GONE
            } else {
                // 姓名不为空，显示姓名和冒号
                tvName.visibility = View.VISIBLE
                tvColon.visibility = View.VISIBLE
            }
            // 点击号码拨打电话
            tvNumber.setOnClickListener {
                // 拨打电话
                val uriDial = Uri.parse("tel:$number")
                // ACTION_CALL places the call directly instead of opening the dialer, so the
                // CALL_PHONE permission is requested before it is used.
                val intentDial = Intent(Intent.ACTION_CALL, uriDial)
                // The request code is read again on each tap, and a callback is registered under
                // it. ensurePermissionGranted is then called with the same code and the activity.
                var requestCode = PermissionRequestUtil.requestCode
                PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.CALL_PHONE){ permit, _ ->
                    try {
                        // If the permission is granted, the dialog closes and the call starts; if
                        // it is denied, a toast explains why. If startActivity throws, the catch
                        // below turns that into a toast.
                        if(permit){
                            alertDialog.dismiss()
                            currentActivity.startActivity(intentDial)
                        } else {
                            Toast.makeText(currentActivity, "需要拨打电话权限才能继续", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(currentActivity, "拨号失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                    // The callback returns true in every branch, including after a failure.
                    true
                }.ensurePermissionGranted(requestCode, currentActivity)
            }


            // 将电话号码项添加到容器中
            layoutPhoneContainer.addView(phoneItemView)

            // 添加分隔线（除了最后一个项）
            if (index < phoneNumbers.size - 1) {
                // A 1-pixel gray divider goes only between rows: with three numbers, dividers
                // follow rows 0 and 1 but not row 2.
                val divider = View(currentActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                    )
                    setBackgroundColor(currentActivity.resources.getColor(android.R.color.darker_gray))
                }
                layoutPhoneContainer.addView(divider)
            }
        }

        // 点击取消关闭
        btnCancel.setOnClickListener {
            alertDialog.dismiss()
        }

        // 设置对话框宽度为屏幕宽度的 85%
        alertDialog.window?.let { window ->
            val layoutParams = window.attributes
            // The width is 85% of the screen width in pixels, e.g. 1080 px gives 918. It is set
            // before show and only when a window exists.
            layoutParams.width = (currentActivity.resources.displayMetrics.widthPixels * 0.85).toInt()
            window.attributes = layoutParams
        }

        alertDialog.show()
    }

    override fun context(): Map<*, *> {
        // clientVersion is read as a pair, so it must have at least two entries: index 0 is the
        // version name and index 1 the version code.
        val clientVersion = DeviceUtil.getClientVersion()
        return mutableMapOf(
            "token" to TokenStore.token,
            "tokenExpires" to TokenStore.tokenExpires,
            "refreshToken" to TokenStore.refreshToken,
            "httpAddress" to MultiPlatConfig.getEntConfig(),
            "versionName" to clientVersion[0],
            "versionCode" to clientVersion[1],
            "sysVersion" to DeviceUtil.getSysVersion(),
            "deviceInfo" to DeviceUtil.getDeviceInfo()
        )
    }

    override fun getOssFileUrl(
        providerKey: String,
        time: String,
        fileName: String,
        completionHandler: (String) -> Unit
    ) {
        // The completion handler is passed on untouched, so when it runs is up to
        // OSSStorageService.
        OSSStorageService.getFileFullUrl(providerKey, time, fileName, completionHandler)
    }

    override fun playSound(soundName: String, completionHandler: (() -> Unit)?) {
        // Every audio call goes through the one companion AudioPlayer, so stopAudio stops whatever
        // any implementer started.
        audioPlayer.playSound(soundName, completionHandler)
    }

    override fun speak(text: String, completionHandler: (() -> Unit)?) {
        audioPlayer.speak(text, completionHandler)
    }

    override fun stopAudio() {
        audioPlayer.stopAudio()
    }

    override fun isFirstLoginOfToday(): Boolean {
        // With no account loaded, the check counts as a first login.
        val mbCode = UserInfo.accountInfo?.mbCode ?: return true
        val loginTimesOfToday = SPUtils.getString(ApplicationContext.getContext(), "default", "loginTimesOfToday$mbCode",  "0")
        // The value stored under "loginTimesOfToday" plus mbCode is compared with today's date in
        // yMd format followed by "/1". That value, or the default "0" when nothing was stored,
        // means first login. A value ending in "/2", or one carrying an earlier date, returns
        // false.
        return loginTimesOfToday == "${TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)}/1" || loginTimesOfToday == "0"
    }

    companion object {
        private const val TAG = "SystemOperationImp"
        /**
         * A single player is created with the companion and shared by every implementer of this
         * interface.
         */
        private  val audioPlayer = AudioPlayer()
    }
}
