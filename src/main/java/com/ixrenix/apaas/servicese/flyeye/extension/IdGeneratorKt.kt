/*
 * Returns an id from IdGenerator when FlyEye is enabled and an empty string otherwise; radomIdOf
 * exposes this to Java callers.
 */
@file:JvmName("IdGeneratorKt")

package com.ixrenix.apaas.servicese.flyeye.extension

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator

fun FlyEye.radomId(): String {
    if (isEnable) {
        return IdGenerator.radomId
    }
    return ""
}

@JvmName("radomIdOf")
fun radomId(flyEye: FlyEye) = flyEye.radomId()
