/*
 * Prints an exception's stack trace and logs it to Snoop right away. Exceptions whose class name
 * matches the app's packages are labeled by their short class name.
 */
@file:JvmName("SnoopExceptionKt")

package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.ixrenix.apaas.servicese.snoop.Snoop

fun Exception.printStackTraceAndLog(){
    printStackTrace()
    if(!Snoop.isEnable()) return

    var exp: Exception? = this
    var level = 0
    // Logs the exception and at most one app-specific cause
    do {
        val expName = exp!!.javaClass.name
        // An exception outside those packages is logged with the default type, and the loop stops
        // there.
        if (!(expName.contains("ixrenix") || expName.contains("apaas") || expName.contains("quarora"))) {
            Snoop.logAtOnce {
                SnoopException(exp!!)
            }
            return
        }
        val lastDotIndex = expName.lastIndexOf(".")
        if (lastDotIndex == -1) {
            Snoop.logAtOnce {
                SnoopException(exp!!)
            }
            return
        }
        // For example, com.ixrenix.x.TokenException is logged as type Exception_Token.
        val subLabel = expName.substring(lastDotIndex + 1).replace("Exception", "")
        Snoop.logAtOnce {
            SnoopException("Exception_$subLabel", exp!!)
        }
        // A cause that is not an Exception ends the loop. Since level starts at 0, at most two
        // entries are logged.
        exp = exp!!.cause as? Exception
        level++
    } while (exp != null && level <= 1)

}

fun Exception.printStackTraceAndLog(subLabel: String){
    // This overload makes no isEnable check and uses the caller's label as given.
    printStackTrace()
    Snoop.logAtOnce {
        SnoopException("Exception_$subLabel", this)
    }
}
