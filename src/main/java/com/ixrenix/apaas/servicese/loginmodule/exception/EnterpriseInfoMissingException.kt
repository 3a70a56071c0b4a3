/*
 * Carries a fixed message saying the user's tenant info is missing.
 */
package com.ixrenix.apaas.servicese.loginmodule.exception

class EnterpriseInfoMissingException : UserInfoMissingException("用户租户信息为空")
