/*
 * Thrown by getUserUniqueID when no position is cached.
 */
package com.ixrenix.apaas.servicese.loginmodule.exception

class PositionInfoMissingException : UserInfoMissingException("用户岗位信息为空")
