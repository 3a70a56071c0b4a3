/*
 * Error keeping bizCode, also shown in brackets before the message.
 */
package com.ixrenix.apaas.xtai.exception

class XtaiBizException(val bizCode: String, message: String) : XtaiException("[$bizCode] $message")
