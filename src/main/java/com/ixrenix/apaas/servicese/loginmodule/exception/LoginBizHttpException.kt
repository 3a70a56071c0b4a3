/*
 * HTTP login failure whose message always returns the fixed network-retry text in defExpMsg. Only
 * the message-plus-cause constructor also records the given text in bizExpMsg, which is blank when
 * that text is null.
 */
package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * Description 登录HTTP异常

 */
class LoginBizHttpException : Exception {

    var defExpMsg: String = "当前网络不稳定，请检查网络后重新登录!"
        private set

    var bizExpMsg: String = ""
        private set

    constructor(msg: String?) : super(msg)

    constructor(msg: String?, throwable: Throwable) : super(msg, throwable) {
        bizExpMsg = msg ?: ""
    }

    constructor(throwable: Throwable) : super(throwable)

    override val message: String
        get() = defExpMsg
}
