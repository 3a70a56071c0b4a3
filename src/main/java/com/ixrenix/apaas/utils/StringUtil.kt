package com.ixrenix.apaas.utils

object StringUtil {
    @JvmStatic
    fun isBlank(str: CharSequence?): Boolean = str.isNullOrBlank()

    @JvmStatic
    fun isNotBlank(str: CharSequence?): Boolean = !isBlank(str)

    /** True when str is a whole number, optionally signed. */
    @JvmStatic
    fun isNum(str: String?): Boolean = str != null && str.matches(Regex("[-+]?\\d+"))

    @JvmStatic
    fun isEquals(a: String?, b: String?): Boolean = a == b
}
