/*
 * Authentication error whose message gets a fixed prefix before reaching XtaiException.
 */
package com.ixrenix.apaas.xtai.exception

class XtaiAuthException(message: String) : XtaiException("认证失败: $message")
