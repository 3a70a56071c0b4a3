/*
 * Default no-op hooks that registered services override to react to foreground, background, login,
 * data-init and logout events.
 */
package com.ixrenix.apaas.servicese.servicelifecycle

import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException

/**
 * 注册组件生命周期[ServiceLifecycleRegister]
 */
interface ServiceLifecycle {

    fun onForceground() {}

    fun onBackground() {}

    @Throws(UserInfoMissingException::class)
    fun onUserLogin() {}

    fun onInitData() {}

    fun onUserLogout() {}
}
