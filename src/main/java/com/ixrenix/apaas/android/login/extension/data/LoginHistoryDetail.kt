/*
 * Holds one login history record (source, system info and time), all nullable.
 */
package com.ixrenix.apaas.android.login.extension.data

data class LoginHistoryDetail(

    val from: String? = null,
    val sysInfo: String? = null,
    val time: String? = null,

)
