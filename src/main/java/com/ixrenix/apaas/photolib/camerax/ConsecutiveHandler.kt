/*
 * Serializable base whose subclasses supply data and continue-setting strings.
 */
package com.ixrenix.apaas.photolib.camerax

import java.io.Serializable

abstract class ConsecutiveHandler : Serializable {

    abstract fun getData(): String

    abstract fun getContinueSetting(): String


}
