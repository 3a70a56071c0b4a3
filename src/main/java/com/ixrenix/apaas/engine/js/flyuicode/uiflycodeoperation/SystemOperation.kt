/*
 * Supplies system-level data to UI scripts: runtime context (token, service address, client and OS
 * version, device info), the current account's function codes and user fields, a unified time, a
 * unique id and navigation nodes. Each method reads global singletons on every call and builds a
 * new map or list, so nothing is cached between calls. Methods that depend on the account return
 * empty results when no account info is present.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DeviceUtil

/**
 * 系统能力
 */
interface SystemOperation : BaseOperation,UIFlyCodeOperation {

    override fun context(): Map<*, *> {
        val context:MutableMap<String, Any?> = mutableMapOf()

        //主线token
        context["token"] = TokenStore.getToken()

        // 获取服务地址
        context["httpAddress"] = MultiPlatConfig.getEntConfig()

        //客户端版本信息
        val versionInfo = DeviceUtil.getClientVersion()
        // Index 0 becomes versionName and index 1 becomes versionCode, so getClientVersion must
        // return at least two items or this line throws.
        context["versionName"]=versionInfo[0]
        context["versionCode"]=versionInfo[1]

        //系统版本
        context["sysVersion"] = DeviceUtil.getSysVersion()

        //设备信息
        context["deviceInfo"] = DeviceUtil.getDeviceInfo()

        return context
    }

    //获取权限
    override fun getFunctionCodes():List<*>{
        var permissions:Array<String>? = null
        var accountInfo= UserInfo.getAccountInfo()
        if (accountInfo!=null)
            permissions = accountInfo.functionCodes
        // A missing account and a null functionCodes array both fall back to an empty list, so
        // callers never receive null.
        if (permissions==null)
            permissions = arrayOf()
        return permissions.toList()
    }

    //获取统一时间轴时间
    override fun getTrueTime(): String = TrueTimeService.getTrueTime()


    //获取唯一id
    override fun getUniversalUniqueId():String{
        return ServiceID.getID()
    }

    //获取当前用户数据信息
    override fun getUser():Map<*, *> {
        // With no logged-in account the result is an empty map, not a map of null values.
        val accountInfo=UserInfo.getAccountInfo()?:return mapOf<Any, Any>()

        val res = mutableMapOf<String, Any?>()
        res["accountCode"] = accountInfo.accountCode
        res["userinfoName"] = accountInfo.userInfoName
        res["userinfoID"] = accountInfo.userInfoID
        res["tenantName"] = accountInfo.tenantName
        res["tenantCode"] = accountInfo.tenantCode
        res["orgName"] = accountInfo.orgName
        res["orgCode"] = accountInfo.orgCode
        res["positionID"] = accountInfo.positionID
        res["positionName"] =accountInfo.positionName
        res["mbCode"] = accountInfo.mbCode
        res["refpositionID"] = accountInfo.refPositionID
        res["appCode"] = accountInfo.appCode
        // 应用链接下的岗位下的appCodes
        res["appCodes"] = accountInfo.appCodes
        res["categoryCode"] = accountInfo.categoryCode
        res["subpdCodes"] = accountInfo.subPdCodes
        return res
    }

    override fun navinfo(key: String):List<*>{
        // An empty key or a missing account yields an empty list; the lookup key pairs the given
        // key with the account's positionID, so nodes differ per position.
        if(key.isEmpty())
            return listOf<Any>()
        val accountInfo = UserInfo.getAccountInfo() ?: return listOf<Any>()
        //需要登录才能缓存菜单
        val param = arrayOf<String>(key, accountInfo.positionID)
        return PageNavigation.getNavigationNode(param).map {
            hashMapOf("pagecode" to it.pagecode, "title" to it.title, "description" to it.description, "icon" to it.icon)
        }.toList()
    }

}
