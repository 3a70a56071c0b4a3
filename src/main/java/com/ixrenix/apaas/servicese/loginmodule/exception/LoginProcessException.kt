/*
 * Login-process failure built from either a message or a wrapped cause.
 */
package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * Description 登录过程中异常

 */
class LoginProcessException : Exception {

    constructor(msg: String) : super(msg)

    constructor(throwable: Throwable) : super(throwable)

}
