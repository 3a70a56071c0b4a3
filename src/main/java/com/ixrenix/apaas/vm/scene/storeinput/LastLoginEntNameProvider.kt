/*
 * Supplies the enterprise name of the latest login, as a function object that takes no arguments.
 */
package com.ixrenix.apaas.vm.scene.storeinput

import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB

internal object LastLoginEntNameProvider : () -> String {

    override fun invoke(): String {
        // 从用户信息中，获取最新一次登录的企业名称，如果没有登录记录就返回空字符串
        return UserInfoDB.getLastLoginEntInfo()?.entName ?: ""
    }
}
