/*
 * Another Exception subclass that carries only a message, kept apart from DetailBizException by
 * type.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

class DetailErrorException(message: String) : Exception(message)
