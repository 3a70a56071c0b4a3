/*
 * Signals an unavailable network; the message defaults to fixed text.
 */
package com.ixrenix.apaas.utils.reachable

class UnreachableException(msg: String = "当前网络不可用") : Exception(msg) {

}
