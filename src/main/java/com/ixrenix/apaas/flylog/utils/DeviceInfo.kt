/*
 * Collects device and app descriptors for log records. System name, system version, manufacturer,
 * model and client version are read once, in declaration order, when the object is first touched,
 * so ApplicationContext must already be usable then. rom and romVer are recomputed on every
 * access, and romVer runs one or more getprop processes each time. The device code is resolved
 * lazily under a lock and persisted through SPHelper, so it survives restarts.
 */
package com.ixrenix.apaas.flylog.utils

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.io.BufferedReader
import java.io.InputStreamReader

object DeviceInfo {
    /**
     * Computed once at init; every later read returns the same value.
     */
    private val _system = harmonyOsv()

    /**
     * 获取设备系统名称：Android|Harmony
     */
    val system: String
        get() = _system
    private val _systemVer = _getSystemVer()

    /**
     * 获取设备系统版本：9.0.1|2.1.0
     */
    val systemVer: String
        get() = _systemVer

    private val _manufacturer = Build.MANUFACTURER

    /**
     * 获取设备制造商：oppo|vivo|华为|小米|三星
     */
    val manufacturer: String
        get() = _manufacturer

    private val _deviceVer = Build.MODEL

    /**
     * 获取设备型号
     */
    val deviceVer: String
        get() = _deviceVer
    /**
     * Empty means not yet resolved; once the getter fills it, later reads return it without
     * locking.
     */
    private var _deviceCode = ""

    /**
     * 设备码：优先读取本地存储，其次使用 ANDROID_ID，都不存在时随机生成并存储。
     */
    val deviceCode: String
        get() {
            if (_deviceCode.isEmpty()) {
                // Checked again inside the lock so that two threads racing past the first check
                // resolve the code only once.
                synchronized(this) {
                    if (_deviceCode.isNotEmpty()) {
                        return _deviceCode
                    }
                    // Lookup order: the stored value, then ANDROID_ID (written back to storage
                    // before it is checked), then a fresh random id.
                    var code: String? = SPHelper.getString("flylog", "anonymousId", "")
                    if (code.isNullOrEmpty()) {
                        code = Settings.Secure.getString(
                            ApplicationContext.context.contentResolver, Settings.Secure.ANDROID_ID
                        )
                        SPHelper.putString("flylog", "anonymousId", code)
                    }
                    if (!code.isNullOrEmpty()) {
                        _deviceCode = code
                        return code
                    } else {
                        // If the random id were empty, the block ends without caching and the
                        // empty field is returned, so a later call tries again.
                        IdMaker.randomOne().let { code ->
                            if (code.isNotEmpty()) {
                                SPHelper.putString("flylog", "anonymousId", code)
                                _deviceCode = code
                                return code
                            }
                        }
                    }
                }
            }
            return _deviceCode
        }

    /**
     * Evaluated at object init; a package with versionName "1.2" and code 12 gives "1.2 12".
     */
    private val _clientVer = _getClientVer()

    /**
     * 客户端版本：(versionName) (versionCode)/(longVersionCode)
     */
    val clientVer: String
        get() = _clientVer

    /**
     * 1.华为：存在鸿蒙系统类时为 HarmonyOS，否则为 EMUI，
     * 2.小米为 MIUI，
     * 3.realme 为 realmeUI，
     * 4.vivo 为 OriginOS，
     * 5.其他的为空字符串
     */
    val rom: String
        get() = when (manufacturer.lowercase()) {
            "huawei" -> try {
                if (Class.forName("ohos.utils.system.SystemCapability") != null) romType_HarmonyOS else romType_EMUI
            } catch (e: Exception) {
                ""
            }

            "xiaomi" -> romType_MIUI
            "vivo" -> romType_OriginOS
            "realme" -> romType_RealmeUI
            else -> ""
        }
    /**
     * Each branch tries a primary property and falls back to a second one when the first is empty.
     * rom values outside these types yield empty text.
     */
    val romVer: String
        get() = when (rom) {
            romType_HarmonyOS -> {
                var ver = getProp("ro.huawei.build.display.id")
                if (ver.isEmpty()) ver = getProp("hw_sc.build.platform.version")
                ver
            }

            romType_EMUI -> {
                var ver = getProp("ro.huawei.build.display.id")
                if (ver.isEmpty()) ver = getProp("ro.build.version.emui")
                ver
            }

            // The three properties are joined by spaces even when some are empty, so "A", "" and
            // "C" give "A  C".
            romType_RealmeUI -> {
                getProp("sys.oplus.respreload.version") + " " +
                        getProp("ro.build.display.id") + " " +
                        getProp("ro.build.version.opporom")
            }

            romType_MIUI -> {
                var ver = getProp("ro.build.version.incremental")
                if (ver.isEmpty()) ver = getProp("ro.miui.ui.version.code")
                ver
            }

            romType_OriginOS -> {
                var ver = getProp("ro.build.software.version")
                if (ver.isEmpty()) ver = getProp("ro.vivo.build.version.incremental")
                ver
            }

            else -> ""
        }

    /**
     * Any exception while reading the package info leaves both placeholder strings in the result.
     */
    private fun _getClientVer(): String {
        //客户端版本
        var versionCode = "unknow version code"
        var versionName: String?
        try {
            val context = ApplicationContext.context
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
            // API 28 added longVersionCode; older levels only have the deprecated int versionCode.
            versionName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.longVersionCode.toString()
                versionName
            } else {
                @Suppress("DEPRECATION")
                versionCode = packageInfo.versionCode.toString()
                versionName
            }
        } catch (e: Exception) {
            versionName = "unknow version name"
        }
        return "$versionName $versionCode"
    }

    private fun _getSystemVer(): String {
        var systemVersion: String
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection. Any failure, or an empty property, falls back to Build.VERSION.RELEASE.
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("get", String::class.java)
            systemVersion = method.invoke(
                clazz, "hw_sc.build.platform.version"
            ) as String
            if (systemVersion.isEmpty()) systemVersion = Build.VERSION.RELEASE
        } catch (e: Throwable) {
            systemVersion = Build.VERSION.RELEASE
        }
        return systemVersion
    }

    private fun harmonyOsv(): String {
        var harmonyOs = "Android"
        try {
            // Reports Harmony only when the reflective getOsBrand call returns non-empty text; a
            // missing class or any other throwable leaves Android.
            val clz = Class.forName("com.huawei.system.BuildEx")
            val ret = clz.getMethod("getOsBrand").invoke(clz) as String
            if (!TextUtils.isEmpty(ret)) harmonyOs = "Harmony"
        } catch (e: Throwable) {
        }
        return harmonyOs
    }

    private fun getProp(propName: String): String {
        var line: String
        var bufferedReader: BufferedReader? = null
        var child: Process? = null
        try {
            // Runs the getprop shell command on each call and reads only the first output line.
            // The process is destroyed and the reader closed in finally, and any exception yields
            // empty text.
            val process: Process = Runtime.getRuntime().exec("getprop $propName")
            child = process
            bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream), 1024
            )
            line = bufferedReader.readLine()
            bufferedReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
            line = ""
        } finally {
            bufferedReader?.close()
            child?.destroy()
        }
        return line
    }

    /**
     * These values are what rom returns and what romVer matches on.
     */
    const val romType_HarmonyOS = "HarmonyOS"
    const val romType_EMUI = "EMUI"
    const val romType_MIUI = "MIUI"
    const val romType_OriginOS = "OriginOS"
    const val romType_RealmeUI = "realmeUI"

    /** Function forms of the properties above, as Kotlin callers call them. */
    @JvmName("systemOf") fun getSystem() = system
    @JvmName("systemVerOf") fun getSystemVer() = systemVer
    @JvmName("manufacturerOf") fun getManufacturer() = manufacturer
    @JvmName("deviceVerOf") fun getDeviceVer() = deviceVer
    @JvmName("deviceCodeOf") fun getDeviceCode() = deviceCode
    @JvmName("romOf") fun getRom() = rom
    @JvmName("romVerOf") fun getRomVer() = romVer
}
