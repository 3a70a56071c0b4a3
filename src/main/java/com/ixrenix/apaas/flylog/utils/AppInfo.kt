package com.ixrenix.apaas.flylog.utils

/**
 * 该属性用于区分log的客户端操作系统。
 */
object AppInfo {
    /**
     * Same value as DeviceInfo.system, either "Android" or "Harmony".
     */
    val client: String
        get() = DeviceInfo.system

    /**
     * 记录客户端版本
     */
    val clientVer: String
        get() = DeviceInfo.clientVer

    /**
     * 客户端应用的 ID，如com.***.***
     */
    val appId: String
        get() = ApplicationContext.context.packageName

    /** Function forms of the properties above, as Kotlin callers call them. */
    @JvmName("clientOf") fun getClient() = client
    @JvmName("clientVerOf") fun getClientVer() = clientVer
    @JvmName("appIdOf") fun getAppId() = appId
}
