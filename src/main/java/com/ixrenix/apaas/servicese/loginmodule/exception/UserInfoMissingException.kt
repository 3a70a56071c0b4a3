/*
 * Open base class, so one catch handles the missing account, tenant and position exceptions.
 */
package com.ixrenix.apaas.servicese.loginmodule.exception

open class UserInfoMissingException(msg: String) : Exception(msg)
