/*
 * Holds a device's name and last login time, both nullable strings.
 */
package com.ixrenix.apaas.android.login.extension.data

data class LoginDeviceDetail(

    val deviceName: String? = null,
    val lastLoginTime: String? = null,

)
