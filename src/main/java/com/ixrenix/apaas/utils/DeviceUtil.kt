package com.ixrenix.apaas.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.core.app.ActivityCompat

import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceUtil{
    companion object{
        private const val nullDeviceCode = "000000000000000"
        private const val nullAndroidId = "ffffffffffffffff"
        const val DEVICE_CODE_KEY = "deviceCode"
        @Suppress("DEPRECATION")
        fun getClientVersion(): Array<String> {
            var versionCode = "unknow version code"
            var versionName = "unknow version name"
            try {
                val context = ApplicationContext.context
                val pm = context.packageManager
                val pi = pm.getPackageInfo(context.packageName, 0)
                versionName = pi.versionName ?: versionName
                // From P on, longVersionCode is read, which also carries the major version bits.
                // The array is ordered name first, then code, and on failure the code keeps its
                // placeholder text.
                versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pi.longVersionCode.toString() + ""
                } else {
                    pi.versionCode.toString() + ""
                }
            } catch (e: Exception) {
                versionName = "unknow version name"
            }
            return arrayOf(versionName, versionCode)
        }

        fun getDeviceInfo(): String {
            return Build.MODEL
        }

        fun getSysVersion(): String {
            val osV = getProp()
            if (osV == null) {
                return Build.VERSION.RELEASE
            } else {
                return osV
            }
        }
        fun getDeviceCode(): String{
            val deviceCode =
                SPHelper.getString("default", DEVICE_CODE_KEY, nullDeviceCode)
            return deviceCode
        }
        fun refreshDeviceInfo(context: Context, callback:(result:Boolean) -> Unit) {
            // Clearing the key first makes initDeviceInfo see a blank value, so it always
            // regenerates and reports true.
            SPHelper.remove("default", DEVICE_CODE_KEY)
            //获取deviceCode工具类（包含android id）
            //存入sp，使用android id代替设备码和MAC地址
            initDeviceInfo(context) { re ->
                callback(re)
            }
        }
        /**
         * Callback gets true only when no code was stored and a new one was generated. It gets
         * false when a code already existed, even if a repeated-character value was just replaced
         * by the Android ID.
         */
        fun initDeviceInfo(context: Context, callback:(result:Boolean) -> Unit){
            val deviceCode = SPHelper.getString("default", DEVICE_CODE_KEY,"")
            if (deviceCode.isBlank()){
                //获取deviceCode工具类（包含oaid）
                SPHelper.putString("default", DEVICE_CODE_KEY, getDeviceCode(context))
                callback(true)
                return
            }
            if (isOAIDValid(deviceCode)){//sp保存了oaid,查询后更新为androidId
                //存入sp，使用android id代替oaid
                SPHelper.putString("default", DEVICE_CODE_KEY, DeviceIdentifier.getAndroidID(context))
            }
            callback(false)
        }
        private fun getDeviceCode(context: Context): String{
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            //华为，荣耀等将使用androidId
            val deviceCode = if (brand == "huawei" || brand == "honor"){
                getAndroidID(context)
            }else{
                getOAID(context)
            }
            return deviceCode
        }
        /**
         * 获取androidId
         */
        fun getAndroidID(context: Context): String{
            val deviceCode =  DeviceIdentifier.getAndroidID(context)
            return deviceCode
        }

        /**
         * 获取OAID或android id
         */
        fun getOAID(context: Context): String{
            //获取deviceCode工具类
            return if (DeviceID.supportedOAID(context)) {
                val deviceCode = DeviceIdentifier.getOAID(context)!!
                if (!deviceCode.isBlank() && !isOAIDValid(deviceCode)){
                    deviceCode
                }else {
                    //用android id代替oaid
                    val deviceCode = DeviceIdentifier.getAndroidID(context)
                    deviceCode
                }
            } else      //用android id代替oaid
                getAndroidID(context)
        }

        @Deprecated("see getDeviceCode")
        @SuppressLint("MissingPermission", "HardwareIds")
        fun generateDeviceCode(activity: Activity): String{
            // Result is the device id (15-zero placeholder on P and later or without permission),
            // then the Android ID (or 16 f's), then a 32-character UUID with no hyphens. The UUID
            // is new on every call, so two calls never return the same code.
            val sb = StringBuilder()
            //获取IMEI(手机序列号)
            val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val deviceId: String
            deviceId = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    if (telephonyManager.deviceId != null) {
                        telephonyManager.deviceId
                    } else {
                        nullDeviceCode
                    }
                } else {
                    nullDeviceCode
                }
            } else {
                nullDeviceCode
            }
            sb.append(deviceId)
            //获取android id，也就是AndroidID
            val androidId = if (Settings.Secure.getString(activity.contentResolver,Settings.Secure.ANDROID_ID) != null) {
                Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                nullAndroidId
            }
            sb.append(androidId)
            //生成随机码
            val uuid = UUID.randomUUID().toString()
            val uuid1 = uuid.replace("-", "")
            sb.append(uuid1)

            //将以上三个字符串拼接形成最终设备唯一标识符
            return sb.toString()
        }


        /**
         * 拨打指定的电话号码
         * */
        @SuppressLint("NewApi")
        fun call(activity: Activity, phone: String) {
            // ACTION_DIAL only fills the number into the dialer and places no call, so no call
            // permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
        /**
         * 将deviceCode保存到本地媒体文件
         */

        private fun saveDeviceCodeIntoLocal(deviceCode:String){
            var fileoutputstream: FileOutputStream? = null
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fileoutputstream = getSaveToMediaOutputStream("xtionart", "com.ixrenix.apaas")
                    val bytes: ByteArray = deviceCode.toByteArray()
                    fileoutputstream!!.write(bytes)
                    fileoutputstream.close()
                }else{
                    fileoutputstream = getSaveToMediaOutputStream("xtionart", "com.ixrenix.apaas")
                    val bytes: ByteArray = deviceCode.toByteArray()
                    fileoutputstream!!.write(bytes)
                    fileoutputstream.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }finally {
                // Close runs again here so the stream is released even when write throws.
                fileoutputstream?.close()
            }
        }
        @Suppress("kotlin.Deprecated")
        @Deprecated("no more old keys")
        private fun getDeviceCodeFromLocal(): String? {
            val builder = StringBuilder()
            var fileInput: FileInputStream? = null
            try {
                fileInput = getMediaFileIntputStream("xtionart")
                if (fileInput == null)
                    // Returns null only when there is no file. A read error returns whatever was
                    // read so far, which may be empty.
                    return null
                val isr = InputStreamReader(fileInput, "UTF-8")
                val reader = BufferedReader(isr)
                var ch = reader.read()
                while (ch > -1) {
                    builder.append(ch.toChar())
                    ch = reader.read()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                fileInput?.close()
            }
            return builder.toString()
        }

        /**
         * 判断oaid是否由同一字符重复组成（无效值）
         */
        fun isOAIDValid(oaid: String): Boolean {
            val length = oaid.replace("-", "").length
            // Returns true when the id, with hyphens removed, is one digit or one hex letter of a
            // single case repeated throughout, e.g. "0000-0000" gives length 8 and matches
            // "([\d])\1{7}", while "aAaa" does not. Callers here check for blank first.
            val regular = "([\\d])\\1{" + (length - 1) + "}|([a-f])\\2{" + (length - 1) + "}|([A-F])\\3{" + (length - 1) + "}"
            val pattern = Pattern.compile(regular)
            val matches = pattern.matcher(oaid.replace("-", ""))
            return matches.matches()
        }
        /**
         * 获取当前电量
         */
        fun getBatteryLevel(context: Context): Int {
            // Stays 0 when the battery service cannot be read. Otherwise it is a 0 to 100
            // percentage.
            var batteryLevel = 0
            try {
                val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return batteryLevel
        }
        /**
         * 用来判断服务是否运行.
         * @param mContext
         * @param serviceName 判断的服务名字：包名 + 类名
         * @return true 在运行 false 不在运行
         */
        fun isServiceWork(mContext: Context, serviceName: String): Boolean {
            var isWork = false
            //获取AtivityManager系统级服务
            val myAM = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the first 80 running services are checked, so a service past that limit reads
            // as not running. The match is on class name alone, so serviceName must be the fully
            // qualified class name.
            val myList = myAM.getRunningServices(80) //最多返回的服务,这里限制最多80个,一般没有这么多.
            if (myList.size <= 0) {
                return false
            }
            for (i in myList.indices) {
                val mName = myList[i].service.className
                if (mName == serviceName) {
                    isWork = true
                    break
                }
            }
            return isWork
        }
        /**
         * 锁屏唤醒
         * 使用ACQUIRE_CAUSES_WAKEUP 亮屏
         */
        fun wakteUpScreen(context: Context,tag:String) {
            acquirePowerLock(context,PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,tag)
        }

        private fun acquirePowerLock(context: Context, level:Int,tag:String){
            // Runs off the caller's thread. The 1000 ms timeout caps the hold if release is never
            // reached.
            GlobalScope.launch {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val wakeLock = pm.newWakeLock(level, tag)
                wakeLock.acquire(1000)
                wakeLock.release()
            }
        }
        fun isInteractive(context: Context): Boolean{
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isInteractive
        }

        /**
         * 请求 `设置电池优化` setup --- 忽略电池优化设置
         */
        @androidx.annotation.RequiresApi(Build.VERSION_CODES.KITKAT)
        fun requestIgnoreBatteryOptimizations(context: Context, showDetailSetup:Boolean) {
            try {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // When the app is already exempt, the general settings list opens only if
                    // showDetailSetup is set. Otherwise this package is asked for the exemption
                    // directly.
                    if (powerManager.isIgnoringBatteryOptimizations(context.packageName)){
                        if (showDetailSetup){
                            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                            context.startActivity(intent)
                        }
                    }else{
                        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        intent.data = Uri.parse("package:${context.packageName}")
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        @SuppressLint("DiscouragedPrivateApi")
        fun harmonyOsv(): String {
            // Falls back to Build.MODEL when the brand is empty or the class or method cannot be
            // reached.
            return try {
                val clz = Class.forName("com.huawei.system.BuildEx")
                val method = clz.getMethod("getOsBrand")
                val ret = method.invoke(clz) as String
                if (TextUtils.isEmpty(ret)) Build.MODEL else ret
            } catch (e: Throwable) {
                e.printStackTrace()
                Build.MODEL
            }
        }
        @SuppressLint("DiscouragedPrivateApi")
        fun getProp(): String? {
            // Reads the property through reflection. An empty value, a null cast or any reflection
            // error yields Build.VERSION.RELEASE, so the result is never null.
            return try {
                val clz = Class.forName("android.os.SystemProperties")
                val method = clz.getDeclaredMethod("get", String::class.java)
                val ret = method.invoke(clz, "hw_sc.build.platform.version") as String
                if (TextUtils.isEmpty(ret)) Build.VERSION.RELEASE else ret
            } catch (e: Throwable) {
                e.printStackTrace()
                Build.VERSION.RELEASE
            }
        }

        /**
         * 获取应用的名称，即app_name
         */
        fun getAppName(context: Context): String {
            var applicationName = ""
            val applicationInfo = context.applicationInfo
            val labelId = applicationInfo.labelRes
            // labelRes 0 means the manifest label is a literal string and not a resource.
            applicationName = if (labelId == 0) {
                applicationInfo.nonLocalizedLabel.toString()
            } else {
                context.getString(labelId)
            }
            return applicationName
        }
    }
}
