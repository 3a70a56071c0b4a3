package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * Description  登录中断异常

 */
class LoginInterruptException(msg: String) : Exception(msg)
