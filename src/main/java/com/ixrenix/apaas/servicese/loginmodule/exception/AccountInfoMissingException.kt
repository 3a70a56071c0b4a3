/*
 * Thrown by getUserUniqueID when no account info is cached.
 */
package com.ixrenix.apaas.servicese.loginmodule.exception

class AccountInfoMissingException : UserInfoMissingException("用户账号信息为空")
