/*
 * A single callback that takes no arguments. It is not declared as a fun interface, so Kotlin
 * callers need an object expression instead of a lambda.
 */
package com.ixrenix.apaas.photolib

interface WaterMarkStoreListener {
    fun onStoreWaterMark()
}
