/*
 * Scales font sizes by a switch on the last logged-in enterprise. When the switch is "1" or "true"
 * (any case), sizes stay at full size; otherwise they drop to 90%, so 20 becomes 18.0. The String
 * variants parse first and fall back to 14.
 */
package com.ixrenix.apaas.vm.common

import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.safeToInt

fun Int.transform(): Float {
    val ent = UserInfoDB.getLastLoginEntInfo()
    val switch = ent?.androidFontSizeStandardization ?: "0"
    return if (switch == "1" || switch.equals("true", true)) { // 控制字体开关
        return this.toFloat()
    } else {
        return (this * 0.9).toFloat()
    }
}

fun String.transformToString(default: String ="14"): String {
    return transform(default.safeToInt()).toString()
}

fun String.transform(defaultValue: Int = 14): Float {
    return safeToInt(defaultValue).transform()
}
