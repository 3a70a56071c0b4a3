/*
 * A plain Exception subclass that carries only a message, so callers can catch it by type.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

class DetailBizException(message: String) : Exception(message)
