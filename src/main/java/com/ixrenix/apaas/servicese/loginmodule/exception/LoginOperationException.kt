package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * Description  登录操作异常
 */
class LoginOperationException(msg: String) : Exception(msg)
